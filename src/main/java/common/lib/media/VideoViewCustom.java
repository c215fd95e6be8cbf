/*
 * Plays a video from a URL and, once the stream's pixel size is known, forces the view to a size
 * that keeps the video's aspect ratio inside a reference box. startVideo installs the prepared
 * listener; onPrepared, or a one-shot size-changed listener when the size is not yet known, stores
 * the video size and calls resize. resize picks the box (the first measured size, cached, or the
 * screen size in landscape), scales the video into it with ImageCalculator using fit-center or
 * center-crop, and stores the result, which onMeasure then reports. stopVideo clears every cached
 * size so the next video measures afresh.
 */
package common.lib.media;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.VideoView;

import common.lib.utility.ImageCalculator;
import common.lib.utility.SystemUtil;

/**
 * @brief 강제적으로 가로/세로 비율에 맞게 출력을 원하는 경우 사용
 */
public class VideoViewCustom extends VideoView {

	/**
	 * Size that onMeasure reports when both are positive; zero means VideoView measures itself as
	 * usual.
	 */
	private int mForceWidth = 0;
	private int mForceHeight = 0;
	/**
	 * Pixel size of the current video, set only from a positive width and height reported by the
	 * player.
	 */
	private int mMediaWidth = 0;
	private int mMediaHeight = 0;
	/**
	 * Reference box cached on the first resize, stored swapped if landscape was on at that moment,
	 * and reused by later resizes until stopVideo clears it.
	 */
	private int initWidth = 0;
	private int initHeight = 0;
	private boolean mCenterCrop;
	private boolean mLandscape;
	private IVideoPrepared mCallBack;
	
    @SuppressWarnings("UnusedDeclaration")
    public VideoViewCustom(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public VideoViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(IVideoPrepared callBack)
    {
    	mCallBack = callBack;
    }
    
    /**
     * @param landscape <br/>
     * 	가로 사이즈로 비율을 재조정 할 것인지
     */
    public void setLandscape(boolean landscape)
    {
    	mLandscape = landscape;
    	// Before the box is cached the video size is not known either, so the resize is left to
    	// the prepared callback.
    	if(initWidth > 0 && initHeight > 0)
    	{
    		resize();
    	}
    }
    
    public void setCenterCropVideo()
    {
    	// Nothing resets this, not even stopVideo, so center-crop stays on for the rest of the
    	// view's life.
    	mCenterCrop = true;
    }
      
    /* (non-Javadoc)
     * @see android.widget.VideoView#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if(mForceWidth > 0 && mForceHeight > 0)
    	{
    		setMeasuredDimension(mForceWidth, mForceHeight);
    	}
    	else
    	{
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }

    public void stopVideo()
    {
    	mMediaWidth = 0;
    	mMediaHeight = 0;
    	mForceWidth = 0;
    	mForceHeight = 0; 
    	initWidth = 0;
    	initHeight = 0;
		mLandscape = false;
		setOnPreparedListener(null);
    	
		stopPlayback();
		
		// Going GONE and back makes the view lay out again, now measured by VideoView because the
		// forced size is zero.
		setVisibility(GONE);
		setVisibility(VISIBLE);
    }
    
    public void startVideo(String url)
    {
    	setOnPreparedListener(mPreparedListener);
    	setVisibility(VISIBLE);
    	setVideoURI(Uri.parse(url));
		requestFocus();
		start();
    }
    
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
    	@Override
    	public void onPrepared(MediaPlayer mp) {
    		// Adjust the size of the video
    		// so it fits on the screen
    		int mediaWidth = mp.getVideoWidth();
    		int mediaHeight = mp.getVideoHeight();
    		// A stream may report zero size at prepare time; then the size comes from the first
    		// positive size-changed event instead.
    		if(mediaWidth > 0 && mediaHeight > 0)
    		{
    			mMediaWidth = mediaWidth;
    			mMediaHeight = mediaHeight;
    			resize();
    			
    			if(mCallBack != null)
    			{
        			mCallBack.onVideoPrepared();    				
    			}
    		}
    		else
    		{
    			mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
    				@Override
    				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    		    		// Adjust the size of the video
    		    		// so it fits on the screen
    		    		int mediaWidth = width;
    		    		int mediaHeight = height;
    		    		if(mediaWidth > 0 && mediaHeight > 0)
    		    		{
    		    			mMediaWidth = mediaWidth;
    		    			mMediaHeight = mediaHeight;
    		    			resize();
    		    			
    		    			if(mCallBack != null)
    		    			{
    		        			mCallBack.onVideoPrepared();    				
    		    			}

    		    			// Removed after the first valid size so later size changes neither
    		    			// resize the view again nor fire the callback twice.
    		    			mp.setOnVideoSizeChangedListener(null);
    		    		}    		
    		        }
    		    });
    		}
    	}
    };

    private void resize()
    {
   		int w = 0;
   		int h = 0;
   		
   		// Uses the cached box when present, else the measured size; before the first layout both
   		// are zero and nothing happens.
   		if(initWidth > 0 && initHeight > 0)
   		{
   			w = initWidth;
   			h = initHeight;
   		}
   		else
   		{
   			w = this.getMeasuredWidth();
   			h = this.getMeasuredHeight(); 			
   		}
   		
   		if(w > 0 && h > 0)
   		{
	   		// Example: measured 1080x600 with landscape on caches 600 as initWidth and 1080 as
	   		// initHeight.
	   		if(initWidth <= 0 || initHeight <= 0)
	   		{
		   		if(mLandscape)
		   		{
		   			initWidth = h;
		   			initHeight = w;   			
		   		}
		   		else
		   		{
		   			initWidth = w;
		   			initHeight = h;
		   		}   			
	   		}
	
	   		//회전 시킬 비디오
	   		if(mLandscape)
	   		{   			
	   			Point point = SystemUtil.getScreenSize(getContext());
	   			w = point.x;
	   			h = point.y;
	   		}
	   		
	   		if(mMediaWidth > 0 && mMediaHeight > 0)
			{
	   			ImageView.ScaleType scaleType;
	   			if(mCenterCrop) 
	   				scaleType = ImageView.ScaleType.CENTER_CROP;
	   			else 
	   				scaleType = ImageView.ScaleType.FIT_CENTER;
	   			
		   		// Example with fit-center: a 1280x720 video in a 1080x600 box has ratio 1.778
		   		// against 1.8, so height stays 600 and width becomes round(600*1.778)=1067. If the
		   		// calculator throws, the box size is used unchanged.
		   		try {
					ImageCalculator resizeInfo = new ImageCalculator(scaleType, mMediaWidth, mMediaHeight, w, h);
					w = resizeInfo.getResizedImageWidth();
					h = resizeInfo.getResizedImageHeight();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	   		
   			// onMeasure reads the forced size, and the surface buffer is fixed to the same size so
   			// it matches the view.
   			setDimensions(w, h);
   			getHolder().setFixedSize(w, h);
            requestLayout();
            invalidate();
   		}    	
    }

    private void setDimensions(int w, int h) {
    	mForceHeight = h;
        mForceWidth = w;
    }

    public interface IVideoPrepared
    {
    	void onVideoPrepared();
    }
}
