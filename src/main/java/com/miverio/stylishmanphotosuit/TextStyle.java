/*
 * Holds one text's string, color and typeface; the fields are package-visible, and text has a
 * setter but no getter.
 */
package com.miverio.stylishmanphotosuit;

import android.graphics.Typeface;

public class TextStyle {
    String text;
    int color;
    Typeface typeface;

    public TextStyle(String text, int color, Typeface typeface) {
        this.text = text;
        this.color = color;
        this.typeface = typeface;
    }

    public int getColor() {
        return this.color;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
