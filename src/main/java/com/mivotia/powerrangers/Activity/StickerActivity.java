/*
 * Lists the sticker assets of the five emoji folders in a four-column grid and returns the tapped
 * one as a file. Each ToggleHolder's text holds an asset path relative to the assets root, which
 * is the form getAssets().open takes. On a tap the asset is decoded and saved again by
 * CropActivity.saveInCache as sticker.png in the cache.
 */
package com.mivotia.powerrangers.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.mivotia.powerrangers.R;
import com.mivotia.powerrangers.adapter.StickerAdapter;
import com.mivotia.powerrangers.model.ToggleHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * MagicActivity's stickers (request 333): the assets of emoji1 ... emoji5. A tap writes the
 * chosen one to a file and returns it under "text_path", the key MagicActivity reads.
 */
public class StickerActivity extends BaseActivity {

    ArrayList<ToggleHolder> stickers = new ArrayList<ToggleHolder>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        try {
            for (int i = 1; i <= 5; i++) {
                // list gives bare file names, so the folder is put in front; for example emoji3
                // and a.png make emoji3/a.png, the form open expects.
                for (String file : getAssets().list("emoji" + i)) {
                    ToggleHolder holder = new ToggleHolder();
                    holder.text = "emoji" + i + "/" + file;
                    stickers.add(holder);
                }
            }
        } catch (IOException e) {
            // An IOException ends the scan, but stickers from the folders already read stay in the
            // grid.
            Logger.logException(e);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        StickerAdapter stickerAdapter = new StickerAdapter(this, stickers);
        recyclerView.setAdapter(stickerAdapter);
        stickerAdapter.setOnStickerClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(View view, int position) {
                try {
                    InputStream in = getAssets().open(stickers.get(position).text);
                    Bitmap sticker = BitmapFactory.decodeStream(in);
                    in.close();
                    setResult(RESULT_OK, new Intent().putExtra("text_path",
                            CropActivity.saveInCache(getActivity(), sticker, "sticker")));
                } catch (IOException e) {
                    Logger.logException(e);
                }
                // Finishes even after a failure; with no setResult the caller then gets
                // RESULT_CANCELED.
                finish();
            }
        });
    }
}
