/*
 * Renders the typed text into a tightly sized bitmap that MagicActivity can place like an image,
 * saved as text.png in the cache.
 */
package com.mivotia.powerrangers.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mivotia.powerrangers.R;

/**
 * MagicActivity's text (request 444): done draws the typed text, in the field's size and colour,
 * on a transparent bitmap and returns its file under "text_path"; with no text it returns nothing.
 */
public class TextActivity extends BaseActivity {

    EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        textInput = (EditText) findViewById(R.id.edt_text);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textInput.getText().toString();
                // Empty text would give a zero-width bitmap, which createBitmap rejects, so in
                // that case the screen just closes without a result.
                if (text.length() != 0) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setTextSize(textInput.getTextSize());
                    paint.setColor(textInput.getCurrentTextColor());
                    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                    // The width is the measured advance rounded up, and the height spans the
                    // font's top to bottom; for example top -30 and bottom 8 give 38 pixels.
                    Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                            metrics.bottom - metrics.top, Bitmap.Config.ARGB_8888);
                    // top is negative, so -top moves the baseline down far enough that the tallest
                    // glyphs start at y 0; with top -30 the baseline sits at 30.
                    new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
                    setResult(RESULT_OK, new Intent().putExtra("text_path",
                            CropActivity.saveInCache(getActivity(), bitmap, "text")));
                }
                finish();
            }
        });
    }
}
