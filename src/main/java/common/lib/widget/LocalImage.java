/*
 * ImageView that decodes a bitmap from a local file on an AsyncTask and scales it down to the
 * view's width. The bitmap is shared through a caller-supplied LruCache keyed by file path, and
 * the view is then sized to the bitmap's aspect ratio via ViewUtil. load starts the task after
 * cancelling any earlier one, and the task reads the params and cache that load stored.
 */
package common.lib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import common.lib.utility.Util;
import common.lib.utility.ViewUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class LocalImage extends ImageView {
	
	private LruCache<String, Bitmap> mCache;
	
	private ViewGroup.LayoutParams mParams;
	private BitmapLoadTask mBitmapLoadTask;
	private WeakReference<BitmapLoadTask> mBitmapLoadTaskReference;

	public LocalImage(Context context) {
		super(context);
	}

	public LocalImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void load(String path, int resId, ViewGroup.LayoutParams params, LruCache<String, Bitmap> cache){
		// A cancelled AsyncTask does not get onPostExecute, so an older load can't replace the
		// newer image.
		if(mBitmapLoadTask != null){
			mBitmapLoadTask.cancel(true);
		}
		// A blank path or missing file shows only the placeholder; a resId of -1 means no
		// placeholder.
		if(Util.IsEmpty(path).equals("") || !new File(path).exists()){
			if(resId!=-1){
				setImageResource(resId);
			}
			return;
		}
		mParams = params;
		// The cache must be non-null for an existing file, because doInBackground reads it.
		mCache = cache;
		if(resId!=-1){
			setImageResource(resId);
		}
		
		mBitmapLoadTask = new BitmapLoadTask();
		mBitmapLoadTaskReference = new WeakReference<LocalImage.BitmapLoadTask>(mBitmapLoadTask);
		mBitmapLoadTask.execute(path);
	}
	
	private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
		private String path;

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bmp = null;
			path = params[0];
			if(Util.IsEmpty(path).equals("")){
				if(mBitmapLoadTaskReference != null && mBitmapLoadTaskReference.get() != null){
					(mBitmapLoadTaskReference.get()).path = null;
				}
			}else if(mCache.get(path) != null){
				bmp = mCache.get(path);
			}else{
				// decodeFile gives null for an unreadable image, and then nothing is cached or
				// shown. The cache holds the scaled copy, so a later view of another width reuses
				// that size.
				Bitmap decoded = BitmapFactory.decodeFile(path);
				bmp = decoded != null ? resizeBitmap(decoded) : null;
				if(bmp != null){
					mCache.put(path, bmp);
				}
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			Util.log("LocalImage onPostExecute");
			if (result != null) {
				setImageBitmap(result);
				ViewUtil.resizeRatioView(result != null?result.getWidth():0, result != null?result.getHeight():0, LocalImage.this, mParams);
			}
		}
	}
	
	private Bitmap resizeBitmap(Bitmap bmp){
		// Only scales down: a 1080x720 bitmap in a 540-pixel view becomes 540x360, while a view
		// without a width yet keeps the full size.
		if(this.getWidth() > 0 && bmp.getWidth() > this.getWidth()){
			float resizeRatio = (float) getWidth()/bmp.getWidth();
			bmp = Bitmap.createScaledBitmap(bmp, (int) Math.floor(bmp.getWidth() * resizeRatio), (int) Math.floor(bmp.getHeight() * resizeRatio), true);
		}
		return bmp;
	}
	
	@SuppressLint("NewApi")
	private void destroyImageView() {
		try {
			Drawable drawable = getDrawable();
			setImageBitmap(null);
			Bitmap b;

			if (drawable != null) {
				drawable.setCallback(null);
				if (Build.VERSION.SDK_INT < 11) {
					if (drawable instanceof BitmapDrawable) {
						b = ((BitmapDrawable) drawable).getBitmap();
						if (b != null) {
							b.recycle();
						}
					}
				}
			}

			drawable = getBackground();
			if (Build.VERSION.SDK_INT >= 16) {
				setBackground(null);
			} else {
				setBackgroundDrawable(null);
			}

			if (drawable != null) {
				drawable.setCallback(null);
				if (Build.VERSION.SDK_INT < 11) {
					if (drawable instanceof BitmapDrawable) {
						b = ((BitmapDrawable) drawable).getBitmap();
						if (b != null) {
							b.recycle();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
