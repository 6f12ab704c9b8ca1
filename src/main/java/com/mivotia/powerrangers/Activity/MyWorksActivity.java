/*
 * Shows the pictures saved in ShareUtils.folderPath as a three-column grid. The list is rebuilt in
 * onResume from AppUtils.getSavedFrames, with each path wrapped in a ToggleHolder for
 * StickerAdapter. A tap passes the index, the count and the tapped FrameImage as JSON to
 * ImageViewsActivity.
 */
package com.mivotia.powerrangers.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.model.FrameImage;
import com.mivotia.powerrangers.R;
import com.mivotia.powerrangers.adapter.StickerAdapter;
import com.mivotia.powerrangers.model.ToggleHolder;

import java.util.ArrayList;

/**
 * The saved pictures; a tap opens ImageViewsActivity at that picture.
 */
public class MyWorksActivity extends BaseActivity {

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_works);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listed on every return, so that a picture deleted in ImageViewsActivity leaves the grid.
        final ArrayList<FrameImage> frames = AppUtils.getSavedFrames();
        ArrayList<ToggleHolder> items = new ArrayList<ToggleHolder>();
        // Items follow frames in the same order, so an adapter position is also an index into
        // frames.
        for (FrameImage frame : frames) {
            ToggleHolder holder = new ToggleHolder();
            holder.text = frame.path;
            items.add(holder);
        }
        StickerAdapter stickerAdapter = new StickerAdapter(this, items);
        recyclerView.setAdapter(stickerAdapter);
        stickerAdapter.setOnStickerClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ImageViewsActivity.class);
                // Index and count travel as strings, not ints, so they must be read back with
                // getStringExtra.
                intent.putExtra("start", String.valueOf(position));
                intent.putExtra("total", String.valueOf(frames.size()));
                // Only the tapped picture is serialized with Gson, under the key FrameCategory.
                intent.putExtra("FrameCategory", new Gson().toJson(frames.get(position)));
                startActivity(intent);
            }
        });
    }
}
