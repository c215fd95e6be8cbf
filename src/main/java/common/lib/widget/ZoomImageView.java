/*
 * An ImageView that downloads a bitmap over HTTP and lets the user pan it with one finger and
 * pinch-zoom it, all through one Matrix shared by onMeasure, onTouch and ScaleListener.
 * setImageUrl starts a DownloadTask, which fetches and decodes the image in the background, then
 * sets it and reports the outcome to the ImageLoadingListener. While an image from
 * setTemporaryImage is shown (mIsSampleImage), the view uses FIT_CENTER and does not handle
 * touches; a successful download clears that flag so the matrix path takes over. saveScale holds
 * the zoom relative to the fitted size, and origWidth/origHeight hold that fitted size, so
 * fixTrans can keep the translation within viewWidth/viewHeight.
 */
package common.lib.widget;

import android.common.lib.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import common.lib.http.HttpRequest;
import common.lib.utility.ImageUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 이미지 조정가능한 뷰.
 * 
 *
 */
@Deprecated
public class ZoomImageView extends ImageView implements View.OnTouchListener {

	/** 현재 매트릭스 */
	private Matrix matrix;

	// We can be in one of these 3 states
	/** 액션 없을때 */
	private static final int NONE = 0;
	/** 드래그할 때 */
	private static final int DRAG = 1;
	/** 줌할 때 */
	private static final int ZOOM = 2;
	/** 클릭으로 판단하는 최대 이동 거리 */
	private static final int CLICK = 3;
	/** 현재 액션 상태를 가리킨다. */
	private int mode = NONE;

	// Remember some things for zooming
	/** 이전 포인트 */
	private PointF last = new PointF();
	/** 시작 포인트 */
	private PointF start = new PointF();
	/** 최소로 줌할 수 있는 크기, 1배율 */
	private float minScale = 1f;
	/** 최대로 줌할 수 있는 크기 */
	private float maxScale = 3f;
	/** 줌 스케일 저장 */
	private float saveScale = 1f;

	/** 현재 뷰의 width */
	private int viewWidth;
	/** 현재 뷰의 height */
	private int viewHeight;
	/** 이미지의 가로 픽셀, View의 크기가 아님  */
	private float origWidth;
	/** 이지미의 세로 픽셀, View의 크기가 아님 */
	private float origHeight;
	/** 확대축소때 사용하는 값 */
	private float[] values;

	// Detect zooming
	/** 확대, 축소시 사용한다 */
	private ScaleGestureDetector mScaleDetector;
	/** 다운로드 타스크 */
	private DownloadTask mTask;
	/** 샘플이미지 여부 */
	private boolean mIsSampleImage;
	
	/** 이미지 로딩 리스너 */
	private ImageLoadingListener mListener;
	
	/**
	 * 이미지 로딩상태를 통보 받기위한 리스너
	 * 
	 */
	public interface ImageLoadingListener {
		/**
		 * Called with false when the fetch throws, the stream is null or decoding yields null, and
		 * with true after the new bitmap has been set.
		 */
		public void onLoadingComplete(final boolean result);
	}
	
	/**
	 * 리스너를 붙인다
	 * 
	 * @param listener
	 */
	public void setImageLoadingListener(final ImageLoadingListener listener) {
		mListener = listener;
	}

	/**
	 * This constructor does not call setStyle, so maxScale stays at its initial 3.
	 */
	public ZoomImageView(final Context context) {
		super(context);
		sharedConstructing(context);
	}

	public ZoomImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Reads only maxScale from the ZoomImageOption attributes and keeps the current value when
		// the attribute is absent.
		setStyle(context, attrs);
		sharedConstructing(context);
	}
	
	private void setStyle(final Context context, final AttributeSet attrs) {
		final TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.ZoomImageOption, 0, 0);
		maxScale = type.getFloat(R.styleable.ZoomImageOption_maxScale, maxScale);
		type.recycle();
	}
	
	/**
	 * Clears the listener, cancels any running download and nulls mTask, then detaches the
	 * drawable from the view.
	 */
	public void destroyView() {
		if(mListener != null) {
			mListener = null;
		}
		if(mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		try {
			final Drawable drawable = getDrawable();
			setImageBitmap(null);
			if(drawable != null) {
				drawable.setCallback(null);
				if(drawable instanceof BitmapDrawable) {
					final Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
					if(bitmap != null && !mIsSampleImage) {
						// The downloaded bitmap is recycled here on every API level, unlike in WebImage.
						bitmap.recycle();
					}
				}
			}
		} catch(final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 임시 이미지 세팅
	 * 
	 * @param img
	 */
	public void setTemporaryImage(final Bitmap img) {
		// Setting the flag makes onMeasure use FIT_CENTER and makes onTouch return false until a
		// download succeeds.
		setImageBitmap(img);
		mIsSampleImage = true;
	}
	
	/**
	 * 임시 이미지 세팅
	 * 
	 * @param img
	 */
	public void setTemporaryImage(final Drawable img) {
		setImageDrawable(img);
		mIsSampleImage = true;
	}
	
	/**
	 * 이미지 url 세팅 
	 * 
	 * @param url
	 */
	public void setImageUrl(final String url) {
		// Any earlier task is cancelled and replaced, so only the latest URL's task is kept in
		// mTask.
		if(mTask != null) {
			mTask.cancel(true);
		}
		mTask = new DownloadTask();
		mTask.execute(url);
	}

	/**
	 * 최대 확대 크기 세팅
	 * 
	 * @param x
	 */
	public void setMaxZoom(final float x) {
		maxScale = x;
	}

	private void sharedConstructing(final Context context) {
		// Clickable so that a short tap ending in ACTION_UP can go through performClick; values is
		// sized to hold the 9 entries of a 3x3 matrix.
		super.setClickable(true);

		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		matrix = new Matrix();
		values = new float[9];
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(this);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * Limit imageMatrix trans so image always fills view
	 */
	private void fixTrans() {
		matrix.getValues(values);
		final float transX = values[Matrix.MTRANS_X];
		final float transY = values[Matrix.MTRANS_Y];
		
		// Uses the fitted size times saveScale as the image's current on-screen size.
		final float fixTransX = getFixTrans(transX, viewWidth, origWidth * saveScale);
		final float fixTransY = getFixTrans(transY, viewHeight, origHeight * saveScale);

		if (fixTransX != 0 || fixTransY != 0) {
			matrix.postTranslate(fixTransX, fixTransY);
		}
	}
	

	/**
	 * Returns the shift that brings trans back into the allowed range. Example: view 100 and
	 * content 150 give the range -50..0, so trans -70 returns 20 and trans 10 returns -10. Content
	 * smaller than the view gets the range 0..(view - content), which keeps it inside the view.
	 */
	private float getFixTrans(final float trans, final float viewSize, final float contentSize) {
		float minTrans, maxTrans;

		if(contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}

		if(trans < minTrans) {
			return -trans + minTrans;
		}
		if(trans > maxTrans) {
			return -trans + maxTrans;
		}
		return 0;
	}

	/**
	 * A drag moves an axis only when the scaled content is wider or taller than the view on that
	 * axis; otherwise that axis stays put.
	 */
	private float getFixDragTrans(final float delta, final float viewSize, final float contentSize) {
		if(contentSize <= viewSize) {
			return 0;
		}
		return delta;
	}
	

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// A temporary image is drawn with FIT_CENTER and leaves the matrix untouched.
		if (mIsSampleImage) {
			setScaleType(ScaleType.FIT_CENTER);
		} else {
			setScaleType(ScaleType.MATRIX);

			final Drawable drawable = getDrawable();
			if (drawable != null && drawable.getIntrinsicWidth() != 0 && drawable.getIntrinsicHeight() != 0 && viewWidth != 0 && viewHeight != 0) {
				// Fits the image only while unzoomed. Example: a 1080x1920 view and a 540x540
				// bitmap give scaleX 2, scaleY about 3.56 and scale 2. The image is then
				// 1080x1080, centred with 420 px above and below and 0 px at the sides, so
				// origWidth and origHeight are both 1080.
				if (saveScale == 1) {
					final int bmWidth = drawable.getIntrinsicWidth();
					final int bmHeight = drawable.getIntrinsicHeight();

					final float scaleX = (float)viewWidth / (float)bmWidth;
					final float scaleY = (float)viewHeight / (float)bmHeight;
					final float scale = Math.min(scaleX, scaleY);
					matrix.setScale(scale, scale);

					float redundantYSpace = (float)viewHeight - (scale * (float)bmHeight);
					float redundantXSpace = (float)viewWidth - (scale * (float)bmWidth);
					redundantYSpace /= (float)2;
					redundantXSpace /= (float)2;

					matrix.postTranslate(redundantXSpace, redundantYSpace);

					origWidth = viewWidth - 2 * redundantXSpace;
					origHeight = viewHeight - 2 * redundantYSpace;
					setImageMatrix(matrix);
				}
				fixTrans();
			}
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		final boolean result;
		if(!mIsSampleImage) {
			// The scale detector sees every event first; its onScaleBegin sets mode to ZOOM, so
			// ACTION_MOVE does not pan during a pinch.
			mScaleDetector.onTouchEvent(event);
			final PointF curr = new PointF(event.getX(), event.getY());

			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				last.set(curr);
				start.set(last);
				mode = DRAG;
				break;

			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					final float deltaX = curr.x - last.x;
					final float deltaY = curr.y - last.y;
					final float fixTransX = getFixDragTrans(deltaX, viewWidth, origWidth * saveScale);
					final float fixTransY = getFixDragTrans(deltaY, viewHeight, origHeight * saveScale);
					matrix.postTranslate(fixTransX, fixTransY);
					fixTrans();
					last.set(curr.x, curr.y);
				}
				break;

			case MotionEvent.ACTION_UP:
				mode = NONE;
				// A gesture counts as a tap when it moves less than CLICK (3 px) on both axes from
				// ACTION_DOWN. For example, 2 px across and 1 px down calls performClick.
				final int xDiff = (int)Math.abs(curr.x - start.x);
				final int yDiff = (int)Math.abs(curr.y - start.y);
				if (xDiff < CLICK && yDiff < CLICK) {
					v.performClick();
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Setting NONE here stops panning until the next ACTION_DOWN sets DRAG again.
				mode = NONE;
				break;
			}

			setImageMatrix(matrix);
			invalidate();
			result = true;
		} else {
			// Returning false while a temporary image is shown means this listener does not
			// consume the event.
			result = false;
		}
		return result;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(final ScaleGestureDetector detector) {
			mode = ZOOM;
			return true;
		}

		@Override
		public boolean onScale(final ScaleGestureDetector detector) {
			// Clamps the step so that saveScale stays within minScale..maxScale and the matrix
			// matches it. Example: saveScale 2.5 and factor 1.5 would give 3.75, so saveScale
			// becomes 3 and the factor becomes 3 / 2.5 = 1.2.
			float mScaleFactor = detector.getScaleFactor();
			final float origScale = saveScale;
			saveScale *= mScaleFactor;
			if (saveScale > maxScale) {
				saveScale = maxScale;
				mScaleFactor = maxScale / origScale;
			} else if(saveScale < minScale) {
				saveScale = minScale;
				mScaleFactor = minScale / origScale;
			}

			// While the scaled image is no bigger than the view on some axis, it scales around the
			// view centre; otherwise it scales around the pinch focus. fixTrans then clamps the
			// result.
			if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight) {
				matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
			} else {
				matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
			}

			fixTrans();
			return true;
		}
	}
	
	/**
	 * 이미지를 다운로드할때 사용하는 클래스
	 * 
	 *
	 */
	private class DownloadTask extends AsyncTask<String, Void, Boolean> {
		private InputStream stream;
		private Bitmap bmp;
		private String url;
		
		private DownloadTask() {
			stream = null;
			bmp = null;
			url = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result;
			try {
				url = params[0];
				// Passes true and false in the positions where WebImage passes its read-cache and
				// write-cache flags.
				stream = HttpRequest.getData(getContext().getApplicationContext(), url, HttpRequest.Method.GET, null, true, false);
				if(stream != null) {
					// Decodes at full size with no sample size, then passes the result through
					// resizeBitmapUsingOpenGLMaxSize.
					bmp = BitmapFactory.decodeStream(stream);
					bmp = ImageUtil.resizeBitmapUsingOpenGLMaxSize(bmp);
					result = true;
				} else {
					result = false;
				}
			} catch(final Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				if(stream != null) {
					try {
						stream.close();
					} catch(final IOException e) {
						// ignored
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			// Nulling mTask lets destroyView and setImageUrl skip cancelling a finished task.
			mTask = null;
			if(result == null || !result.booleanValue() || bmp == null) {
				if(mListener != null) {
					mListener.onLoadingComplete(false);
				}
			} else {
				// The flag is cleared before the bitmap is set, so the next onMeasure uses MATRIX
				// and fits the downloaded image.
				mIsSampleImage = false;
				setImageDrawable(null);
				setImageBitmap(bmp);
				invalidate();
				if(mListener != null) {
					mListener.onLoadingComplete(true);
				}
			}
		}
	}
}
