/*
 * Lets the user erase or restore parts of a photo, either with a finger brush or by tapping a
 * colour region, and then saves the result as a PNG and moves on. The activity's click() handler
 * switches the EraserView between brush erase, repair, auto (colour-region) erase and pan/zoom,
 * and drives undo and redo. EraserView keeps an editable ARGB copy of the loaded image and draws
 * it through imageMatrix. It paints brush strokes into that copy through the inverse of
 * imageMatrix. Bitmap snapshots moved between the static editHistory list and undoneBitmaps form
 * the undo and redo stacks. The static eraserView and savedImagePath let the seek bar listener,
 * invalidateAndRecord() and the next launch reach the current view and the last saved file.
 */
package com.miverio.stylishmanphotosuit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.miverio.stylishmanphotosuit.tasks.AutoEraseTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class EarserActivity extends AppCompatActivity
{
	/**
	 * Static so that the static invalidateAndRecord() and the seek bar listener can reach the view;
	 * each onCreate replaces it with a new view.
	 */
	static EraserView eraserView;
	TextView eraseLabel;
	TextView repairLabel;
	TextView undoLabel;
	TextView redoLabel;
	TextView zoomLabel;
	TextView autoLabel;
	RelativeLayout optionsLayout;
	Button autoButton;
	Button redoButton;
	Button zoomButton;
	Button eraseButton;
	Button settingsButton;
	Button undoButton;
	SeekBar spaceSeekBar;
	SeekBar sizeSeekBar;
	LinearLayout seekBarLayout;
	/**
	 * Set by saveBitmap() once the PNG has been written; when AppState.fromEraser is true, the
	 * next onCreate loads the image from this path.
	 */
	public static String savedImagePath;
	int screenWidth;
	int screenHeight;
	Toolbar toolbar;
	boolean isOnline;
	ConnectionDetector connectionDetector;
	/**
	 * Undo stack of bitmaps whose last entry is what reErase() redraws; being static it is shared
	 * across activity instances, and setBitmap() empties it when a new image is loaded.
	 */
	static ArrayList<Bitmap> editHistory = new ArrayList<Bitmap>();
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.actiivty_earser);
		toolbar = (Toolbar) findViewById(R.id.earseToolbar);
		toolbar.setTitle(getResources().getString(R.string.earser));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		connectionDetector = new ConnectionDetector(getApplicationContext());
		// Connectivity is checked only once here, so onResume relies on this cached value.
		isOnline = connectionDetector.isConnectingToInternet();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		LinearLayout mainLinearLayout = (LinearLayout) findViewById(R.id.mainline);
		eraseLabel = (TextView) findViewById(R.id.erasetext);
		repairLabel = (TextView) findViewById(R.id.repairtext);
		undoLabel = (TextView) findViewById(R.id.undotext);
		redoLabel = (TextView) findViewById(R.id.redotext);
		zoomLabel = (TextView) findViewById(R.id.zoomtext);
		autoLabel = (TextView) findViewById(R.id.autotext);
		seekBarLayout = (LinearLayout) findViewById(R.id.seekbarLayout);
		// Bar heights follow the screen height, e.g. a 1920 px tall screen gives a 192 px seek bar
		// row and a 240 px button row.
		seekBarLayout.getLayoutParams().height = screenHeight / 10;
		mainLinearLayout.getLayoutParams().height = screenHeight / 8 ;
		autoButton = (Button) findViewById(R.id.auto);
		// Every tool button is square at a tenth of the screen width, e.g. 108 px on a 1080 px
		// wide screen.
		autoButton.getLayoutParams().width = screenWidth / 10;
		autoButton.getLayoutParams().height = (screenWidth / 10);
		undoButton = (Button) findViewById(R.id.undo);
		undoButton.getLayoutParams().width = screenWidth / 10;
		undoButton.getLayoutParams().height = (screenWidth / 10);
		redoButton = (Button) findViewById(R.id.redo);
		redoButton.getLayoutParams().width = screenWidth / 10;
		redoButton.getLayoutParams().height = (screenWidth / 10);
		zoomButton = (Button) findViewById(R.id.zoom);
		zoomButton.getLayoutParams().width = screenWidth / 10;
		zoomButton.getLayoutParams().height = (screenWidth / 10);
		eraseButton = (Button) findViewById(R.id.earse);
		eraseButton.getLayoutParams().width = screenWidth / 10;
		eraseButton.getLayoutParams().height = (screenWidth / 10);
		settingsButton = (Button) findViewById(R.id.settings);
		settingsButton.getLayoutParams().width = screenWidth / 10;
		settingsButton.getLayoutParams().height = (screenWidth / 10);
		zoomButton.setBackgroundResource(R.drawable.zoom_off);
		zoomLabel.setTextColor(Color.parseColor("#666972"));
		optionsLayout = (RelativeLayout) findViewById(R.id.opt_lay);
		// The image comes from the file this screen saved last, or otherwise from the URL held by
		// the cropping screen's view.
		if(AppState.fromEraser)
		{
			eraserView  = new EraserView(this,savedImagePath);
		}
		else
		{
			eraserView  = new EraserView(this, CutingActivity.cropView.getUrl());
		}
		optionsLayout.addView(eraserView);
		spaceSeekBar = (SeekBar) findViewById(R.id.seekBar_space);
		sizeSeekBar = (SeekBar) findViewById(R.id.seekBar_size);
		// The listeners are attached only after these calls, so no onProgressChanged fires here;
		// the brush size and cursor offset keep their field defaults (50 and 140) until the user
		// moves a bar.
		sizeSeekBar.setProgress(50);
		spaceSeekBar.setProgress(50);
		// The seek bars start hidden because the view starts in pan/zoom mode, with toggled false.
		seekbarState(false);
		spaceSeekBar.setOnSeekBarChangeListener (seekBarListener);
		sizeSeekBar.setOnSeekBarChangeListener (seekBarListener);
	}
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.earser_menu, menu);
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		switch (menuItem.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			case R.id.reset1:
				eraserView.reset();
				break;
			case R.id.savebutton1:
				// The edited bitmap is written before any result is set, so whoever runs next can
				// read savedImagePath; when it can't be written this screen stays. With fromEraser
				// result 3 is returned; otherwise EditingActivity is started, or result 2 is
				// returned when AppState.pickingImage is true.
				if(!saveBitmap(eraserView.editBitmap))
				{
					Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
					break;
				}
				if(AppState.fromEraser)
				{
					setResult(3);
					finish();
				}
				else
				{
					if(!AppState.pickingImage)
					{
						startActivity(new Intent(this,EditingActivity.class));
						finish();
					}
					else
					{
						setResult(2);
						finish();
					}
				}
				break;
		}
		// Every item, including the handled ones, is still passed on to the superclass.
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isOnline)
			loadBannerAd();
	}
	/**
	 * Always overwrites the same file name in a fixed hidden folder on external storage. Failures
	 * are printed and reported as false, and in that case savedImagePath keeps its previous value.
	 */
	private boolean saveBitmap(Bitmap bitmap)
	{
		String root = Environment.getExternalStorageDirectory().toString() ;
		File file = new File(root + "/.johndoe");
		file.mkdirs();
		File file2 = new File(file, "eraser.png");
		if (file2.exists())
			file2.delete();
		try
		{
			FileOutputStream localFileOutputStream = new FileOutputStream(file2);
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, localFileOutputStream);
			localFileOutputStream.flush();
			localFileOutputStream.close();
			if (written)
				savedImagePath=file2.getAbsolutePath();
			return written;
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
			return false;
		}
	}
	/**
	 * Shows the banner row, gives the spacer a 5 dp height and loads a banner into the container,
	 * in place of the one an earlier resume put there. Any exception is swallowed, so the editor
	 * keeps working without the ad.
	 */
	private void loadBannerAd() {
		try {
			LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.banner_lay_earser);
			bannerLayout.setVisibility(View.VISIBLE);
			RelativeLayout bannerSpace = (RelativeLayout) findViewById(R.id.bannerspace_earser);
			bannerSpace.getLayoutParams().height = (AppState.dpToPx(5));
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getString(R.string.Banner_Ad_id));
			FrameLayout adContainer = (FrameLayout) findViewById(R.id.banner_earser);
			adContainer.removeAllViews();
			adContainer.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception localException) {
		}
	}
	/**
	 * Draws the image being edited. Depending on toggled, it turns touches either into strokes
	 * written into editBitmap or into pan, pinch-zoom and rotate changes to imageMatrix.
	 */
	public class EraserView extends View
	{
		private Bitmap initialBitmap;
		/**
		 * The decoded source image, which is never drawn into; the repair shader and the
		 * single-entry branch of reErase() read their pixels from it.
		 */
		private Bitmap originalBitmap;
		private Context context;
		private int viewHeight;
		private int viewWidth;
		/**
		 * Mutable ARGB_8888 bitmap that every erase and repair writes into through canvas; it is
		 * the bitmap that gets saved.
		 */
		Bitmap editBitmap;
		Canvas canvas;
		/**
		 * imageMatrix maps bitmap coordinates to view coordinates. savedMatrix holds its value
		 * from the start of a gesture, so each move rebuilds from that base instead of
		 * compounding.
		 */
		public Matrix imageMatrix = new Matrix();
		public Matrix savedMatrix = new Matrix();
		Paint erasePaint;
		Paint fillPaint;
		/**
		 * Maps view coordinates to bitmap coordinates. It must be re-inverted after imageMatrix
		 * changes, before strokes are drawn, and click() does this.
		 */
		Matrix inverseMatrix;
		int brushSize = 50;
		/**
		 * toggled true means a brush mode (erase, repair or auto) and false means pan/zoom. Within
		 * the brush modes, autoMode picks colour-region erase on finger lift instead of drawing
		 * the path.
		 */
		boolean autoMode = false;
		boolean toggled = false;
		Path strokePath;
		ProgressDialog progressDialog;
		/**
		 * 0 is idle, 1 is a one-finger drag and 2 is a two-finger pinch and rotate.
		 */
		int touchMode = 0;
		PointF startPoint = new PointF();
		PointF midPoint = new PointF();
		float oldDistance = 1.0f;
		float[] touchCoords = null;
		float oldAngle = 0, angle = 0;
		private Bitmap cursorBitmap;
		private Matrix cursorMatrix;
		Paint circlePaint;
		Paint crosshairPaint, centerPaint;
		/**
		 * Vertical gap in pixels between the finger and the brush point; the space seek bar sets
		 * it to twice its progress, e.g. progress 70 gives 140.
		 */
		int cursorOffsetY = 140;
		/**
		 * Half of the brush width; the erase stroke width is twice this value.
		 */
		float eraseRadius = 25.0f;
		float cursorScale = 0.0f;
		float touchX = 50f, cursorX, touchY = 100f, cursorY;
		private float lastX;
		private float lastY;
		private Shader shader;

		public EraserView(Context c, String url)
		{
			super(c);
			if (initialBitmap != null)
			{
				initialBitmap.recycle();
				initialBitmap = null;
			}
			initialBitmap = BitmapFactory.decodeFile(url);
			context = c;
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle("Loading Data...");
			progressDialog.setMessage("Its loading....");
			progressDialog.setCancelable(false);
			erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			erasePaint.setStyle(Paint.Style.STROKE);
			// With the CLEAR transfer mode, every pixel under the stroke becomes fully transparent
			// whatever the colour; the width starts at 2 × 25 = 50 px, as the size bar shows.
			erasePaint.setColor(Color.TRANSPARENT);
			erasePaint.setDither(true);
			erasePaint.setStrokeJoin(Paint.Join.ROUND);
			erasePaint.setStrokeWidth(eraseRadius * 2);
			erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(Color.RED);
			fillPaint.setStrokeWidth(5f);
			strokePath = new Path();
			cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.erase);
			cursorMatrix = new Matrix();
			centerPaint = new Paint();
			centerPaint.setAntiAlias(true);
			centerPaint.setColor(Color.GREEN);
			centerPaint.setStyle(Paint.Style.FILL);
			circlePaint = new Paint();
			circlePaint.setAntiAlias(true);
			circlePaint.setColor(Color.RED);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setStrokeWidth(7);
			crosshairPaint = new Paint();
			crosshairPaint.setAntiAlias(true);
			crosshairPaint.setColor(Color.RED);
			crosshairPaint.setStyle(Paint.Style.STROKE);
			crosshairPaint.setStrokeWidth(3);
			// Image fitting uses the screen size, not the view's measured size.
			viewWidth = getResources().getDisplayMetrics().widthPixels;
			viewHeight = getResources().getDisplayMetrics().heightPixels;
			setBitmap(initialBitmap);
		}
		/**
		 * Gives the angle in degrees (-180 to 180) of the line from pointer 1 to pointer 0, e.g.
		 * pointer 0 at (100,100) and pointer 1 at (0,0) give 45.
		 */
		private float computeAngle(MotionEvent event)
		{
			double deltaX = event.getX(0) - event.getX(1);
			double deltaY = event.getY(0) - event.getY(1);
			double radians = Math.atan2(deltaY, deltaX);
			return (float) Math.toDegrees(radians);
		}
		@SuppressLint("NewApi")
		private void showResetDialog()
		{
			AlertDialog.Builder resetDialog;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				resetDialog = new AlertDialog.Builder(EarserActivity.this, android.R.style.Theme_Material_Dialog_Alert);
			} else
			{
				resetDialog = new AlertDialog.Builder(EarserActivity.this);
			}
			resetDialog.setTitle("Reset");
			resetDialog.setMessage("Do you want to Reset?");
			// Yes empties the redo stack and seeds the history with only the original, so the
			// single-entry branch of reErase() repaints the original and wipes all edits.
			resetDialog.setPositiveButton("Yes",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					undoneBitmaps.clear();
					editHistory.clear();
					editHistory.add(originalBitmap);
					reErase();
					invalidate();
					dialog.dismiss();
				}
			});
			resetDialog.setNegativeButton("No",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			resetDialog.create().show();
		}
		/**
		 * Starts a new stroke at the brush point; the path is emptied so earlier strokes are not
		 * applied again.
		 */
		private void startStroke(float x, float y)
		{
			strokePath.reset();
			strokePath.moveTo(x, y);
			lastX = x;
			lastY = y;
		}
		/**
		 * The pivot for pinch scaling, e.g. pointers at (0,0) and (200,100) give (100,50).
		 */
		private void computeMidpoint(PointF midPoint, MotionEvent event)
		{
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			midPoint.set(x / 2, y / 2);
		}
		/**
		 * Pointer spacing in pixels, e.g. offsets of 3 and 4 give 5.
		 */
		@SuppressLint("FloatMath")
		private float computeDistance(MotionEvent event)
		{
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
		/**
		 * Runs on finger lift in the brush modes. In auto mode it seeds a colour-region erase from
		 * the pixel under the brush point; otherwise it ends the stroke and pushes a copy of
		 * editBitmap as an undo step.
		 */
		private void applyAutoErase()
		{
			if (autoMode)
			{
				if (editBitmap != null)
				{
					// Map the last touch point from view coordinates into bitmap coordinates
					Matrix invMatrix = new Matrix();
					imageMatrix.invert(invMatrix);
					float[] mappedPoints = new float[2];
					float[] unmappedPoints = new float[2];
					unmappedPoints[0] = lastX;
					unmappedPoints[1] = lastY;
					invMatrix.mapPoints(mappedPoints, unmappedPoints);

					// The bounds are strict, so row 0, column 0 and points off the image are all
					// refused with a toast.
					if (
							(mappedPoints[0] < editBitmap.getWidth()
									&& mappedPoints[1] < editBitmap.getHeight()
									&& mappedPoints[0] > 0 && mappedPoints[1] > 0
							) == false)
					{
						Toast.makeText(this.getContext(), "choose image touch points properly", Toast.LENGTH_SHORT).show();
					}
					else
					{
						int colorToReplace = editBitmap.getPixel((int) mappedPoints[0], (int) mappedPoints[1]);
						// An already transparent pixel is skipped, since there is nothing to erase
						// there.
						if (colorToReplace != Color.TRANSPARENT)
						{
							try
							{
								// Replace the touched colour region with transparency
								AutoEraseTask task = new AutoEraseTask(progressDialog, new Runnable()
								{
									@Override
									public void run()
									{
									}
								}, editBitmap, new Point((int) mappedPoints[0],
										(int) mappedPoints[1]), colorToReplace, 0);
								// The task receives the progress dialog, the bitmap, the seed
								// point and the seed colour; any exception from creating or
								// starting it is swallowed.
								task.start();
							}
							catch (Exception localException)
							{
							}
						}
					}
				}
			}
			else
			{
				strokePath.lineTo(lastX, lastY);
				// The tail is drawn now, since the path is reset before the next frame. A copy is
				// stored rather than editBitmap itself, so later strokes do not change this undo
				// step.
				canvas.setMatrix(inverseMatrix);
				canvas.drawPath(strokePath, erasePaint);
				editHistory.add(editBitmap.copy(editBitmap.getConfig(), false));
				strokePath.reset();
			}
		}
		/**
		 * Adds a quadratic segment only after a move of at least 4 px on either axis, with the
		 * previous point as control and the midpoint as end. For example, a move from (10,10) to
		 * (20,14) adds quadTo(10,10,15,12).
		 */
		private void smoothStroke(float x, float y)
		{
			float dx = Math.abs(x - lastX);
			float dy = Math.abs(y - lastY);
			if (dx >= 4 || dy >= 4)
			{
				float midX = (lastX + x) / 2;
				float midY = (lastY + y) / 2;
				strokePath.quadTo(lastX, lastY, midX, midY);
				lastX = x;
				lastY = y;
			}
		}
		/**
		 * Picks the larger of the width and height ratios, so the image covers the screen. For
		 * example, a 1080x1920 screen and a 540x1280 image give 2.0 against 1.5, so the image is
		 * shown at 2.0, i.e. 1080x2560.
		 */
		private void setBitmap(Bitmap source) {
			originalBitmap = source;
			editHistory.add(originalBitmap);
			try
			{
				// On failure only a toast is shown, editBitmap keeps its previous value and the
				// view shows "No image".
				editBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			}
			catch (Exception localException)
			{
				Toast.makeText(context, "Try to another pics", Toast.LENGTH_LONG).show();
				return;
			}
			float scale = 1.0F * viewWidth / (source.getWidth() * 1.0F);
			float scaleTwo = 1.0F * viewHeight / (source.getHeight() * 1.0F);
			if (scale <= scaleTwo)
				scale = scaleTwo;
			imageMatrix.setScale(scale, scale);
			canvas = new Canvas(editBitmap);
			inverseMatrix = new Matrix();
			imageMatrix.invert(inverseMatrix);
			// Copies the source pixels unscaled into the editable bitmap, so bitmap coordinates
			// match the source.
			canvas.drawBitmap(source, 0.0F, 0.0F, null);
			shader = new BitmapShader(source, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
			shader.setLocalMatrix(new Matrix(imageMatrix));
			// The history briefly held the original, but it is rebuilt here so that a fresh image
			// starts with editBitmap as its only undo entry and an empty redo stack.
			editHistory.clear();
			undoneBitmaps.clear();
			editHistory.add(editBitmap);
			invalidate();
		}
		/**
		 * Enters brush mode with auto erase, so a touch acts only when applyAutoErase() runs on
		 * lift.
		 */
		public void autoSet()
		{
			autoMode = true;
			setToggle(true);
			invalidate();
		}
		/**
		 * Restores the CLEAR paint and drops repair's shader, so strokes erase again after repair
		 * mode.
		 */
		public void eraser()
		{
			autoMode = false;
			setToggle(true);
			erasePaint.setColor(Color.TRANSPARENT);
			erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			erasePaint.setShader(null);
		}
		public boolean isToggle() {
			return toggled;
		}
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (editBitmap != null) {
				canvas.drawColor(Color.TRANSPARENT);
				canvas.drawBitmap(editBitmap, imageMatrix, null);
				if (toggled) {
					cursorX = touchX;
					cursorY = touchY - cursorOffsetY;
					cursorScale = 2 * eraseRadius / (cursorBitmap.getWidth() * 1.0f);
					cursorMatrix.setScale(cursorScale, cursorScale);
					cursorMatrix.postTranslate(cursorX - eraseRadius, cursorY - eraseRadius);
					// The bitmap canvas takes the inverse matrix, so the view-space path lands on
					// the matching bitmap pixels. The whole path is redrawn on every frame, so the
					// edit grows as the stroke does.
					this.canvas.setMatrix(inverseMatrix);
					if (!autoMode) {
						this.canvas.drawPath(strokePath, erasePaint);
					}
					// The red ring and crosshair, sized by brushSize, mark the brush point; the
					// green dot marks the finger, cursorOffsetY below it.
					canvas.drawCircle(touchX, touchY, brushSize / 2, circlePaint);
					canvas.drawCircle(touchX, touchY + cursorOffsetY, 10, centerPaint);
					canvas.drawLine(touchX - brushSize / 2, touchY, touchX + brushSize / 2, touchY, crosshairPaint);
					canvas.drawLine(touchX, touchY - brushSize / 2, touchX, touchY + brushSize / 2, crosshairPaint);
				}
			} else {
				// Fallback shown when no editable bitmap exists.
				erasePaint.setTextSize(50);
				canvas.drawText("No image", viewWidth / 4, viewHeight / 2, erasePaint);
			}
		}
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}
		/**
		 * The brush point is the finger position moved up by cursorOffsetY. Every event triggers a
		 * redraw and is always consumed.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			// The brush works above the finger, shifted up by the cursor offset
			touchX = event.getX();
			touchY = event.getY() - cursorOffsetY;
			float x = touchX;
			float y = touchY;
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Starting a new stroke discards the redo history.
					if (toggled) {
						if (!undoneBitmaps.isEmpty()) {
							undoneBitmaps.clear();
						}
						startStroke(x, y);
					} else {
						// Start of a pan: the current matrix and the finger position are stored as
						// the gesture base.
						savedMatrix.set(imageMatrix);
						startPoint.set(event.getX(), event.getY());
						touchMode = 1;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (toggled) {
						smoothStroke(x, y);
					} else {
						if (touchMode == 1) {
							imageMatrix.set(savedMatrix);
							// Applies the total offset since finger down on top of the saved
							// matrix.
							imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
						} else if (touchMode == 2) {
							float newDistance = computeDistance(event);
							// Spacing of 10 px or less is skipped. Otherwise scale is new over old
							// spacing, e.g. 300/150 zooms 2x about the midpoint.
							if (newDistance > 10.0F) {
								imageMatrix.set(savedMatrix);
								float scale = newDistance / oldDistance;
								imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
							}
							// Rotates by the angle change since the second finger went down,
							// around the centre of the view.
							if (touchCoords != null) {
								angle = computeAngle(event);
								float rotateAngle = angle - oldAngle;
								imageMatrix.postRotate(rotateAngle, eraserView.getMeasuredWidth() / 2, eraserView.getMeasuredHeight() / 2);
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// No break: lifting the last finger runs the brush action and then falls into
					// the pointer-up case, which resets only the pan/zoom state.
					if (toggled) {
						applyAutoErase();
					}
				case MotionEvent.ACTION_POINTER_UP:
					if (!toggled) {
						touchCoords = null;
						touchMode = 0;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger starts a pinch only when the two are more than 10 px apart,
					// otherwise the drag goes on; the rotation baseline is always recorded.
					if (!toggled) {
						oldDistance = computeDistance(event);
						if (oldDistance > 10.0f) {
							savedMatrix.set(imageMatrix);
							computeMidpoint(midPoint, event);
							touchMode = 2;
						}
						touchCoords = new float[4];
						touchCoords[0] = event.getX(0);
						touchCoords[1] = event.getX(1);
						touchCoords[2] = event.getY(0);
						touchCoords[3] = event.getY(1);
						oldAngle = computeAngle(event);
					}
					break;
			}
			invalidate();
			return true;
		}
		/**
		 * Resets the canvas to identity and clears editBitmap. With more than one history entry it
		 * draws the newest snapshot at the origin, since snapshots are in bitmap coordinates; with
		 * one entry or none it redraws the original there.
		 */
		public void reErase() {
			if (editHistory.size() > 1) {
				Bitmap tempBitmap = editHistory.get(editHistory.size() - 1);
				canvas.setMatrix(new Matrix());
				canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(tempBitmap, 0, 0, null);
			} else {
				canvas.setMatrix(new Matrix());
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(originalBitmap, 0, 0, null);
			}
		}
		/**
		 * Moves the newest redo entry back onto the history and repaints; a toast is shown when
		 * there is nothing to redo.
		 */
		public void redo() {
			if (!undoneBitmaps.isEmpty()) {
				Bitmap tempBitmap = undoneBitmaps.remove(undoneBitmaps.size() - 1);
				editHistory.add(tempBitmap);
				reErase();
				invalidate();
			} else {
				Toast.makeText(getApplicationContext(), "Redo not available.", Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * Paints opaquely with a shader over the original. Its local matrix imageMatrix cancels
		 * the canvas's inverseMatrix, so each pixel gets back the original pixel at the same
		 * bitmap position, as long as imageMatrix has not changed since this call.
		 */
		public void repair() {
			autoMode = false;
			setToggle(true);
			shader = new BitmapShader(originalBitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			shader.setLocalMatrix(new Matrix(imageMatrix));
			erasePaint.setShader(shader);
			erasePaint.setColor(Color.WHITE);
			erasePaint.setXfermode(null);
		}
		/**
		 * Only asks for confirmation; the actual changes happen in the dialog's Yes handler.
		 */
		public void reset() {
			autoMode = false;
			showResetDialog();
		}
		public void setToggle(boolean flag) {
			toggled = flag;
			invalidate();
		}
		/**
		 * Moves the newest history entry onto the redo stack and redraws what remains; the toast
		 * appears only when the history is already empty.
		 */
		public void undo() {
			if (!editHistory.isEmpty()) {
				Bitmap tempBitmap = editHistory.remove(editHistory.size() - 1);
				undoneBitmaps.add(tempBitmap);
				reErase();
				invalidate();
			} else {
				Toast.makeText(getApplicationContext(), "Undo not available.", Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * Leaves the brush modes, so touches pan, pinch and rotate.
		 */
		public void zoom() {
			autoMode = false;
			setToggle(false);
		}
	}
	/**
	 * Redo stack: undo() fills it, and redo(), a new stroke and reset take from it or empty it.
	 */
	ArrayList<Bitmap> undoneBitmaps = new ArrayList<>();
	/**
	 * INVISIBLE keeps the row's layout space, so the views around it don't shift.
	 */
	public void seekbarState(boolean flag)
	{
		if (flag)
			seekBarLayout.setVisibility(View.VISIBLE);
		else
			seekBarLayout.setVisibility(View.INVISIBLE);
	}
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
		// Size values of 10 or less are ignored; progress 40 gives a stroke width of 40, a radius
		// of 20 and a 40 px ring. Space sets the finger-to-brush gap to twice the progress.
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
		{
			switch (seekBar.getId())
			{
				case R.id.seekBar_size:
					if (progress > 10)
					{
						eraserView.erasePaint.setStrokeWidth(progress);
						eraserView.eraseRadius = progress * 1.0F / 2.0F;
						eraserView.brushSize = progress;
					}
					break;
				case R.id.seekBar_space:
					eraserView.cursorOffsetY = (progress * 2);
					break;
			}
			eraserView.invalidate();
		}
	};
	/**
	 * Redraws the view and pushes a copy of editBitmap, so a change made elsewhere becomes an
	 * undoable step.
	 */
	public static void invalidateAndRecord()
	{
		eraserView.invalidate();
		editHistory.add(eraserView.editBitmap.copy(eraserView.editBitmap.getConfig(), false));
	}
	/**
	 * Ignored until an image is loaded. Each case greys its own icon and label (the _off drawable
	 * and #666972), whitens the rest and then calls the matching view action.
	 */
	public void click(View view) {
		if (eraserView.originalBitmap != null) {
			switch (view.getId()) {
				case R.id.autoLayout:
					seekbarState(true);
					eraseButton.setBackgroundResource(R.drawable.erase_on);
					eraseLabel.setTextColor(Color.parseColor("#FFFFFF"));
					repairLabel.setTextColor(Color.parseColor("#FFFFFF"));
					undoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					redoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					zoomLabel.setTextColor(Color.parseColor("#FFFFFF"));
					autoLabel.setTextColor(Color.parseColor("#666972"));
					autoButton.setBackgroundResource(R.drawable.auto_off);
					redoButton.setBackgroundResource(R.drawable.redo_on);
					settingsButton.setBackgroundResource(R.drawable.repair_on);
					undoButton.setBackgroundResource(R.drawable.undo_on);
					zoomButton.setBackgroundResource(R.drawable.zoom_on);
					eraserView.autoSet();
					break;
				case R.id.earseLayout:
					seekbarState(true);
					eraseButton.setBackgroundResource(R.drawable.erase_off);
					eraseLabel.setTextColor(Color.parseColor("#666972"));
					repairLabel.setTextColor(Color.parseColor("#FFFFFF"));
					undoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					redoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					zoomLabel.setTextColor(Color.parseColor("#FFFFFF"));
					autoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					autoButton.setBackgroundResource(R.drawable.auto_on);
					redoButton.setBackgroundResource(R.drawable.redo_on);
					settingsButton.setBackgroundResource(R.drawable.repair_on);
					undoButton.setBackgroundResource(R.drawable.undo_on);
					zoomButton.setBackgroundResource(R.drawable.zoom_on);
					eraserView.eraser();
					break;
				case R.id.redoLayout:
					seekbarState(false);
					eraseButton.setBackgroundResource(R.drawable.erase_on);
					eraseLabel.setTextColor(Color.parseColor("#FFFFFF"));
					repairLabel.setTextColor(Color.parseColor("#FFFFFF"));
					undoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					redoLabel.setTextColor(Color.parseColor("#666972"));
					zoomLabel.setTextColor(Color.parseColor("#FFFFFF"));
					autoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					autoButton.setBackgroundResource(R.drawable.auto_on);
					redoButton.setBackgroundResource(R.drawable.redo_off);
					settingsButton.setBackgroundResource(R.drawable.repair_on);
					undoButton.setBackgroundResource(R.drawable.undo_on);
					zoomButton.setBackgroundResource(R.drawable.zoom_on);
					eraserView.redo();
					break;
				case R.id.settingsLayout:
					seekbarState(true);
					eraseButton.setBackgroundResource(R.drawable.erase_on);
					eraseLabel.setTextColor(Color.parseColor("#FFFFFF"));
					repairLabel.setTextColor(Color.parseColor("#666972"));
					undoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					redoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					zoomLabel.setTextColor(Color.parseColor("#FFFFFF"));
					autoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					autoButton.setBackgroundResource(R.drawable.auto_on);
					redoButton.setBackgroundResource(R.drawable.redo_on);
					settingsButton.setBackgroundResource(R.drawable.repair_off);
					undoButton.setBackgroundResource(R.drawable.undo_on);
					zoomButton.setBackgroundResource(R.drawable.zoom_on);
					eraserView.repair();
					break;
				case R.id.undoLayout:
					seekbarState(false);
					eraseButton.setBackgroundResource(R.drawable.erase_on);
					eraseLabel.setTextColor(Color.parseColor("#FFFFFF"));
					repairLabel.setTextColor(Color.parseColor("#FFFFFF"));
					undoLabel.setTextColor(Color.parseColor("#666972"));
					redoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					zoomLabel.setTextColor(Color.parseColor("#FFFFFF"));
					autoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					autoButton.setBackgroundResource(R.drawable.auto_on);
					redoButton.setBackgroundResource(R.drawable.redo_on);
					settingsButton.setBackgroundResource(R.drawable.repair_on);
					undoButton.setBackgroundResource(R.drawable.undo_off);
					zoomButton.setBackgroundResource(R.drawable.zoom_on);
					eraserView.undo();
					break;
				case R.id.zoomLayout:
					seekbarState(false);
					eraseButton.setBackgroundResource(R.drawable.erase_on);
					eraseLabel.setTextColor(Color.parseColor("#FFFFFF"));
					repairLabel.setTextColor(Color.parseColor("#FFFFFF"));
					undoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					redoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					zoomLabel.setTextColor(Color.parseColor("#666972"));
					autoLabel.setTextColor(Color.parseColor("#FFFFFF"));
					autoButton.setBackgroundResource(R.drawable.auto_on);
					redoButton.setBackgroundResource(R.drawable.redo_on);
					settingsButton.setBackgroundResource(R.drawable.repair_on);
					undoButton.setBackgroundResource(R.drawable.undo_on);
					zoomButton.setBackgroundResource(R.drawable.zoom_off);
					eraserView.zoom();
					break;
			}
		}
		// Re-inverting after each click keeps inverseMatrix in step with pans and zooms made in
		// zoom mode, so new strokes land on the right bitmap pixels.
		if ((eraserView.isToggle()) && (eraserView.editBitmap != null))
		{
			eraserView.imageMatrix.invert(eraserView.inverseMatrix);
		}
	}
}
