/*
 * Robolectric tests of the editing screen, each starting from an editor reached the way a user
 * would reach it: launcher, the fourth suit, a gallery photo, a traced cut and the eraser's Save.
 * The setup keeps that editor in a field, and the tests drive it with taps, drags, pinches and
 * menu clicks through TestSupport. They read results back from views, from AppState and
 * EditingActivity statics, from started intents and from files on the emulated external storage.
 * Several tests take started intents one by one, in the order the activities issued them, and hand
 * results back by hand to link one screen to the next.
 */
package com.miverio.stylishmanphotosuit;

import static com.miverio.stylishmanphotosuit.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    SplashActivity home;
    /**
     * The editor that openEditor reaches; every test starts from this instance.
     */
    EditingActivity editor;

    /** From the launcher: suit 4, a gallery photo, a cut and the eraser's Save open the editor. */
    @Before
    public void openEditor() throws Exception {
        // FileProvider would otherwise keep the storage root of an earlier test, and provider URIs
        // made here must point into this test's folder.
        forgetProviderRoots();
        // Cleared so the flow below starts from the same AppState flags in every test; later
        // assertions check how the editor and eraser set them.
        AppState.isEditing = false;
        AppState.pickingImage = false;
        AppState.fromEraser = false;
        home = launchHome();
        // Position 3 is the fourth suit, which the first test reads back as currentSuit 3.
        tapItem((RecyclerView) home.findViewById(R.id.card_recycler_view), 3);
        CutingActivity crop = pickFromGallery(home, Uri.fromFile(writeImage("photo.png", Color.BLUE)));
        // BUTTON_NEGATIVE answers the feather question; the gallery test gives the same answer.
        traceAndCut(crop, DialogInterface.BUTTON_NEGATIVE);
        EarserActivity eraser = next(crop, EarserActivity.class);
        // Save on the eraser starts the editor, which next() checks by class name and builds from
        // the started intent.
        shadowOf(eraser).clickMenuItem(R.id.savebutton1);
        editor = next(eraser, EditingActivity.class);
    }

    /**
     * The bitmap now shown as the face; tests sample its pixel (70, 50) to tell which picture, and
     * whether an erasure, reached the editor.
     */
    Bitmap face() {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.crpImage)).getDrawable()).getBitmap();
    }

    /**
     * One list serves both the suits and the patterns buttons, with 20 and 15 entries, so tests
     * re-read it after each button click.
     */
    RecyclerView panel() {
        return (RecyclerView) editor.findViewById(R.id.gal);
    }

    /**
     * A picker dialog's root layout: the tests treat children 1 to 3 as the red, green and blue
     * bars and child 4 as the button that applies and closes.
     */
    static LinearLayout pickerViews(Dialog picker) {
        return (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Two down-up pairs at one spot with 100 ms of looper time after each, close enough in time
     * for the text item to take them as a double tap.
     */
    static void doubleTap(View view) {
        for (int i = 0; i < 2; i++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
            view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void editorShowsSuitAndMovableFaceThenMenusOnFirstTap() {
        // Reaching the editor through the flow sets isEditing and keeps the suit picked on the
        // launcher.
        assertTrue(AppState.isEditing);
        assertEquals(3, EditingActivity.currentSuit);
        assertEquals(Color.BLUE, face().getPixel(70, 50));
        View face = editor.findViewById(R.id.crpImage);
        // Dragging from (10, 10) to (40, 30) moves the face by the finger's offset: 40 − 10 = 30
        // across and 30 − 10 = 20 down.
        drag(face, 10, 10, 40, 30);
        assertEquals(30, face.getTranslationX(), 0.01);
        assertEquals(20, face.getTranslationY(), 0.01);
        // Fingers start 2 × 20 = 40 px apart and end 2 × 40 = 80 px apart, so the face scales by
        // 80 / 40 = 2 while pinch also turns them a quarter.
        pinch(face, 60, 60, 20, 40);
        assertEquals(2, face.getScaleX(), 0.01);
        // IEEEremainder folds the rotation into −180..180 and abs accepts either direction, so a
        // rotation of 270 gives −90 and still passes as 90.
        assertEquals(90, Math.abs(Math.IEEEremainder(face.getRotation(), 360)), 0.01);

        // The menu row starts hidden; the first tap on the suit image shows it along with the edit
        // toolbar.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.mainline).getVisibility());
        editor.findViewById(R.id.suits).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.mainline).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editToolbar).getVisibility());
    }

    @Test
    public void suitsPanelChangesSuitAndUnlocksLockedOne() {
        editor.findViewById(R.id.suit).performClick();
        assertEquals(20, panel().getAdapter().getItemCount());
        // Picking unlocked suit 5 makes it current and hides the panel again.
        tapItem(panel(), 5);
        assertEquals(5, EditingActivity.currentSuit);
        assertEquals(View.GONE, editor.findViewById(R.id.gallery_layout).getVisibility());

        // Cleared first so the later assertion proves that the unlock itself raised the flag.
        SuitsFragment.refreshNeeded = false;
        editor.findViewById(R.id.suit).performClick();
        // Index 10 is locked; tapping it unlocks it in memory and stores false under "ten" in the
        // package's preferences, while suit 15 stays locked.
        tapItem(panel(), 10);
        assertFalse(AppState.lockStates.get(10));
        assertFalse(editor.getSharedPreferences(editor.getPackageName(), 0).getBoolean("ten", true));
        assertTrue(SuitsFragment.refreshNeeded);
        assertTrue(AppState.lockStates.get(15));
    }

    @Test
    public void patternsPanelSetsBackgroundAndPickedColour() {
        RelativeLayout canvas = (RelativeLayout) editor.findViewById(R.id.main_layout);
        editor.findViewById(R.id.pattern).performClick();
        // The patterns panel swaps the list to 15 entries, where entry 0 opens the colour picker
        // and entry 3 shows the bg4 drawable.
        assertEquals(15, panel().getAdapter().getItemCount());
        tapItem(panel(), 3);
        // Pixels are compared rather than drawables: the corner of the decoded bg4 resource must
        // match the canvas background's corner.
        int bg4 = BitmapFactory.decodeResource(editor.getResources(), R.drawable.bg4).getPixel(0, 0);
        assertEquals(bg4, ((BitmapDrawable) canvas.getBackground()).getBitmap().getPixel(0, 0));

        editor.findViewById(R.id.pattern).performClick();
        tapItem(panel(), 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Bars set to 200, 0 and 0 should give rgb(200, 0, 0) once applied.
        LinearLayout bars = pickerViews(picker);
        ((SeekBar) bars.getChildAt(1)).setProgress(200);
        ((SeekBar) bars.getChildAt(2)).setProgress(0);
        ((SeekBar) bars.getChildAt(3)).setProgress(0);
        // Moving the bars alone leaves the canvas as it was; only the button at child 4 applies
        // the colour and closes the picker.
        assertFalse(canvas.getBackground() instanceof ColorDrawable);
        bars.getChildAt(4).performClick();
        assertFalse(picker.isShowing());
        assertEquals(Color.rgb(200, 0, 0), ((ColorDrawable) canvas.getBackground()).getColor());
    }

    EditText textField() {
        return (EditText) editor.findViewById(R.id.nameeditext);
    }

    @Test
    public void textPanelAddsClipArtsAndDoubleTapEditsOne() {
        RelativeLayout canvas = (RelativeLayout) editor.findViewById(R.id.main_layout);
        View panel = editor.findViewById(R.id.textdialoglinlay);
        editor.findViewById(R.id.text).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Done with an empty field shows a toast and adds nothing.
        editor.findViewById(R.id.donetext).performClick();
        assertEquals("please enter text", ShadowToast.getTextOfLatestToast());

        textField().setText("Hello");
        RecyclerView colours = (RecyclerView) editor.findViewById(R.id.colorrecyclerview);
        // Entry 3 is the fixed colour #489ebf, and entry 0 opens a picker that starts from it and
        // updates the field live: red moves to 10 while green 0x9e and blue 0xbf stay.
        tapItem(colours, 3);
        assertEquals(Color.parseColor("#489ebf"), textField().getCurrentTextColor());
        tapItem(colours, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((SeekBar) pickerViews(picker).getChildAt(1)).setProgress(10);
        assertEquals(Color.rgb(10, 0x9e, 0xbf), textField().getCurrentTextColor());
        pickerViews(picker).getChildAt(4).performClick();
        // Bold is applied to the field before Done turns the text into a ClipArt added as the
        // canvas's last child.
        editor.findViewById(R.id.bold).performClick();
        assertEquals(Typeface.BOLD, textField().getTypeface().getStyle());
        editor.findViewById(R.id.donetext).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        idle();
        ClipArt hello = (ClipArt) canvas.getChildAt(canvas.getChildCount() - 1);
        // Kept to show later that the longer edited text produced a wider image.
        int helloWidth = hello.image.getDrawable().getIntrinsicWidth();
        // the text item, on top of the canvas, leaves the face beside it to the fingers
        View face = editor.findViewById(R.id.crpImage);
        // Starting 10 px inside the face's own bounds and moving 20 px right must give the face a
        // translationX of 20.
        drag(canvas, face.getLeft() + 10, face.getTop() + 10, face.getLeft() + 30, face.getTop() + 10);
        assertEquals(20, face.getTranslationX(), 0.01);

        editor.findViewById(R.id.text).performClick();
        textField().setText("World");
        editor.findViewById(R.id.donetext).performClick();
        idle();
        ClipArt world = (ClipArt) canvas.getChildAt(canvas.getChildCount() - 1);
        // textItems holds one entry per added text, in the order added.
        assertEquals(2, EditingActivity.textItems.size());

        // Dragging hello by (20, 5) also selects it: its border shows while the other item's does
        // not.
        drag(hello, 10, 10, 30, 15);
        assertEquals(20, hello.getTranslationX(), 0.01);
        assertEquals(View.VISIBLE, hello.border.getVisibility());
        assertNotEquals(View.VISIBLE, world.border.getVisibility());
        // The finger gap grows from 2 × 10 = 20 to 2 × 15 = 30 px, so the scale becomes 30 / 20 =
        // 1.5.
        pinch(hello, 20, 20, 10, 15);
        assertEquals(1.5, hello.getScaleX(), 0.01);

        // A double tap reopens the panel with that item's text, and Done then rewrites entry 0 in
        // place instead of adding a third item.
        doubleTap(hello);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Hello", textField().getText().toString());
        textField().setText("Hello there");
        editor.findViewById(R.id.donetext).performClick();
        assertEquals(2, EditingActivity.textItems.size());
        assertEquals("Hello there", EditingActivity.textItems.get(0).text);
        assertTrue(hello.image.getDrawable().getIntrinsicWidth() > helloWidth);
        assertEquals("World", EditingActivity.textItems.get(1).text);

        editor.findViewById(R.id.text).performClick();
        editor.findViewById(R.id.canceltext).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void galleryButtonBringsNewFaceThroughCropAndEraser() throws Exception {
        // The fake media store answers every query with this path, so the content URI returned
        // below resolves to the green image.
        MediaStoreProvider.path = writeImage("new.png", Color.GREEN).getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        editor.findViewById(R.id.gallry).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.OpenGallery).performClick();
        // Each started-for-result intent is kept so its result can be sent back to the activity
        // that asked, linking eraser to crop and crop to editor by hand.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent cut = shadowOf(editor).peekNextStartedActivityForResult().intent;
        CutingActivity crop = next(editor, CutingActivity.class);
        traceAndCut(crop, DialogInterface.BUTTON_NEGATIVE);
        Intent erase = shadowOf(crop).peekNextStartedActivityForResult().intent;
        EarserActivity eraser = next(crop, EarserActivity.class);
        shadowOf(eraser).clickMenuItem(R.id.savebutton1);
        // Opened from a crop, the eraser's Save returns code 2; the crop then finishes and passes
        // its own result code up to the editor.
        assertEquals(2, shadowOf(eraser).getResultCode());
        shadowOf(crop).receiveResult(erase, 2, null);
        assertTrue(crop.isFinishing());
        shadowOf(editor).receiveResult(cut, shadowOf(crop).getResultCode(), null);
        // The editor now shows the green face, and the pick flag is cleared.
        assertEquals(Color.GREEN, face().getPixel(70, 50));
        assertFalse(AppState.pickingImage);

        // a file that is no picture: the crop screen says so and closes
        File broken = new File(Environment.getExternalStorageDirectory(), "broken.png");
        // Zero bytes, so the path the media store names can't be decoded.
        new FileOutputStream(broken).close();
        MediaStoreProvider.path = broken.getPath();
        editor.findViewById(R.id.gallry).performClick();
        crop = pickFromGallery(editor, Uri.parse("content://media/external/images/media/8"));
        assertEquals("Try to another pics", ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void eraserButtonEditsCurrentFace() {
        // Opened from the editor, the eraser's Save returns code 3 instead of the 2 seen in the
        // crop flow.
        editor.findViewById(R.id.eraser_button).performClick();
        Intent erase = shadowOf(editor).peekNextStartedActivityForResult().intent;
        EarserActivity eraser = next(editor, EarserActivity.class);
        eraser.findViewById(R.id.earseLayout).performClick();
        // Erases image row 50 from x 40 to 100, which crosses the sampled pixel (70, 50), so that
        // pixel ends fully transparent.
        eraseStroke(40, 100, 50);
        shadowOf(eraser).clickMenuItem(R.id.savebutton1);
        assertEquals(3, shadowOf(eraser).getResultCode());
        shadowOf(editor).receiveResult(erase, 3, null);
        assertEquals(0, Color.alpha(face().getPixel(70, 50)));
        // The editor clears fromEraser once it has taken the eraser's result.
        assertFalse(AppState.fromEraser);
    }

    void save() {
        shadowOf(editor).clickMenuItem(R.id.Save);
        // Idling lets the save's follow-up work on the main looper finish before anything is
        // checked.
        idle();
    }

    boolean shareScreenNext() {
        // Peeks without consuming, so expectShareScreen can still take the same intent afterwards.
        Intent next = shadowOf(editor).peekNextStartedActivity();
        return next.getComponent() != null && next.getComponent().getClassName().equals(Share_Activity.class.getName());
    }

    void expectShareScreen(String path) {
        assertTrue(shareScreenNext());
        // Consumes the share intent and checks that it carries the saved file's path.
        assertEquals(path, shadowOf(editor).getNextStartedActivity().getStringExtra("temp_savedPath"));
    }

    @Test
    public void saveWritesJpegShowsAdOrRateDialogThenShares() throws Exception {
        // The interstitial loaded at launch is used up by the first save.
        assertTrue(SplashActivity.interstitialAd.isLoaded());
        save();
        File folder = new File(Environment.getExternalStorageDirectory(), "Stylish Man Photo Suit");
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // Image_ followed by two six-digit groups, as a JPEG that must also decode.
        assertTrue(saved[0].getName().matches("Image_\\d{6}_\\d{6}\\.jpg"));
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        assertTrue(ViewFilesFragment.filePaths.contains(saved[0].getPath()));
        assertFalse(SplashActivity.interstitialAd.isLoaded());
        expectShareScreen(saved[0].getPath());

        save();
        expectShareScreen(editor.savedPath);
        // The third save shows the rate dialog instead of sharing, and only Not now then opens the
        // share screen.
        save();
        assertFalse(shareScreenNext());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notnowImage).performClick();
        expectShareScreen(editor.savedPath);
        // Saves four and five each start the share screen, consumed here unchecked; save six
        // brings the rate dialog again, whose rate button opens the store page for the package.
        save();
        save();
        shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).getNextStartedActivity();
        save();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rateimage).performClick();
        assertEquals("market://details?id=com.miverio.stylishmanphotosuit",
                shadowOf(editor).getNextStartedActivity().getDataString());

        // a file where the folder should be: nothing is written, so no share screen opens
        for (File file : folder.listFiles()) {
            file.delete();
        }
        // With the folder replaced by a plain file of the same name, the next save can't write its
        // image: it shows a toast, opens no share screen and keeps the toolbar up.
        folder.delete();
        new FileOutputStream(folder).close();
        save();
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(shareScreenNext());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editToolbar).getVisibility());
    }

    @Test
    public void backAsksBeforeQuitting() {
        // Back opens a confirm dialog instead of finishing; cancel dismisses it and keeps the
        // editor, while exit finishes it and clears isEditing.
        editor.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to quit?", ((TextView) quit.findViewById(R.id.txt_title)).getText().toString());
        quit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(quit.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(editor.isFinishing());
        assertFalse(AppState.isEditing);
    }
}
