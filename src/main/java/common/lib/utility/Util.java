package common.lib.utility;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;

public class Util {

	private static final String TAG = "common.lib";

	/**
	 * null becomes "", any other string is returned as it is.
	 */
	public static String IsEmpty(String str) {
		return str == null ? "" : str;
	}

	public static void log(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * Logs msg as an error; with showStack the caller's stack is logged with it.
	 */
	public static void showStackTrace(String msg, boolean showStack) {
		if(showStack) {
			Log.e(TAG, String.valueOf(msg), new Throwable());
		} else {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static int convertDipToPixel(Context context, float dip) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
	}

	/**
	 * The part after the last '/', or the whole string when there is none.
	 */
	public static String getFileNameFromUrl(String url) {
		String path = IsEmpty(url);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * Drops emoji and other pictographs (surrogate pairs and OTHER_SYMBOL code points) from input.
	 */
	public static InputFilter getInvalidEmoticonFilter() {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				boolean removed = false;
				for(int i = start; i < end; ) {
					int cp = Character.codePointAt(source, i);
					int type = Character.getType(cp);
					if(Character.charCount(cp) > 1 || type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
						removed = true;
					} else {
						sb.appendCodePoint(cp);
					}
					i += Character.charCount(cp);
				}
				return removed ? sb.toString() : null;
			}
		};
	}
}
