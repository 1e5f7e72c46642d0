/*
 * Runs the photo-suit editing screen. A suit image sits over the user's cut-out photo, which is
 * loaded from EarserActivity.savedImagePath. A horizontal strip swaps suits or backgrounds, a text
 * panel turns typed text into sticker bitmaps, and the camera, gallery and eraser flows run other
 * activities and reload the photo when they return. Saving captures the canvas layout as a JPEG
 * and then shows an interstitial ad, a rating prompt or the share screen. Static fields such as
 * canvasLayout, textEditor and textItems, together with AppState, carry state between the static
 * helpers, the adapters and other screens, so onCreate must run before any helper or adapter here
 * is used.
 */
package com.miverio.stylishmanphotosuit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.miverio.stylishmanphotosuit.color.ColorAdapter;
import com.miverio.stylishmanphotosuit.color.ColorPickerDialog;
import com.miverio.stylishmanphotosuit.multitouch.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@SuppressLint("NewApi")
public class EditingActivity extends AppCompatActivity {

    /**
     * Set twice in onCreate: first from the application's display metrics, then from the window's
     * default display, and the second values are the ones kept. The adapters and the dialogs size
     * their views from these.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isActive;
    /**
     * Index into suitIds of the suit being edited, copied from AppState.selectedPosition in
     * onCreate and updated on every strip tap in the suits category.
     */
    static int currentSuit;
    /**
     * Static so that the static helpers textClick and updateSelectedText can read and write the
     * text being edited.
     */
    static EditText textEditor;
    /**
     * Shared by the color strip, the color picker and the floating-text path, and starts as blue.
     * textClick(true) resets only the editor's color, not this field.
     */
    static int textColor = Color.BLUE;
    static LinearLayout textPanel;
    static RelativeLayout canvasLayout;
    static Typeface font17;
    static Typeface font2;
    static Typeface font3;
    static Typeface font7;
    /**
     * Holds one TextStyle per text sticker, in the order the stickers were added, and is read and
     * written at AppState.selectedTextIndex when a sticker is edited. Each onCreate starts it
     * empty.
     */
    static ArrayList<TextStyle> textItems;
    /**
     * Holds this activity, set in onCreate, so that dialogs built from static or inner code get an
     * activity context.
     */
    static Context appContext;
    Button galleryButton;
    Button patternButton;
    Button textButton;
    Button suitButton;
    TextView suitLabel;
    TextView patternLabel;
    TextView textLabel;
    TextView galleryLabel;
    LinearLayout mainLine;
    /**
     * Strip position of the last tap, also stored as AppState.selectedBackground when a background
     * is picked.
     */
    int clickedPosition;
    SuitAdapter itemAdapter;
    Typeface font10;
    Typeface font11;
    Typeface font12;
    Typeface font13;
    Typeface font14;
    Typeface inkyFont;
    ImageView doneButton;
    ImageView cancelButton;
    /**
     * The sticker added most recently; the Done handler attaches its click listener to whatever
     * this holds.
     */
    ClipArt clipArt;
    ConnectionDetector networkChecker;
    boolean isOnline;
    Toolbar toolbar;
    /**
     * Used both as the view id for each new sticker, which is then incremented, and as the save
     * count for the rating prompt, which save() resets to 0. Adding stickers therefore also brings
     * the rating prompt closer.
     */
    int counter;
    AlertDialog.Builder alertBuilder;
    AlertDialog alertDialog;
    int screenPixelWidth;
    int screenPixelHeight;
    Uri cameraUri;
    /**
     * Drawable ids shown in the strip. Each SuitAdapter constructor replaces this array, and the
     * strip tap handler indexes it by the tapped position.
     */
    int[] currentImages;
    /**
     * Either "suits" or "bgs", set only by the suit and pattern buttons. It decides both what a
     * strip tap does and how SuitAdapter draws the lock overlay and the highlight.
     */
    String currentCategory;
    ImageView suitPreview;
    RelativeLayout galleryLayout;
    ImageView cropImage;
    String savedPath;
    File savedFile;
    File appFolder;
    /**
     * These two flags record which category the strip is showing, so that a second tap on a button
     * can tell whether to close the strip or switch its category.
     */
    boolean isSuitsShown;
    boolean isPatternsShown;
    TextView floatingText;
    ImageView leftArrow;
    ImageView rightArrow;
    Typeface font4;
    Typeface font1;
    Typeface font5;
    Typeface font6;
    Typeface font8;
    RadioButton regularRadio;
    RadioButton boldRadio;
    RadioButton italicRadio;
    /**
     * Suit indices that can be unlocked by a rewarded video, in the order of
     * AppState.rewardSuitIndices. The entry at list position k pairs with the preference key
     * AppState.rewardKeys[k].
     */
    ArrayList<Integer> lockedSuits;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    RadioGroup styleGroup;
    InterstitialAd interstitialAd;
    /**
     * Distance from the finger to the floating text's left and top margins, taken on touch down so
     * that a drag keeps the text under the same point of the finger.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    private RewardedVideoAd rewardedVideoAd;
    private ProgressDialog loadingDialog;
    private String imagePath;
    private Bitmap croppedBitmap;
    private Button eraserButton;
    private TextView eraserLabel;
    RecyclerView colorRecycler;
    RecyclerView galleryRecycler;
    RecyclerView fontRecycler;
    ColorAdapter colorAdapter;
    FontAdapter fontAdapter;
    Dialog exitDialog;
    Bitmap textBitmap;
    LinearLayout openGalleryLayout;
    LinearLayout openCameraLayout;
    RelativeLayout cancelLayout;
    /**
     * Entry 0 is the picker tile and is never parsed, because tapping position 0 opens the color
     * picker. Every other entry goes through Color.parseColor when tapped.
     */
    String[] colorNames = {"", "#293375", "#4f70b0", "#489ebf", "#87ccde", "#a4cde3", "#ef5a24", "#f5911e", "#000000", "#333333",
            "#65b200"};
    /**
     * Result codes used here: 121 is the camera and 212 the gallery; 2 is used for the cutting
     * screen and 3 for the eraser screen.
     */
    int cameraRequest = 121;
    int galleryRequest = 212;
    /**
     * A suit's index in this array is the position used by AppState.selectedPosition,
     * AppState.lockStates and lockedSuits.
     */
    int[] suitIds = {R.drawable.suit1, R.drawable.suit2,
            R.drawable.suit3, R.drawable.suit4,
            R.drawable.suit5, R.drawable.suit6,
            R.drawable.suit7, R.drawable.suit8,
            R.drawable.suit9, R.drawable.suit10,
            R.drawable.suit11, R.drawable.suit12,
            R.drawable.suit13, R.drawable.suit14,
            R.drawable.suit15, R.drawable.suit16,
            R.drawable.suit17, R.drawable.suit18,
            R.drawable.suit19, R.drawable.suit20};
    String[] styleNames = {"Regular", "Bold", "Italic", "BoldItalic"};
    int[] styles = {Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC};
    int fontIndex = 0;
    /**
     * Asset paths for the font strip; a strip position is both an index into this array and the
     * value kept in selectedFont.
     */
    String[] fontPaths = {"font/f1.otf", "font/f17.ttf", "font/f2.otf", "font/f3.ttf", "font/f4.ttf", "font/f5.ttf",
            "font/f6.ttf", "font/f7.ttf", "font/f8.ttf", "font/f9.ttf", "font/f10.ttf", "font/f11.ttf", "font/f12.ttf",
            "font/f13.ttf", "font/f14.ttf", "font/f15.ttf"};
    /**
     * Index into fontPaths used when the bold, italic or regular style changes before any font has
     * been tapped.
     */
    int selectedFont = 2;
    int defaultStyle = 1;
    /**
     * The Typeface style constant that is applied together with the selected font each time either
     * of them changes.
     */
    int typefaceStyle = 0;
    /**
     * Entry 0 is the color-picker tile: tapping it opens the background color picker instead of
     * applying the drawable.
     */
    int[] backgroundIds = {R.drawable.color_picker, R.drawable.bg1,
            R.drawable.bg2, R.drawable.bg4,
            R.drawable.bg3, R.drawable.bg5,
            R.drawable.bg6, R.drawable.bg7,
            R.drawable.bg8, R.drawable.bg9,
            R.drawable.bg10, R.drawable.bg11,
            R.drawable.bg12, R.drawable.bg13,
            R.drawable.bg14};
    Typeface defaultFont = font4;
    int backgroundColor = Color.GREEN;
    /**
     * Sticker text is rendered at twice this size, so at 40 px.
     */
    int textSize = 20;
    int labelTextSize = 30;
    float[] touchPoints = null;
    int unusedCounter = 0;
    boolean isChanged = false;
    /**
     * Once the user taps rate, the rating prompt is not offered again by this activity instance.
     */
    boolean rateClicked = false;
    /**
     * Stays true until the first tap on the suit preview; while it is true, onResume keeps the
     * toolbar and the bottom bar hidden.
     */
    boolean isFirstTouch = true;

    /**
     * Broadcasts a media-scanner request for the saved file so that gallery apps list the new
     * JPEG.
     */
    private void scanFile(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }

    /**
     * Any exception from loading the ad is printed and swallowed, so a load failure never stops
     * the editor.
     */
    private void loadInterstitialAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the picker on the current textColor. Both callbacks store the chosen color in the
     * static field and apply it to the editor at once, so the choice also reaches later floating
     * text.
     */
    private void showTextColorPicker() {
        new ColorPickerDialog(this, textColor, new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                EditingActivity.textColor = color;
                EditingActivity.textEditor.setTextColor(EditingActivity.textColor);
            }

            @Override
            public void onColorSelected(int color, Boolean confirmed) {
                EditingActivity.textColor = color;
                EditingActivity.textEditor.setTextColor(EditingActivity.textColor);
            }
        }).show();
    }

    /**
     * Only the two-argument callback applies a color. The one-argument callback is left empty, so
     * the canvas background changes only through that two-argument call.
     */
    private void showBackgroundColorPicker() {
        new ColorPickerDialog(this, backgroundColor, new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {}

            @Override
            public void onColorSelected(int color, Boolean confirmed) {
                EditingActivity.this.backgroundColor = color;
                EditingActivity.canvasLayout.setBackgroundColor(EditingActivity.this.backgroundColor);
            }
        }).show();
    }

    /**
     * Calls disableAll on every ClipArt child of the canvas and leaves other children, such as the
     * photo and the floating text, alone. It needs canvasLayout set by onCreate, which is why
     * several callers wrap it in try/catch.
     */
    public static void disableall() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            if (canvasLayout.getChildAt(i) instanceof ClipArt) {
                ((ClipArt) canvasLayout.getChildAt(i)).disableAll();
            }
        }
    }

    /**
     * Finds each sticker whose border is visible, which is the selected one. It writes the
     * editor's text, color and typeface into textItems at AppState.selectedTextIndex and shows the
     * new bitmap. If no border is visible nothing changes; if several are visible, each gets the
     * same bitmap and the same entry is rewritten.
     */
    public static void updateSelectedText(Bitmap bitmap) {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            if (canvasLayout.getChildAt(i) instanceof ClipArt
                    && ((ClipArt) canvasLayout.getChildAt(i)).border.getVisibility() == View.VISIBLE) {
                TextStyle textStyle = textItems.get(AppState.selectedTextIndex);
                textStyle.setText(textEditor.getText().toString());
                textStyle.setColor(textEditor.getCurrentTextColor());
                textStyle.setTypeface(textEditor.getTypeface());
                textItems.set(AppState.selectedTextIndex, textStyle);
                ((ClipArt) canvasLayout.getChildAt(i)).image.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Sizes come from screenWidth. For a width of 1080 the rate image is 675 px square (1080 /
     * 1.6), the not-now image is 540 px and the dialog window is 900 by 900 (1080 / 1.2).
     */
    private void showRateDialog() {
        alertBuilder = new AlertDialog.Builder(appContext);
        View view = ((LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_rateus_edit, null);
        alertBuilder.setView(view);
        ImageView rateImage = (ImageView) view.findViewById(R.id.rateimage);
        rateImage.getLayoutParams().width = (int) (screenWidth / 1.6);
        rateImage.getLayoutParams().height = (int) (screenWidth / 1.6);
        ImageView notNowImage = (ImageView) view.findViewById(R.id.notnowImage);
        notNowImage.getLayoutParams().width = screenWidth / 2;
        notNowImage.getLayoutParams().height = screenWidth / 2;
        alertDialog = alertBuilder.create();
        // Tapping outside does not close the dialog, so the user has to pick one of the two images
        // to continue.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getWindow().setLayout((int) (screenWidth / 1.2), (int) (screenWidth / 1.2));
        rateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rate choice opens the store page for this package through a market URI and
                // does not go on to the share screen. The not-now choice goes straight to the
                // share screen.
                EditingActivity.this.alertDialog.dismiss();
                EditingActivity.this.rateClicked = true;
                EditingActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + EditingActivity.this.getPackageName())));
            }
        });
        notNowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditingActivity.this.alertDialog.dismiss();
                EditingActivity.this.startIntent();
            }
        });
    }

    /**
     * Draws one line of text into a bitmap that just fits it. The width is the measured text width
     * plus 1.5, truncated. The height is descent plus the ascent's magnitude plus 1.5, and the
     * baseline sits at minus the ascent so tall glyphs are not cut off. For example, with an
     * ascent of -37 and a descent of 10 the baseline is 37 and the height is int(48.5) = 48.
     */
    public static Bitmap textAsBitmap(String text, float size, int color, Typeface typeface) {
        Log.e("infotextAsBItmap", "TypeFace " + typeface);
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        float baseline = -paint.ascent();
        Bitmap bitmap = Bitmap.createBitmap((int) (paint.measureText(text) + 1.5F), (int) (paint.descent() + baseline + 1.5F),
                Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0.0F, baseline, paint);
        return bitmap;
    }

    /**
     * For new text it keeps whatever text is already in the editor, moves the cursor to its end,
     * and resets the color to blue and the typeface to font7. Otherwise it loads the saved text,
     * color and typeface of the selected sticker. bringToFront keeps the panel drawn above its
     * siblings.
     */
    public static void textClick(boolean isNew) {
        textPanel.setVisibility(View.VISIBLE);
        textPanel.bringToFront();
        if (isNew) {
            textEditor.setSelection(textEditor.getText().toString().length());
            textEditor.setTextColor(Color.BLUE);
            textEditor.setTypeface(font7);
            return;
        }
        // editing an existing text item: restore its values
        TextStyle textStyle = textItems.get(AppState.selectedTextIndex);
        textEditor.setText(textStyle.text);
        textEditor.setSelection(textStyle.text.length());
        textEditor.setTextColor(textStyle.getColor());
        textEditor.setTypeface(textStyle.getTypeface());
    }

    public void No_Internet_Dialouge() {
        AlertDialog.Builder builder;
        // From Lollipop on, the platform Material alert theme is used; older versions use the
        // default dialog theme. Both buttons only dismiss the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(appContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(appContext);
        }
        builder.setMessage("No Internet Connection please try again later.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Resets the tool bar to its idle look: stickers deselected, strip and text panel hidden,
     * every label white and every button on its "on" drawable. Each tool handler calls this first
     * so that only one tool looks active at a time.
     */
    public void disable() {
        try {
            disableall();
        } catch (Exception e) {}
        if (textPanel.getVisibility() == View.VISIBLE) {
            textPanel.setVisibility(View.GONE);
        }
        galleryLayout.setVisibility(View.GONE);
        suitLabel.setTextColor(Color.parseColor("#ffffff"));
        patternLabel.setTextColor(Color.parseColor("#ffffff"));
        textLabel.setTextColor(Color.parseColor("#ffffff"));
        galleryLabel.setTextColor(Color.parseColor("#ffffff"));
        patternButton.setBackgroundResource(R.drawable.pattern_on);
        textButton.setBackgroundResource(R.drawable.text_on);
        galleryButton.setBackgroundResource(R.drawable.gallery_on);
        suitButton.setBackgroundResource(R.drawable.suits_on);
    }

    /**
     * setCancelable(false) means back and outside taps do not close the dialog; only the Cancel
     * and Exit buttons do.
     */
    public void exitDialog() {
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.dialog_title);
        exitDialog.getWindow().setLayout((int) (screenWidth / 1.2), ViewGroup.LayoutParams.WRAP_CONTENT);
        exitDialog.show();
        exitDialog.setCancelable(false);
        ((TextView) exitDialog.findViewById(R.id.txt_title))
                .setText("Are you sure you want to quit?");
        Button cancel = (Button) exitDialog.findViewById(R.id.btn_cancel);
        cancel.setText("Cancel");
        Button exit = (Button) exitDialog.findViewById(R.id.btn_exit);
        exit.setText("Exit");
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isEditing is cleared before finishing so other code can see this editor is
                // closed.
                AppState.isEditing = false;
                EditingActivity.this.finish();
                EditingActivity.this.exitDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditingActivity.this.exitDialog.cancel();
            }
        });
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void keypadHide() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Routes results by request code. A successful camera (121) or gallery (212) result starts the
     * cutting screen. Codes 2 and 3 reload the photo whatever their result code is. Cancelled
     * camera or gallery results reach the final return and change nothing. Any exception in this
     * method is swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Intent cutIntent;
            // Camera and gallery picks both go to CutingActivity with request code 2, while the
            // source is recorded in AppState.
            if (requestCode == cameraRequest && resultCode == RESULT_OK) {
                AppState.fromCamera = true;
                // The camera wrote its picture to AppState.photoFile, which was chosen when the
                // camera was launched, so the source is that file's URI and not the returned
                // intent.
                AppState.sourceUri = Uri.fromFile(AppState.photoFile);
                cutIntent = new Intent(this, CutingActivity.class);
            } else {
                if (requestCode != galleryRequest || resultCode != RESULT_OK) {
                    if (requestCode == 2) {
                        Log.e("msg", "resultcode");
                        AppState.pickingImage = false;
                        // Both reload paths read EarserActivity.savedImagePath instead of the
                        // result intent, so the screen that was called must have written its
                        // output to that path. Code 2 also restores the gallery button, which was
                        // left off when the source dialog opened.
                        imagePath = EarserActivity.savedImagePath;
                        croppedBitmap = BitmapFactory.decodeFile(imagePath);
                        cropImage.setImageBitmap(croppedBitmap);
                        galleryButton.setBackgroundResource(R.drawable.gallery_on);
                        galleryLabel.setTextColor(Color.WHITE);
                        return;
                    }
                    if (requestCode == 3) {
                        AppState.fromEraser = false;
                        imagePath = EarserActivity.savedImagePath;
                        croppedBitmap = BitmapFactory.decodeFile(imagePath);
                        cropImage.setImageBitmap(croppedBitmap);
                    }
                    return;
                }
                AppState.fromCamera = false;
                AppState.sourceUri = data.getData();
                cutIntent = new Intent(this, CutingActivity.class);
            }
            // The result of the cutting screen comes back here as request code 2.
            startActivityForResult(cutIntent, 2);
        } catch (Exception e) {}
    }

    /**
     * Back always goes through the exit confirmation instead of closing the editor directly.
     */
    @Override
    public void onBackPressed() {
        exitDialog();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_edit);
        // Each creation starts with no text stickers, and isEditing stays true until the exit
        // dialog clears it.
        textItems = new ArrayList<>();
        AppState.isEditing = true;
        appContext = this;
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Copies AppState.rewardSuitIndices into a list so that onRewarded can call contains and
        // indexed get on it.
        lockedSuits = new ArrayList<>(Arrays.asList(AppState.rewardSuitIndices));
        toolbar = (Toolbar) findViewById(R.id.editToolbar);
        styleGroup = (RadioGroup) findViewById(R.id.radiGropu);
        // An alpha of 220 out of 255 makes the toolbar slightly see-through; the bottom bar gets
        // the same value.
        toolbar.getBackground().setAlpha(220);
        toolbar.setTitle(getResources().getString(R.string.edit));
        setSupportActionBar(toolbar);
        regularRadio = (RadioButton) findViewById(R.id.regular);
        boldRadio = (RadioButton) findViewById(R.id.bold);
        italicRadio = (RadioButton) findViewById(R.id.italic);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenPixelWidth = displayMetrics.widthPixels;
        screenPixelHeight = displayMetrics.heightPixels;
        screenWidth = screenPixelWidth;
        screenHeight = screenPixelHeight;
        networkChecker = new ConnectionDetector(getApplicationContext());
        isOnline = networkChecker.isConnectingToInternet();
        // Builds its own interstitial only when the device is online and the splash screen left no
        // shared ad. Closing it clears the field and opens the share screen, so save() can show it
        // at most once.
        if (isOnline && SplashActivity.interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_save));
            loadInterstitialAd();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.e(" Ad loading ", "  ========   Splashscreen  ===========   ");
                    EditingActivity.this.interstitialAd = null;
                    EditingActivity.this.startIntent();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }
        leftArrow = (ImageView) findViewById(R.id.leftarrow);
        rightArrow = (ImageView) findViewById(R.id.rightarrow);
        suitButton = (Button) findViewById(R.id.suit);
        galleryButton = (Button) findViewById(R.id.gallry);
        patternButton = (Button) findViewById(R.id.pattern);
        textButton = (Button) findViewById(R.id.text);
        eraserButton = (Button) findViewById(R.id.eraser_button);
        eraserLabel = (TextView) findViewById(R.id.eraser_txt);
        suitLabel = (TextView) findViewById(R.id.suittext);
        patternLabel = (TextView) findViewById(R.id.ptext);
        textLabel = (TextView) findViewById(R.id.ttext);
        galleryLabel = (TextView) findViewById(R.id.gallrytext);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // These window metrics replace the values set just above; from here on every size is
        // derived from them.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Sizes are fractions of the screen width. For a width of 1080 the arrows are 67 px, the
        // bottom bar is 1080 by 216 and each tool button is 108 px square.
        leftArrow.getLayoutParams().width = screenWidth / 16;
        leftArrow.getLayoutParams().height = screenWidth / 16;
        rightArrow.getLayoutParams().width = screenWidth / 16;
        rightArrow.getLayoutParams().height = screenWidth / 16;
        mainLine = (LinearLayout) findViewById(R.id.mainline);
        mainLine.getLayoutParams().width = screenWidth;
        mainLine.getLayoutParams().height = screenWidth / 5;
        mainLine.getBackground().setAlpha(220);
        suitButton.getLayoutParams().width = screenWidth / 10;
        suitButton.getLayoutParams().height = screenWidth / 10;
        galleryButton.getLayoutParams().width = screenWidth / 10;
        galleryButton.getLayoutParams().height = screenWidth / 10;
        patternButton.getLayoutParams().width = screenWidth / 10;
        patternButton.getLayoutParams().height = screenWidth / 10;
        textButton.getLayoutParams().width = screenWidth / 10;
        textButton.getLayoutParams().height = screenWidth / 10;
        eraserButton.getLayoutParams().width = screenWidth / 10;
        eraserButton.getLayoutParams().height = screenWidth / 10;
        galleryLayout = (RelativeLayout) findViewById(R.id.gallery_layout);
        galleryLayout.getLayoutParams().width = screenWidth;
        // The strip's height uses screenPixelWidth, taken from the application metrics, not
        // screenWidth; for a width of 1080 it is 540 px.
        galleryLayout.getLayoutParams().height = (int) (screenPixelWidth / 2.0F);
        galleryRecycler = (RecyclerView) findViewById(R.id.gal);
        canvasLayout = (RelativeLayout) findViewById(R.id.main_layout);
        suitPreview = (ImageView) findViewById(R.id.suits);
        // A plain TextView that sits on the canvas from the start at margins of 10. The
        // pre-Honeycomb branch of the Done handler fills it instead of creating a sticker, and it
        // can be dragged.
        floatingText = new TextView(this);
        floatingText.setTextSize(labelTextSize);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        params.topMargin = 10;
        params.bottomMargin = -10;
        params.rightMargin = -10;
        floatingText.setLayoutParams(params);
        canvasLayout.addView(floatingText);
        // drag the floating text around the canvas
        floatingText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("NewApi")
            public boolean onTouch(View view, MotionEvent event) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                RelativeLayout.LayoutParams moveParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Masking with ACTION_MASK strips the pointer-index bits, so multi-touch events
                // still match the base action constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        {
                            // The offset is the finger position minus the current margin. For
                            // example, a finger at raw x 300 on text with a left margin of 100
                            // gives an offset of 200, so moving to 350 sets the margin to 150.
                            EditingActivity.this.touchOffsetX = rawX - layoutParams.leftMargin;
                            EditingActivity.this.touchOffsetY = rawY - layoutParams.topMargin;
                            break;
                        }
                    case MotionEvent.ACTION_MOVE:
                        moveParams.leftMargin = rawX - EditingActivity.this.touchOffsetX;
                        moveParams.topMargin = rawY - EditingActivity.this.touchOffsetY;
                        // The large negative right and bottom margins keep RelativeLayout from
                        // squeezing the text when it is dragged near the right or bottom edge.
                        moveParams.rightMargin = -250;
                        moveParams.bottomMargin = -250;
                        view.setLayoutParams(moveParams);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        EditingActivity.this.touchPoints = null;
                        break;
                    default:
                        break;
                }
                // Returning true claims every event, so the text receives the whole gesture from
                // down through move to up.
                EditingActivity.canvasLayout.invalidate();
                return true;
            }
        });
        // AppState.selectedPosition must be a valid index into suitIds here, or loading the
        // preview throws.
        currentSuit = AppState.selectedPosition;
        suitPreview.setImageResource(suitIds[currentSuit]);
        // the first tap on the suit shows the toolbar and the bottom menu
        suitPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EditingActivity.this.isFirstTouch) {
                    EditingActivity.this.mainLine.setVisibility(View.VISIBLE);
                    EditingActivity.this.toolbar.setVisibility(View.VISIBLE);
                    Animation slideLeft = AnimationUtils.loadAnimation(EditingActivity.this.getApplicationContext(),
                            R.anim.slide_left);
                    EditingActivity.this.mainLine.setAnimation(slideLeft);
                    Animation slideRight = AnimationUtils.loadAnimation(EditingActivity.this.getApplicationContext(),
                            R.anim.slide_right);
                    EditingActivity.this.toolbar.setAnimation(slideRight);
                    EditingActivity.this.isFirstTouch = false;
                } else {
                    EditingActivity.this.mainLine.setVisibility(View.VISIBLE);
                    EditingActivity.this.toolbar.setVisibility(View.VISIBLE);
                }
                // After any tap the preview stops handling clicks and touches, so this reveal runs
                // at most once per activity instance.
                EditingActivity.this.suitPreview.setOnTouchListener(null);
                EditingActivity.this.suitPreview.setOnClickListener(null);
                EditingActivity.this.suitPreview.setClickable(false);
            }
        });
        cropImage = (ImageView) findViewById(R.id.crpImage);
        // BitmapFactory.decodeFile returns null when the path cannot be decoded, which leaves the
        // photo view empty instead of throwing.
        imagePath = EarserActivity.savedImagePath;
        croppedBitmap = BitmapFactory.decodeFile(imagePath);
        cropImage.setImageBitmap(croppedBitmap);
        // Touches on the cut-out photo are handled by MultiTouchListener.
        cropImage.setOnTouchListener(new MultiTouchListener());
        // Saved images go into a folder named after the app at the root of external storage; the
        // result of mkdirs is not checked.
        appFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + getString(R.string.app_name));
        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }
        Log.e("msg", "file name" + appFolder);
        galleryRecycler.setHasFixedSize(true);
        galleryRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        galleryRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, galleryRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                EditingActivity.this.clickedPosition = position;
                if (EditingActivity.this.currentCategory.equalsIgnoreCase("suits")) {
                    // The tapped position is stored before the lock check, so SuitAdapter draws
                    // the highlight on it even when the suit is still locked.
                    AppState.selectedPosition = EditingActivity.this.clickedPosition;
                    EditingActivity.this.disable();
                    EditingActivity.currentSuit = position;
                    // lockStates is indexed by suit position, so it must hold at least as many
                    // entries as suitIds or this lookup throws.
                    if (!AppState.lockStates.get(position)) {
                        // currentImages is suitIds in this category, because the suit button
                        // builds the adapter from suitIds.
                        EditingActivity.this.suitPreview.setImageResource(EditingActivity.this.currentImages[position]);
                        return;
                    }
                    // locked suits are unlocked by watching a rewarded video
                    if (!EditingActivity.this.networkChecker.isConnectingToInternet()) {
                        EditingActivity.this.No_Internet_Dialouge();
                        return;
                    }
                    // selectedPosition must hold the tapped suit before the video loads, because
                    // onRewarded reads it to decide which suit to unlock.
                    AppState.selectedPosition = position;
                    // The loading dialog cannot be cancelled; it closes only when the video loads
                    // or fails to load.
                    EditingActivity.this.loadingDialog.show();
                    EditingActivity.this.rewardedVideoAd.loadAd(EditingActivity.this.getString(R.string.rewarded_id),
                            new AdRequest.Builder().build());
                    if (EditingActivity.this.itemAdapter != null) {
                        EditingActivity.this.itemAdapter.notifyDataSetChanged();
                        return;
                    }
                } else if (EditingActivity.this.currentCategory.equalsIgnoreCase("bgs")) {
                    EditingActivity.this.disable();
                    AppState.selectedBackground = EditingActivity.this.clickedPosition;
                    // Position 0 is the picker tile; every other position applies its drawable as
                    // the canvas background.
                    if (position == 0) {
                        EditingActivity.this.showBackgroundColorPicker();
                        return;
                    }
                    EditingActivity.canvasLayout.setBackgroundResource(EditingActivity.this.currentImages[position]);
                }
            }

            @Override
            public void onLongClick(View view, int position) {}
        }));
        // There are three cases. If the strip is hidden, it opens with suits. If it shows
        // backgrounds, it switches to suits. If it already shows suits, disable() hides it and
        // restores the button. isShown is false whenever the strip or any of its ancestors is not
        // visible.
        suitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EditingActivity.this.galleryLayout.isShown()) {
                    EditingActivity.this.disable();
                    EditingActivity.this.suitLabel.setTextColor(Color.parseColor("#666972"));
                    EditingActivity.this.suitButton.setBackgroundResource(R.drawable.suits_off);
                    EditingActivity.this.galleryLayout.setVisibility(View.VISIBLE);
                    EditingActivity.this.galleryLayout.bringToFront();
                    EditingActivity.this.currentCategory = "suits";
                    EditingActivity.this.galleryRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
                    EditingActivity.this.itemAdapter = new SuitAdapter(EditingActivity.this.suitIds);
                    EditingActivity.this.galleryRecycler.setAdapter(EditingActivity.this.itemAdapter);
                    EditingActivity.this.isSuitsShown = true;
                    return;
                }
                EditingActivity.this.isSuitsShown = false;
                EditingActivity.this.disable();
                if (EditingActivity.this.isPatternsShown) {
                    EditingActivity.this.galleryLayout.setVisibility(View.VISIBLE);
                    EditingActivity.this.suitLabel.setTextColor(Color.parseColor("#666972"));
                    EditingActivity.this.suitButton.setBackgroundResource(R.drawable.suits_off);
                    EditingActivity.this.currentCategory = "suits";
                    EditingActivity.this.galleryRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
                    EditingActivity.this.itemAdapter = new SuitAdapter(EditingActivity.this.suitIds);
                    EditingActivity.this.galleryRecycler.setAdapter(EditingActivity.this.itemAdapter);
                    EditingActivity.this.isSuitsShown = true;
                    EditingActivity.this.isPatternsShown = false;
                }
            }
        });
        // Marks the gallery tool as active, closes the strip and opens the source dialog. The
        // button returns to "on" when that dialog is cancelled or when the cutting screen returns
        // with code 2.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditingActivity.this.disable();
                EditingActivity.this.galleryLabel.setTextColor(Color.parseColor("#666972"));
                EditingActivity.this.galleryButton.setBackgroundResource(R.drawable.gallery_off);
                if (EditingActivity.this.galleryLayout.isShown()) {
                    EditingActivity.this.galleryLayout.setVisibility(View.GONE);
                }
                EditingActivity.this.openCameraGallery();
            }
        });
        // Works like the suit button with the categories swapped. The check at the end restores
        // the pattern button whenever backgrounds are no longer showing.
        patternButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!EditingActivity.this.galleryLayout.isShown()) {
                    EditingActivity.this.disable();
                    EditingActivity.this.patternLabel.setTextColor(Color.parseColor("#666972"));
                    EditingActivity.this.patternButton.setBackgroundResource(R.drawable.pattern_off);
                    EditingActivity.this.galleryLayout.setVisibility(View.VISIBLE);
                    EditingActivity.this.galleryLayout.bringToFront();
                    EditingActivity.this.currentCategory = "bgs";
                    EditingActivity.this.galleryRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
                    EditingActivity.this.itemAdapter = new SuitAdapter(EditingActivity.this.backgroundIds);
                    EditingActivity.this.galleryRecycler.setAdapter(EditingActivity.this.itemAdapter);
                    EditingActivity.this.isPatternsShown = true;
                } else {
                    EditingActivity.this.isPatternsShown = false;
                    EditingActivity.this.disable();
                    if (EditingActivity.this.isSuitsShown) {
                        EditingActivity.this.galleryLayout.setVisibility(View.VISIBLE);
                        EditingActivity.this.patternLabel.setTextColor(Color.parseColor("#666972"));
                        EditingActivity.this.patternButton.setBackgroundResource(R.drawable.pattern_off);
                        EditingActivity.this.currentCategory = "bgs";
                        EditingActivity.this.galleryRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
                        EditingActivity.this.itemAdapter = new SuitAdapter(EditingActivity.this.backgroundIds);
                        EditingActivity.this.galleryRecycler.setAdapter(EditingActivity.this.itemAdapter);
                        EditingActivity.this.isSuitsShown = false;
                        EditingActivity.this.isPatternsShown = true;
                    }
                }
                if (!EditingActivity.this.isPatternsShown) {
                    EditingActivity.this.patternButton.setBackgroundResource(R.drawable.pattern_on);
                    EditingActivity.this.patternLabel.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });
        // Sets isNewText so that Done adds a new sticker. A second tap while the panel is open
        // only closes it through disable().
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.isNewText = true;
                if (EditingActivity.textPanel.getVisibility() == View.VISIBLE) {
                    EditingActivity.this.disable();
                    return;
                }
                EditingActivity.this.disable();
                EditingActivity.this.textButton.setBackgroundResource(R.drawable.text_off);
                EditingActivity.this.textLabel.setTextColor(Color.parseColor("#666972"));
                EditingActivity.textClick(true);
            }
        });
        // Opens the eraser screen with request code 3. fromEraser and pickingImage tell the shared
        // AppState which flow is running.
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.pickingImage = false;
                AppState.fromEraser = true;
                Intent intent = new Intent(EditingActivity.this, EarserActivity.class);
                EditingActivity.this.startActivityForResult(intent, 3);
            }
        });
        // These must be loaded before any text tap, because textClick(true) applies font7.
        font4 = Typeface.createFromAsset(getAssets(), "font/f4.ttf");
        font17 = Typeface.createFromAsset(getAssets(), "font/f17.ttf");
        font2 = Typeface.createFromAsset(getAssets(), "font/f2.otf");
        font3 = Typeface.createFromAsset(getAssets(), "font/f3.ttf");
        font1 = Typeface.createFromAsset(getAssets(), "font/f1.otf");
        font5 = Typeface.createFromAsset(getAssets(), "font/f5.ttf");
        font6 = Typeface.createFromAsset(getAssets(), "font/f6.ttf");
        font7 = Typeface.createFromAsset(getAssets(), "font/f7.ttf");
        font8 = Typeface.createFromAsset(getAssets(), "font/f8.ttf");
        font10 = Typeface.createFromAsset(getAssets(), "font/f10.ttf");
        font11 = Typeface.createFromAsset(getAssets(), "font/f11.ttf");
        font12 = Typeface.createFromAsset(getAssets(), "font/f12.ttf");
        font13 = Typeface.createFromAsset(getAssets(), "font/f13.ttf");
        font14 = Typeface.createFromAsset(getAssets(), "font/f14.ttf");
        inkyFont = Typeface.createFromAsset(getAssets(), "font/Kingthings Inkydinky.ttf");
        textPanel = (LinearLayout) findViewById(R.id.textdialoglinlay);
        textPanel.getLayoutParams().width = screenWidth;
        Drawable drawable = new ColorDrawable(Color.WHITE);
        // A white drawable with alpha 80 of 255 gives the text panel a faint translucent backing.
        drawable.setAlpha(80);
        textPanel.setBackgroundDrawable(drawable);
        textEditor = (EditText) findViewById(R.id.nameeditext);
        textEditor.requestFocus();
        textEditor.setTextSize(20.0F);
        fontRecycler = (RecyclerView) findViewById(R.id.fontrecyclerview);
        // The font strip draws each entry of fontPaths in its own typeface.
        fontAdapter = new FontAdapter(appContext, fontPaths, screenWidth, screenHeight);
        fontRecycler.setAdapter(fontAdapter);
        fontRecycler.setHasFixedSize(true);
        fontRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        colorRecycler = (RecyclerView) findViewById(R.id.colorrecyclerview);
        colorAdapter = new ColorAdapter(appContext, colorNames, screenWidth, screenHeight);
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        colorRecycler.addOnItemTouchListener(new RecyclerTouchListener(appContext, colorRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Positions from 1 up are parsed colors, and each one is stored in the static
                // textColor as well as applied to the editor.
                if (position > 0) {
                    EditingActivity.textColor = Color.parseColor(EditingActivity.this.colorNames[position]);
                    EditingActivity.textEditor.setTextColor(EditingActivity.textColor);
                    return;
                }
                // the first entry opens the color picker
                EditingActivity.this.showTextColorPicker();
            }

            @Override
            public void onLongClick(View view, int position) {}
        }));
        fontRecycler.addOnItemTouchListener(new RecyclerTouchListener(appContext, fontRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The font is loaded from assets again on each tap and combined with the current
                // style. Its index is kept so that a later style change reloads the same font.
                EditingActivity.textEditor.setTypeface(Typeface.createFromAsset(EditingActivity.this.getAssets(),
                        EditingActivity.this.fontPaths[position]), EditingActivity.this.typefaceStyle);
                EditingActivity.this.selectedFont = position;
            }

            @Override
            public void onLongClick(View view, int position) {}
        }));
        styleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id matching none of the three buttons leaves typefaceStyle unchanged,
                // but the typeface is still reloaded below.
                if (checkedId != R.id.bold) {
                    if (checkedId != R.id.italic) {
                        if (checkedId == R.id.regular) {
                            EditingActivity.this.typefaceStyle = Typeface.NORMAL;
                        }
                    } else {
                        EditingActivity.this.typefaceStyle = Typeface.ITALIC;
                    }
                } else {
                    EditingActivity.this.typefaceStyle = Typeface.BOLD;
                }
                // Changing the style reloads the typeface at selectedFont so the two choices
                // combine.
                EditingActivity.textEditor.setTypeface(Typeface.createFromAsset(EditingActivity.this.getAssets(),
                        EditingActivity.this.fontPaths[EditingActivity.this.selectedFont]), EditingActivity.this.typefaceStyle);
            }
        });
        doneButton = (ImageView) findViewById(R.id.donetext);
        cancelButton = (ImageView) findViewById(R.id.canceltext);
        doneButton.getLayoutParams().width = screenWidth / 12;
        doneButton.getLayoutParams().height = screenWidth / 12;
        cancelButton.getLayoutParams().width = screenWidth / 12;
        cancelButton.getLayoutParams().height = screenWidth / 12;
        // Empty text shows a toast and keeps the panel open. Otherwise the text is rendered at
        // textSize * 2 = 40 px and then either placed as a new sticker or written into the
        // selected one.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("fontval", "cdfdd" + EditingActivity.this.fontIndex);
                EditingActivity.this.keypadHide();
                if (EditingActivity.textEditor.length() > 0) {
                    EditingActivity.textPanel.setVisibility(View.GONE);
                    Log.e("infodone", "TypeFace " + EditingActivity.textEditor.getTypeface());
                    EditingActivity.this.textBitmap = EditingActivity.textAsBitmap(EditingActivity.textEditor.getText().toString(),
                            EditingActivity.this.textSize * 2, EditingActivity.textEditor.getCurrentTextColor(),
                            EditingActivity.textEditor.getTypeface());
                    // Above API 10 text becomes ClipArt stickers; on older versions the single
                    // floating TextView is reused instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        if (AppState.isNewText) {
                            try {
                                // Existing stickers are deselected before the new one is added.
                                EditingActivity.disableall();
                            } catch (Exception e) {}
                            // The new TextStyle is appended as each sticker is added, so the n-th
                            // entry of textItems belongs to the n-th sticker added. Each sticker's
                            // view id comes from counter.
                            EditingActivity.textItems.add(new TextStyle(EditingActivity.textEditor.getText().toString(),
                                    EditingActivity.textEditor.getCurrentTextColor(), EditingActivity.textEditor.getTypeface()));
                            EditingActivity.this.clipArt = new ClipArt(EditingActivity.this, EditingActivity.this.textBitmap);
                            EditingActivity.this.clipArt.setId(EditingActivity.this.counter);
                            EditingActivity.this.counter = EditingActivity.this.counter + 1;
                            EditingActivity.canvasLayout.addView(EditingActivity.this.clipArt);
                        } else {
                            EditingActivity.updateSelectedText(EditingActivity.this.textBitmap);
                        }
                        // The listener goes to the clipArt field, which holds the sticker added
                        // most recently; tapping it deselects every sticker.
                        EditingActivity.this.clipArt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                EditingActivity.disableall();
                            }
                        });
                    } else {
                        // Removing the floating text and adding it again resets it to margins of
                        // 10 at the top left and puts it above the other canvas children.
                        try {
                            EditingActivity.canvasLayout.removeView(EditingActivity.this.floatingText);
                        } catch (Exception e) {}
                        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        textParams.leftMargin = 10;
                        textParams.topMargin = 10;
                        textParams.bottomMargin = -10;
                        textParams.rightMargin = -10;
                        EditingActivity.this.floatingText.setLayoutParams(textParams);
                        EditingActivity.this.floatingText.setText(EditingActivity.textEditor.getText());
                        EditingActivity.this.floatingText.setTextColor(EditingActivity.textColor);
                        EditingActivity.this.floatingText.setTypeface(EditingActivity.this.defaultFont);
                        EditingActivity.canvasLayout.addView(EditingActivity.this.floatingText);
                    }
                    EditingActivity.this.textButton.setBackgroundResource(R.drawable.text_on);
                    EditingActivity.this.textLabel.setTextColor(Color.parseColor("#FFFFFF"));
                    return;
                }
                Toast.makeText(EditingActivity.this.getApplicationContext(), "please enter text", Toast.LENGTH_SHORT).show();
            }
        });
        // Closes the panel without changing any sticker. The editor keeps its text, and
        // textClick(true) shows that text again next time.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditingActivity.this.keypadHide();
                EditingActivity.textPanel.setVisibility(View.GONE);
                EditingActivity.this.textButton.setBackgroundResource(R.drawable.text_on);
                EditingActivity.this.textLabel.setTextColor(Color.parseColor("#FFFFFF"));
            }
        });
        // The listener is set once here and serves every rewarded video loaded from the strip.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading..");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                EditingActivity.this.loadingDialog.dismiss();
                // lockedIndex advances once for each locked suit met, so each entry of the list is
                // checked once and the position of the matching entry chooses the key. For
                // example, with lockedSuits [4, 9, 15] and selectedPosition 9, i = 4 checks entry
                // 0 (4), i = 9 checks entry 1 (9), which matches, so rewardKeys[1] is set to
                // false, and i = 15 checks entry 2.
                int lockedIndex = 0;
                // Walks every suit index rather than the locked list so that lockedIndex stays
                // aligned with AppState.rewardKeys, which is keyed by the order of locked
                // suits.
                for (int i = 0; i < EditingActivity.this.suitIds.length; i++) {
                    if (EditingActivity.this.lockedSuits.contains(i)) {
                        if (EditingActivity.this.lockedSuits.get(lockedIndex).intValue() == AppState.selectedPosition) {
                            EditingActivity.this.preferencesEditor.putBoolean(AppState.rewardKeys[lockedIndex], false);
                        }
                        lockedIndex++;
                    }
                }
                // commit writes the preferences synchronously, so the unlock is stored before the
                // fragment is told to refresh.
                EditingActivity.this.preferencesEditor.commit();
                // Tells SuitsFragment to reload its lock state, since it keeps its own view of which
                // suits are locked.
                SuitsFragment.refreshNeeded = true;
                // The in-memory lock state is cleared as well, so the strip stops drawing the lock
                // overlay once the adapter refreshes.
                AppState.lockStates.set(AppState.selectedPosition, false);
                if (EditingActivity.this.itemAdapter != null) {
                    EditingActivity.this.itemAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {}

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                EditingActivity.this.loadingDialog.dismiss();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {}

            @Override
            public void onRewardedVideoAdLoaded() {
                // The video is shown as soon as it loads, because it is loaded only in response to
                // a tap on a locked suit.
                EditingActivity.this.rewardedVideoAd.show();
                EditingActivity.this.loadingDialog.dismiss();
            }

            @Override
            public void onRewardedVideoAdOpened() {}

            @Override
            public void onRewardedVideoStarted() {}
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

    /**
     * Up finishes the activity directly, without the exit dialog; Save runs save(). Both then fall
     * through to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId == R.id.Save) {
                save();
            }
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int visibility;
        // The bars stay hidden until the first tap on the suit. After that, onResume shows them
        // again, which brings them back when the user returns from the share screen after a save
        // hid them.
        if (isFirstTouch) {
            visibility = View.INVISIBLE;
        } else {
            visibility = View.VISIBLE;
        }
        toolbar.setVisibility(visibility);
        mainLine.setVisibility(visibility);
    }

    /**
     * The dialog is three quarters of the screen width wide and half of it high (810 by 540 for a
     * width of 1080). It cannot be cancelled, so it closes only through the cancel image or one of
     * the two sources.
     */
    public void openCameraGallery() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.opencaremagarllerylayout);
        dialog.getWindow().setLayout(screenWidth / 4 * 3, screenWidth / 2);
        dialog.show();
        dialog.setCancelable(false);
        cancelLayout = (RelativeLayout) dialog.findViewById(R.id.cancellayout);
        cancelLayout.getLayoutParams().height = screenWidth / 6;
        openCameraLayout = (LinearLayout) dialog.findViewById(R.id.OpenCamera);
        openCameraLayout.getLayoutParams().height = screenWidth / 2;
        openGalleryLayout = (LinearLayout) dialog.findViewById(R.id.OpenGallery);
        openGalleryLayout.getLayoutParams().height = screenWidth / 2;
        ((ImageView) dialog.findViewById(R.id.cancelimagegall))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EditingActivity.this.galleryButton.setBackgroundResource(R.drawable.gallery_on);
                EditingActivity.this.galleryLabel.setTextColor(Color.WHITE);
            }
        });
        openCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.pickingImage = true;
                dialog.dismiss();
                // Each capture targets the same file name at the root of external storage, so a
                // new photo overwrites the previous one.
                File file = new File(Environment.getExternalStorageDirectory() + File.separator);
                AppState.photoFile = new File(file, "suites.jpg");
                EditingActivity.this.cameraUri = Uri.fromFile(AppState.photoFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Before Android N the file URI is handed to the camera app directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, EditingActivity.this.cameraUri);
                } else {
                    // file:// URIs are not allowed from API 24, share through the FileProvider
                    File photoFile = new File(EditingActivity.this.cameraUri.getPath());
                    // FileProvider.getUriForFile works only if a provider with the authority
                    // packageName + ".provider" is declared for the app.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(EditingActivity.appContext,
                            EditingActivity.appContext.getPackageName() + ".provider", photoFile));
                }
                // Grants the camera app access to the provider URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The camera intent is started only when some app can handle it.
                if (intent.resolveActivity(EditingActivity.appContext.getPackageManager()) != null) {
                    EditingActivity.this.startActivityForResult(intent, EditingActivity.this.cameraRequest);
                }
            }
        });
        openGalleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.pickingImage = true;
                dialog.dismiss();
                AppState.fromCamera = false;
                try {
                    // ACTION_PICK is tried first. If no app handles it, startActivityForResult
                    // throws, and the chooser over ACTION_GET_CONTENT for images is used instead,
                    // with the same request code.
                    EditingActivity.this.startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), EditingActivity.this.galleryRequest);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    EditingActivity.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                            EditingActivity.this.galleryRequest);
                }
            }
        });
    }

    public void save() {
        try {
            // Deselecting the stickers first keeps their borders out of the saved image.
            disable();
        } catch (Exception e) {}
        // The bars stay hidden after a successful save and come back through onResume or through
        // the failure branch.
        toolbar.setVisibility(View.INVISIBLE);
        mainLine.setVisibility(View.INVISIBLE);
        canvasLayout.setDrawingCacheEnabled(true);
        // A copy of the drawing cache is scaled to the screen size, whatever the canvas size is.
        Bitmap bitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(canvasLayout.getDrawingCache()), screenWidth, screenHeight, true);
        // The name has a resolution of one second, so two saves within the same second use the
        // same name and the earlier file is deleted first.
        String fileName = "Image_" + new SimpleDateFormat("ddMMyy_HHmmss").format(Calendar.getInstance().getTime()) + ".jpg";
        savedFile = new File(appFolder, fileName);
        if (savedFile.exists()) {
            savedFile.delete();
        }
        try {
            Log.e("msg", "try statement");
            FileOutputStream stream = new FileOutputStream(savedFile);
            // JPEG at quality 100. A false return from compress counts as a failure and goes to
            // the catch block, which removes the partial file.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                stream.close();
                throw new IOException("JPEG not written");
            }
            Toast.makeText(this, "Image saved successfully", Toast.LENGTH_SHORT).show();
            stream.flush();
            stream.close();
            canvasLayout.setDrawingCacheEnabled(false);
            savedPath = savedFile.getAbsolutePath();
            scanFile(savedFile);
            // The new path is handed to ViewFilesFragment.update after the media scan request.
            ViewFilesFragment.update(savedFile.getAbsolutePath(), false);
        } catch (Exception e) {
            // Nothing was saved: the bars come back and no share screen opens.
            savedFile.delete();
            toolbar.setVisibility(View.VISIBLE);
            mainLine.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // When online, the order is: the splash screen's loaded ad, then this activity's own
        // loaded ad, then the rating prompt, and only otherwise the share screen. Each ad opens
        // the share screen when it closes. Offline, the share screen opens at once.
        if (isOnline) {
            counter++;
            if (SplashActivity.interstitialAd != null && SplashActivity.interstitialAd.isLoaded()) {
                SplashActivity.interstitialAd.show();
                // Closing the shared splash ad opens the share screen through this listener, which
                // replaces the one the ad had before.
                SplashActivity.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Log.e(" Ad loading ", "  ========   Splashscreen  ===========   ");
                        EditingActivity.this.startIntent();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
                return;
            }
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                return;
            }
            // The rating prompt appears on the first online save with no ad ready once the
            // counter has reached 3, until the user taps rate once.
            if (counter >= 3 && !rateClicked) {
                counter = 0;
                showRateDialog();
                return;
            }
        }
        startIntent();
    }

    /**
     * Needs savedFile from a successful save(); the share screen receives index 1 and the saved
     * file's absolute path.
     */
    public void startIntent() {
        Intent intent = new Intent(this, Share_Activity.class);
        intent.putExtra("index", 1);
        intent.putExtra("temp_savedPath", savedFile.getAbsolutePath());
        startActivity(intent);
    }

    /**
     * Fills the font strip: each row shows its sample text in the typeface loaded from the
     * matching asset path. The item count comes from the activity's fontPaths, which is the same
     * array passed in as fonts.
     */
    class FontAdapter extends RecyclerView.Adapter<EditingActivity.FontAdapter.FontViewHolder> {
        String[] fonts;
        Context context;
        int width;
        int height;
        LayoutInflater inflater;

        FontAdapter(Context context, String[] fonts, int width, int height) {
            this.fonts = fonts;
            this.context = context;
            this.width = width;
            this.height = height;
            inflater = (LayoutInflater) EditingActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemCount() {
            return EditingActivity.this.fontPaths.length;
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            // A Typeface is created from assets on every bind instead of being cached.
            holder.fontText.setTypeface(Typeface.createFromAsset(EditingActivity.this.getAssets(), EditingActivity.this.fontPaths[position]));
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = inflater.inflate(R.layout.fonstylelayout, group, false);
            return new FontViewHolder(view);
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            TextView fontText;

            public FontViewHolder(View view) {
                super(view);
                fontText = (TextView) view.findViewById(R.id.fontstyle);
            }
        }
    }

    /**
     * Serves both the suit strip and the background strip. Its constructor replaces the activity's
     * currentImages, so creating it also changes what the strip tap handler looks up.
     */
    class SuitAdapter extends RecyclerView.Adapter<EditingActivity.SuitAdapter.SuitViewHolder> {
        /**
         * selectedView is the view highlighted by the last tap in this adapter;
         * initialSelectedView is the view bound at the stored selection. A tap clears both before
         * the new highlight is drawn.
         */
        ImageView selectedView = null;
        ImageView initialSelectedView = null;
        LayoutInflater inflater;

        public SuitAdapter(int[] images) {
            selectedView = null;
            inflater = (LayoutInflater) EditingActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            EditingActivity.this.currentImages = images;
        }

        @Override
        public int getItemCount() {
            return EditingActivity.this.currentImages.length;
        }

        @Override
        public void onBindViewHolder(final SuitViewHolder holder, int position) {
            Log.e("galitem", " " + EditingActivity.this.currentImages.length);
            Glide.with(EditingActivity.this.getApplicationContext()).load(EditingActivity.this.currentImages[position])
                    .dontAnimate().placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_launcher).into(holder.image);
            // Each tile is a third of the screen in each direction, 360 by 640 on a 1080 by 1920
            // screen.
            holder.lockLayout.getLayoutParams().width = EditingActivity.screenWidth / 3;
            holder.lockLayout.getLayoutParams().height = EditingActivity.screenHeight / 3;
            holder.image.getLayoutParams().width = EditingActivity.screenWidth / 3;
            holder.image.getLayoutParams().height = EditingActivity.screenHeight / 3;
            // Only suits show the lock overlay and use selectedPosition; backgrounds use
            // selectedBackground.
            if (!EditingActivity.this.currentCategory.equalsIgnoreCase("bgs")) {
                if (position == AppState.selectedPosition) {
                    holder.image.setBackgroundResource(R.drawable.backgroud);
                    initialSelectedView = holder.image;
                } else {
                    holder.image.setBackgroundResource(0);
                }
                // lockStates is looked up at the bound position, so it must hold an entry for
                // every suit.
                if (AppState.lockStates.get(position)) {
                    holder.lockLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.lockLayout.setVisibility(View.GONE);
                }
            } else {
                holder.lockLayout.setVisibility(View.GONE);
                if (position == AppState.selectedBackground) {
                    holder.image.setBackgroundResource(R.drawable.backgroud);
                    initialSelectedView = holder.image;
                } else {
                    holder.image.setBackgroundResource(0);
                }
            }
            // This listener only moves the highlight frame; choosing the suit or background is
            // done by the strip's item touch listener in onCreate.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (EditingActivity.SuitAdapter.this.selectedView != null) {
                        EditingActivity.SuitAdapter.this.selectedView.setBackgroundResource(0);
                    }
                    holder.image.setBackgroundResource(R.drawable.backgroud);
                    EditingActivity.SuitAdapter.this.selectedView = holder.image;
                    if (EditingActivity.SuitAdapter.this.initialSelectedView != null) {
                        EditingActivity.SuitAdapter.this.initialSelectedView.setBackgroundResource(0);
                        EditingActivity.SuitAdapter.this.initialSelectedView = null;
                    }
                }
            });
        }

        @Override
        public SuitViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            View view = inflater.inflate(R.layout.adapter_suits_img, null, false);
            return new SuitViewHolder(view);
        }

        /**
         * Holds the tile image, its card and the lock overlay with its label, looked up once per
         * inflated row.
         */
        class SuitViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public CardView card;
            public RelativeLayout lockLayout;
            public TextView lockText;

            public SuitViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.ivPic);
                card = (CardView) view.findViewById(R.id.card_view);
                lockLayout = (RelativeLayout) view.findViewById(R.id.whitespace_rel);
                lockText = (TextView) view.findViewById(R.id.whitespace_rel_text);
            }
        }
    }
}
