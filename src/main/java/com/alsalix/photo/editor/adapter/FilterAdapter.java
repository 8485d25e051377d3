/*
 * Lists filter entries with a thumbnail, a caption and a selection marker driven by each Note's
 * enabled flag. Thumbnails for entries after the first are found by drawable name at bind time;
 * the first shows none. A tap hands the position to the listener and then rebinds every row, so
 * whatever flags the listener changed on the Notes show at once.
 */
package com.alsalix.photo.editor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsalix.photo.editor.R;
import com.alsalix.photo.editor.model.Note;

import java.util.ArrayList;

/**
 * The effects row: entry 0 is the original image, entry i > 0 shows its lookup table lookup(i-1).
 * The enabled entry is marked; a tap goes to the listener and then redraws the marks.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<Note> filters;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public FilterAdapter(Activity activity, ArrayList<Note> filters) {
        this.activity = activity;
        this.filters = filters;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Note note = filters.get(position);
        if (position == 0) {
            // Cleared explicitly because the holder may be recycled from a row that showed a
            // lookup thumbnail.
            holder.thumb.setImageDrawable(null);
            holder.title.setText(R.string.filter_original);
        } else {
            // For position 3 this looks up the drawable named lookup2 and captions it "3"; the
            // name is resolved at run time, and getIdentifier returns 0 when no drawable has that
            // name.
            holder.thumb.setImageResource(activity.getResources().getIdentifier("lookup" + (position - 1), "drawable", activity.getPackageName()));
            holder.title.setText(String.valueOf(position));
        }
        // INVISIBLE rather than GONE keeps the marker's space, so rows don't change size when the
        // selection moves.
        holder.selected.setVisibility(note.enabled ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
                // A full rebind follows the listener because the listener may change enabled on
                // more than one Note, such as the old and the new choice, and the adapter is not
                // told which rows changed.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title;
        final View selected;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.img_filter);
            title = (TextView) itemView.findViewById(R.id.txt_filter);
            selected = itemView.findViewById(R.id.view_filter_selected);
        }
    }
}
