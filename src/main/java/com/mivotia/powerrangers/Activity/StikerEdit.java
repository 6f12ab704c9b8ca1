/*
 * Previews one asset sticker and, on done, saves it again as sticker.png in the cache and
 * broadcasts that path. The bitmap is decoded once in onCreate and kept in sticker for the click.
 */
package com.mivotia.powerrangers.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.mivotia.powerrangers.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the celebrity sticker of "sticker_path" ("/android_asset/emoji1/..."); done writes it to
 * a file, hands it to Edit_photo (ACTION_DASH) and closes.
 */
public class StikerEdit extends BaseActivity {

    Bitmap sticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stiker_edit);

        String stickerPath = getIntent().getStringExtra("sticker_path");
        try {
            // Strips the prefix to get a path relative to the assets root; for example
            // /android_asset/emoji1/a.png becomes emoji1/a.png.
            InputStream in = getAssets().open(stickerPath.substring("/android_asset/".length()));
            sticker = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            Logger.logException(e);
        }
        ((ImageView) findViewById(R.id.img_sticker)).setImageBitmap(sticker);

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("ACTION_DASH");
                // The cached file is sent, not the asset path, so receivers get a plain file path,
                // the same form StickerList sends.
                intent.putExtra("sticker_path", CropActivity.saveInCache(getActivity(), sticker, "sticker"));
                sendBroadcast(intent);
                finish();
            }
        });
    }
}
