/*
 * Builds in code a dialog that picks a colour with three bars from 0 to 255, for red, green and
 * blue, above a preview strip. All three bars share one change listener that rebuilds the colour
 * from their current positions. Color.rgb makes it opaque, so any transparency in the initial
 * colour is lost after the first move. Each change goes to onColorSelected(int); only the OK
 * button calls the two-argument form with true, then dismisses the dialog.
 */
package com.miverio.stylishmanphotosuit.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks any colour with red, green and blue bars over a preview. Every change is reported with
 * onColorSelected(color); OK reports onColorSelected(color, true) and closes.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);

        void onColorSelected(int color, Boolean confirmed);
    }

    /**
     * The last colour built from the bars, or the initial colour until a bar moves; OK reports
     * this value.
     */
    private int color;

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        color = initialColor;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final View preview = new View(context);
        preview.setBackgroundColor(color);
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        final SeekBar[] bars = new SeekBar[3];
        // Bars start at the initial colour's channels, so moving one bar changes just that
        // channel: 0xFF336699 starts the bars at 51, 102 and 153.
        int[] start = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            // Progress is set before the shared listener is attached, so building the dialog
            // reports no colour.
            bars[i].setProgress(start[i]);
            layout.addView(bars[i]);
        }
        SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // All three bars are read again on each change, so it doesn't matter which bar
                // fired.
                color = Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
                preview.setBackgroundColor(color);
                listener.onColorSelected(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (SeekBar bar : bars) bar.setOnSeekBarChangeListener(change);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onColorSelected(color, true);
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
