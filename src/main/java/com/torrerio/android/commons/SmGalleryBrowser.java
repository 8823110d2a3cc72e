/*
 * Shows a full-screen, swipeable set of remote images with two-finger zoom. onCreate turns the
 * "imgList" JSON extra into image URLs, remembers which entry matches "currentId", and reads every
 * URL from the ImageFetcher's disk cache on a background thread. That thread then sends a message
 * whose handler hides the progress bar and reveals the gallery. onResume attaches an adapter over
 * the URL list and selects the remembered entry, while touch events scale the selected view and
 * each selection change resets the scale state.
 */
package com.torrerio.android.commons;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.torrerio.android.commons.bitmapfun.util.ImageCache;
import com.torrerio.android.commons.bitmapfun.util.ImageFetcher;
import com.torrerio.android.cpmp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片查看器
 */
public class SmGalleryBrowser extends Activity implements View.OnClickListener, View.OnTouchListener{
	
	/**
	 * Set from the default display at the end of onCreate and 0 until then; being static, they
	 * hold the values of the most recently created instance.
	 */
	public static int screenWidth = 0;	
	public static int screenHeight = 0; 	
	private Display display;
	private SmGallery gallery;
	
	private ProgressBar loaddingPb;
	private Button btnExit;

	ArrayList<String> picList = new ArrayList<String>();
	private String strIntent = null;
	private String strCurrentId = null;
	private int currentPostion = 0;
	JSONArray array = null;
	JSONObject jsonObj = null;
	private String mediaRoot = "" ;
	private Bitmap bitmap;
	
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private ImageFetcher mImageFetcher;
	private int mImageSize;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sm_gallery_browser);
		
		btnExit = (Button)findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(this);
		
		loaddingPb = (ProgressBar)findViewById(R.id.loadding_progressBar);
		
		// Each image URL is this prefix with an entry's id appended directly, with no separator
		// inserted.
		mediaRoot = getString(R.string.root)+getString(R.string.original_pic_url);
        
		mImageSize = getResources().getDimensionPixelSize(R.dimen.image_size);
		
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);

        
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		
        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(this,mImageSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(this, cacheParams);
		
		// Only a present "imgList" extra builds the list; otherwise picList stays empty and
		// currentPostion stays 0.
		if(!(getIntent().getExtras().getString("imgList") == null))
		{
			strIntent = getIntent().getExtras().getString("imgList");
			strCurrentId = getIntent().getExtras().getString("currentId");
			picList.clear();
			try {
				// A malformed entry throws out of the loop, so picList keeps only the entries read
				// before it.
				array = new JSONArray(strIntent);
				
				for(int i = 0; i < array.length(); i ++)
				{
					jsonObj = array.getJSONObject(i);
					// If several entries share the requested id the last one wins, because the
					// loop keeps overwriting currentPostion; if none matches it stays 0.
					if(strCurrentId.equals(jsonObj.getString("id")))
					{
						currentPostion = i;
					}
					picList.add(mediaRoot+jsonObj.getString("id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				// The message code reuses the progress bar's id, which handleMsg matches to learn
				// that the disk-cache pass has finished; arg1 of 0 selects the show-gallery
				// branch.
				Message msg = mHandelr.obtainMessage(R.id.loadding_progressBar);
				for(int i = 0; i < picList.size(); i ++){
					mImageFetcher.getBitmapFromDiskCache(picList.get(i));
				}
				msg.arg1 = 0 ;
				msg.sendToTarget();
				
			}
			
		}).start();
		
		gallery = (SmGallery)findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setOnTouchListener(this);
		gallery.setOnItemSelectedListener(new GalleryChangeListener());

		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth(); 
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so the no-argument Handler binds
	 * to the main looper and handleMsg can touch views even though the message comes from the
	 * loader thread.
	 */
	protected Handler mHandelr = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			handleMsg(msg);
			
		}
		
	};
	
	protected void handleMsg(Message msg){
		
		switch(msg.what){
			case R.id.loadding_progressBar:
				switch(msg.arg1){
					case 0:
						if(bitmap != null)
							bitmap.recycle();
						loaddingPb.setVisibility(View.GONE);
						gallery.setVisibility(View.VISIBLE);
						break;
					default: break;
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		gallery.setHorizontalFadingEdgeEnabled(false);
		
		gallery.setAdapter(new SmGalleryAdapter(this,picList,display.getWidth(),display.getHeight()));
		// currentPostion is only set in onCreate, so each resume rebuilds the adapter and returns
		// to the image first requested, not the one last viewed.
		gallery.setSelection(currentPostion);
		
	}

	float beforeLenght = 0.0f;	// 两触点距离
	float afterLenght = 0.0f;	// 两触点距离

	boolean isScale = false;
	float currentScale = 1.0f;
	// 多点触摸 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Masking drops the pointer-index bits so a second finger's down and up events match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP whichever pointer they belong to.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 双指压下屏幕
			case MotionEvent.ACTION_POINTER_DOWN:
				beforeLenght = spacing(event);
				// Scaling starts only when the two fingers land more than 5 pixels apart.
				if (beforeLenght > 5){
					isScale = true;
				}
				break;
			// 双指在屏幕移动
			case MotionEvent.ACTION_MOVE:
				if(isScale == true)
				{
					afterLenght = spacing(event);
					if(afterLenght < 5){
						return false;
					}
					float gapLenght = afterLenght - beforeLenght;
					if(gapLenght == 0){
						return false;
					}
					// Moves of 5 pixels or less leave beforeLenght unchanged, so small steps add
					// up until the gap passes the threshold. Example: a spread from 100 to 185.4
					// gives a gap of 85.4 and a scaleRate of 0.1, taking currentScale from 1.0 to
					// 1.1 and the selected view to 528 by 939.
					if(Math.abs(gapLenght) > 5){
						float scaleRate = gapLenght / 854;
						Animation myAnimation_Scale = new ScaleAnimation(this.currentScale,(this.currentScale+scaleRate), this.currentScale, (this.currentScale+scaleRate),  
								Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
						myAnimation_Scale.setDuration(100);  
						myAnimation_Scale.setFillAfter(true);
						myAnimation_Scale.setFillEnabled(true);
						
						this.currentScale += scaleRate;
						gallery.getSelectedView().setLayoutParams(new Gallery.LayoutParams((int) (currentScale*480), (int)(currentScale*854)));
						
						beforeLenght = afterLenght;
					}
					// Returning true while scaling consumes the move, so the gallery does not also
					// scroll.
					return true;
				}
				break;
			// 手指离开屏幕
			case MotionEvent.ACTION_POINTER_UP:
				isScale = false;
				break;
		}
		return false;
	}

	/**
	 * Reads pointers 0 and 1, so the event must carry at least two pointers; onTouch only calls it
	 * on a second-pointer down or while isScale is set.
	 */
	private float spacing(MotionEvent event) {
       float x = event.getX(0) - event.getX(1);
       float y = event.getY(0) - event.getY(1);
	   return FloatMath.sqrt(x * x + y * y);  
	}
	
	/**
	 * Resets the zoom state on each selection change so the next image starts unscaled and a pinch
	 * in progress does not carry over.
	 */
	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			currentScale = 1;
			isScale = false;
			beforeLenght = 0;
			afterLenght = 0;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		this.finish();
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
			case R.id.btn_exit:
				this.finish();
				break;
		}
	}

}
