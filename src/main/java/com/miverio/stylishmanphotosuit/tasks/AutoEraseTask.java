/*
 * Erases a flood-filled region of a bitmap on a background thread. Starting at the seed pixel, it
 * clears every pixel reachable through up, down, left and right neighbours whose alpha, red, green
 * and blue each lie within tolerance of colorToReplace. The dialog is shown before the worker
 * starts. When the fill ends, a handler on the main looper dismisses the dialog, runs the callback
 * and then calls EarserActivity.invalidateAndRecord, in that order. The bitmap is changed in place
 * with setPixels, so it must be mutable.
 */
package com.miverio.stylishmanphotosuit.tasks;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.miverio.stylishmanphotosuit.EarserActivity;

import java.util.ArrayDeque;

/**
 * Turns the connected region of the seed's colour around the seed point transparent, off the main
 * thread, while the dialog shows; then dismisses the dialog, runs the callback and lets
 * EarserActivity redraw and record the change as an undo step.
 */
public class AutoEraseTask {
    private ProgressDialog dialog;
    private Runnable callback;
    private Bitmap bitmap;
    private Point seed;
    private int colorToReplace;
    private int tolerance;

    public AutoEraseTask(ProgressDialog dialog, Runnable callback, Bitmap bitmap, Point seed, int colorToReplace, int tolerance) {
        this.dialog = dialog;
        this.callback = callback;
        this.bitmap = bitmap;
        this.seed = seed;
        this.colorToReplace = colorToReplace;
        this.tolerance = tolerance;
    }

    public void start() {
        dialog.show();
        // Bound to the main looper so the finishing steps run on the UI thread, where views may be
        // touched.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                floodErase();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        callback.run();
                        EarserActivity.invalidateAndRecord();
                    }
                });
            }
        }).start();
    }

    private boolean matches(int color) {
        // Each channel is checked on its own: with tolerance 10 and a white target, ARGB (255,
        // 250, 248, 255) matches but (255, 240, 255, 255) does not.
        return Math.abs(Color.alpha(color) - Color.alpha(colorToReplace)) <= tolerance
                && Math.abs(Color.red(color) - Color.red(colorToReplace)) <= tolerance
                && Math.abs(Color.green(color) - Color.green(colorToReplace)) <= tolerance
                && Math.abs(Color.blue(color) - Color.blue(colorToReplace)) <= tolerance;
    }

    private void floodErase() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // A pixel is marked when it is queued, not when it is taken, so it enters the queue at
        // most once.
        boolean[] seen = new boolean[pixels.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // The seed must lie inside the bitmap; otherwise the index is out of range or lands on the
        // wrong row.
        queue.add(seed.y * width + seed.x);
        seen[seed.y * width + seed.x] = true;
        while (!queue.isEmpty()) {
            int index = queue.poll();
            // A pixel that doesn't match is kept and its neighbours are not queued, so the fill
            // stops at the region's edge; if the seed itself doesn't match, nothing changes.
            if (!matches(pixels[index])) continue;
            pixels[index] = Color.TRANSPARENT;
            int x = index % width;
            int y = index / width;
            // A neighbour off the edge becomes -1, so the fill never wraps to the next row: at
            // width 4, index 3 has x 3 and gets no right neighbour, although index 4 exists.
            int[] next = {x > 0 ? index - 1 : -1, x < width - 1 ? index + 1 : -1,
                    y > 0 ? index - width : -1, y < height - 1 ? index + width : -1};
            for (int n : next) {
                if (n >= 0 && !seen[n]) {
                    seen[n] = true;
                    queue.add(n);
                }
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
