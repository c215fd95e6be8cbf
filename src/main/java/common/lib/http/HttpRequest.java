/*
 * Provides static helpers that send GET or form-encoded POST requests through Apache HttpClient,
 * and can cache response streams in UrlDBManager keyed by the GET-style URL. getString turns a
 * stream from the caching getData into text, and the caching getData falls back to the private
 * getData, which does the network call. PUT and DELETE are sent as POST with a _method field.
 * Cookies from CookieHelper are loaded into the client before each request, and after a 200
 * response the client's cookie store is copied into the WebView CookieManager. Failures are logged
 * and show up as null streams or empty strings instead of exceptions.
 */
package common.lib.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import common.lib.db.UrlDBManager;
import common.lib.utility.SystemUtil;
import common.lib.utility.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequest {
    /**
     * Includes the device's SDK level and is also sent by HttpFileUploadService.
     */
    public static final String HEADER_USER_AGENT_VALUE = "SampleClient/1.0 (" + "Linux; "
            + "Mobile; " + "Android " + Build.VERSION.SDK_INT + ")";

    public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";

    public enum Method {
        POST, GET, PUT, DELETE
    }

    /**
     * Defaults to no cache read, no cache write and no cookies.
     */
    public static String getString(Context context, String surl, Method method, Map<String, String> params) {
        return getString(context, surl, method, params, false, false);
    }

    public static String getString(Context context, String surl, Method method, Map<String, String> params, boolean readCache, boolean requireCache) {
        return getString(context, surl, method, params, readCache, requireCache, null);
    }

    /**
     * A failed request usually yields "" rather than null: s2s maps a null stream to "", and the
     * NullPointerException from closing it is caught after result is already set.
     */
    public static String getString(Context context, String surl, Method method, Map<String, String> params, boolean readCache, boolean requireCache, Cookie[] cookies) {
        String result = null;
        InputStream is = null;
        try {
            is = getData(context, surl, method, params, readCache, requireCache, cookies);
            result = s2s(is);
            is.close();
        } catch (Exception e) {
            Util.log("Exception");
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static InputStream getData(Context context, String surl, Method method, Map<String, String> params, boolean readCache, boolean requireCache) {
        return getData(context, surl, method, params, readCache, requireCache, null);
    }

    public static InputStream getData(Context context, String surl, Method method, Map<String, String> params, boolean readCache, boolean requireCache, Cookie[] cookies) {
        InputStream is = null;
        try {
            UrlDBManager dbManager = new UrlDBManager(context);
            // The key is built the same way for every method, so a POST and a GET with the same
            // URL and params share one cache entry.
            String cacheKey = makeGetURL(surl, params);

            // With readCache set, a stored stream is returned without any network access.
            if (readCache) {
                is = dbManager.getStream(cacheKey);
            }

            if (is == null) {
                is = getData(context, surl, method, params, cookies);
                // Empty bodies are never cached. After a successful addStream, the caller reads
                // the copy fetched back from the database; if addStream returns false, the network
                // stream is returned as is.
                if (is != null && is.available() > 0 && requireCache) {
                    if (dbManager.addStream(cacheKey, is)) {
                        is = dbManager.getStream(cacheKey);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    @SuppressLint("NewApi")
    private static InputStream getData(Context context, String surl, Method method, Map<String, String> params, Cookie[] cookies) {
        InputStream result = null;
        HttpParams httpParams = new BasicHttpParams();
        // Both the connect timeout and the socket read timeout are 20 seconds.
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);

        HttpClient httpclient;
        // https requests get their own scheme registry
        if (Util.IsEmpty(surl).startsWith("https")) {
            // The registry holds only https on port 443, using the default SSL socket factory with
            // browser-compatible hostname checking.
            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(hostnameVerifier);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("https", sf, 443));
            SingleClientConnManager mgr = new SingleClientConnManager(httpParams, schemeRegistry);
            httpclient = new DefaultHttpClient(mgr, httpParams);
        } else {
            httpclient = new DefaultHttpClient(httpParams);
        }

        ((DefaultHttpClient) httpclient).getCookieStore().clear();

        // The client's cookies come only from the string CookieHelper stores for this URL.
        String item_cookie = CookieHelper.getCookieString(context, surl);
        if (!Util.IsEmpty(item_cookie).equals("")) {
            Cookie[] refreshCookie = CookieHelper.parseCookieString(item_cookie, surl);
            if (refreshCookie != null) {
                for (int i = 0; i < refreshCookie.length; i++) {
                    ((DefaultHttpClient) httpclient).getCookieStore().addCookie(refreshCookie[i]);
                }
            }
        }

        try {
            HttpResponse response;
            if (Method.GET == method) {
                // GET parameters go into the query string, so they pass through makeGetURL
                // unencoded.
                String get_url = makeGetURL(surl, params);
                URL url = new URL(get_url);
                HttpGet httpGet = new HttpGet(url.toURI());
                httpGet.addHeader("User-Agent", HEADER_USER_AGENT_VALUE);
                httpGet.addHeader(HEADER_ACCEPT_LANGUAGE, SystemUtil.getLanguage(context));

                response = httpclient.execute(httpGet);
            } else {
                // When the caller passes a map, the _method entry is added to that same map, so it
                // stays there after the call.
                if (Method.PUT == method) {
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    params.put("_method", "put");
                } else if (Method.DELETE == method) {
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    params.put("_method", "delete");
                }
                HttpPost httppost = new HttpPost(surl);
                httppost.addHeader("User-Agent", HEADER_USER_AGENT_VALUE);
                httppost.addHeader(HEADER_ACCEPT_LANGUAGE, SystemUtil.getLanguage(context));
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                if (params != null) {
                    for (String key : params.keySet()) {
                        nameValuePairs.add(new BasicNameValuePair(key, params.get(key)));
                    }
                }
                // Field order follows the map's key iteration order, and the body is encoded as
                // UTF-8.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                response = httpclient.execute(httppost);
            }

            // Only status 200 returns a stream; any other status, including other 2xx codes,
            // leaves the result null.
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                // The store now holds the request's cookies plus any the response set.
                List<Cookie> cookies_list = ((DefaultHttpClient) httpclient).getCookieStore().getCookies();
                if (cookies_list != null && cookies_list.size() > 0) {
                    // Before Lollipop, CookieSyncManager has to be created before CookieManager is
                    // used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager.createInstance(context).startSync();
                    }
                    CookieManager cookieManager = CookieManager.getInstance();
                    for (Cookie cookie : cookies_list) {
                        // A cookie named "sid" with value "abc" becomes "sid=abc; domain="
                        // followed by its domain, and cookies without a domain are skipped.
                        String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                        if (!Util.IsEmpty(cookie.getDomain()).equals("")) {
                            cookieManager.setCookie(cookie.getDomain(), cookieString);
                        }
                    }

                    // Persists the cookies: flush on Lollipop and later, sync on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && cookies_list != null && cookies_list.size() > 0) {
                        cookieManager.flush();
                    } else {
                        CookieSyncManager.getInstance().sync();
                    }
                }

                HttpEntity entity = response.getEntity();
                // BufferedHttpEntity reads the whole body into memory, so the returned stream
                // stays readable after the exchange.
                result = new BufferedHttpEntity(entity).getContent();

            } else {
                Util.log("HttpRequest faild code = " + status);
                httpclient.getConnectionManager().shutdown();
            }

        } catch (ConnectException e) {
            // Every exception path is logged and leaves the result null.
            Util.log("ConnectException");
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            Util.log("ConnectTimeoutException");
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            Util.log("SocketTimeoutException");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * readLine drops line terminators, so a body "a\nb" becomes "ab". The stream is always closed
     * here, even after a read error.
     */
    public static String s2s(InputStream is) {
        String result = "";
        if (is == null) {
            result = "";
        } else {

            StringBuilder sb = null;
            try {
                sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            result = sb.toString();
        }

        return result;
    }

    /**
     * Pairs are appended unencoded in key-set order, and '?' always comes before the first pair,
     * so "/list" with {page=2} gives "/list?page=2". A null or empty map returns surl unchanged.
     */
    public static String makeGetURL(String surl, Map<String, String> params) {
        String url = surl;
        try {
            if (params != null) {
                Set<String> set = params.keySet();
                Object[] keys = set.toArray();

                String key;
                String value;
                for (int i = 0; i < keys.length; i++) {
                    key = (String) keys[i];
                    value = params.get(key);
                    if (i == 0) {
                        url += "?" + key + "=" + value;
                    } else {
                        url += "&" + key + "=" + value;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
