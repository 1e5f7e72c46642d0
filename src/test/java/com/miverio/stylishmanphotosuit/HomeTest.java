/*
 * Robolectric tests of the launcher's home screen: the suits list with its locked entries, the
 * photo-source dialog with its gallery and camera paths into the crop screen, and the saved-images
 * list leading to the share screen. Before each test, reset clears the provider cache and the
 * AppState flags. Each test then launches the app through launch() and checks views, preferences,
 * AppState and the intents that the activities start. Relaunching shows that unlocks persist in
 * the package's shared preferences, and saved images are listed by writing a file into the app's
 * folder before launching.
 */
package com.miverio.stylishmanphotosuit;

import static com.miverio.stylishmanphotosuit.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    SplashActivity home;

    @Before
    public void reset() throws Exception {
        forgetProviderRoots();
        AppState.isEditing = false;
        AppState.pickingImage = false;
    }

    /**
     * Launching is left to each test so that openSavedImage can place a file before the home
     * screen lists saved images.
     */
    void launch() throws Exception {
        home = launchHome();
    }

    RecyclerView suits() {
        return (RecyclerView) home.findViewById(R.id.card_recycler_view);
    }

    @Test
    public void launcherOpensHomeScreen() throws Exception {
        launch();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertEquals("Suits", pager.getAdapter().getPageTitle(0));
        assertEquals(20, suits().getAdapter().getItemCount());
        for (int i = 0; i < 20; i++) {
            // Suits 2, 7, 10, 15 and 18 start locked; each row is scrolled into view so its holder
            // exists before its lock overlay is read.
            boolean locked = i == 2 || i == 7 || i == 10 || i == 15 || i == 18;
            suits().scrollToPosition(i);
            idle();
            View lock = suits().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.whitespace_rel);
            assertEquals("suit " + i, locked, lock.getVisibility() == View.VISIBLE);
        }
        // the pager may take the suits page's view down and build it again on the same fragment
        FragmentManager pages = home.getSupportFragmentManager();
        SuitsFragment suitsPage = (SuitsFragment) pages.getFragments().get(0);
        // After the view is rebuilt, the list must still hold all 20 suits.
        pages.beginTransaction().detach(suitsPage).commitNow();
        pages.beginTransaction().attach(suitsPage).commitNow();
        assertEquals(20, suits().getAdapter().getItemCount());
        // On fresh storage with no saved images, this image is shown; openSavedImage finds it
        // hidden once a file exists.
        assertEquals(View.VISIBLE, home.findViewById(R.id.image).getVisibility());
        suits().scrollToPosition(0);
        idle();
        // Renders the whole window to target/home.png for viewing; nothing is asserted on the
        // picture.
        Bitmap shot = frame(home.getWindow().getDecorView());
        new File("target").mkdirs();
        FileOutputStream out = new FileOutputStream("target/home.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void unlockedSuitOpensPhotoSourceDialog() throws Exception {
        launch();
        // An unlocked suit records its position and opens the dialog with camera, gallery and
        // cancel.
        tapItem(suits(), 0);
        assertEquals(0, AppState.selectedPosition);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.OpenCamera));
        assertNotNull(dialog.findViewById(R.id.OpenGallery));
        dialog.findViewById(R.id.cancelimagegall).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lockedSuitUnlocksThroughRewardedVideoAndStaysUnlocked() throws Exception {
        launch();
        // Suit 7 is locked; with the default network the tap unlocks it at once, stores false
        // under "seven" and hides its overlay, while suit 2 stays locked.
        tapItem(suits(), 7);
        assertFalse(AppState.lockStates.get(7));
        assertFalse(home.getSharedPreferences(home.getPackageName(), 0).getBoolean("seven", true));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, suits().findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.whitespace_rel).getVisibility());
        assertTrue(AppState.lockStates.get(2));
        // Relaunching reads the locks back, so 7 stays unlocked and 10 stays locked.
        launch();
        assertFalse(AppState.lockStates.get(7));
        assertTrue(AppState.lockStates.get(10));
    }

    @Test
    public void lockedSuitOfflineShowsNoInternetDialog() throws Exception {
        launch();
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the locked tap only shows the no-internet alert and suit 2 keeps
        // its lock.
        shadowOf(manager).setActiveNetworkInfo(null);
        tapItem(suits(), 2);
        assertEquals("No Internet Connection please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(AppState.lockStates.get(2));
    }

    @Test
    public void galleryPickOpensCropScreen() throws Exception {
        launch();
        tapItem(suits(), 0);
        // A file URI decodes straight into the crop view.
        CutingActivity crop = pickFromGallery(home, Uri.fromFile(writeImage("picked.png", Color.BLUE)));
        assertNotNull(CutingActivity.cropView.getBitmap());
        assertFalse(crop.isFinishing());

        // the media store names a file that doesn't decode, but hands the picture over itself
        MediaStoreProvider.path = new File(Environment.getExternalStorageDirectory(), "gone.png").getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        tapItem(suits(), 0);
        crop = pickFromGallery(home, Uri.parse("content://media/external/images/media/9"));
        assertFalse(crop.isFinishing());
    }

    @Test
    public void cameraGetsProviderUriAndItsPhotoOpensCropScreen() throws Exception {
        launch();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers an app for the capture intent so the camera button finds one to start.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tapItem(suits(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.OpenCamera).performClick();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        // The photo target is a content URI under the app's FileProvider authority, backed by
        // AppState.photoFile.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.miverio.stylishmanphotosuit.provider", output.getAuthority());
        assertEquals("privider.jpg", AppState.photoFile.getName());
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        // Acts as the camera: a 120x160 JPEG is written through that URI, then RESULT_OK comes
        // with null data, so the app must read the photo from its own file.
        OutputStream out = home.getContentResolver().openOutputStream(output);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        next(home, CutingActivity.class);
        assertTrue(AppState.fromCamera);
        assertNotNull(CutingActivity.cropView.getBitmap());
        // Once loaded, the temporary photo file is deleted and fromCamera is set.
        assertFalse(AppState.photoFile.exists());
    }

    /**
     * The image that openSavedImage wrote, kept so tests can compare paths and check deletion.
     */
    File saved;

    Share_Activity openSavedImage() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Stylish Man Photo Suit");
        folder.mkdirs();
        // Named like the editor's saves and placed inside the folder the home screen lists.
        saved = writeImage("Stylish Man Photo Suit/Image_010126_120000.jpg", Color.RED);
        launch();
        RecyclerView files = (RecyclerView) home.findViewById(R.id.card_recycler_view2);
        assertEquals(View.GONE, home.findViewById(R.id.image).getVisibility());
        // One file gives one list entry and hides the empty-state image.
        assertEquals(1, files.getAdapter().getItemCount());
        tapItem(files, 0);
        return next(home, Share_Activity.class);
    }

    @Test
    public void savedImageOpensShareScreen() throws Exception {
        Share_Activity share = openSavedImage();
        // The share screen gets the tapped file's path under temp_savedPath.
        assertEquals(saved.getPath(), share.getIntent().getStringExtra("temp_savedPath"));
    }

    @Test
    public void shareScreenSendsAndDeletes() throws Exception {
        Share_Activity share = openSavedImage();
        share.findViewById(R.id.share).performClick();
        // Share starts an intent whose EXTRA_INTENT holds the real send: a JPEG stream passed
        // through the app's FileProvider.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.miverio.stylishmanphotosuit.provider", stream.getAuthority());
        // Delete removes the file, empties the shared path list, shows the home screen's empty
        // image again and finishes the share screen.
        share.findViewById(R.id.delete).performClick();
        assertFalse(saved.exists());
        assertTrue(ViewFilesFragment.filePaths.isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.image).getVisibility());
        assertTrue(share.isFinishing());
    }
}
