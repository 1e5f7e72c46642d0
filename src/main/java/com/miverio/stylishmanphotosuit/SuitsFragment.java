/*
 * Shows a two-column grid of twenty suit images, some of which stay locked until the user watches
 * a rewarded video. onCreateView resets the shared lock list, fills the items and their lock flags
 * from SharedPreferences, and wires taps: a locked suit loads a rewarded ad when online, and an
 * unlocked one opens a camera/gallery picker dialog. onRewarded clears the stored lock for the
 * tapped position, and onResume reloads locks from preferences when refreshNeeded is set. A picked
 * image's Uri goes into AppState.sourceUri before CutingActivity starts.
 */
package com.miverio.stylishmanphotosuit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuitsFragment extends Fragment {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Checked in onResume: when true, lock flags are reloaded from preferences and the grid is
     * refreshed, then it is reset to false.
     */
    public static boolean refreshNeeded;
    ArrayList<Integer> rewardIndices;
    /**
     * These two request codes are the only ones onActivityResult acts on.
     */
    int cameraRequestCode = 121;
    int galleryRequestCode = 212;
    ConnectionDetector connectionDetector, initialConnection;
    boolean isOnline;
    LinearLayout openGalleryButton, openCameraButton;
    RelativeLayout cancelLayout;
    RecyclerView suitsRecycler;
    int screenWidth, screenHeight;
    private ArrayList<String> savedData;
    Uri cameraImageUri;
    Context hostContext;
    private ProgressDialog loadingDialog;
    static Context appContext;
    RecyclerView.Adapter suitAdapter;
    private RewardedVideoAd rewardedAd;
    /**
     * Array order defines grid positions, and AppState.rewardSuitIndices refers to positions in
     * this array, so reordering it changes which suits are locked.
     */
    int[] suitDrawables = new int[]{R.drawable.suit1, R.drawable.suit2, R.drawable.suit3, R.drawable.suit4, R.drawable.suit5, R.drawable.suit6, R.drawable.suit7,
            R.drawable.suit8, R.drawable.suit9, R.drawable.suit10, R.drawable.suit11, R.drawable.suit12, R.drawable.suit13, R.drawable.suit14,
            R.drawable.suit15, R.drawable.suit16, R.drawable.suit17, R.drawable.suit18, R.drawable.suit19, R.drawable.suit20};

    List<Object> frameItems = new ArrayList<>();

    public SuitsFragment() {
    }


    /**
     * Uses the static appContext, so it needs onCreateView to have run first; both buttons only
     * dismiss the dialog.
     */
    public void No_Internet_Dialouge() {
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialog = new AlertDialog.Builder(appContext, android.R.style.Theme_Material_Dialog_Alert);
        else
            alertDialog = new AlertDialog.Builder(appContext);

        // Set Dialog Message
        alertDialog.setMessage("No Internet Connection please try again later.");

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });


        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        alertDialog.create();
        alertDialog.show();

    }

    /**
     * Appends each drawable id and exactly one lock flag per position, so lockStates.get(position)
     * lines up with the grid. j counts reward positions seen so far and pairs the n-th one with
     * rewardKeys[n]; this pairing holds only while rewardSuitIndices is ascending. For example, i
     * = 7 is the second reward index, so it reads rewardKeys[1]. A missing key defaults to true,
     * which means locked.
     */
    public void getFrameObjectList() {
        int j = 0;
        for (int i = 0; i < suitDrawables.length; i++) {

            frameItems.add(suitDrawables[i]);

            // on basis of rewardIndices
            if (rewardIndices.contains(i)) {
                AppState.lockStates.add(prefs.getBoolean(AppState.rewardKeys[j], true));
                j += 1;
            } else {
                AppState.lockStates.add(false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent;
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            AppState.fromCamera = true;
            AppState.sourceUri = Uri.fromFile(AppState.photoFile);
            intent = new Intent(getActivity(), CutingActivity.class);
            startActivity(intent);
        } else if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
            AppState.fromCamera = false;
            AppState.sourceUri = data.getData();
            intent = new Intent(getActivity(), CutingActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_suits, container, false);

        // lockStates and frameItems are rebuilt on every view creation; without this reset,
        // getFrameObjectList would append a second set and positions would point at stale entries.
        AppState.lockStates = new ArrayList<>();
        frameItems.clear();

        // The static field keeps the most recent activity, which No_Internet_Dialouge and the
        // touch listener use.
        appContext = getActivity();
        // The preferences file is named after the package; the reward keys and their lock flags
        // live here.
        prefs = getActivity().getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Copies the array into a list so that contains and get can be used by lock building and
        // reward handling.
        rewardIndices = new ArrayList<Integer>(Arrays.asList(AppState.rewardSuitIndices));

        initialConnection = new ConnectionDetector(appContext);
        isOnline = initialConnection.isConnectingToInternet();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        connectionDetector = new ConnectionDetector(appContext);


        hostContext = getActivity();

        getFrameObjectList();

        suitsRecycler = (RecyclerView) view.findViewById(R.id.card_recycler_view);
        suitsRecycler.setHasFixedSize(true);
        // creating a GridLayoutManager with a column count 2
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(view.getContext(), 2);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // setting layoutmanager on recyclerview
        suitsRecycler.setLayoutManager(mGridLayoutManager);

        // A cache size equal to the item count keeps every suit view held off screen once it has
        // been created.
        suitsRecycler.setItemViewCacheSize(frameItems.size());

        suitAdapter = new SuitAdapter(getActivity(), frameItems, screenHeight, screenWidth);

        suitsRecycler.setAdapter(suitAdapter);

        suitsRecycler.addOnItemTouchListener(new RecyclerTouchListener(appContext, suitsRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Stored globally because onRewarded fires later and must know which suit to
                // unlock.
                AppState.selectedPosition = position;
                // Connectivity is checked at tap time. loadingDialog and rewardedAd are created
                // further down in this method, but taps can only arrive after the view is
                // returned, so both exist by then.
                if (AppState.lockStates.get(position)) {
                    if (connectionDetector.isConnectingToInternet()) {
                        // watch video..

                        loadingDialog.show();
                        rewardedAd.loadAd(getString(R.string.rewarded_id),
                                new AdRequest.Builder().build());

                    } else {
                        No_Internet_Dialouge();
                    }

                } else {
                    // open cam gall
                    openCameraGallery();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Must be created before the listener below is attached; the ad is shown only after
        // loading finishes.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getContext());
        loadingDialog = new ProgressDialog(appContext);
        loadingDialog.setMessage("Loading..");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancellable, so the spinner stays up until the ad loads or fails, and both of those
        // callbacks dismiss it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                rewardedAd.show();
                loadingDialog.dismiss();

            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewarded(RewardItem amount) {
                Log.e("click Position", AppState.selectedPosition + " *** " + rewardIndices);
                // Reward the user.
                int j = 0;
                for (int i = 0; i < suitDrawables.length; i++) {
                    if (rewardIndices.contains(i)) {

                        if (rewardIndices.get(j).intValue() == AppState.selectedPosition) {
                            prefsEditor.putBoolean(AppState.rewardKeys[j], false);
                        }
                        j++;
                    }
                }
                prefsEditor.commit();
                // Also clears the in-memory flag, so the next tap on this suit opens the picker
                // without rereading preferences.
                AppState.lockStates.set(AppState.selectedPosition, false);
                suitAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.e("TAG1", "  ========   Failed  ===========   " + i);
                loadingDialog.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The rewarded ad is destroyed, paused and resumed along with this fragment's lifecycle.
        rewardedAd.destroy(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        rewardedAd.pause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "" + refreshNeeded);
        if (refreshNeeded) {
            // Reloads only the reward positions. This relies on rewardSuitIndices and rewardKeys
            // having the same length and pairing by index.
            for (int i = 0; i < AppState.rewardSuitIndices.length; i++) {
                AppState.lockStates.set(AppState.rewardSuitIndices[i], prefs.getBoolean(AppState.rewardKeys[i], true));
            }
            suitAdapter.notifyDataSetChanged();
            refreshNeeded = false;
        }

        rewardedAd.resume(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("SAVED_DATA", savedData);
    }

    /**
     * Sizes the dialog from screenWidth: three quarters wide and half tall, so a 1080 px screen
     * gives 810 x 540. The cancel row is 180 px and each button is 540 px high.
     */
    public void openCameraGallery() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.opencaremagarllerylayout);
        dialog.getWindow().setLayout((screenWidth / 4) * 3, (screenWidth / 2));
        dialog.show();
        dialog.setCancelable(false);

        cancelLayout = (RelativeLayout) dialog.findViewById(R.id.cancellayout);
        cancelLayout.getLayoutParams().height = screenWidth / 6;
        openCameraButton = (LinearLayout) dialog.findViewById(R.id.OpenCamera);
        openCameraButton.getLayoutParams().height = screenWidth / 2;
        openGalleryButton = (LinearLayout) dialog.findViewById(R.id.OpenGallery);
        openGalleryButton.getLayoutParams().height = screenWidth / 2;

        ImageView cancel = (ImageView) dialog.findViewById(R.id.cancelimagegall);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        openCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The capture always targets the same file in the external storage root, so each
                // shot overwrites the last; AppState.photoFile lets onActivityResult rebuild the
                // Uri.
                File imagesFolder = new File(Environment.getExternalStorageDirectory() + File.separator);
                AppState.photoFile = new File(imagesFolder, "privider.jpg");
                cameraImageUri = Uri.fromFile(AppState.photoFile);
                Log.e("jbujb sjn", " Before flag" + cameraImageUri);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                } else {
                    Uri photoURI;
                    File file = new File(cameraImageUri.getPath());
                    photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }
                Log.e("jbujb sjn", " Before flag");

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.e("jbujb sjn", " After flag");

                // If no camera app resolves the intent, the tap silently does nothing.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, cameraRequestCode);
                }

            }
        });

        openGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Tries ACTION_PICK first; if starting it throws, it falls back to a chooser over
                // GET_CONTENT for images. Both use galleryRequestCode, so the result is handled
                // the same way.
                try {
                    Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intentGallery, galleryRequestCode);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), galleryRequestCode);
                }
            }
        });
    }


}
