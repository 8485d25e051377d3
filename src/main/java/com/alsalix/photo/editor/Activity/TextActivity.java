/*
 * Collects a text, renders it into a PNG and hands the file path back to the caller through the
 * activity result. Done and cancel share one click listener; only done with non-blank text that
 * saved without error sets a result, and every click closes the screen.
 */
package com.alsalix.photo.editor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alsalix.photo.editor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.alsalix.photo.editor.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Text sticker screen: the user types a text and confirms. The text is drawn into a PNG under
 * getFilesDir() and its path goes back as "text_path" with RESULT_OK. An empty text, cancel or back
 * return no result.
 */
public class TextActivity extends AdBaseActivity {

    EditText textInput;
    /**
     * Log tag taken from the runtime class name.
     */
    String tag = getClass().getSimpleName();

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_text_done) {
                // Trimmed, so surrounding spaces and blank lines add no size and whitespace-only
                // input counts as empty.
                String text = textInput.getText().toString().trim();
                if (text.length() > 0) {
                    String path = saveText(text);
                    if (path != null) {
                        Intent data = new Intent();
                        data.putExtra("text_path", path);
                        setResult(Activity.RESULT_OK, data);
                    }
                }
            }
            // Runs for both buttons; when setResult was not reached, the caller receives
            // RESULT_CANCELED.
            finish();
        }
    };

    /**
     * Draws each line of the text in the text colour on a transparent bitmap just large enough for
     * it and writes it as PNG. Returns the file's path, or null when writing fails.
     */
    private String saveText(String text) {
        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getResources().getColor(R.color.text_sticker));
            // 48 scaled by density: 96 px on a screen of density 2.0.
            paint.setTextSize(48f * getResources().getDisplayMetrics().density);
            String[] lines = text.split("\n");
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // ascent is negative, so this is the full line height: ascent -40 and descent 10 give
            // 50.
            float lineHeight = metrics.descent - metrics.ascent;
            // Starts at 1 so a text whose lines all measure 0 still gives a bitmap of positive
            // width.
            float width = 1;
            for (String line : lines) {
                width = Math.max(width, paint.measureText(line));
            }
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width) + 2 * padding,
                    (int) Math.ceil(lineHeight * lines.length) + 2 * padding, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], padding, padding + i * lineHeight - metrics.ascent, paint);
            }
            // A time-stamped name, so each save makes a new file instead of overwriting the last
            // one.
            File file = new File(getFilesDir(), "text_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // finally closes the stream even when compress throws.
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            LogUtils.log(tag, "text_path:" + file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        textInput = (EditText) findViewById(R.id.et_text);
        findViewById(R.id.btn_text_done).setOnClickListener(clickListener);
        findViewById(R.id.btn_text_cancel).setOnClickListener(clickListener);
    }
}
