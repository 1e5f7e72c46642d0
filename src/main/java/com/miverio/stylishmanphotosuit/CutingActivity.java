/*
 * Loads the picture chosen earlier (a camera file or a content Uri held in AppState), corrects its
 * EXIF rotation when editing, scales it to fit the screen and hosts it in a CropingView. The cut
 * button requires a traced outline, then asks whether to feather the edge, crops, and opens
 * EarserActivity. The CropingView is kept in a static field so other classes can reach it without
 * holding this activity. A result code of 2 from the next screen closes this one.
 */
package com.miverio.stylishmanphotosuit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class CutingActivity extends AppCompatActivity {
	/**
	 * Static, so it stays reachable after this activity finishes and is replaced each time
	 * onCreate runs.
	 */
	public static CropingView cropView;    

	Bitmap image;
	private RelativeLayout cropContainer;
	Bitmap croppedImage;
	private int screenHeight;
	private int screenWidth;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog alertDialog;

	/**
	 * Resolves a content Uri to a file path by reading the DATA column of the first row. When the
	 * resolver returns no cursor, the Uri's own path is used; no row or no DATA column gives null.
	 */
	private String getFilePath(Uri uri) {

		Cursor cursor = getContentResolver()
				.query(uri, null, null, null, null);

		if (cursor == null) {
			return uri.getPath();
		}

		int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		String path = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : null;
		cursor.close();

		return path;
	}

	/**
	 * Grows or shrinks the image in 10% steps until it fits the area below a 60dp toolbar, then
	 * sizes the container to match it exactly. Growing rounds the tenth up, so even a few pixels
	 * grow; shrinking truncates to int. Example with a 1080x1920 screen and density 3: the width
	 * limit for growing is 1080-3-20=1057. A 500x400 image grows through 550x440 and so on to
	 * 977x783, where the loop stops because the next step would pass 1057.
	 */
	private void fitImageToScreen() {

		int mImageWidth = image.getWidth();
		int mImageHeight = image.getHeight();
		float density = getResources().getDisplayMetrics().density;
		int toolbarHeight = 60;
		if (mImageWidth < screenWidth - (int) density && mImageHeight < screenHeight - (int) (density * toolbarHeight)) {
			while (mImageWidth * 1.1 < screenWidth - (int) density - 20 && mImageHeight * 1.1 < screenHeight - (int) (density * toolbarHeight)) {
				mImageWidth += (mImageWidth + 9) / 10;
				mImageHeight += (mImageHeight + 9) / 10;
				System.out.println("mImageWidth" + mImageWidth + "mImageHeight" + mImageHeight);
			}
			try {
				image = Bitmap.createScaledBitmap(image, mImageWidth, mImageHeight, true);
			} catch (Exception ex) {

			}

			System.out.println("mImageWidth" + mImageWidth + "mImageHeight" + mImageHeight);
		} else {
			// Shrinking repeats until both sides are within the limits, so the result never
			// exceeds the available area.
			while (mImageWidth > screenWidth - (int) density || mImageHeight > screenHeight - (int) (density * toolbarHeight)) {
				mImageWidth *= 0.9;
				mImageHeight *= 0.9;
				System.out.println("mImageWidth" + mImageWidth + "mImageHeight" + mImageHeight);
			}

			try {
				image = Bitmap.createScaledBitmap(image, mImageWidth, mImageHeight, true);
			} catch (Exception ex) {

			}

			System.out.println("mImageWidth" + mImageWidth + "mImageHeight" + mImageHeight);
		}

		// A container the same size as the bitmap makes CropingView's canvas equal the bitmap, so
		// onDraw's rescale keeps the scale at 1:1.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) cropContainer.getLayoutParams();
		p.height = image.getHeight();
		p.width = image.getWidth();
		cropContainer.setLayoutParams(p);

	}

	/**
	 * Returns null on any failure (missing column, null cursor, empty result), after logging the
	 * message. The cursor is always closed.
	 */
	public static String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			Log.e("Error", "Error===>" + e.getMessage());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes a fixed JPEG in the external storage root. onCreate calls this only for camera
	 * images, after they have been decoded.
	 */
	public void deleteCapturedImage() {
		File dir;
		dir = new File(Environment.getExternalStorageDirectory()
				+ File.separator);
		File file = new File(dir, "privider.jpg");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Both answers set the feather flag before cropping, because getclip reads it. When
	 * AppState.pickingImage is set, the eraser screen is started for a result (request 2) and
	 * this activity stays open. Otherwise this activity finishes at once.
	 */
	public void featherDialog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			dialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
		else
			dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Feather");
		dialogBuilder.setMessage("Do you want to apply feather effect?");
		dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				cropView.setFeather(true);
				croppedImage = cropView.cropBitmap();
				if (croppedImage != null) {
					if (AppState.pickingImage) {
						Intent i = new Intent(CutingActivity.this, EarserActivity.class);
						startActivityForResult(i, 2);
					} else {
						startActivity(new Intent(CutingActivity.this, EarserActivity.class));
						finish();
					}
				}
				alertDialog.dismiss();
			}

		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cropView.setFeather(false);
				croppedImage = cropView.cropBitmap();
				if (croppedImage != null) {
					if (AppState.pickingImage) {
						Intent i = new Intent(CutingActivity.this, EarserActivity.class);
						startActivityForResult(i, 2);
					} else {
						startActivity(new Intent(CutingActivity.this, EarserActivity.class));
						finish();
					}
				}
			}
		});
		alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any child returning 2 closes this screen.
		if (resultCode == 2) {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cuting);

		Toolbar toolbar = (Toolbar) findViewById(R.id.cut_toolbar);
		toolbar.setTitle(getResources().getString(R.string.crop));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		cropContainer = (RelativeLayout) findViewById(R.id.crop_view_layout);
		if (image != null) {
			image.recycle();
			image = null;
		}

		// In editing mode the image is decoded from the camera file or the resolved Uri path and
		// rotated. Errors are logged and leave image null.
		if (AppState.isEditing) {
			try {
				if (AppState.fromCamera)
					image = rotateImageIfRequired(AppState.photoFile.getAbsolutePath());
				else
					image = rotateImageIfRequired(getRealPathFromUri(CutingActivity.this, AppState.sourceUri));
			} catch (Exception e) {
				Log.e("Error", "CutingActiviy Error" + e.getMessage());

			}

		} else {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 0 is treated like 1 by BitmapFactory, so the file decodes at
				// full resolution.
				options.inSampleSize = 0;
				image = BitmapFactory.decodeFile(getFilePath(AppState.sourceUri), options);
				// The JPEG encoding exists only to log a byte count; the encoded data is
				// discarded.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				Log.e("samplesize", "Sample sixze========= " + options.inSampleSize
						+ " bitmapByteCount " + bos.size());
				bos.close();
			} catch (Exception e) {
				// The fallback first decodes through MediaStore, and only when that gives nothing
				// decodes the resolved file path again. The second fallback repeats the same
				// steps, and its failure is swallowed.
				try {
					image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), AppState.sourceUri);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 0;
					if (image == null)
						image = BitmapFactory.decodeFile(getFilePath(AppState.sourceUri), options);
					Log.e("error in::::", "bitmap creation from uri");
					e.printStackTrace();
				} catch (Exception ex) {
					try {
						image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), AppState.sourceUri);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 0;
						if (image == null)
							image = BitmapFactory.decodeFile(getFilePath(AppState.sourceUri), options);
						Log.e("error in::::", "bitmap creation from uri");
						e.printStackTrace();
					} catch (Exception exx) {

					}
				}
			}

		}
		// A picture that could not be decoded closes this screen with a message.
		if (image == null) {
			Toast.makeText(this, "Try to another pics", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Must run after decoding, because it rescales image and sizes the container that
		// CropingView is added to.
		fitImageToScreen();
		if (AppState.fromCamera)
			deleteCapturedImage();
		cropView = new CropingView(this, image);
		cropContainer.addView(cropView);

		findViewById(R.id.crop_cut_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// An empty path means nothing was traced, so the dialog is skipped.
						if (cropView.getPath().isEmpty()) {
							Toast.makeText(getApplicationContext(), "Please select area to crop", Toast.LENGTH_SHORT).show();
						} else {
							featherDialog();
						}

					}
				});
		findViewById(R.id.reset_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cropView.resetBitmap();
					}
				});
	}

	/**
	 * Reads the EXIF orientation and maps only the 90, 180 and 270 degree tags to a rotation; any
	 * other value or an unreadable header leaves it at 0. The method also stores the decoded and
	 * rotated bitmap in the image field. It returns null when the file cannot be decoded.
	 */
	public Bitmap rotateImageIfRequired(String filepath) throws IOException {
		int rotation = 0;
		try {
			ExifInterface exif = new ExifInterface(filepath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotation = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotation = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotation = 270;
			}
		} catch (Exception e) {
			Log.e("ImageError", "Error in reading Exif data of " + filepath, e);
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 0;
		Log.e("Info", "In Rotate Function => " + filepath);
		image = BitmapFactory.decodeFile(filepath, options);

		if (image == null)
			return null;

		Matrix matrix = new Matrix();
		matrix.setRotate(rotation);
		// Rotating the full bitmap with filtering produces a new bitmap, swapping width and height
		// for 90 and 270 degrees.
		image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		Log.e("samplesize", "Sample sixze========= " + options.inSampleSize
				+ " bitmapByteCount " + bos.size());
		bos.close();
		return image;
	}
}
