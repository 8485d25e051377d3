/*
 * Reads the folder list once from the launching intent, builds one button per folder above a
 * three-column grid, and fills the grid from the first folder. The grid's adapter is given
 * stickerItems once, and showFolder only clears and refills that same list before notifying the
 * adapter. The finish receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives exactly as long as the screen.
 */
package com.alsalix.photo.editor.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.alsalix.photo.editor.R;
import com.alsalix.photo.editor.adapter.StickerAdapter;
import com.alsalix.photo.editor.model.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows the stickers of the folders Edit_photo names, one folder at a time: "c1".."c20" ("NO/NO/NO"
 * marks an unused slot), or the kids' folder for "sticker_type" "kid". The folders lie in the
 * sticker store Edit_photo unzips into ShareUtils.storageDir. A row of folder buttons changes the
 * folder; a tap on a sticker opens StikerEdit with that file. StikerEdit's "ACTION_LIST" broadcast
 * (FINISHLIST = "FINISH") closes this screen once the sticker is placed.
 */
public class StickerList extends AdBaseActivity {

    LinearLayout folderRow;
    RecyclerView recyclerSticker;
    StickerAdapter stickerAdapter;
    ArrayList<String> folders = new ArrayList<>();
    /**
     * folderButtons.get(i) belongs to folders.get(i); showFolder relies on this shared index to
     * highlight the right button.
     */
    ArrayList<TextView> folderButtons = new ArrayList<>();
    /**
     * The one list handed to StickerAdapter, refilled in place and never replaced, so the adapter
     * always sees the current folder; each Tag's label carries an absolute file path.
     */
    ArrayList<Tag> stickerItems = new ArrayList<>();

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the action and the extra must match, so an ACTION_LIST broadcast without
            // FINISHLIST set to FINISH leaves the screen open.
            if ("ACTION_LIST".equals(intent.getAction()) && intent.getExtras() != null
                    && "FINISH".equals(intent.getExtras().getString("FINISHLIST"))) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_list);

        // With no extras, folders stays empty: no buttons are made, showFolder is never called and
        // the grid stays blank.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if ("kid".equals(extras.getString("sticker_type"))) {
                folders.add("sticker/kid/kid/");
            } else {
                // Slots are read in order c1 to c20, so buttons follow slot numbers; a missing
                // slot or NO/NO/NO is skipped, and a folder named in two slots gets two buttons.
                for (int i = 1; i <= 20; i++) {
                    String folder = extras.getString("c" + i);
                    if (folder != null && !folder.equals("NO/NO/NO")) {
                        folders.add(folder);
                    }
                }
            }
        }

        folderRow = (LinearLayout) findViewById(R.id.layout_folders);
        // 8 dp in pixels; on a screen of density 2.0 this is 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < folders.size(); i++) {
            // Copied into a final local so each anonymous listener keeps its own button's index.
            final int index = i;
            TextView folderButton = new TextView(this);
            // The label is the last path part: sticker/kid/kid/ gives kid, and underscores turn
            // into spaces, so love_hearts shows as love hearts.
            folderButton.setText(new File(folders.get(i)).getName().replace('_', ' '));
            folderButton.setPadding(padding, padding, padding, padding);
            folderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFolder(index);
                }
            });
            folderRow.addView(folderButton);
            folderButtons.add(folderButton);
        }

        recyclerSticker = (RecyclerView) findViewById(R.id.recyclerSticker);
        recyclerSticker.setLayoutManager(new GridLayoutManager(this, 3));
        stickerAdapter = new StickerAdapter(this, stickerItems);
        recyclerSticker.setAdapter(stickerAdapter);
        stickerAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
                    // position indexes stickerItems, the adapter's own list, and label holds the
                    // absolute path set in showFolder.
                    intent.putExtra("sticker_path", stickerItems.get(position).label);
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            // A registration failure is logged; the screen then simply stays open after a sticker
            // is placed.
            registerReceiver(finishReceiver, new IntentFilter("ACTION_LIST"));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Only when at least one folder exists, since showFolder reads folders.get(index).
        if (!folders.isEmpty()) {
            showFolder(0);
        }
    }

    /**
     * Lists the files of one folder of the store, in number order (1.png, 2.png, ... 10.png), and
     * marks its button.
     */
    void showFolder(int index) {
        // Cleared first, so a missing or unreadable folder shows an empty grid instead of the
        // previous folder's stickers.
        stickerItems.clear();
        // storageDir ends with a separator (see AppUtils.initialize) and folder strings are
        // relative, so they join into one path; listFiles returns null when the folder is missing
        // or unreadable.
        File[] files = new File(ShareUtils.storageDir + folders.get(index)).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Shorter names first, then alphabetical: 2.png (5 characters) comes before
                    // 10.png (6), where a plain string sort would put 10.png first.
                    int byLength = a.getName().length() - b.getName().length();
                    return byLength != 0 ? byLength : a.getName().compareTo(b.getName());
                }
            });
            for (File file : files) {
                // Subfolders are skipped; only files become stickers.
                if (file.isFile()) {
                    Tag tag = new Tag();
                    tag.label = file.getAbsolutePath();
                    stickerItems.add(tag);
                }
            }
        }
        // A full refresh, since the whole list was replaced.
        stickerAdapter.notifyDataSetChanged();
        for (int i = 0; i < folderButtons.size(); i++) {
            // Only the button at index gets a white background and dark text; every other button
            // is reset, so exactly one looks selected.
            folderButtons.get(i).setBackgroundColor(i == index ? Color.WHITE : Color.TRANSPARENT);
            folderButtons.get(i).setTextColor(i == index ? Color.parseColor("#263238") : Color.WHITE);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Guarded because unregistering a receiver that was never registered throws, which
            // happens if registration failed in onCreate.
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }
}
