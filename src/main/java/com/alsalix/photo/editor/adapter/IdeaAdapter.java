/*
 * Reuses AppsAdapter's binding and tap handling with a narrower row layout, and fits its own
 * listener type onto AppsAdapter's by wrapping it in an OnAppClickListener.
 */
package com.alsalix.photo.editor.adapter;

import android.app.Activity;
import android.view.View;

import com.alsalix.photo.editor.Idea.AppInfo;
import com.alsalix.photo.editor.R;

import java.util.ArrayList;

/**
 * The home screen's row of other apps: the exit screen's items in a narrower cell; a tap goes to
 * the listener with the position in the list.
 */
public class IdeaAdapter extends AppsAdapter {

    public IdeaAdapter(Activity activity, ArrayList<AppInfo> apps) {
        super(activity, apps, R.layout.item_idea_app);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        setOnAppClickListener(new OnAppClickListener() {
            @Override
            public void onAppClick(View v, int position) {
                // The wrapped listener is called on every tap without a null check, so
                // setOnItemClickListener expects a non-null listener.
                listener.onItemClick(v, position);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
