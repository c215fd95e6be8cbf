/*
 * Wraps one named SharedPreferences file, opened in private mode, with a single editor created up
 * front and kept for the object's lifetime. addValueEditor and removeValue only stage changes on
 * that editor, and nothing persists until commit() is called. Reads go straight to the
 * preferences, so staged but uncommitted changes are not visible to getValue or getAllEntries.
 */
package common.lib.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class LocalSharePreference {

	private int mode = Context.MODE_PRIVATE;
	private Context m_context = null;
	private SharedPreferences localSharePreferences = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * Keeps the application context instead of the context passed in. The preferences and editor
	 * are fetched once here and reused by every method.
	 */
	public LocalSharePreference(Context context, String path) {

		m_context = context.getApplicationContext();
		localSharePreferences = m_context.getSharedPreferences(path, mode);
		editor = localSharePreferences.edit();

	}

	/**
	 * Picks the typed put from the runtime class of item. A null item or any other type, such as a
	 * Double, is ignored without error.
	 */
	public void addValueEditor(String key, Object item) {
		try {
			if (item instanceof String) {
				editor.putString(key, (String) item);
			} else if (item instanceof Boolean) {
				editor.putBoolean(key, (Boolean) item);
			} else if (item instanceof Float) {
				editor.putFloat(key, (Float) item);
			} else if (item instanceof Integer) {
				editor.putInt(key, (Integer) item);
			} else if (item instanceof Long) {
				editor.putLong(key, (Long) item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes synchronously and persists everything staged on the shared editor since the last
	 * commit.
	 */
	public void commit() {
		editor.commit();
	}

	/**
	 * item is both the default value and the type selector. For example, getValue("k", 0) returns
	 * the stored int for "k", or 0 if the key is absent. A null item or an unsupported type
	 * returns null.
	 */
	public Object getValue(String key, Object item) {
		Object returnValue = null;

		if (item instanceof String) {
			returnValue = localSharePreferences.getString(key, (String) item);
		} else if (item instanceof Boolean) {
			returnValue = localSharePreferences
					.getBoolean(key, (Boolean) item);
		} else if (item instanceof Float) {
			returnValue = localSharePreferences.getFloat(key, (Float) item);
		} else if (item instanceof Integer) {
			returnValue = localSharePreferences.getInt(key, (Integer) item);
		} else if (item instanceof Long) {
			returnValue = localSharePreferences.getLong(key, (Long) item);
		}
		return returnValue;
	}
	/**
	 * Staged like the other edits and only takes effect after commit().
	 */
	public void removeValue(String key){
		editor.remove(key);
	}

	public Object[] getAllKey() {
		Set<String> key = localSharePreferences.getAll().keySet();
		return key.toArray();
	}
	/**
	 * Returns null if getAll throws a NullPointerException.
	 */
	public Map<String, ?> getAllEntries(){
		Map<String, ?> map = null;
		try{
			map = (Map<String, ?>)localSharePreferences.getAll();
		}catch(NullPointerException ce){
		}
		return map;
	}
}
