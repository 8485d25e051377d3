/*
 * Shows one thumbnail per path string, loaded by the ImageLoader the caller passes in rather than
 * the global instance. Each bind sets a click handler on the row that looks up the holder's
 * current position at tap time and passes it to the listener, if one is set. Paths are read from
 * the caller's list on every bind, so the list and the adapter must change together.
 */
package com.alsalix.photo.editor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsalix.photo.editor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The magic brush row: one thumb per asset URI, shown through the image loader. A tap goes to the
 * listener with the thumb's position.
 */
public class BrushThumbAdapter extends RecyclerView.Adapter<BrushThumbAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<String> thumbPaths;
    private final ImageLoader imageLoader;
    /**
     * Null until setOnItemClickListener is called; taps are ignored until then.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public BrushThumbAdapter(Activity activity, ArrayList<String> thumbPaths, ImageLoader imageLoader) {
        this.activity = activity;
        this.thumbPaths = thumbPaths;
        this.imageLoader = imageLoader;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_brush_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        imageLoader.displayImage(thumbPaths.get(position), holder.thumb);
        // The handler closes over the holder, not the bound position, so it stays correct after
        // rows move without a rebind; each bind replaces the previous handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // A row with no position (being removed or waiting for layout) reports nothing.
                if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbPaths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.img_brush_thumb);
        }
    }
}
