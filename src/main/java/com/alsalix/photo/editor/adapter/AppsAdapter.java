/*
 * Binds a list of AppInfo items to RecyclerView rows: each row is inflated from the chosen item
 * layout, shows the app name and loads the logo string through the shared ImageLoader instance. A
 * tap on a row is caught by its view holder, which reads the holder's current adapter position and
 * passes it to the one registered listener. The list is kept by reference, so a caller that
 * changes it must notify the adapter itself.
 */
package com.alsalix.photo.editor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsalix.photo.editor.Idea.AppInfo;
import com.alsalix.photo.editor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The exit screen's grid of other apps: logo and name; a tap goes to the listener with the
 * position in the list.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<AppInfo> apps;
    private final int itemLayout;
    private OnAppClickListener listener;

    public AppsAdapter(Activity activity, ArrayList<AppInfo> apps) {
        this(activity, apps, R.layout.item_more_app);
    }

    /**
     * Package-private so a subclass in this package can supply another row layout while keeping
     * the binding and click handling; IdeaAdapter uses it this way.
     */
    AppsAdapter(Activity activity, ArrayList<AppInfo> apps, int itemLayout) {
        this.activity = activity;
        this.apps = apps;
        this.itemLayout = itemLayout;
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.name.setText(app.getName());
        ImageLoader.getInstance().displayImage(app.getLogo(), holder.logo);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public interface OnAppClickListener {
        void onAppClick(View v, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView logo;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.imgAppLogo);
            name = (TextView) itemView.findViewById(R.id.tvAppName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, not bind time, so a tap after items move still
            // reports the right index; NO_POSITION means the row is being removed or the data
            // changed with no layout pass yet, and such a tap is dropped, as is any tap before a
            // listener is set.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onAppClick(v, position);
            }
        }
    }
}
