package com.miverio.stylishmanphotosuit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miverio.stylishmanphotosuit.multitouch.MultiTouchListener;

/**
 * A text item on the editor's canvas: the text's bitmap with a border that shows while it is
 * selected. A touch selects it and moves or scales it; a double tap reopens its text.
 */
public class ClipArt extends RelativeLayout {
    public ImageView image;
    public View border;

    public ClipArt(Context context, Bitmap bitmap) {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        setLayoutParams(params);
        image = new ImageView(context);
        image.setId(View.generateViewId());
        image.setImageBitmap(bitmap);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        border = new View(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(2, Color.RED);
        border.setBackground(frame);
        // The border takes the image's bounds, so the item is only as large as its text.
        LayoutParams borderParams = new LayoutParams(0, 0);
        for (int side : new int[]{ALIGN_LEFT, ALIGN_TOP, ALIGN_RIGHT, ALIGN_BOTTOM}) {
            borderParams.addRule(side, image.getId());
        }
        addView(border, borderParams);
        final MultiTouchListener mover = new MultiTouchListener();
        final GestureDetector doubleTap = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                AppState.isNewText = false;
                AppState.selectedTextIndex = textIndex();
                EditingActivity.textClick(false);
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    EditingActivity.disableall();
                    border.setVisibility(VISIBLE);
                }
                doubleTap.onTouchEvent(event);
                return mover.onTouch(view, event);
            }
        });
    }

    /**
     * Place of this item in EditingActivity.textItems: text items are only ever added, so it is
     * the count of ClipArts before it on the canvas.
     */
    private int textIndex() {
        RelativeLayout canvas = (RelativeLayout) getParent();
        int index = 0;
        for (int i = 0; i < canvas.indexOfChild(this); i++) {
            if (canvas.getChildAt(i) instanceof ClipArt) index++;
        }
        return index;
    }

    public void disableAll() {
        border.setVisibility(INVISIBLE);
    }
}
