package com.miverio.stylishmanphotosuit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** Drives the app the way a user and the system would: taps, drags, results and idle time. */
class TestSupport {

    /** The device's media store, as the gallery's content URIs reach it. */
    public static class MediaStoreProvider extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Each test has its own external storage folder, while FileProvider keeps the folder it
     * found first for the rest of the run: forget it before each test.
     */
    static void forgetProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Starts the app from its launcher intent, as the launcher would. */
    static SplashActivity launchHome() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.miverio.stylishmanphotosuit");
        SplashActivity home = (SplashActivity) Robolectric.buildActivity(Class.forName(launcher.getComponent()
                .getClassName()).asSubclass(Activity.class), launcher).setup().visible().get();
        idle();
        return home;
    }

    /** Picks the image from the gallery in the photo-source dialog that the activity just opened. */
    static CutingActivity pickFromGallery(Activity host, Uri image) {
        ShadowDialog.getLatestDialog().findViewById(R.id.OpenGallery).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        return next(host, CutingActivity.class);
    }

    /** Traces a triangle over the top-left half of the crop view, cuts and answers Feather. */
    static void traceAndCut(CutingActivity crop, int featherButton) {
        drag(CutingActivity.cropView, 60, 60, 260, 60, 60, 260);
        crop.findViewById(R.id.crop_cut_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(featherButton).performClick();
        idle();
    }

    static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Two fingers put down level at distance 2*from around (x, y), then turned a quarter and
     * moved to distance 2*to: the view should scale by to/from and rotate by 90 degrees.
     */
    static void pinch(View view, float x, float y, float from, float to) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x - from, y));
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | second, x - from, y, x + from, y));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, x, y - to, x, y + to));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | second, x, y - to, x, y + to));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y - to));
        idle();
    }

    /** Draws the view as the screen would show it now. */
    static Bitmap frame(View view) {
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    /**
     * A finger down at the first point, moved through the others and lifted at the last, with a
     * frame drawn after each step.
     */
    static void drag(View view, float... xy) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        frame(view);
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
            frame(view);
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
        frame(view);
        idle();
    }

    /**
     * A finger stroke on the eraser whose brush point, 140 px above the finger, crosses the row y
     * of a 200 px image (shown 2.35 times larger on the test screen) from x0 to x1.
     */
    static void eraseStroke(float x0, float x1, float y) {
        float scale = 2.35f;
        drag(EarserActivity.eraserView, x0 * scale, y * scale + 140, (x0 + x1) / 2 * scale, y * scale + 140,
                x1 * scale, y * scale + 140);
    }

    static void tapItem(RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        idle();
        View item = recycler.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        drag(recycler, x, y);
    }

    /** Starts the activity that the given one started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return activity;
    }

    /** A 200x200 PNG (or the given size): white, with a solid square of the given colour at 50-150. */
    static File writeImage(String name, int color) throws Exception {
        return writeImage(name, color, 200, 200);
    }

    static File writeImage(String name, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.clipRect(50, 50, 150, 150);
        canvas.drawColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
