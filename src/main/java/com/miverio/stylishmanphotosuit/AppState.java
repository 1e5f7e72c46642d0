/*
 * Holds process-wide static state shared between screens: the chosen source image and where it
 * came from, editing and picking flags, selection indexes, cached item and path lists, and the
 * reward-lock bookkeeping that SuitsFragment reads and writes.
 */
package com.miverio.stylishmanphotosuit;

import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;

public class AppState {

    public static Boolean isEditing = false;
    public static Boolean fromCamera = false;
    public static Uri sourceUri;
    static int selectedTextIndex;

    /**
     * Scales dp by horizontal dpi over the 160 baseline, so xdpi 320 turns 10 dp into 20 px;
     * SplashActivity.context must be set before any call.
     */
    public static int dpToPx(final int dp) {
        return Math.round(dp * (SplashActivity.context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static File photoFile;
    public static int selectedBackground;
    public static int selectedPosition;
    public static boolean pickingImage;
    public static boolean fromEraser;
    public static boolean isNewText;

    public static ArrayList<AppInfo> suitItems = new ArrayList<AppInfo>();

    public static ArrayList<AppInfo> cachedItems = new ArrayList<AppInfo>();
    public static ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Parallel to rewardKeys: the key at index n stores the lock flag for the suit at
     * rewardSuitIndices[n].
     */
    public static Integer[] rewardSuitIndices = {2,7,10,15,18};
    public static String[] rewardKeys = {"two","seven","ten","fiften","eighteen"};
    public static ArrayList<Boolean> lockStates = new ArrayList<>();
}
