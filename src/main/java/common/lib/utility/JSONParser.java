/*
 * Static helpers that read values out of org.json objects and arrays without throwing. Each getter
 * swallows any exception and returns a fallback instead: null for objects and arrays, false, -1,
 * or an empty string. The getters check isNull first, and getValidStringInJSONArray builds on
 * getJSONObject and getJSONString to scan an array.
 */
package common.lib.utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {
	
	/**
	 * A null json gives false, so callers go on to dereference it and end up at their catch and
	 * default. For a real object, org.json treats a missing key and a JSON null value alike as
	 * null.
	 */
	public static boolean isNull(JSONObject json, String key){
		return (json != null) ? json.isNull(key) : false;
	}

	public static final JSONArray getJSONArray(JSONObject json, String key) {
		try {
			if (!isNull(json, key)) {
				// An empty array is reported as null, the same as a missing key.
				if(json.getJSONArray(key).length() > 0){
					return json.getJSONArray(key);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public static final JSONObject getJSONObject(String str) {
		try {
			if(!Util.IsEmpty(str).equals("")){
				return new JSONObject(str);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static final JSONObject getJSONObject(JSONObject json, String key) {
		try {
			if (!isNull(json, key)||!Util.IsEmpty(json.getString(key)).equals("")) {
				return json.getJSONObject(key);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static final JSONObject getJSONObject(JSONArray array, int index) {
		try {
			if (array != null) {
				if (array.length() > index) {
					return array.getJSONObject(index);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static final boolean getJSONBoolean(JSONObject json, String key) {
		try {
			if (!isNull(json, key)) {
				return json.getBoolean(key);
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static final long getJSONLong(JSONObject json, String key) {
		try {
			if (!isNull(json, key)) {
				return json.getLong(key);
			}
		} catch (Exception e) {
		}
		// The -1 fallback can't be told apart from a stored -1; the int and double getters share
		// this rule.
		return -1;
	}

	public static final int getJSONInteger(JSONObject json, String key) {
		try {
			if (!isNull(json, key)) {
				return json.getInt(key);
			}
		} catch (Exception e) {
		}
		return -1;
	}

	public static final double getJSONDouble(JSONObject json, String key) {
		try {
			if (!isNull(json, key)) {
				return json.getDouble(key);
			}
		} catch (Exception e) {
		}
		return -1;
	}

	public static final String getJSONString(JSONObject json, String key) {
		try {
			if (!isNull(json, key)) {
				return Util.IsEmpty(json.getString((key)));
			}
		} catch (Exception e) {
		}
		return "";
	}
	public static final String getValidStringInJSONArray(JSONArray jsonArray, String key) {
		try{
		if(jsonArray != null){
			// Scans in index order and returns the first element whose value for key is a
			// non-empty string; entries that aren't objects are skipped.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = getJSONObject(jsonArray, i);
				if (json != null && !getJSONString(json, key).equals("")) {
					return getJSONString(json, key);
				}
			}
		}
		}catch(Exception e){
			return "";
		}
		return "";
	}
	
}
