/*
 * Static helpers for Android apps: screen size and dip conversion, compat wrappers for resources,
 * package and device info, and launching system activities such as the store, dialer, browser,
 * mail, gallery, camera and crop. Every launch goes through the private startActivity or
 * startActivityForResult, which log ActivityNotFoundException and swallow it. The flows that
 * return a result use the REQUEST_* codes, which the calling activity compares in
 * onActivityResult. Camera capture and crop write into a File or Uri the caller supplies and later
 * reads back.
 */
package common.lib.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.TextViewCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SystemUtil {

	/** onActivityResult request codes */
	public static final int REQUEST_PICK_PICTURE 	= 300;
	public static final int REQUEST_TAKE_PICTURE 	= 301;
	public static final int REQUEST_TAKE_VIDEO 		= 302;
	public static final int REQUEST_PICK_VIDEO 		= 303;
	public static final int REQUEST_CROP_IMAGE 		= 304;

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static float convertDipToPixel(Context context, float dip) {
		// Multiplies dip by the display density, so 16 dip at density 2.0 gives 32.0 px. Unlike
		// Util.convertDipToPixel, the result is not rounded.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	public static float getPixelByDipID(Context context, int dimenResId) {
		// getDimension converts the dimen resource to pixels in whatever unit it was declared.
		return context.getResources().getDimension(dimenResId);
	}

	public static int getColor(Context context, int colorResId) {
		return ContextCompat.getColor(context, colorResId);
	}

	public static Drawable getDrawable(Context context, int resId) {
		return ContextCompat.getDrawable(context, resId);
	}

	public static void setBackground(View view, Drawable drawable) {
		ViewCompat.setBackground(view, drawable);
	}

	public static void setTextStyle(TextView view, int styleResId) {
		TextViewCompat.setTextAppearance(view, styleResId);
	}

	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Falls back to the default locale when the configuration has none. Only the language
		// code, such as "en", is returned, with no country.
		return (locale != null ? locale : Locale.getDefault()).getLanguage();
	}

	/**
	 * ANDROID_ID, or when the device has none, a random id kept in the app's preferences.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID may be null or empty; Util.IsEmpty turns null into "", so both cases fall
		// through to the stored id.
		if(!Util.IsEmpty(id).equals("")) {
			return id;
		}
		SharedPreferences pref = context.getSharedPreferences("DEVICE_INFO", Context.MODE_PRIVATE);
		id = pref.getString("DEVICE_ID", "");
		// The random id is made once and then read back on later calls, so it stays the same until
		// the app's preferences are cleared.
		if(id.equals("")) {
			id = UUID.randomUUID().toString();
			pref.edit().putString("DEVICE_ID", id).apply();
		}
		return id;
	}

	public static int getPackageVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 stands for a failed lookup.
			return 0;
		}
	}

	public static String getPackageVersionName(Context context) {
		try {
			// A null versionName comes back as "".
			return Util.IsEmpty(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The LAUNCHER activity of this package, or null.
	 */
	public static String getLauncherClassName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
		if(list == null || list.isEmpty()) {
			return null;
		}
		// When several activities match, the first one resolved is taken.
		return list.get(0).activityInfo.name;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openGoogleMarket(Context context, String packageName) {
		// The market: scheme needs a store app; when no app handles it, the web page of the same
		// listing is opened instead.
		if(!startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))) {
			startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	public static void actionDial(Context context, String tel) {
		// A null tel becomes an empty number. ACTION_DIAL only fills in the dialer and does not
		// place the call.
		startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Util.IsEmpty(tel).trim())));
	}

	/**
	 * A URL without a scheme is opened as http.
	 */
	public static void actionUrl(Context context, String url) {
		String target = Util.IsEmpty(url).trim();
		if(!target.contains("://")) {
			target = "http://" + target;
		}
		startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
	}

	public static void actionEmail(Context context, String[] to, String subject, String body) {
		// SENDTO with a bare mailto: Uri limits the choice to mail apps. Recipients go in
		// EXTRA_EMAIL as an array, and a null subject or body is sent as an empty string.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, Util.IsEmpty(subject));
		intent.putExtra(Intent.EXTRA_TEXT, Util.IsEmpty(body));
		startActivity(context, intent);
	}

	public static void pickPictureIntent(Activity activity) {
		startActivityForResult(activity, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PICTURE);
	}

	public static void pickVideoIntent(Activity activity) {
		startActivityForResult(activity, new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_VIDEO);
	}

	/**
	 * The camera writes the photo into file.
	 */
	public static void dispatchTakePictureIntent(Activity activity, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image into file, so the caller keeps that
		// file to read the photo once REQUEST_TAKE_PICTURE returns.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(activity, intent, REQUEST_TAKE_PICTURE);
	}

	public static void dispatchTakeVideoIntent(Activity activity) {
		startActivityForResult(activity, new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_TAKE_VIDEO);
	}

	/**
	 * Crops src to width x height and writes the result to dst.
	 */
	public static void getCropImage(Activity activity, int width, int height, Uri src, Uri dst) {
		// When no app handles this action, the launch is only logged and no result arrives.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// The crop frame takes the same ratio as the output size, so 400 x 300 gives a 4:3 frame
		// scaled to 400 x 300 px.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		// With return-data false, the cropper writes to dst instead of putting a bitmap in the
		// result extras.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
		startActivityForResult(activity, intent, REQUEST_CROP_IMAGE);
	}

	/**
	 * Has the media scanner add the file to the gallery.
	 */
	public static void galleryAddPic(Context context, String path) {
		if(!Util.IsEmpty(path).equals("")) {
			// A null mime type lets the scanner infer it from the file extension. No callback is
			// requested, so the scan finishes in the background.
			MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
		}
	}

	public static int exifOrientationToDegrees(int exifOrientation) {
		// Only the three plain rotations map to degrees; normal, undefined and every flip or
		// transpose give 0.
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * Hides the soft keyboard and takes the focus off the field.
	 */
	public static void editTextClearFocus(Context context, EditText editText) {
		if(editText == null) {
			return;
		}
		// The keyboard is hidden through the field's window token before the focus is cleared.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		editText.clearFocus();
	}

	private static boolean startActivity(Context context, Intent intent) {
		// A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
		// is needed or startActivity throws.
		if(!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			// openGoogleMarket relies on this result to decide whether to try its web fallback.
			return true;
		} catch (ActivityNotFoundException e) {
			Util.showStackTrace("no activity for " + intent, false);
			return false;
		}
	}

	private static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		try {
			// Only ActivityNotFoundException is caught. The caller gets no sign of the failure,
			// and onActivityResult is never called for that request.
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Util.showStackTrace("no activity for " + intent, false);
		}
	}
}
