/*
 * Binds sticker Tags to an image grid, loading each label with Glide, which picks its source from
 * the form of the string. Labels starting with the file separator are used as file paths; all
 * others are prefixed so they point into the app's assets. The view holder handles taps and passes
 * the current adapter position to the listener, if one is set.
 */
package com.alsalix.photo.editor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsalix.photo.editor.R;
import com.alsalix.photo.editor.model.Tag;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows one sticker per item. Tag.label is an asset-relative path such as "emoji1/x.png", or the
 * absolute path of a file of the unzipped sticker store.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and as Glide's context; when it is an Activity, Glide ties the
     * loads to that Activity's lifecycle.
     */
    private final Context context;
    private final ArrayList<Tag> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public StickerAdapter(Context context, ArrayList<Tag> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String label = items.get(position).label;
        // Glide reads assets as "file:///android_asset/..." and files by their path.
        Glide.with(context)
                .load(label.startsWith(File.separator) ? label : "file:///android_asset/" + label)
                .into(holder.imgSticker);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgSticker;

        public ViewHolder(View itemView) {
            super(itemView);
            imgSticker = (ImageView) itemView.findViewById(R.id.img_sticker);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on a row with no position (being removed or waiting for layout) and taps before
            // a listener is set are ignored.
            if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
