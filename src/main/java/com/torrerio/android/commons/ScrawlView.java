/*
 * Lets the user draw freehand strokes over the image at the path passed in the currentPath extra,
 * then save the result over that file. onCreate reads the screen size, builds the inner MyView and
 * wires four radio buttons. MyView loads the image into the static mBitmap and turns touches into
 * one growing Path, which onDraw paints over the image. Saving writes MyView's drawing cache to
 * the same path and finishes; clearing swaps in a fresh MyView; onPause recycles mBitmap.
 */
package com.torrerio.android.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.torrerio.android.cpmp.R;

import java.io.File;
import java.io.IOException;

public class ScrawlView extends GraphicsActivity implements
		ColorPickerDialog.OnColorChangedListener, View.OnClickListener {

	private static final String TAG = "ScrawlView";
	private Paint mPaint;
	private MaskFilter mEmboss;
	private MaskFilter mBlur;

	private RadioButton m_btn_save;
	private RadioButton m_btn_switch_color;
	private RadioButton m_btn_clean_paint;
	private RadioButton m_btn_return_page;

	MyView myView = null;
	private String imgPath = null;
	/**
	 * Static, so it is shared by every instance of this activity; onPause recycles it and
	 * refreshBitmap replaces it.
	 */
	private static Bitmap mBitmap = null;

	private int m_width = 0;
	private int m_height = 0;

	LinearLayout m_rlContainer = null;
	private Paint mTimePaint = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scrawl_view);
		// Without extras nothing below runs, leaving the view, buttons and paints null.
		if (getIntent().getExtras() != null) {
			imgPath = getIntent().getExtras().getString("currentPath");

			// get screen size
			Display display = getWindowManager().getDefaultDisplay();
			// These must be set before new MyView, because MyView's mCanvas field initializer
			// creates a bitmap of m_width by m_height, and a zero size makes Bitmap.createBitmap
			// throw.
			m_width = display.getWidth();
			m_height = display.getHeight();

			mTimePaint = new Paint();
			mTimePaint.setAntiAlias(true);
			mTimePaint.setTextSize(30);
			mTimePaint.setColor(Color.WHITE);

			myView = new MyView(this);

			m_rlContainer = (LinearLayout) findViewById(R.id.ll_container);
			m_rlContainer.addView(myView, m_width, m_height);

			m_btn_save = (RadioButton) findViewById(R.id.rdo_save);
			m_btn_save.setOnClickListener(this);

			m_btn_switch_color = (RadioButton) findViewById(R.id.rdo_switch_color);
			m_btn_switch_color.setOnClickListener(this);

			m_btn_clean_paint = (RadioButton) findViewById(R.id.rdo_clean_paint);
			m_btn_clean_paint.setOnClickListener(this);

			m_btn_return_page = (RadioButton) findViewById(R.id.rdo_return_page);
			m_btn_return_page.setOnClickListener(this);

			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(Color.RED);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(6);
			mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6,
					3.5f);
			mBlur = new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL);
		}
	}

	@Override
	protected void onPause() {
		if (mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
		}
		onBackPressed();
		super.onPause();
	}

	@Override
	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rdo_save:
			try {
				myView.setDrawingCacheEnabled(true);
				// The drawing cache holds what onDraw renders, which is the grey fill, the image
				// and every stroke, and it overwrites the source file at imgPath.
				FileUtils.saveBitmap2(myView.getDrawingCache(), imgPath);
				myView.setDrawingCacheEnabled(false);
			} catch (IOException e) {
				e.printStackTrace();
			}
			StringBuffer sb = new StringBuffer(imgPath);
			// The thumbnail path puts a thum folder before the file name, so /sdcard/pics/a.jpg
			// becomes /sdcard/pics/thum/a.jpg; imgPath must contain a slash, since lastIndexOf
			// returning -1 makes insert throw.
			sb.insert(sb.lastIndexOf("/"), "/thum");
			File fileThum = new File(sb.toString());
			if(fileThum.exists()){
				fileThum.delete();
			}
			finish();
			break;
		case R.id.rdo_switch_color:
			new ColorPickerDialog(this, this, mPaint.getColor()).show();
			break;
		case R.id.rdo_clean_paint:
			myView.clearPaint();
			break;
		case R.id.rdo_return_page:
			finish();
			break;
		default:
			break;
		}
	}

	public class MyView extends View {

		private static final float MINP = 0.25f;
		private static final float MAXP = 0.75f;

		public Bitmap getBitmap() {
			return mBitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public Canvas getCanvas() {
			return mCanvas;
		}

		public void setCanvas(Canvas canvas) {
			this.mCanvas = canvas;
		}

		/**
		 * Offscreen canvas that touch_up commits each stroke to; it wraps its own screen-sized
		 * bitmap, separate from mBitmap.
		 */
		private Canvas mCanvas = new Canvas(Bitmap.createBitmap(m_width,
				m_height, Bitmap.Config.ARGB_8888));
		private Path mPath;
		private Paint mBitmapPaint;

		public MyView(Context c) {
			super(c);
			refreshBitmap();
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		/**
		 * Decodes imgPath, scales it to the screen size and stores it in mBitmap, recycling any
		 * earlier bitmap first to free memory. If the file is missing or unreadable, mBitmap keeps
		 * its earlier value. On OutOfMemoryError it retries with the thumbnail at the thum path,
		 * and shows a short toast only if that also fails while mBitmap is still null.
		 */
		private void refreshBitmap() {
			try{
				File file = new File(imgPath);
				if(file.isFile() && file.canRead()){
					if (mBitmap != null && !mBitmap.isRecycled()){
						mBitmap.recycle();
						mBitmap = null;
						System.gc();
					}
					mBitmap = FileUtils.scaleImg(BitmapFactory.decodeFile(imgPath), m_width, m_height);
				}
		    } catch (OutOfMemoryError e) {
		    	// fall back to the thumbnail
		    	try{
		    		StringBuffer sb = new StringBuffer(imgPath);
		    		sb.insert(imgPath.lastIndexOf("/"), "/thum");
		            mBitmap = FileUtils.scaleImg(BitmapFactory.decodeFile(sb.toString()), m_width, m_height);
		    	} catch (OutOfMemoryError e1) {
		    		Log.e(TAG, "from OutOfMemoryError");
		    		if (mBitmap == null){
			    		Toast.makeText(ScrawlView.this, "图片过大请稍后重试", Toast.LENGTH_SHORT).show();
		    		}
		    	}
		    }
		}

		@Override
		protected void onSizeChanged(int w, int h, int ow, int oh) {
			super.onSizeChanged(w, h, ow, oh);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(0xffaaaaaa);
			// None when the file could not be read and no usable one was left from before.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			}
			canvas.drawPath(mPath, mPaint);
		}

		/**
		 * 清屏
		 */
		protected void clearPaint() {
			// Discards all strokes by replacing this view with a new MyView, whose empty Path
			// starts afresh; the image is reloaded and painted onto the new view's offscreen
			// canvas before the view is added and redrawn.
			m_rlContainer.removeView(myView);
			myView = new MyView(ScrawlView.this);
			refreshBitmap();
			if (mBitmap != null && !mBitmap.isRecycled()) {
				myView.getCanvas().drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			}
			m_rlContainer.addView(myView);
			myView.invalidate();
		}

		private float mX, mY;
		private static final float TOUCH_TOLERANCE = 4;

		private void touch_start(float x, float y) {
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// Uses the previous point as the control point and ends at the midpoint. For
				// example, moving from (10,10) to (16,10) gives dx 6, so the curve runs through
				// control (10,10) to (13,10); a move to (12,13) has dx 2 and dy 3, both under 4,
				// and is dropped.
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {
			// Ends the stroke at the last accepted point; this view's mPath is never reset, so
			// each stroke stays in the path drawn by onDraw.
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			// Returning true for every action keeps the move and up events of the gesture coming
			// to this view.
			return true;
		}
	}
}
