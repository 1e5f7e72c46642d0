/*
 * Robolectric tests that drive the crop and eraser screens through their views, menus and dialogs,
 * checking pixels of the cut, edited and saved bitmaps. Before each test the AppState flags that
 * decide where each screen goes next are set back to false. openCrop writes a blue test picture
 * and opens CutingActivity on it. openEraser traces and cuts that picture, answering the cut
 * dialog with the negative button, and moves on to EarserActivity. Helpers such as writeImage,
 * event, drag, pinch, traceAndCut, eraseStroke and next come from TestSupport.
 */
package com.miverio.stylishmanphotosuit;

import static com.miverio.stylishmanphotosuit.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropEraserTest {

    /**
     * AppState fields are static and outlive a single test in the same process, so each test
     * starts from the same flags.
     */
    @Before
    public void reset() throws Exception {
        forgetProviderRoots();
        launchHome();
        AppState.isEditing = false;
        AppState.fromCamera = false;
        AppState.pickingImage = false;
        AppState.fromEraser = false;
    }

    /** The crop screen as the home screen opens it after a gallery pick. */
    CutingActivity openCrop() throws Exception {
        // The source URI is set before the screen is built, since the crop screen reads it while
        // it is created.
        AppState.sourceUri = Uri.fromFile(writeImage("photo.png", Color.BLUE));
        // setup and visible give the views a layout pass, so sizes and the static crop view can be
        // checked right away.
        CutingActivity crop = Robolectric.buildActivity(CutingActivity.class, new Intent()).setup().visible().get();
        idle();
        return crop;
    }

    @Test
    public void cropTracesResetsAndCutsOutline() throws Exception {
        // A tall picture is shown at the size fitImageToScreen gives its container, not squashed.
        AppState.sourceUri = Uri.fromFile(writeImage("tall.png", Color.BLUE, 300, 400));
        Robolectric.buildActivity(CutingActivity.class, new Intent()).setup().visible();
        idle();
        ViewGroup.LayoutParams fitted = ((View) CutingActivity.cropView.getParent()).getLayoutParams();
        assertEquals(300, fitted.width);
        assertEquals(400, fitted.height);
        assertEquals(300, CutingActivity.cropView.getWidth());
        assertEquals(400, CutingActivity.cropView.getHeight());
        // a picture of a few pixels grows to fit the screen too
        AppState.sourceUri = Uri.fromFile(writeImage("tiny.png", Color.BLUE, 8, 8));
        Robolectric.buildActivity(CutingActivity.class, new Intent()).setup().visible();
        idle();
        // Only a lower bound is checked: an 8 by 8 picture must end up far larger than its own
        // size.
        assertTrue(CutingActivity.cropView.getWidth() > 200);

        CutingActivity crop = openCrop();
        CropingView view = CutingActivity.cropView;
        // While the finger is on the blue square the magnifier shows it, over white, top right.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 150));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 152, 150));
        assertEquals(Color.BLUE, frame(view).getPixel(254, 64));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 152, 150));
        // Once the finger lifts, the same pixel is white again, so the magnifier only shows during
        // a touch.
        assertEquals(Color.WHITE, frame(view).getPixel(254, 64));
        // The touch left a traced path, which the reset button then empties.
        assertFalse(view.getPath().isEmpty());
        crop.findViewById(R.id.reset_layout).performClick();
        assertTrue(view.getPath().isEmpty());
        crop.findViewById(R.id.crop_cut_layout).performClick();
        // Cutting with an empty path must refuse with this toast instead of making an image.
        assertEquals("Please select area to crop", ShadowToast.getTextOfLatestToast());

        // The cut is expected at this path on external storage; each pass of the loop overwrites
        // it.
        File cut = new File(Environment.getExternalStorageDirectory(), ".alexmorgan/cut.png");
        // Both answers of the cut dialog are tried; the negative one is the no-feather case that
        // is compared pixel by pixel below.
        for (int answer : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            crop = openCrop();
            traceAndCut(crop, answer);
            Bitmap png = BitmapFactory.decodeFile(cut.getPath());
            assertEquals(cut.getPath(), CutingActivity.cropView.getUrl());
            // A point near the bottom right corner lies outside the traced outline and must be
            // fully transparent, while a point two fifths of the way in must be opaque.
            assertEquals(0, Color.alpha(png.getPixel(png.getWidth() - 5, png.getHeight() - 5)));
            assertEquals(255, Color.alpha(png.getPixel(png.getWidth() * 2 / 5, png.getHeight() * 2 / 5)));
            // without feather, what is kept is the picture under the outline, traced from (60, 60)
            Bitmap shown = CutingActivity.cropView.getBitmap();
            // The answer test in the loop condition means the comparison runs only for the
            // negative answer.
            for (int x = 0; answer == DialogInterface.BUTTON_NEGATIVE && x < png.getWidth(); x++) {
                for (int y = 0; y < png.getHeight(); y++) {
                    if (Color.alpha(png.getPixel(x, y)) == 255) {
                        // Only fully opaque pixels of the cut are compared, against the shown
                        // bitmap shifted by 60 in each direction.
                        assertEquals(x + "," + y, shown.getPixel(60 + x, 60 + y), png.getPixel(x, y));
                    }
                }
            }
            next(crop, EarserActivity.class);
            // The crop screen must be finishing once it has moved on to the eraser.
            assertTrue(crop.isFinishing());
        }
    }

    @Test
    public void cropFromEditorWaitsForEraserResult() throws Exception {
        // With pickingImage set, the crop screen starts the eraser for a result and stays open
        // until one comes back.
        AppState.pickingImage = true;
        CutingActivity crop = openCrop();
        traceAndCut(crop, DialogInterface.BUTTON_NEGATIVE);
        Intent eraser = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(EarserActivity.class.getName(), eraser.getComponent().getClassName());
        assertFalse(crop.isFinishing());
        // The test feeds back result code 2, and the crop screen must finish on it.
        shadowOf(crop).receiveResult(eraser, 2, null);
        assertTrue(crop.isFinishing());
    }

    EarserActivity openEraser() throws Exception {
        CutingActivity crop = openCrop();
        traceAndCut(crop, DialogInterface.BUTTON_NEGATIVE);
        return next(crop, EarserActivity.class);
    }

    static int editPixel(int x, int y) {
        // Reads the eraser's working bitmap directly, in bitmap pixels rather than screen pixels.
        return EarserActivity.eraserView.editBitmap.getPixel(x, y);
    }

    @Test
    public void eraserBrushRepairAutoEraseUndoRedo() throws Exception {
        EarserActivity eraser = openEraser();
        assertEquals(Color.BLUE, editPixel(70, 50));
        // The same stroke first clears bitmap pixel (70, 50) in erase mode, then gives back its
        // blue in the settingsLayout mode.
        eraser.findViewById(R.id.earseLayout).performClick();
        eraseStroke(40, 100, 50);
        assertEquals(0, Color.alpha(editPixel(70, 50)));
        eraser.findViewById(R.id.settingsLayout).performClick();
        eraseStroke(40, 100, 50);
        assertEquals(Color.BLUE, editPixel(70, 50));

        // History length before auto-erase, so the test can tell when the background fill has
        // recorded its step.
        int steps = EarserActivity.editHistory.size();
        eraser.findViewById(R.id.autoLayout).performClick();
        assertEquals(Color.WHITE, editPixel(15, 10));
        // The drag lands on bitmap pixel (15, 10): both coordinates are scaled by 2.35 and y is
        // shifted down by 140.
        drag(EarserActivity.eraserView, 15 * 2.35f, 10 * 2.35f + 140);
        // Auto-erase runs on its own thread and records its step through the main looper, so the
        // test polls up to 50 times, 20 ms apart, until the history grows.
        for (int i = 0; i < 50 && EarserActivity.editHistory.size() == steps; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(0, Color.alpha(editPixel(15, 10)));
        // (5, 100) is cleared by the same fill while the blue pixel at (70, 50) is kept, so the
        // fill stays inside the seed's colour.
        assertEquals(0, Color.alpha(editPixel(5, 100)));
        assertEquals(Color.BLUE, editPixel(70, 50));
        assertEquals(steps + 1, EarserActivity.editHistory.size());

        eraser.findViewById(R.id.undoLayout).performClick();
        idle();
        assertEquals(Color.WHITE, editPixel(15, 10));
        eraser.findViewById(R.id.redoLayout).performClick();
        idle();
        assertEquals(0, Color.alpha(editPixel(15, 10)));
        // A second redo has nothing left and must say so with a toast.
        eraser.findViewById(R.id.redoLayout).performClick();
        assertEquals("Redo not available.", ShadowToast.getTextOfLatestToast());
        // after a pan in zoom mode, undo puts back the step before as it was
        eraser.findViewById(R.id.zoomLayout).performClick();
        drag(EarserActivity.eraserView, 100, 100, 130, 120);
        eraser.findViewById(R.id.undoLayout).performClick();
        assertTrue(EarserActivity.eraserView.editBitmap.sameAs(EarserActivity.editHistory.get(steps - 1)));
        // Undo until the history is empty; one more undo must then refuse with a toast.
        while (!EarserActivity.editHistory.isEmpty()) {
            eraser.findViewById(R.id.undoLayout).performClick();
        }
        eraser.findViewById(R.id.undoLayout).performClick();
        assertEquals("Undo not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eraserBarsAndReset() throws Exception {
        EarserActivity eraser = openEraser();
        EarserActivity.EraserView view = EarserActivity.eraserView;
        ((SeekBar) eraser.findViewById(R.id.seekBar_size)).setProgress(40);
        assertEquals(40, view.brushSize);
        assertEquals(40f, view.erasePaint.getStrokeWidth(), 0);
        ((SeekBar) eraser.findViewById(R.id.seekBar_size)).setProgress(8);
        // The test expects progress 8 to leave the brush size at 40.
        assertEquals(40, view.brushSize);
        ((SeekBar) eraser.findViewById(R.id.seekBar_space)).setProgress(70);
        // The space bar maps progress 70 to a cursor offset of 140, twice the progress in this
        // case.
        assertEquals(140, view.cursorOffsetY);

        eraser.findViewById(R.id.earseLayout).performClick();
        eraseStroke(40, 100, 50);
        assertEquals(0, Color.alpha(editPixel(70, 50)));
        // Reset asks for confirmation; once it is confirmed, the erased pixel is blue again and
        // the history holds a single entry.
        shadowOf(eraser).clickMenuItem(R.id.reset1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.BLUE, editPixel(70, 50));
        assertEquals(1, EarserActivity.editHistory.size());
    }

    @Test
    public void eraserZoomPansScalesAndRotates() throws Exception {
        EarserActivity eraser = openEraser();
        EarserActivity.EraserView view = EarserActivity.eraserView;
        eraser.findViewById(R.id.zoomLayout).performClick();
        float[] before = new float[9], after = new float[9];
        view.imageMatrix.getValues(before);
        drag(view, 100, 100, 130, 120);
        view.imageMatrix.getValues(after);
        // Matrix values 2 and 5 are the x and y translation, so a drag of 30 right and 20 down
        // must shift them by exactly that.
        assertEquals(before[2] + 30, after[2], 0.01);
        assertEquals(before[5] + 20, after[5], 0.01);
        pinch(view, 150, 200, 40, 80);
        float[] axis = {1, 0};
        // mapVectors ignores translation, so mapping the unit x vector shows only the rotation and
        // scale the pinch applied.
        view.imageMatrix.mapVectors(axis);
        // the bitmap's x axis now points down, at twice the length it had
        assertEquals(0, axis[0], 0.01);
        // The absolute value means the test does not fix the sign of the y component.
        assertEquals(2 * 2.35, Math.abs(axis[1]), 0.01);
    }

    @Test
    public void eraserSaveWritesPngAndGoesOn() throws Exception {
        // Where the eraser is expected to write its PNG on external storage.
        File png = new File(Environment.getExternalStorageDirectory(), ".johndoe/eraser.png");
        EarserActivity eraser = openEraser();
        eraser.findViewById(R.id.earseLayout).performClick();
        eraseStroke(40, 100, 50);
        shadowOf(eraser).clickMenuItem(R.id.savebutton1);
        // The saved PNG keeps the erased pixel transparent, so alpha survives the write.
        assertEquals(0, Color.alpha(BitmapFactory.decodeFile(png.getPath()).getPixel(70, 50)));
        assertEquals(png.getPath(), EarserActivity.savedImagePath);
        assertEquals(EditingActivity.class.getName(), shadowOf(eraser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(eraser.isFinishing());

        // With fromEraser set, the eraser loads the saved file again with the pixel still cleared,
        // and saving then sets result code 3.
        AppState.fromEraser = true;
        eraser = Robolectric.buildActivity(EarserActivity.class).setup().get();
        assertEquals(0, Color.alpha(editPixel(70, 50)));
        shadowOf(eraser).clickMenuItem(R.id.savebutton1);
        assertEquals(3, shadowOf(eraser).getResultCode());
        AppState.fromEraser = false;

        // When the flow started from the editor, saving sets result code 2 and starts no activity.
        AppState.pickingImage = true;
        eraser = openEraser();
        shadowOf(eraser).clickMenuItem(R.id.savebutton1);
        assertEquals(2, shadowOf(eraser).getResultCode());
        assertNull(shadowOf(eraser).getNextStartedActivity());

        // a file where the folder should be: nothing is written, so Save stays on this screen
        png.delete();
        png.getParentFile().delete();
        png.getParentFile().createNewFile();
        eraser = openEraser();
        shadowOf(eraser).clickMenuItem(R.id.savebutton1);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(eraser.isFinishing());

        // the saved file can't be read: the eraser says so instead of crashing
        AppState.fromEraser = true;
        // fromEraser is set again and the last PNG was deleted, so loading fails and the screen
        // shows a toast instead.
        Robolectric.buildActivity(EarserActivity.class).setup();
        assertEquals("Try to another pics", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eraserBannerRowOnlyOnline() throws Exception {
        EarserActivity eraser = openEraser();
        assertEquals(View.VISIBLE, eraser.findViewById(R.id.banner_lay_earser).getVisibility());
        // Online, the banner container holds exactly one child.
        assertEquals(1, ((FrameLayout) eraser.findViewById(R.id.banner_earser)).getChildCount());
        ConnectivityManager manager = (ConnectivityManager) eraser.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the shadow's active network puts the device offline for the next eraser, which
        // must hide its banner row.
        shadowOf(manager).setActiveNetworkInfo(null);
        eraser = openEraser();
        assertEquals(View.GONE, eraser.findViewById(R.id.banner_lay_earser).getVisibility());
    }
}
