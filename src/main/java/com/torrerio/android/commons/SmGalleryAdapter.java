/*
 * Supplies Gallery items for a list of image keys, taking each bitmap only from the ImageFetcher's
 * disk cache and falling back to the bundled empty_photo image. The constructor sets the fetcher's
 * target size from the image_size dimension, its cache directory to thumbs and its memory cache to
 * a quarter of app memory. getView then builds a new SmImageView on each call, sized to the chosen
 * bitmap.
 */
package com.torrerio.android.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.torrerio.android.commons.bitmapfun.util.ImageCache;
import com.torrerio.android.commons.bitmapfun.util.ImageFetcher;
import com.torrerio.android.cpmp.R;

import java.util.ArrayList;

public class SmGalleryAdapter extends BaseAdapter {
	private static final String IMAGE_CACHE_DIR = "thumbs";
	private int mImageThumbSpacing;
    private Context context;
	private int w;
	private int h;
	private ArrayList<String> imgSrc;  //将要加载至内存的图片URL
	
	public SmGalleryAdapter(Context context,ArrayList<String> imgSrc,int w,int h){
		this.context = context;
		this.imgSrc = imgSrc;
		this.w = w;
		this.h = h;
		
		mImageLoader = new ImageLoader(); 
		mImageSize = context.getResources().getDimensionPixelSize(R.dimen.image_size);
		ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(context, IMAGE_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        mImageFetcher = new ImageFetcher(context, mImageSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(context, cacheParams);
	}
	
	@Override
	public int getCount() {
		return imgSrc.size();
	}

	@Override
	public Object getItem(int position) {
		// Items carry no object or id: getItem gives null and getItemId gives 0 for every
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private ImageFetcher mImageFetcher;
	private ImageLoader mImageLoader;
	private int mImageSize;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The lookup is keyed by the string at this position and only reads the cache; nothing
		// here fetches a missing image.
		Bitmap bmp = mImageFetcher.getBitmapFromDiskCache(imgSrc.get(position));
		SmImageView iv = null;
		if(null != bmp){
			// convertView is ignored, so every call allocates a new view.
			iv = new SmImageView(context,bmp.getWidth(),bmp.getHeight());
			iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setImageBitmap(bmp);
		}else{
			// not cached yet: show the placeholder image
			Bitmap bmpDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
			// The placeholder is decoded from resources again on each cache miss.
			iv = new SmImageView(context,bmpDefault.getWidth(),bmpDefault.getHeight());
			iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setImageBitmap(bmpDefault);
		}
		return iv;
	}

}
