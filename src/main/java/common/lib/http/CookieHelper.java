package common.lib.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import common.lib.utility.Util;

import java.util.ArrayList;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieHelper {

	/**
	 * 지정한 Url Cookie String을 반환한다
	 * @param url
	 */
	public static String getCookieString(Context context, String url) {

		// Below Lollipop, CookieSyncManager must be created before CookieManager is used, so the
		// instance is created here first.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context);
		}

		// Cookies are looked up by the full URL, so scheme and path decide which cookies match.
		String cookieString = CookieManager.getInstance().getCookie(url);
		return cookieString;
	}

	/**
	 * Remove all Cookies
	 */
	@SuppressLint("NewApi")
	public static void removeCookie(Context context) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context);
			CookieManager.getInstance().removeAllCookie();
		} else {
			// removeAllCookies runs asynchronously, and with a null callback the caller is not
			// told when it finishes.
			CookieManager.getInstance().removeAllCookies(null);
		}
	}

	/**
	 * 지정된 CookieString에서 Cookies를 파싱해서 Cookies로 반환한다
	 * @param cookieString
	 * @param url
	 */
	public static Cookie[] parseCookieString(String cookieString, String url) {

		// Returns null, not an empty array, when either argument is empty.
		if (Util.IsEmpty(cookieString).equals("") || Util.IsEmpty(url).equals("")) {
			Util.showStackTrace("parseCookieString cookieString or domain is null", true);
			return null;
		}

		Cookie [] arr = null;

		// Any exception while parsing leaves arr null, so callers must handle null.
		try {

			ArrayList<Cookie> arrCookieList = new ArrayList<Cookie>();

			// Tokens are split on "; " exactly, and each token at its first "=", so "k=a=b" keeps
			// the value "a=b" and "k" becomes a cookie with a null value.
			String[] arrToken = cookieString.split("; ");
			for(int i=0; i< arrToken.length; i++) {

				String[] arrPair = arrToken[i].split("=", 2);

				BasicClientCookie cookie;
				if (arrPair.length == 2) {
					cookie = new BasicClientCookie(arrPair[0], arrPair[1]);
				} else {
					cookie = new BasicClientCookie(arrPair[0], null);
				}
				cookie.setDomain(Uri.parse(url).getHost());
				// A null expiry makes each cookie a session cookie. Version 0 is the original
				// Netscape format.
				cookie.setExpiryDate(null);
				cookie.setVersion(0);

				arrCookieList.add(cookie);
			}

			arr = new Cookie[arrCookieList.size()];
			arr = arrCookieList.toArray(arr);

		} catch(Exception e) {}

		return arr;
	}


	/**
	 * 지정된 Cookie name에 대한 value를 반환한다
	 * @param cookieKey
	 * @param domain
	 */
	public static String getCookieValue(Context context, String cookieKey, String domain) {

		try {

			String cookie = CookieHelper.getCookieString(context, domain);
			if (cookie != null) {
				String[] arrToken = cookie.split("; ");
				for (int i = 0; i < arrToken.length; i++) {
					String[] arrPair = arrToken[i].split("=", 2);
					// The first token whose name matches wins. If nothing matches or the lookup
					// fails, the method returns null.
					if (arrPair.length == 2 && arrPair[0].equals(cookieKey)) {
						return arrPair[1];
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
