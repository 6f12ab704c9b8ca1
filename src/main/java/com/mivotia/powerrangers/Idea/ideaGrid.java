package com.mivotia.powerrangers.Idea;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.mivotia.powerrangers.Activity.BaseActivity;
import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.mivotia.powerrangers.R;
import com.mivotia.powerrangers.adapter.StickerAdapter;
import com.mivotia.powerrangers.model.ToggleHolder;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The pictures of one ideas category: the assets in ideas/<url_path> (love, English, hug, Hindi).
 */
public class ideaGrid extends BaseActivity {

    ArrayList<ToggleHolder> pictures = new ArrayList<ToggleHolder>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea_grid);

        String folder = "ideas/" + getIntent().getStringExtra("url_path");
        try {
            // On an IOException the error is logged and the grid is still built from whatever
            // entries were added before it, possibly none.
            for (String file : getAssets().list(folder)) {
                ToggleHolder holder = new ToggleHolder();
                holder.text = folder + "/" + file;
                pictures.add(holder);
            }
        } catch (IOException e) {
            Logger.logException(e);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new StickerAdapter(this, pictures));
    }
}
