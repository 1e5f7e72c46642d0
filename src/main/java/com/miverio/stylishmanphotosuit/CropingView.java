/*
 * Shows a bitmap and lets the user trace a freehand outline over it, then cuts that outline out as
 * a transparent PNG. Touch events extend the shared Path. onDraw paints the bitmap and the dashed
 * path, and while a finger is down it adds a 2x magnifier circle placed away from the finger.
 * cropBitmap closes the path, masks the bitmap with it (optionally blurred for a feathered edge),
 * trims the result to the path bounds and writes it to a file whose absolute path getUrl then
 * returns.
 */
package com.miverio.stylishmanphotosuit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class CropingView extends View{
	Bitmap bitmap;
	Path path ;
	Paint dashPaint;
	float touchX,touchY;
	private Paint borderPaint;
	Context context;
	private int screenWidth;
	private int screenHeight;
	private Matrix matrix;
	/**
	 * Center of the magnifier circle in view coordinates, set on every touch in onTouchEvent.
	 */
	private PointF center;
	private Paint fillPaint;
	float density;
	private int viewWidth;
	private int viewHeight;
	private Shader shader;
	/**
	 * When true, getclip blurs the mask edge and widens the trimmed result.
	 */
	boolean feather=false;
	private boolean drawing=false;
	/**
	 * Absolute path of the last PNG written by saveCut; it stays null until a crop is saved.
	 */
	String url;
	
	public CropingView(Context context, Bitmap bitmap) {
		super(context);
		this.context=context;
		if(this.bitmap!=null)
		{
			this.bitmap.recycle();
			this.bitmap=null;
		}
		this.bitmap=bitmap;
		initPaints();
	}
	private void initPaints() {
		path=new Path();  
		dashPaint = new Paint();
		dashPaint.setAntiAlias(true);
		// Dash pattern of 10px drawn, 10px skipped, repeated.
		float[] f = new float[]{10f,10f,10f,10f};
		dashPaint.setPathEffect(new DashPathEffect(f, 0));
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setColor(Color.WHITE);
		dashPaint.setStrokeWidth(4);
		
		borderPaint=new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(2);
		matrix=new Matrix();
		center=new PointF();
		fillPaint=new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Style.FILL);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		density = getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Returns a copy of the bitmap with the dashed outline burned in, used as the magnifier's
	 * source so the zoomed view also shows the path.
	 */
	public Bitmap getOutlinedBitmap()
	{
		Bitmap lBitmap=Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas=new Canvas(lBitmap);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawPath(path, dashPaint);
		return lBitmap;
		
	}
	
	/**
	 * Closing joins the last traced point back to the first, and it changes the shared path that
	 * getPath returns.
	 */
	public Bitmap cropBitmap()
	{
		path.close();
		return getclip(bitmap);
	}
	public Bitmap getBitmap() {
		
		return bitmap;
	}
	public Path getPath()
	{
		return path;
	}
	public String getUrl() {
		return url;
	}
	public Bitmap getclip(Bitmap bmp)
	{
		// The output is 60px larger in each dimension, leaving room for the blurred edge and the
		// 10px offset the bitmap is drawn at.
		Bitmap output = Bitmap.createBitmap(bmp.getWidth() + 60,bmp.getHeight() + 60, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff424242);
		Path rPath=new Path();
		float mBlurRadius=0;
		// Feathering blurs the mask by 20px and grows the trim size by 20*3/2 = 30px.
		if(isFeather())
		{
			rPath.moveTo(10, 10);
			mBlurRadius = 20;
			paint.setMaskFilter(new BlurMaskFilter(mBlurRadius,Blur.NORMAL));  
			mBlurRadius=mBlurRadius*3/2;
		}
		
		// The outline moves with the bitmap's 10px offset, so the mask covers what was traced.
		rPath.addPath(path, 10, 10);
		RectF rectF=new RectF();
		rPath.close();
		rPath.computeBounds(rectF, true);
		canvas.drawPath(rPath, paint);
		// SRC_IN keeps bitmap pixels only where the path was already painted, so everything
		// outside the outline stays transparent.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bmp, 10, 10 , paint);
		int cropWidth = (int) Math.abs(rectF.left-rectF.right);
		int cropHeight = (int) Math.abs(rectF.top-rectF.bottom);
		// Example with feather: bounds x 100..300 and y 50..250 give a 230x230 region starting at
		// (100, 50). The result is only trimmed when the width is positive and the height is over
		// 5px; otherwise the padded full-size output is kept.
		if (cropWidth > 0 && cropHeight > 5) {
			output=Bitmap.createBitmap(output, (int)rectF.left, (int)rectF.top, cropWidth+(int)mBlurRadius, cropHeight+(int)mBlurRadius);
		}
		
		saveCut(output);
		return output;
	}
	
	public boolean isFeather() {
		return feather;
	}
	public void setBitmap(Bitmap bitmap) {
	}
	@SuppressLint("SimpleDateFormat")
	public void saveCut(Bitmap bitmap)
	{
		String root = Environment.getExternalStorageDirectory().toString();
		File dir=new File(root+"/"+".alexmorgan");
		dir.mkdirs();
		String fname="cut.png";
		File file = new File (dir, fname);
		if (file.exists ()) file.delete ();
		try 
		{
		FileOutputStream	out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		url=file.getAbsolutePath();
			out.flush();
			out.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if(bitmap!=null)
		{
		// The bitmap is rescaled to the canvas size, so the touch coordinates tested against its
		// width and height in onTouchEvent match the view's pixels.
		bitmap=Bitmap.createScaledBitmap(bitmap, canvas.getWidth(),canvas.getHeight(), true);
				canvas.drawBitmap(bitmap, 0, 0, null);
				canvas.drawPath(path, dashPaint);
				if(drawing)
				{
					Bitmap lBitmap=getOutlinedBitmap();
				shader=new BitmapShader(lBitmap, TileMode.CLAMP, TileMode.CLAMP);
				matrix.reset();
				// Scaling 2x about the touch point and then shifting it onto center makes the
				// circle show the area under the finger at double size.
				matrix.postScale(2, 2,touchX,touchY);
				matrix.postTranslate(center.x - touchX, center.y - touchY);
				fillPaint.setShader(shader);
				fillPaint.getShader().setLocalMatrix(matrix);
				// Outer ring and magnified fill with radius screenWidth/5 (216px on a 1080px
				// screen), plus a small ring marking the touch point.
				canvas.drawCircle(center.x, center.y, screenWidth / 5, borderPaint);
				canvas.drawCircle(center.x, center.y, screenWidth / 5, fillPaint);
				canvas.drawCircle(center.x, center.y, screenWidth / 80, borderPaint);
				}
		}
		super.onDraw(canvas);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		// This shader is replaced by the one built in onDraw before anything is drawn with it.
		shader=new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		// place the magnifier away from the touched area
		if(event.getX()<=screenWidth/2) {
			center.x = screenWidth / 2 + screenWidth / 5;
		} else if(event.getX() > screenWidth / 2) {
			center.x = screenWidth / 5;
		}
		// Example on a 1080x1920 screen: a touch at y=400 is at or above 576, so the magnifier
		// goes to y=576+216=792.
		if(event.getY()<=screenHeight*3/5/2) {
			center.y = screenHeight*3/5/2+screenWidth/5;
		} else if(event.getY() > screenHeight*3/5/2) {
			center.y = screenWidth / 5;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:  
			// Only touches strictly inside the bitmap extend the path. A new touch continues from
			// the previous point with a line instead of starting a new contour. ACTION_DOWN
			// returns without invalidating.
			if(touchX<bitmap.getWidth() && touchY<bitmap.getHeight() && touchX>0 && touchY>0){
					drawing=true;
					if(path.isEmpty())
					{
						path.moveTo(touchX, touchY);
					}
					else	
					path.lineTo(touchX, touchY);}
			return true; 
		case MotionEvent.ACTION_MOVE:
			// A move outside the bitmap falls through into the ACTION_UP case, which hides the
			// magnifier.
			if(touchX<bitmap.getWidth() && touchY<bitmap.getHeight() && touchX>0 && touchY>0){
					drawing=true;
					if(path.isEmpty())
					{
						path.moveTo(touchX, touchY);
					}
					path.lineTo(touchX, touchY);
					break;}
		case MotionEvent.ACTION_UP: 
			drawing=false;
			break; 
		default:
			return true;
		}
		invalidate();  
		return true;
	}


	/**
	 * Replaces the path that later touches, drawing and cropping all use.
	 */
	public void setPath(Path path)
	{
		this.path=path;
	}
	public void setFeather(boolean feather) {
		this.feather=feather;
	}
	
	/**
	 * Clears the outline but keeps the bitmap.
	 */
	public void resetBitmap()
	{
		path.reset();
		invalidate();
	}
}
