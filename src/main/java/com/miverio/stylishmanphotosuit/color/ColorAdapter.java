/*
 * Binds an array of colour strings to a row of square swatches, one ImageView each, with sides a
 * tenth of the width passed in. An empty string marks the picker entry, drawn as the colour picker
 * icon on a transparent background. Every other entry must be a string Color.parseColor accepts,
 * such as "#FF0000", or binding throws IllegalArgumentException.
 */
package com.miverio.stylishmanphotosuit.color;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miverio.stylishmanphotosuit.R;

/**
 * The colour row of the text panel: one square swatch per entry, a tenth of the width wide; entry
 * 0 is the empty string and shows the colour picker icon.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private Context context;
    private String[] colors;
    private int size;

    public ColorAdapter(Context context, String[] colors, int width, int height) {
        this.context = context;
        this.colors = colors;
        // Swatches are square, so the width alone sets their side: a width of 1080 gives 108
        // pixels.
        this.size = width / 10;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        if (colors[position].isEmpty()) {
            holder.swatch.setImageResource(R.drawable.color_picker);
            holder.swatch.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // Views are recycled, so the image must be cleared: a holder that last showed the
            // picker icon would otherwise keep it on top of the colour.
            holder.swatch.setImageDrawable(null);
            holder.swatch.setBackgroundColor(Color.parseColor(colors[position]));
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView swatch = new ImageView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(4, 4, 4, 4);
        swatch.setLayoutParams(params);
        return new ColorViewHolder(swatch);
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView swatch;

        ColorViewHolder(ImageView swatch) {
            super(swatch);
            this.swatch = swatch;
        }
    }
}
