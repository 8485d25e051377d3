// Stand-in for the colour picker library's dialog builder (no registry serves that library): a
// small dialog offering a row of colours and a preview of the chosen one. It starts on the
// initial colour; OK hands the chosen colour, and an array holding it, to the positive listener.
// The other settings its caller passes (a style, a number, four flags and a colour) are accepted
// and ignored.
package com.d.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.d.a.c_2;
import com.d.a.d;
import com.d.a.e;

public class b {

    private static final int[] COLORS = {
            Color.WHITE, Color.BLACK, Color.RED, Color.parseColor("#ff9800"), Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.parseColor("#9c27b0"), Color.MAGENTA,
            Color.parseColor("#795548"), Color.GRAY
    };

    private final Context context;
    private String title;
    private int selectedColor;
    private d changedListener;
    private e selectedListener;
    private String positiveText;
    private a positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private b(Context context) {
        this.context = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    public b a(String title) {
        this.title = title;
        return this;
    }

    public b a(int initialColor) {
        this.selectedColor = initialColor;
        return this;
    }

    public b a(c_2.a style) {
        return this;
    }

    public b b(int number) {
        return this;
    }

    public b a(d listener) {
        this.changedListener = listener;
        return this;
    }

    public b a(e listener) {
        this.selectedListener = listener;
        return this;
    }

    public b a(String text, a listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public b a(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public b c(boolean flag) {
        return this;
    }

    public b d(boolean flag) {
        return this;
    }

    public b a(boolean flag) {
        return this;
    }

    public b b(boolean flag) {
        return this;
    }

    public b c(int color) {
        return this;
    }

    /**
     * The dialog: a preview of the chosen colour above rows of colour swatches.
     */
    public AlertDialog a() {
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final View preview = new View(context);
        preview.setBackgroundColor(selectedColor);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            if (i % 6 == 0) {
                row = new LinearLayout(context);
                content.addView(row);
            }
            final int color = COLORS[i];
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    preview.setBackgroundColor(color);
                    if (changedListener != null)
                        changedListener.a(color);
                    if (selectedListener != null)
                        selectedListener.a(color);
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null)
                        positiveListener.a(dialog, selectedColor, new Integer[]{selectedColor});
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
