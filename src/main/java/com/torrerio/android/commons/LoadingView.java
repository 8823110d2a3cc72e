package com.torrerio.android.commons;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 加载动画：按顺序循环播放setImageIds给出的图片
 * startAnim may be called from any thread: the frames are stepped on the UI thread.
 */
public class LoadingView extends ImageView {

	/** Time each frame shows, in ms. */
	private static final long FRAME_TIME = 150;

	private int[] imageIds;
	private int index = 0;
	private boolean running = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable nextFrame = new Runnable() {
		public void run() {
			if (!running) {
				return;
			}
			setImageResource(imageIds[index]);
			index = (index + 1) % imageIds.length;
			handler.postDelayed(this, FRAME_TIME);
		}
	};

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The frames, in the order they play.
	 */
	public void setImageIds(int[] imageIds) {
		this.imageIds = imageIds;
	}

	public void startAnim() {
		handler.post(new Runnable() {
			public void run() {
				if (!running && imageIds != null && imageIds.length > 0) {
					running = true;
					index = 0;
					nextFrame.run();
				}
			}
		});
	}

	public void stopAnim() {
		handler.post(new Runnable() {
			public void run() {
				running = false;
				handler.removeCallbacks(nextFrame);
			}
		});
	}
}
