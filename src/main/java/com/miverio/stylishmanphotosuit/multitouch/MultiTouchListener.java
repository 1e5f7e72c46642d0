/*
 * Moves, scales and rotates the view it is attached to, and always returns true so it keeps
 * getting the rest of the gesture. One finger moves the view by how far the raw screen position
 * changed since the last event. When a second finger lands, the spacing, angle, scale and rotation
 * at that moment become the baseline, and later moves set scale and rotation from it. Scale is the
 * same on both axes.
 */
package com.miverio.stylishmanphotosuit.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger drags the view; two fingers scale it by their change in spacing and rotate it by
 * their change in angle.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private float lastX, lastY;
    private float startDistance, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Dragging uses raw screen coordinates because view coordinates shift as the view
                // itself moves, scales or rotates.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                startAngle = angle(event);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // With both fingers on one point the starting spacing is zero, so the scale is
                    // left unchanged instead of dividing by zero.
                    if (startDistance > 0) {
                        // Fingers that start 100 pixels apart at scale 1 and spread to 150 give
                        // scale 1.5.
                        float scale = startScale * distance(event) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    view.setRotation(startRotation + angle(event) - startAngle);
                } else {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on dragging from where it is now.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                // getX() and getRawX() refer to pointer 0, so this adds the remaining finger's
                // offset from pointer 0 to pointer 0's raw position; without it the next drag step
                // would jump by the distance between the fingers.
                lastX = event.getX(remaining) - event.getX() + event.getRawX();
                lastY = event.getY(remaining) - event.getY() + event.getRawY();
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
