/*
 * Collects sticker files from the folders under ShareUtils.folderPath that the intent names and
 * shows them in a three-column grid. Each item holds the file's absolute path. A tap broadcasts
 * that path as sticker_path, so the receiver can load the file directly.
 */
package com.mivotia.powerrangers.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.mivotia.powerrangers.R;
import com.mivotia.powerrangers.adapter.StickerAdapter;
import com.mivotia.powerrangers.model.ToggleHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * The stickers of one of Edit_photo's categories, from the folders it unzipped under
 * ShareUtils.folderPath: "c1" ... "c20" ("NO/NO/NO" for none), or sticker/kids/ for
 * "sticker_type" kid. A tap hands the sticker to Edit_photo (ACTION_DASH) and closes.
 */
public class StickerList extends BaseActivity {

    ArrayList<ToggleHolder> stickers = new ArrayList<ToggleHolder>();

    /**
     * folder is appended to ShareUtils.folderPath as it is, so it must carry its own trailing
     * separator, as sticker/kids/ does.
     */
    private void addStickers(String folder) {
        File[] files = new File(ShareUtils.folderPath + folder).listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, so such a
        // category adds nothing.
        if (files != null) {
            for (File file : files) {
                ToggleHolder holder = new ToggleHolder();
                holder.text = file.getAbsolutePath();
                stickers.add(holder);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);

        if ("kid".equals(getIntent().getStringExtra("sticker_type"))) {
            addStickers("sticker/kids/");
        }
        // Kids stickers come first, then categories c1 to c20 in order, and missing extras are
        // skipped; the order within one folder follows listFiles, which guarantees no order.
        for (int i = 1; i <= 20; i++) {
            String folder = getIntent().getStringExtra("c" + i);
            if (folder != null && !folder.equals("NO/NO/NO")) {
                addStickers(folder);
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        StickerAdapter stickerAdapter = new StickerAdapter(this, stickers);
        recyclerView.setAdapter(stickerAdapter);
        stickerAdapter.setOnStickerClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(View view, int position) {
                Intent intent = new Intent("ACTION_DASH");
                intent.putExtra("sticker_path", stickers.get(position).text);
                sendBroadcast(intent);
                finish();
            }
        });
    }
}
