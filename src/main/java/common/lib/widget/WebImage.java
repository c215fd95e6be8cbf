package common.lib.widget;

import android.annotation.SuppressLint;
import android.common.lib.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import common.lib.http.HttpRequest;
import common.lib.utility.BitmapOptionManager;
import common.lib.utility.CopyInputStream;
import common.lib.utility.ImageUtil;
import common.lib.utility.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 웹상의 이미지를 보여주는 클래스
 * 
 */
public class WebImage extends ImageView {
	
	/** 다운로드할 때 쓰는 AsyncTask 레퍼런스 */
	private BitmapDownloaderTask mBitmapDownloadTask;

	/** 다운로드할 때 쓰는 WeakReference */
	private WeakReference<BitmapDownloaderTask> mBitmapDownloadTaskReference;
	
	/** 원형으로 그리는여부 */
	private boolean mRound = false;
	
	/** 원형 사이즈 */
	private int mRoundSize = 0;
	
	/** 비율 변경여부 */
	private boolean mResizeRatio;

	/** 높이 비율 */
	private double mHeightRatio;

	/** 기본 백그라운드 */
	private Drawable mDefBackground;
	
	/** ImageView의 사이즈대로 이미지사이즈를 조정할지 여부 */
	private boolean mResizeLikeView = false;
	
	/** 캐시를 읽어올지 여부 */
	private boolean mReadCache = false;
	
	/** 캐시에 저장할지 여부 */
	private boolean mRequireCache = false;
	
	private boolean mLoaded = false;
	private ImageUtil.ROUND_TYPE mType = ImageUtil.ROUND_TYPE.NONE;
	private DownloadStatusListener mDownloadListener = null;
	private WebImageListener mImageListener = null;
	
	public WebImage(Context context) {
		super(context);
	}
	
	public WebImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStyle(attrs);
	}
	
	public WebImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStyle(attrs);
	}
	
	/* 다운로드 상태 등록 */
	public void setDownloadStatusListener(DownloadStatusListener listen) {
		mDownloadListener = listen;
	}
	
	/* 이미지 리스너 등록 */
	public void setImageListener(WebImageListener listen) {
		mImageListener = listen;
	}
	
	/**
	 * View 스타일 세팅
	 * 
	 * @param attrs 
	 */
	private void setStyle(AttributeSet attrs) {
		final TypedArray type = getContext().obtainStyledAttributes(attrs, R.styleable.ImageOption, 0, 0);
		mRound = type.getBoolean(R.styleable.ImageOption_round, mRound);
		// The dimension is rounded up, so 10.2 px becomes 11.
		mRoundSize = (int) Math.ceil(type.getDimension(R.styleable.ImageOption_roundSize, 0));
		// Drawing round forces the ALL round type and resizing to the view, whatever
		// resizeLikeView says in XML.
		if(mRound) {
			mType = ImageUtil.ROUND_TYPE.ALL;
			mResizeLikeView = true;
		} else {
			mResizeLikeView = type.getBoolean(R.styleable.ImageOption_resizeLikeView, mResizeLikeView);
		}
		type.recycle();
	}
	
	/**
	 * 빈화면으로 그린다
	 */
	public void setEmptyView(final int defaultResource) {
		cancelDownload();
		if(defaultResource > 0) {
			setImageResource(defaultResource);
		} else if(mDefBackground != null) {
			setImageDrawable(mDefBackground);
		} else {
			setImageBitmap(null);
		}
		setEmptyUrl();
	}
	
	private void setEmptyUrl() {
		// Only the task's URL is cleared; the task itself keeps running.
		if(mBitmapDownloadTaskReference != null && mBitmapDownloadTaskReference.get() != null) {
			mBitmapDownloadTaskReference.get().url = null;
		}
	}
	
	/**
	 * 높이 비율 세팅
	 * 
	 * @param ratio
	 */
	public void setHeightRatio(double ratio) {
		mResizeRatio = true;
		// mResizeRatio is set even when the ratio is unchanged. Layout is only requested when it
		// changes.
		if(ratio != mHeightRatio) {
			mHeightRatio = ratio;
			requestLayout();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height follows the width and ignores the height spec. For example, width 400 at
		// ratio 0.75 gives height 300. A ratio of 0 or less falls back to normal measuring.
		if(mHeightRatio > 0.0 && mResizeRatio) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = (int) (width * mHeightRatio);
			// getMaxHeight needs JELLY_BEAN. Only one clamp applies, and the max check is tried
			// first.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if(getMaxHeight() > 0 && getMaxHeight() < height) {
					height = getMaxHeight();
				} else if(getMinimumHeight() > 0 && getMinimumHeight() > height) {
					height = getMinimumHeight();
				}
			}
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	/**
	 * 라운드 사각형을 그리는 type 세팅
	 * 
	 * @param type
	 * @param roundSize
	 */
	public void setRoundType(ImageUtil.ROUND_TYPE type, int roundSize) {
		mRound = true;
		mType = type;
		mResizeLikeView = true;
		mRoundSize = roundSize;
	}
	
	/**
	 * 다운로드를 취소한다.
	 */
	public void cancelDownload() {
		if (mBitmapDownloadTaskReference != null && mBitmapDownloadTaskReference.get() != null) {
			mBitmapDownloadTaskReference.get().cancel(true);
			// The current image and background are cleared only when a live task was found.
			destroyImageView();
		}
	}
	
	/**
	 * 기본 백그라운드 세팅
	 */
	public void setDefBackground(Drawable draw) {
		mDefBackground = draw;
	}
	
	/**
	 * ImageView의 사이즈대로 이미지 리사이즈 여부
	 * 
	 * @param use 
	 */
	public void setResizeLikeView(boolean use) {
		mResizeLikeView = use;
	}

	/**
	 * 현재 쓰레드에서 url를 읽어온다.
	 * 
	 * @param url
	 */
	public void load(final String url) {
		// This runs the network request and decoding on the calling thread.
		load(url, false);
	}
	
	/**
	 * url를 읽어온다.
	 * 
	 * @param url
	 * @param async true -> 비동기 타스크로 처리, false -> 현재 쓰레드에서 모든 작업을 처리.
	 */
	public void load(final String url, final boolean async) {
		load(url, async, false);
	}
	
	/**
	 * url를 읽어온다.
	 * 
	 * @param url
	 * @param async true -> 비동기 타스크로 처리, false -> 현재 쓰레드에서 모든 작업을 처리.
	 * @param readWriteCache 캐시에 저장, 읽어올지 여부
	 */
	public void load(final String url, final boolean async, final boolean readWriteCache) {
		load(url, async, readWriteCache, -1);
	}

	/**
	 * url를 읽어온다.
	 * 
	 * @param url
	 * @param async true -> 비동기 타스크로 처리, false -> 현재 쓰레드에서 모든 작업을 처리.
	 * @param useCache -> 캐시를 사용할지 여부
	 * @param defaultResource -> 기본 리소스
	 */
	public void load(final String url, final boolean async, final boolean useCache, int defaultResource) {
		// A single flag controls both reading from and writing to the cache.
		load(url, async, useCache, useCache, defaultResource);
	}
	
	/**
	 * url를 읽어온다.
	 * 
	 * @param url 
	 * @param readCache 캐시데이터를 읽을지 여부
	 * @param writeCache 캐시데이터를 저장할지 여부
	 * @param async true -> 비동기 타스크로 처리, false -> 현재 쓰레드에서 모든 작업을 처리.
	 * @param defaultResource
	 */
	public void load(final String url, final boolean async, final boolean readCache, final boolean writeCache, int defaultResource) {
		// These flags are stored in fields and only read by loadUrlBmp when the download runs. A
		// later load call therefore changes them for a task that is still running.
		mReadCache = readCache;
		mRequireCache = writeCache;
		try {
			// The URL counts as empty when Util.IsEmpty returns an empty string; the view is then
			// cleared and any running download is cancelled.
			if (Util.IsEmpty(url).equals("")) {
				setEmptyView(defaultResource);
			} else {
				if(async) {
					// If the running task already holds this same URL, nothing is done: no
					// placeholder is shown and no second task starts. A task for a different URL
					// is cancelled first.
					if (cancelPotentialDownload(url)) {
						// -1 means no default resource, so the view falls back to mDefBackground.
						// If neither is set, the current image stays until the download finishes.
						if (defaultResource != -1) {
							setImageResource(defaultResource);
						} else if (mDefBackground != null) {
							setImageDrawable(mDefBackground);
						}
						// The view keeps a strong reference to the newest task. cancelDownload,
						// setEmptyUrl and cancelPotentialDownload all look the task up through the
						// weak reference.
						mBitmapDownloadTask = new BitmapDownloaderTask();
						mBitmapDownloadTaskReference = new WeakReference<BitmapDownloaderTask>(mBitmapDownloadTask);
						mBitmapDownloadTask.execute(url);
					}
				} else {
					final Bitmap bmp = loadUrlBmp(url);
					setImagePost(bmp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean cancelPotentialDownload(String url) {
		boolean proceed = true;
		if (mBitmapDownloadTaskReference != null) {
			final BitmapDownloaderTask bitmapDownloadTask = mBitmapDownloadTaskReference.get();
			if (bitmapDownloadTask != null) {
				final String bitmapUrl = Util.IsEmpty(bitmapDownloadTask.url);
				if (bitmapUrl.equals("") || !bitmapUrl.equals(url)) {
					bitmapDownloadTask.cancel(true);
					proceed = true;
				} else {
					// The same URL is already being downloaded.
					proceed = false;
				}
			}
		}
		return proceed;
	}
	
	/**
	 * 다운로드한 이미지를 세팅한다.
	 * 
	 * @param bmp
	 */
	private void setImagePost(final Bitmap bmp) {
		// A null bitmap leaves the current image in place, but the listener is still told the load
		// failed.
		if (bmp != null) {
			if(mRound) {
				if(mImageListener != null) {
					// The listener gets a mutable copy of the bitmap taken before rounding.
					mImageListener.onBitmapBeforeRound(bmp.copy(bmp.getConfig(), true));
				}
				setImageDrawable(new BitmapDrawable(getContext().getResources(), ImageUtil.getRoundedCornerBitmap(bmp, 
						mRoundSize == 0 ? bmp.getWidth() / 2 : mRoundSize, mType)));
			} else {
				setImageDrawable(new BitmapDrawable(getContext().getResources(), bmp));
			}
			mLoaded = true;
		} else {
			mLoaded = false;
		}
		if(mDownloadListener != null) {
			mDownloadListener.onLoadCompleted(this, mLoaded);
		}
	}
	
	/**
	 * 비트맵을 읽어온다.
	 * 
	 * @param url
	 * @return
	 */
	@SuppressLint("NewApi")
	private Bitmap loadUrlBmp(final String url) {
		InputStream stream = null;
		CopyInputStream copy = null;
		Bitmap bmp = null;
		
		try {
			stream = HttpRequest.getData(getContext().getApplicationContext(), url, HttpRequest.Method.GET, null, mReadCache, mRequireCache);
			
			if (stream != null) {
				final BitmapOptionManager option = new BitmapOptionManager();
				copy = new CopyInputStream(stream);
				// The response is buffered into a byte array so it can be read twice: once to work
				// out the sample size, once to decode.
				final InputStream bmpStream1 = new ByteArrayInputStream(copy.getByteArray());
				stream = new ByteArrayInputStream(copy.getByteArray());
				
				// This uses the measured size, which is only known after layout.
				final int sampleSize = ImageUtil.getSampleSizeCalculation(getMeasuredWidth(), getMeasuredHeight(), bmpStream1);
				bmpStream1.close();
				if(sampleSize > 0) {
					option.setSampleSize(sampleSize);
				}

				bmp = BitmapFactory.decodeStream(stream, null, option.getOption());
				// The bitmap is resized to the view only when mResizeLikeView is set. CENTER_CROP
				// and FIT_CENTER take the path that accounts for the scale type.
				if(mResizeLikeView) {
					if(getScaleType() == ScaleType.CENTER_CROP || getScaleType() == ScaleType.FIT_CENTER) {
						bmp = ImageUtil.resizeScaleType(bmp, getMeasuredWidth(), getMeasuredHeight(), getScaleType());
					} else {
						bmp = ImageUtil.resizeBitmap(bmp, getMeasuredWidth(), getMeasuredHeight());
					}
				}
				
				// Every decoded bitmap goes through this call, whether or not it was resized
				// above.
				bmp = ImageUtil.resizeBitmapUsingOpenGLMaxSize(bmp);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if(copy != null) {
				copy.close();
			}
			if(stream != null) {
				try {
					stream.close();
				} catch (final IOException e) {
					// ignored
				}
			}
		}
		return bmp;
	}
	
	@SuppressLint("NewApi")
	protected void destroyImageView() {
		try {
			final Drawable drawable = getDrawable();
			setImageBitmap(null);
			if(drawable != null) {
				drawable.setCallback(null);
				// Bitmaps are recycled only below HONEYCOMB. Clearing the callback stops the
				// drawable from holding a reference to this view.
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					if(drawable instanceof BitmapDrawable) {
						final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						if(bitmap != null) {
							bitmap.recycle();
						}
					}
				}
			}
			final Drawable background = getBackground();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(null);
			} else {
				setBackgroundDrawable(null);
			}
			if(background != null) {
				background.setCallback(null);
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					if(background instanceof BitmapDrawable) {
						final Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
						if(bitmap != null) {
							bitmap.recycle();
						}
					}
				}
			}
		} catch(final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 다운로드가 끝났을때 이미지를 세팅하는 클래스
	 * 
	 */
	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private String url;

		@Override
		protected Bitmap doInBackground(final String... params) {
			Bitmap bmp = null;
			// The URL is only set once the background work starts, so a task that has not started
			// yet has no URL to compare against.
			url = params[0];
			if(Util.IsEmpty(url).equals("")) {
				setEmptyUrl();
			} else {
				bmp = loadUrlBmp(url);
			}
			return bmp;
			
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			// A cancelled task, or one that got no bitmap, changes nothing and does not call the
			// listener.
			if (isCancelled()) {
				bmp = null;
			}
			if (bmp != null) {
				setImagePost(bmp);
			}
		}
	}
	
	/**
	 * 다운로드 상태 리스너
	 * 
	 *
	 */
	public interface DownloadStatusListener {
		/**
		 * 이미지를 다 받았을때 이 함수가 호출된다.
		 * 
		 * @param img
		 * @param isSuccess
		 */
		public void onLoadCompleted(final WebImage img, final boolean isSuccess);
	}
	
	/**
	 * View가 그려지기 전에 콜백을 받는 리스너
	 * 
	 *
	 */
	public interface WebImageListener {
		/**
		 *  view가 그려지기 전에 bitmap 객체를 던져준다
		 * @param bitmap
		 */
		public void onBitmapBeforeRound(final Bitmap bitmap);
	}
	
}
