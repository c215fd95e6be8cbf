package common.lib.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import common.lib.CommonConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Files of the app: internal cache/files directories, the app's external directories and the
 * shared public directories.
 */
public class FileManager {

	private static FileManager sInstance;

	private final Context mContext;

	private FileManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized FileManager getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new FileManager(context);
		}
		return sInstance;
	}

	private File getInternalDir(CommonConstant.INTERNAL_STORAGE_TYPE type) {
		return type == CommonConstant.INTERNAL_STORAGE_TYPE.CACHE ? mContext.getCacheDir() : mContext.getFilesDir();
	}

	public File getInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE type, String name) {
		return new File(getInternalDir(type), name);
	}

	/**
	 * Copies the stream into the named file, replacing it. The stream is left open.
	 */
	public File writeInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE type, String name, InputStream in) throws IOException {
		File file = getInternalFile(type, name);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			out.close();
		}
		return file;
	}

	public boolean deleteInternalFile(CommonConstant.INTERNAL_STORAGE_TYPE type, String name) {
		File file = getInternalFile(type, name);
		return file.exists() && file.delete();
	}

	/** A new unique file name, without extension. */
	public String getFileNameWithoutExtension() {
		return UUID.randomUUID().toString();
	}

	/**
	 * name in the app's external directory of the given Environment.DIRECTORY_* type (and subDir),
	 * created if missing. Throws when external storage is not available.
	 */
	public File getExternalFile(String subDir, String name, String type) throws Exception {
		return makeFile(mContext.getExternalFilesDir(type), subDir, name);
	}

	/**
	 * name in the shared public directory of the given type (and subDir), created if missing.
	 * Throws when it cannot be created (e.g. storage not mounted).
	 */
	public File getExternalPublicFile(String subDir, String name, String type) throws Exception {
		return makeFile(Environment.getExternalStoragePublicDirectory(type), subDir, name);
	}

	private File makeFile(File dir, String subDir, String name) throws IOException {
		if(dir == null) {
			throw new IOException("external storage is not available");
		}
		if(!Util.IsEmpty(subDir).equals("")) {
			dir = new File(dir, subDir);
		}
		if(!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return new File(dir, name);
	}

	public String getLastPathFromUrl(String url) {
		return getLastPathFromUrl(url, true);
	}

	/**
	 * The last path segment of url; with removeQuery any "?query" or "#fragment" is cut off first.
	 */
	public String getLastPathFromUrl(String url, boolean removeQuery) {
		String path = Util.IsEmpty(url);
		if(removeQuery) {
			int end = path.length();
			int q = path.indexOf('?');
			int f = path.indexOf('#');
			if(q >= 0) end = q;
			if(f >= 0 && f < end) end = f;
			path = path.substring(0, end);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Bytes free for the app in dir (or its nearest existing parent).
	 */
	public long getAvailableMemorySize(File dir) {
		while(dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir == null ? 0 : dir.getUsableSpace();
	}

	/**
	 * A new, empty JPEG file in the public pictures directory for a camera capture.
	 */
	public File createImageFile() throws IOException {
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if(!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
	}

	/**
	 * Writes the bitmap as PNG when path ends in ".png", otherwise as JPEG.
	 */
	public void writeBitmapToFile(Bitmap bmp, String path) throws IOException {
		if(bmp == null || Util.IsEmpty(path).equals("")) {
			throw new IOException("no bitmap or path");
		}
		Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream out = new FileOutputStream(path);
		try {
			if(!bmp.compress(format, 95, out)) {
				throw new IOException("cannot encode " + path);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * File path of a file:// Uri, or of a content:// Uri through its MediaStore DATA column; null
	 * when it has none.
	 */
	public String getPath(Uri uri) {
		if(uri == null) {
			return null;
		}
		if(ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = mContext.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
				if(cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					return index >= 0 ? cursor.getString(index) : null;
				}
			} catch (Exception e) {
				Util.showStackTrace("getPath " + uri + " : " + e.getMessage(), false);
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			return null;
		}
		return uri.getPath();
	}
}
