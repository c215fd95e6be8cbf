package common.lib.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import java.io.InputStream;

public class ImageUtil {

	/** Which corners are rounded. */
	public enum ROUND_TYPE {NONE, ALL, LEFT, TOP}

	/** Largest side a bitmap may have to be drawn as one GL texture. */
	private static final int GL_MAX_TEXTURE_SIZE = 2048;

	public static Bitmap getRoundedCornerBitmap(Bitmap bmp, int radius, ROUND_TYPE type) {
		return getRoundedCornerBitmap(bmp, radius, type, false);
	}

	/**
	 * A copy of bmp with the corners of type cut to radius. With recycle the source is recycled.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bmp, int radius, ROUND_TYPE type, boolean recycle) {
		if(bmp == null) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		if(type == null || type == ROUND_TYPE.NONE || radius <= 0) {
			canvas.drawRect(0, 0, w, h, paint);
		} else {
			canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
			// square off the corners that stay sharp
			if(type == ROUND_TYPE.LEFT) {
				canvas.drawRect(w / 2f, 0, w, h, paint);
			} else if(type == ROUND_TYPE.TOP) {
				canvas.drawRect(0, h / 2f, w, h, paint);
			}
		}
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, 0, 0, paint);
		if(recycle && output != bmp) {
			bmp.recycle();
		}
		return output;
	}

	public static Drawable makeRoundDrawable(int fillColor, int radius, ROUND_TYPE type) {
		return makeRoundDrawable(fillColor, radius, Color.TRANSPARENT, 0, type);
	}

	public static Drawable makeRoundDrawable(int fillColor, int radius, int strokeColor, int strokeWidth, ROUND_TYPE type) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(fillColor);
		if(strokeWidth > 0) {
			drawable.setStroke(strokeWidth, strokeColor);
		}
		float r = radius;
		float[] radii;
		if(type == ROUND_TYPE.ALL) {
			radii = new float[]{r, r, r, r, r, r, r, r};
		} else if(type == ROUND_TYPE.LEFT) {
			radii = new float[]{r, r, 0, 0, 0, 0, r, r};
		} else if(type == ROUND_TYPE.TOP) {
			radii = new float[]{r, r, r, r, 0, 0, 0, 0};
		} else {
			radii = new float[8];
		}
		drawable.setCornerRadii(radii);
		return drawable;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if(drawable == null) {
			return null;
		}
		return drawableToBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	/**
	 * Draws the drawable into a new width x height bitmap (1 x 1 when no size is known).
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		if(drawable == null) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Rect oldBounds = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
		drawable.draw(new Canvas(bmp));
		drawable.setBounds(oldBounds);
		return bmp;
	}

	/**
	 * "#RRGGBB" or "#AARRGGBB" as a colour drawable.
	 */
	public static ColorDrawable getDrawableFromString(String color) {
		return new ColorDrawable(Color.parseColor(color));
	}

	public static Bitmap resizeBitmap(Bitmap bmp, int width, int height) {
		if(bmp == null || width <= 0 || height <= 0 || (bmp.getWidth() == width && bmp.getHeight() == height)) {
			return bmp;
		}
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	public static Bitmap resizeScaleType(Bitmap bmp, int width, int height, ImageView.ScaleType scaleType) {
		return resizeScaleType(bmp, width, height, scaleType, false);
	}

	/**
	 * CENTER_CROP fills width x height and cuts the overflow evenly; FIT_CENTER scales to fit inside,
	 * keeping the aspect ratio; other types stretch. With recycle the source is recycled.
	 */
	public static Bitmap resizeScaleType(Bitmap bmp, int width, int height, ImageView.ScaleType scaleType, boolean recycle) {
		if(bmp == null || width <= 0 || height <= 0) {
			return bmp;
		}
		float sx = (float) width / bmp.getWidth();
		float sy = (float) height / bmp.getHeight();
		Bitmap output;
		if(scaleType == ImageView.ScaleType.CENTER_CROP) {
			float scale = Math.max(sx, sy);
			output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate((width - bmp.getWidth() * scale) / 2f, (height - bmp.getHeight() * scale) / 2f);
			new Canvas(output).drawBitmap(bmp, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		} else if(scaleType == ImageView.ScaleType.FIT_CENTER) {
			float scale = Math.min(sx, sy);
			output = resizeBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)), Math.max(1, Math.round(bmp.getHeight() * scale)));
		} else {
			output = resizeBitmap(bmp, width, height);
		}
		if(recycle && output != bmp) {
			bmp.recycle();
		}
		return output;
	}

	/**
	 * Scales the bitmap down, keeping its ratio, so neither side exceeds the GL texture limit.
	 */
	public static Bitmap resizeBitmapUsingOpenGLMaxSize(Bitmap bmp) {
		if(bmp == null) {
			return null;
		}
		int max = Math.max(bmp.getWidth(), bmp.getHeight());
		if(max <= GL_MAX_TEXTURE_SIZE) {
			return bmp;
		}
		float scale = (float) GL_MAX_TEXTURE_SIZE / max;
		return resizeBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)), Math.max(1, (int) (bmp.getHeight() * scale)));
	}

	/**
	 * Reads the image bounds from the stream and returns the largest power-of-two inSampleSize that
	 * keeps both sides at least width x height. 1 when no size is asked or the bounds are unknown.
	 */
	public static int getSampleSizeCalculation(int width, int height, InputStream stream) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(stream, null, options);
		int sampleSize = 1;
		if(width <= 0 || height <= 0 || options.outWidth <= 0 || options.outHeight <= 0) {
			return sampleSize;
		}
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		while(halfWidth / sampleSize >= width && halfHeight / sampleSize >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	public static Bitmap rotate(Bitmap bmp, int degrees) {
		if(bmp == null || degrees % 360 == 0) {
			return bmp;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * A blurred, down-scaled copy (1/8 size, box blur); shown scaled up it reads as a soft
	 * background.
	 */
	public static Bitmap getBlurBmp(Bitmap bmp, Context context) {
		if(bmp == null) {
			return null;
		}
		Bitmap small = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() / 8), Math.max(1, bmp.getHeight() / 8), true);
		int w = small.getWidth();
		int h = small.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		boxBlur(pixels, temp, w, h, 3, true);
		boxBlur(temp, pixels, w, h, 3, false);
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		output.setPixels(pixels, 0, w, 0, 0, w, h);
		return output;
	}

	private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		for(int y = 0; y < h; y++) {
			for(int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for(int k = -radius; k <= radius; k++) {
					int px = horizontal ? x + k : x;
					int py = horizontal ? y : y + k;
					if(px < 0 || py < 0 || px >= w || py >= h) {
						continue;
					}
					int c = in[py * w + px];
					a += c >>> 24;
					r += (c >> 16) & 0xFF;
					g += (c >> 8) & 0xFF;
					b += c & 0xFF;
					n++;
				}
				out[y * w + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
