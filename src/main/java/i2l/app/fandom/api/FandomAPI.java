/*
 * Wraps the app's REST server in one object: each method builds a form-parameter map or a URL,
 * calls HttpRequest.getString and returns the raw JSON text or reports it to a listener. The
 * constructor fills static URL fields from the api_domain string resource, and every request
 * method reads those fields, so an instance must be built (normally through getInstance) before
 * any call. Callers test the returned text with isSuccessAPI, getResultCode and getResultMsg,
 * which read the "result" object of the response. Methods taking a listener run the request on a
 * new thread and call the listener from that thread.
 */
package i2l.app.fandom.api;

import android.content.Context;

import common.lib.db.UrlDBManager;
import common.lib.http.HttpRequest;
import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import i2l.app.fandom.BuilderDao;
import i2l.app.fandom.R;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.listener.IAPIListener;
import i2l.app.fandom.listener.IAPIReturnCountListener;
import i2l.app.fandom.listener.IAPIReturnRatingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FandomAPI {
	
	/**
	 * Format for the server root; the constructor fills it with the host from resources, and
	 * getShareUrl reuses it for a caller-given domain.
	 */
	private static final String API_DOMAIN_FORMAT = "http://%s/";
	/**
	 * Holds the unfilled format until the constructor runs, so URLs built before then would
	 * contain a literal "%s".
	 */
	private static String API_DOMAIN = API_DOMAIN_FORMAT;
	/**
	 * Instance handed out by getInstance; it is created on the first call and kept for later
	 * calls.
	 */
	public static FandomAPI mInstance;
	/**
	 * Endpoint URLs shared by all instances, rewritten by every constructor call. Entries built
	 * with "%d" are format strings that the request methods fill with String.format.
	 */
	private static String API_LOGIN, API_LOGOUT, API_MEMBER, API_GROUP, API_CAFE_LIST, API_CONTENTS_SPECIFIC, API_CONTENTS, API_BOARD_CONTENTS,
						  API_PUSH, API_CONTENTS_DELETE, API_PUSH_SUBSCRIBE, API_LIKE, API_VIEW, API_COMMENT,
						  API_CAFE_MEMBER, API_CAFE_INFO, API_HOME_MENU, API_BOOKMARK, API_MEMBER_PW, API_LOOK_FOR_PW,
						  API_RATING, API_CAFE_CONTENTS;
	
	/**
	 * Value of result.code that isSuccessAPI treats as success; any other code is logged and gives
	 * false.
	 */
	public static final int RESULT_CODE_SUCCESS = 200;
	public static final int RESULT_CODE_NEED_APPROVAL = 232;
	public static final int RESULT_CODE_ACCESS_AUTHORITY = 401;
	
	/**
	 * Holds the application context rather than the caller's context, so the static instance does
	 * not keep the caller alive.
	 */
	private Context mContext;
	/**
	 * App identifier from resources; several endpoints append it to the path, and the password
	 * lookup sends it as a form field.
	 */
	public String APP_ID;

    /**
     * Exposes the member endpoint root for callers that build their own requests.
     */
    public String getApiMember() {
        return API_MEMBER;
    }

    public String getApiContents() {
        return API_CONTENTS;
    }

	/**
	 * Returns the first instance made here; a later call with another context still gets the first
	 * instance, since the constructor only runs while mInstance is null.
	 */
	public static FandomAPI getInstance(Context context) {
		if(mInstance == null)
			mInstance = new FandomAPI(context);

		return mInstance;
	}
	
	public FandomAPI(Context context) {
		// The constructor reads both string resources from the given context, but it keeps only
		// the application context.
		mContext = context.getApplicationContext();
		// Every URL below is derived from this root, so API_DOMAIN must be set first.
		API_DOMAIN = String.format(API_DOMAIN_FORMAT, context.getResources().getString(R.string.api_domain));
		API_MEMBER = API_DOMAIN + "member/";
		API_MEMBER_PW = API_DOMAIN + "member/password";
		API_LOGIN = API_DOMAIN + "signin/";
		API_LOGOUT = API_DOMAIN + "signout";
		API_LOOK_FOR_PW = API_DOMAIN + "signin/identify";
		API_GROUP = API_DOMAIN + "group/4/";
		API_CAFE_LIST = API_DOMAIN + "cafe/2/";
		API_CAFE_INFO = API_DOMAIN + "cafe/info/2/";
		API_CONTENTS = API_DOMAIN + "contents/";
		// The board and cafe content roots extend API_CONTENTS, so they must be assigned after it.
		API_BOARD_CONTENTS = API_CONTENTS + "board/";
	    API_CAFE_CONTENTS = API_CONTENTS + "cafe/";
		// Filled later with the article index, for example 15 gives the root followed by
		// "contents/article/15".
		API_CONTENTS_DELETE = API_DOMAIN + "contents/article/%d";
		API_CONTENTS_SPECIFIC = API_DOMAIN + "contents/article/";
		API_PUSH = API_DOMAIN + "sns/3/endpoint";
		API_PUSH_SUBSCRIBE = API_DOMAIN + "sns/endpoint/subscribe";
		API_LIKE = API_DOMAIN + "contents/%d/like";
		API_VIEW = API_DOMAIN + "contents/%d/view";
		API_COMMENT = API_DOMAIN + "contents/%d/comment";
		API_CAFE_MEMBER = API_DOMAIN + "cafe/member/";
		API_HOME_MENU = API_DOMAIN + "contents/menu/";
		API_BOOKMARK = API_DOMAIN + "resource/bookmark/%d/";
		// Takes two numbers, the content index and then the rating, in that order.
		API_RATING = API_DOMAIN + "contents/%d/rating/%d";

		APP_ID = context.getResources().getString(R.string.app_id);
		
		// Logs the resolved root once per construction.
		Util.log(API_DOMAIN);
	}
	
	/**
	 * Rounds total / count upward. Example: count 10 and total 25 gives 2 from integer division,
	 * and the remainder 5 adds one page, so the result is 3; total 20 gives exactly 2. A count of
	 * 0 throws ArithmeticException.
	 */
	public int getTotalPage(int count, int total) {
		int totalCount = total / count;

		if(total % count > 0)
			totalCount++;

		return totalCount;
	}
	
	/**
	 * True only when there is more than one page and curPage is below the last page. Example: page
	 * 2 of 3 gives true; page 3 of 3 gives false; a single page always gives false.
	 */
	public boolean isMorePage(int curPage, int totalPage) {
		if(totalPage > 1 && curPage < totalPage)
			return true;

		return false;
	}
	
	/*
	 * API 응답 값에 대한 파싱 결과 리턴
	 * @param : FANCELL_API response
	 * @return : 성공 여부(code 200)
	 */
	public boolean isSuccessAPI(String result) {
		// When Util.IsEmpty maps the response to an empty string, parsing is skipped and the
		// method returns false.
		if(!Util.IsEmpty(result).equals("")) {
			JSONObject json = JSONParser.getJSONObject(result);

			// session 만료
			if(!JSONParser.getJSONBoolean(JSONParser.getJSONObject(json, "result"), "session")) {
				LoginStatusInfo.getInstance(mContext).resetUserInfo();
				LoginStatusInfo.getInstance(mContext).resetUserCafeInfo();
			}
				
			// Only code 200 counts as success; 232 (approval needed) and 401 also return false
			// here, and callers tell them apart with getResultCode.
			if(JSONParser.getJSONInteger(JSONParser.getJSONObject(json, "result"), "code") == RESULT_CODE_SUCCESS) {
				return true;
			} else {
				// getResultCode and getResultMsg parse the same text again only to build the log
				// line.
				Util.log("API error(" + getResultCode(result) + ", " + getResultMsg(result) + ")");
			}
		}

		return false;
	}
	
	/*
	 * API 응답 값에 대한 파싱 결과 메시지 값
	 * @param : FANCELL_API response
	 * @return : (response message)
	 */
	public String getResultMsg(String result) {
		// Reads result.message; an empty response gives null rather than an empty string.
		if(!Util.IsEmpty(result).equals("")) {
			return JSONParser.getJSONString(JSONParser.getJSONObject(JSONParser.getJSONObject(result), "result"), "message");
		} else {
			return null;
		}
	}
	
	/*
	 * API 응답 값에 대한 파싱 결과 코드 값
	 * @param : FANCELL_API response
	 * @return : (response error code)
	 */
	public int getResultCode(String result) {
		// Reads result.code; an empty response gives -1, which matches none of the RESULT_CODE
		// constants.
		if(!Util.IsEmpty(result).equals("")) {
			return JSONParser.getJSONInteger(JSONParser.getJSONObject(JSONParser.getJSONObject(result), "result"), "code");
		} else {
			return -1;
		}
	}
	
	/*
	 * 페이스북 로그인 RestAPI
	 * @param : email, accessToken, cafeIdx
	 * @return : FANCELL_API response
	 */
	public String requestFacebookLogin(String email, String accessToken, long cafeIdx) {
		// Sent as a POST form with "remember-me" fixed to "on" and the login type fixed to
		// "facebook"; the caller passes the returned text to isSuccessAPI.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("remember-me", "on");
		params.put("accessToken", accessToken);
		params.put("type", "facebook");
		
		// A positive cafe index stored in BuilderDao overrides the argument. Example: argument 5
		// with a stored index of 12 sends 12; with nothing stored and argument 0, no cafeIdx field
		// is sent.
		if(BuilderDao.getInstance().getCafeInfo() != null && BuilderDao.getInstance().getCafeInfo().getIdx() > 0)
			cafeIdx = BuilderDao.getInstance().getCafeInfo().getIdx();
		
		if(cafeIdx > 0)
			params.put("cafeIdx", Long.toString(cafeIdx));

		Util.log(API_LOGIN + APP_ID + "(POST)");
		String response = HttpRequest.getString(mContext, API_LOGIN + APP_ID, HttpRequest.Method.POST, params);
		Util.log(API_LOGIN + APP_ID + "(POST) = " + response);
		// The response is logged a second time on its own.
		Util.log(response);
		return response;
	}
	
	/**
	 * Same form and cafe-index rule as the Facebook login, but it sends the password instead of a
	 * token and no type field.
	 */
	public String requestLogin(String id, String pw, long cafeIdx) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", id);
		params.put("password", pw);
		params.put("remember-me", "on");
		
		if(BuilderDao.getInstance().getCafeInfo() != null && BuilderDao.getInstance().getCafeInfo().getIdx() > 0)
			cafeIdx = BuilderDao.getInstance().getCafeInfo().getIdx();
		
		if(cafeIdx > 0)
			params.put("cafeIdx", Long.toString(cafeIdx));

		Util.log(API_LOGIN + APP_ID + "(POST)");
		String response = HttpRequest.getString(mContext, API_LOGIN + APP_ID, HttpRequest.Method.POST, params);
		Util.log(API_LOGIN + APP_ID + "(POST) = " + response);
		return response;
	}

	/**
	 * Sends a GET with no parameters; the returned text is not inspected here, so any local
	 * session state is left for the caller to clear.
	 */
	public String requestLogout() {
		Util.log(API_LOGOUT + "(GET)");
		String response = HttpRequest.getString(mContext, API_LOGOUT, HttpRequest.Method.GET, null);
		Util.log(API_LOGOUT + "(GET) = " + response);
		return response;
	}
	
	/**
	 * The about field is added only when a profile text is given. The cafe index comes only from
	 * BuilderDao, and only when it is positive.
	 */
	public String requestSingup(String id, String pw, String nickName, String profile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", id);
		params.put("password", pw);
		params.put("nickname", nickName);
		
		if(!Util.IsEmpty(profile).equals(""))
			params.put("about", profile);
		
		if(BuilderDao.getInstance().getCafeInfo() != null && BuilderDao.getInstance().getCafeInfo().getIdx() > 0)
			params.put("cafeIdx", Long.toString(BuilderDao.getInstance().getCafeInfo().getIdx()));

		Util.log(API_MEMBER + APP_ID + "(POST)");
		String response = HttpRequest.getString(mContext, API_MEMBER + APP_ID, HttpRequest.Method.POST, params);
		Util.log(API_MEMBER + APP_ID + "(POST) = " + response);
		return response;
	}

	/**
	 * Returns null without a request when both values are empty. Otherwise only the non-empty
	 * fields are sent, so a field that is left out is not part of the request.
	 */
	public String modifyProfile(String nickname, String about) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		if(Util.IsEmpty(nickname).equals("") && Util.IsEmpty(about).equals("")) {
			Util.showStackTrace("modifyProfile parameter is null", true);
			return null;
		}

		if(!Util.IsEmpty(nickname).equals("")) params.put("nickname", nickname);
		if(!Util.IsEmpty(about).equals("")) params.put("about", about);
		// The request goes out as POST with a "_method" field of "put"; the server is expected to
		// read that field as the real verb.
		params.put("_method", "put");

		Util.log(API_MEMBER + "(POST) = " + params.toString());
		String response = HttpRequest.getString(mContext, API_MEMBER, HttpRequest.Method.POST, params);
		Util.log(API_MEMBER + "(POST) = " + response);
		return response;
	}
	
	/**
	 * Both passwords are required; if either is empty the method logs a stack trace and returns
	 * null without a request.
	 */
	public String modifyPassword(String currentpassword, String newpassword) {
		HashMap<String, String> params = new HashMap<String, String>();

		if(Util.IsEmpty(currentpassword).equals("") || Util.IsEmpty(newpassword).equals("")) {
			Util.showStackTrace("modifyPassword parameter is null", true);
			return null;
		}

		params.put("currentpassword", currentpassword);
		params.put("newpassword", newpassword);
		params.put("_method", "put");

		Util.log(API_MEMBER_PW + "(PUT)");
		// Logged as PUT but sent as POST with "_method" set to "put", like modifyProfile.
		String response = HttpRequest.getString(mContext, API_MEMBER_PW, HttpRequest.Method.POST, params);
		Util.log(API_MEMBER_PW + "(PUT) = " + response);
		return response;
	}
	
	public String requestLookForPw(String email) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		// This endpoint takes the app id as a form field instead of in the path.
		params.put("appId", APP_ID);

		Util.log(API_LOOK_FOR_PW + "(POST) = " + params.toString());
		String response = HttpRequest.getString(mContext, API_LOOK_FOR_PW, HttpRequest.Method.POST, params);
		Util.log(API_LOOK_FOR_PW + "(POST) = " + response);
		return response;
	}
	
	/**
	 * With getCache true, the response is read from the local URL store under the same URL, and no
	 * network request is made. Otherwise the text comes from the network; the two extra flags are
	 * passed through to HttpRequest unchanged.
	 */
	public String requestGroupInfo(boolean getCache) {
		Util.log(API_GROUP + APP_ID + "(GET), getCache = " + getCache);

		String response;
		if(getCache)
			response = HttpRequest.s2s(new UrlDBManager(mContext).getStream(API_GROUP + APP_ID));
		else
			response = HttpRequest.getString(mContext, API_GROUP + APP_ID, HttpRequest.Method.GET, null, false, true);
		return response;
	}

	public String requestCafeList(int start, int pageCount, String search) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", Integer.toString(start));
		params.put("count", Integer.toString(pageCount));
		// The keyword is URL-encoded here, before it is added to the map. If encoding fails, the
		// keyword is left out and the list is requested unfiltered.
		if(!Util.IsEmpty(search).equals(""))
			try {
				params.put("keyword", URLEncoder.encode(search, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		// The logged URL is built from the same map that getString receives, so it shows the query
		// that is sent.
		Util.log(HttpRequest.makeGetURL(API_CAFE_LIST + APP_ID, params) + "(GET)");
		String response = HttpRequest.getString(mContext, API_CAFE_LIST + APP_ID, HttpRequest.Method.GET, params, false, false);
		return response;
	}
	
	public String requestCafeInfo(long cafeIdx, boolean getCache) {
		// The URL is the cafe info root plus the app id, and "/" plus the cafe index only when the
		// index is positive; 0 asks for the base path.
		StringBuilder url = new StringBuilder();
		url.append(API_CAFE_INFO);
		url.append(APP_ID);

		if(cafeIdx > 0) {
			url.append("/");
			url.append(cafeIdx);
		}

		Util.log(url.toString() + "(GET), getCache = " + getCache);

		String response;
		// The cached path returns stored text without updating LoginStatusInfo, so the user's cafe
		// data is refreshed only on a network fetch.
		if(getCache)
			response = HttpRequest.s2s(new UrlDBManager(mContext).getStream(url.toString()));
		else {
			response = HttpRequest.getString(mContext, url.toString(), HttpRequest.Method.GET, null, false, true);
			// Stores body.myinfo from the fresh response as the user's cafe info, whatever result
			// code the server returned.
			LoginStatusInfo.getInstance(mContext).setUserCafeInfo(JSONParser.getJSONObject(JSONParser.getJSONObject(JSONParser.getJSONObject(response), "body"), "myinfo"));
		}
		return response;
	}
	
	/**
	 * The query is folded into the URL with makeGetURL and getString gets null params. Notices are
	 * included, and the type is fixed to "general".
	 */
	public String requestContents(long boarIdx, int start, int count) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "general");
		params.put("start", Integer.toString(start));
		params.put("count", Integer.toString(count));
		params.put("withNotice", "true");
		Util.log(HttpRequest.makeGetURL(API_CONTENTS + boarIdx, params) + "(GET)" );
		String response = HttpRequest.getString(mContext, HttpRequest.makeGetURL(API_CONTENTS + boarIdx, params), HttpRequest.Method.GET, null);
		return response;
	}

	/**
	 * Unlike requestContents, this uses the cafe content root, leaves notices out and adds
	 * "commentCount" 0. The keyword is always encoded, so the caller must supply one.
	 */
	public String searchContents(long boarIdx, int start, int count, String keyword) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "general");
		params.put("start", Integer.toString(start));
		params.put("count", Integer.toString(count));
		params.put("withNotice", "false");
		params.put("commentCount", "0");
        try {
            params.put("keyword", URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Util.log(HttpRequest.makeGetURL(API_CAFE_CONTENTS + boarIdx, params) + "(GET)" );
		String response = HttpRequest.getString(mContext, HttpRequest.makeGetURL(API_CAFE_CONTENTS + boarIdx, params), HttpRequest.Method.GET, null);
		return response;
	}
	
	public String requestCafeContentsList(long boarIdx, int start, int count, boolean my) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", Integer.toString(start));
		params.put("count", Integer.toString(count));
		
		// "me" is sent with an empty value; only the presence of the key marks the request as the
		// user's own list.
		if(my) params.put("me", "");
		
		Util.log(HttpRequest.makeGetURL(API_CAFE_CONTENTS + boarIdx, params) + "(GET)" );
		String response = HttpRequest.getString(mContext, HttpRequest.makeGetURL(API_CAFE_CONTENTS + boarIdx, params), HttpRequest.Method.GET, null);
		return response;
	}
	
	public String requestContentsSpecific(long ctIdx) {
		Util.log(API_CONTENTS_SPECIFIC + ctIdx + "(GET)");
		return HttpRequest.getString(mContext, API_CONTENTS_SPECIFIC + ctIdx, HttpRequest.Method.GET, null);	
	}
	
	/**
	 * Requests one month of schedule entries starting at getDate. start and count are both sent as
	 * 0.
	 */
	public String requestScheduleContents(long boarIdx, String getDate) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "schedule");
		params.put("period", "month");
		params.put("during", "1");
		params.put("startdate", getDate);
		params.put("_method", "GET");

		params.put("start", Integer.toString(0));
		params.put("count", Integer.toString(0));
		params.put("withNotice", "true");

		Util.log(HttpRequest.makeGetURL(API_CONTENTS + boarIdx, params) + "(GET)" );

		// The log shows a GET URL, but the request is sent as POST with the parameters in the body
		// and "_method" set to "GET".
		return HttpRequest.getString(mContext, API_CONTENTS + boarIdx, HttpRequest.Method.POST, params);
	}

	/**
	 * Registers the device with platform fixed to "GCM" and returns the raw response; reading any
	 * endpoint value out of it is left to the caller.
	 */
	public String registerPushToThirdPartyServer(String appId, String udid, String deviceId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appId", appId);
		params.put("udid", udid);
		params.put("platform", "GCM");
		params.put("deviceId", deviceId);

		Util.log(API_PUSH + "(POST) = " + params.toString());
		String response = HttpRequest.getString(mContext, API_PUSH, HttpRequest.Method.POST, params);
		Util.log(API_PUSH + "(POST) = " + response);

		return response;
	}
	
	/**
	 * Removes the registration through DELETE on the same endpoint URL used to register,
	 * identified only by endpointArn.
	 */
	public String unRegisterPushToThirdPartyServer(String endpointArn) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("endpointArn", endpointArn);
		
		Util.log(API_PUSH + "(DELETE) = " + params.toString());
		return HttpRequest.getString(mContext, API_PUSH, HttpRequest.Method.DELETE, params);
	}
	
	/**
	 * Updates an existing registration with PUT, sending the new udid and device id together with
	 * the endpointArn.
	 */
	public String refreshPushToThirdPartyServer(String udid, String endpointArn, String deviceId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("udid", udid);
		params.put("endpointArn", endpointArn);
		params.put("deviceId", deviceId);
		
		Util.log(API_PUSH + "(PUT) = " + params.toString());
		String response = HttpRequest.getString(mContext, API_PUSH, HttpRequest.Method.PUT, params);
		Util.log(API_PUSH + "(PUT) = " + response);
		return response;
	}
	
	/**
	 * The four cafe subscription methods share one endpoint and differ in the field they send:
	 * "notification", "boards", "newcontents" or "comment_like". Each boolean is sent as the text
	 * "true" or "false".
	 */
	public String registerCafePush(long cafeIdx, String endpointArn, boolean isRegister) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cafeIdx", Long.toString(cafeIdx));
		params.put("endpointArn", endpointArn);
		params.put("notification", Boolean.toString(isRegister));
		
		Util.log(API_PUSH_SUBSCRIBE + "(POST) = " + params.toString());
		String response = HttpRequest.getString(mContext, API_PUSH_SUBSCRIBE, HttpRequest.Method.POST, params);
		Util.log(API_PUSH_SUBSCRIBE + "(POST) result = " + response);
		return response;
	}
	
	public String registerCafeBoardPush(long cafeIdx, String endpointArn, JSONArray array) {
		// A null or empty board array returns null without a request. Otherwise the array is sent
		// as its JSON text in one field.
		if(array == null || array.length() <= 0) {
			Util.showStackTrace("boardArray is null", true);
			return null;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cafeIdx", Long.toString(cafeIdx));
		params.put("endpointArn", endpointArn);
		params.put("boards", array.toString());
		
		Util.log(API_PUSH_SUBSCRIBE + "(POST) = " + params.toString());
		String response = HttpRequest.getString(mContext, API_PUSH_SUBSCRIBE, HttpRequest.Method.POST, params);
		Util.log(API_PUSH_SUBSCRIBE + "(POST) result = " + response);
		return response;	
	}

	/**
	 * Same checks and fields as registerCafeBoardPush, but sent with PUT instead of POST.
	 */
	public String resetCafeBoardPush(long cafeIdx, String endpointArn, JSONArray array) {
		if(array == null || array.length() <= 0) {
			Util.showStackTrace("boardArray is null", true);
			return null;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cafeIdx", Long.toString(cafeIdx));
		params.put("endpointArn", endpointArn);
		params.put("boards", array.toString());
		
		Util.log(API_PUSH_SUBSCRIBE + "(PUT) = " + params.toString());
		String response = HttpRequest.getString(mContext, API_PUSH_SUBSCRIBE, HttpRequest.Method.PUT, params);
		Util.log(API_PUSH_SUBSCRIBE + "(PUT) result = " + response);
		return response;	
	}
	
	public String registerCafeNewCtPush(long cafeIdx, String endpointArn, boolean isRegister) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cafeIdx", Long.toString(cafeIdx));
		params.put("endpointArn", endpointArn);
		params.put("newcontents", Boolean.toString(isRegister));
		
		Util.log(API_PUSH_SUBSCRIBE + "(POST) = " + params.toString());
		String response = HttpRequest.getString(mContext, API_PUSH_SUBSCRIBE, HttpRequest.Method.POST, params);
		Util.log(API_PUSH_SUBSCRIBE + "(POST) result = " + response);
		return response;
	}

	public String registerCafeCmtLikePush(long cafeIdx, String endpointArn, boolean isRegister) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cafeIdx", Long.toString(cafeIdx));
		params.put("endpointArn", endpointArn);
		params.put("comment_like", Boolean.toString(isRegister));

		Util.log(API_PUSH_SUBSCRIBE + "(POST) = " + params.toString());
		String response = HttpRequest.getString(mContext, API_PUSH_SUBSCRIBE, HttpRequest.Method.POST, params);
		Util.log(API_PUSH_SUBSCRIBE + "(POST) result = " + response);
		return response;
	}
	
	/**
	 * Deletes an article on a background thread and reports the result through the listener, which
	 * may be null. The listener runs on that thread, so UI work inside it must be posted to the
	 * main thread.
	 */
	public void deleteContents(final long ctIdx, final IAPIListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Util.log(String.format(API_CONTENTS_DELETE, ctIdx) + "(DELETE)");
				String response = HttpRequest.getString(mContext, String.format(API_CONTENTS_DELETE, ctIdx), HttpRequest.Method.DELETE, null);
				Util.log(String.format(API_CONTENTS_DELETE, ctIdx) + "(DELETE) = " + response);

				if(isSuccessAPI(response)) {
					if(listener != null) listener.onComplete();
				} else {
					// On failure the listener gets the parsed code and message, so an empty
					// response gives -1 and null.
					if(listener != null) listener.onFail(getResultCode(response), getResultMsg(response));
				}
			}
		}).start();
	}
	
	// 콘텐츠 조회수 증가
	public void setContentsView(final long contentIdx) {
		// Increments the view count without waiting for a result; the response is only logged and
		// no caller is told of a failure.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Util.log(String.format(API_VIEW, contentIdx) + "(POST)");
				String response = HttpRequest.getString(mContext, String.format(API_VIEW, contentIdx), HttpRequest.Method.POST, null);
				Util.log(String.format(API_VIEW, contentIdx) + "(POST) = " + response);
			}
		}).start();
	}
	
	/**
	 * Unlike the content list methods, this passes the paging map to getString directly instead of
	 * folding it into the URL.
	 */
	public String getCommentList(long contentIdx, int start, int count) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", Integer.toString(start));
		params.put("count", Integer.toString(count));
		Util.log(HttpRequest.makeGetURL(String.format(API_COMMENT, contentIdx), params) + "(GET)" );
		String response = HttpRequest.getString(mContext, String.format(API_COMMENT, contentIdx), HttpRequest.Method.GET, params);
		return response;
	}

	
	public void cafeMember(final boolean isJoin, final long cafeIdx, final IAPIListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Joining uses POST and leaving uses DELETE on the same cafe member URL.
				HttpRequest.Method method;
				if(isJoin)
					method = HttpRequest.Method.POST;
				else
					method = HttpRequest.Method.DELETE;

				Util.log(API_CAFE_MEMBER + cafeIdx + (isJoin ? "(POST)" : "(DELETE)"));
				String response = HttpRequest.getString(mContext, API_CAFE_MEMBER + cafeIdx, method, null);
				Util.log(API_CAFE_MEMBER + cafeIdx + (isJoin ? "(POST)" : "(DELETE)") + " = " + response);

				if(isSuccessAPI(response)) {
					if(isJoin) {
						// After a successful join, the body's approval flag and level are stored
						// together with a joined flag of true. A cafe that needs approval can
						// therefore be stored as joined but not approved.
						JSONObject body = JSONParser.getJSONObject(JSONParser.getJSONObject(response), "body");
						boolean approval = JSONParser.getJSONBoolean(body, "approval");	// 카페 가입 승인 여부
						int level = JSONParser.getJSONInteger(body, "level");

						LoginStatusInfo.getInstance(mContext).setUserCafeInfo(true, approval, level);
					} else
						LoginStatusInfo.getInstance(mContext).resetUserCafeInfo();

					if(listener != null) listener.onComplete();
				} else {
					if(listener != null) listener.onFail(getResultCode(response), getResultMsg(response));

					// The message is parsed once more here only for the log.
					Util.log(getResultMsg(response));
				}
			}
		}).start();
	}

	/**
	 * Pages through one home menu entry; the menu index is added to the path as a decimal string.
	 */
	public String requestHomeMenuData(long menuIdx, int start, int count) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", Integer.toString(start));
		params.put("count", Integer.toString(count));
		Util.log(HttpRequest.makeGetURL(API_HOME_MENU + Long.toString(menuIdx), params) + "(GET)" );
		return HttpRequest.getString(mContext, API_HOME_MENU + Long.toString(menuIdx), HttpRequest.Method.GET, params);
	}
	
	/**
	 * Posts one comment field on a background thread; the listener is told of success or failure
	 * on that thread.
	 */
	public void addComment(final long contentIdx, final String comment, final IAPIListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("comment", comment);
				
				Util.log(String.format(API_COMMENT, contentIdx) + "(POST) = " + params.toString());
				String response = HttpRequest.getString(mContext, String.format(API_COMMENT, contentIdx), HttpRequest.Method.POST, params);
				Util.log(String.format(API_COMMENT, contentIdx) + "(POST) = " + response);

				if(isSuccessAPI(response)) {
					if(listener != null) listener.onComplete();
				} else {
					if(listener != null) listener.onFail(getResultCode(response), getResultMsg(response));
				}
			}
		}).start();
	}
	
	/**
	 * POST adds a like and DELETE removes it. On success the listener receives body.like, which is
	 * read as an integer.
	 */
	public void addLike(final long contentIdx, final boolean isLike, final IAPIReturnCountListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpRequest.Method method;
				if(isLike)
					method = HttpRequest.Method.POST;
				else
					method = HttpRequest.Method.DELETE;

				Util.log(String.format(API_LIKE, contentIdx) + "(" + (isLike ? "POST" : "DELETE") + ")");
				String response = HttpRequest.getString(mContext, String.format(API_LIKE, contentIdx), method, null);
				Util.log(String.format(API_LIKE, contentIdx) + "(" + (isLike ? "POST" : "DELETE") + ") = " + response);

				if(isSuccessAPI(response)) {
					if(listener != null) listener.onComplete(JSONParser.getJSONInteger(JSONParser.getJSONObject(JSONParser.getJSONObject(response), "body"), "like"));
				} else {
					if(listener != null) listener.onFail(getResultCode(response), getResultMsg(response));
				}
			}
		}).start();
	}
	// 북마크
	public String getMyBookmark(long cafeIdx, int start, int count) {
		// The cafe index fills the %d in the bookmark URL, and the paging is folded into the query
		// string.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", Integer.toString(start));
		params.put("count", Integer.toString(count));
		Util.log(HttpRequest.makeGetURL(String.format(API_BOOKMARK, cafeIdx), params) + "(GET)" );
		String response = HttpRequest.getString(mContext, HttpRequest.makeGetURL(String.format(API_BOOKMARK, cafeIdx), params), HttpRequest.Method.GET, null);
		Util.log(HttpRequest.makeGetURL(String.format(API_BOOKMARK, cafeIdx), params) + "(GET) = " + response);
		return response;
	}
	
	// Bookmark add
	public void addBookmark(final long cafeIdx, final long tagIdx, final long contetIdx, final IAPIListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A negative tag index is replaced by 0 in the path. Example: cafe 3, tag -1,
				// content 8 gives "resource/bookmark/3/0/8".
				Util.log(String.format(API_BOOKMARK, cafeIdx) + (tagIdx >= 0 ? tagIdx : 0) + "/" + contetIdx + "(POST)");
				String response = HttpRequest.getString(mContext, String.format(API_BOOKMARK, cafeIdx) + (tagIdx >= 0 ? tagIdx : 0) + "/" + contetIdx, HttpRequest.Method.POST, null);
				Util.log(String.format(API_BOOKMARK, cafeIdx) + (tagIdx >= 0 ? tagIdx : 0) + "/" + contetIdx + "(POST) = " + response);

				if(isSuccessAPI(response)) {
					if(listener != null) listener.onComplete();
				} else {
					if(listener != null) listener.onFail(getResultCode(response), getResultMsg(response));
					Util.log(getResultMsg(response));
				}
			}
		}).start();
	}

	public void deleteBookmark(final long cafeIdx, final long tagIdx, final ArrayList<Long> ids, final IAPIListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Joins the ids with commas and no trailing comma. Example: [4, 7, 9] gives
				// "4,7,9"; an empty list gives "" and the request is still sent.
				String idParam = "";
				for(int i = 0; i < ids.size(); i++) {
					idParam += Long.toString(ids.get(i));

					if(i != ids.size() - 1)
						idParam += ",";
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ids", idParam);
				
				Util.log(String.format(API_BOOKMARK, cafeIdx) + (tagIdx >= 0 ? tagIdx : 0) + "(DELETE) = " + params.toString());
				// The path ends at the tag, using the same negative-to-0 rule as addBookmark, and
				// the ids travel as a parameter of the DELETE request.
				String response = HttpRequest.getString(mContext, String.format(API_BOOKMARK, cafeIdx) + (tagIdx >= 0 ? tagIdx : 0), HttpRequest.Method.DELETE, params);
				Util.log(String.format(API_BOOKMARK, cafeIdx) + (tagIdx >= 0 ? tagIdx : 0) + "(DELETE) = " + response);

				if(isSuccessAPI(response)) {
					if(listener != null) listener.onComplete();
				} else {
					if(listener != null) listener.onFail(getResultCode(response), getResultMsg(response));
					Util.log(getResultMsg(response));
				}
			}
		}).start();
	}
	
	/**
	 * The rating value goes into the path rather than a form field. On success the listener
	 * receives body.rating, which is read as a double.
	 */
	public void addRating(final long contentIdx, final int rating, final IAPIReturnRatingListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Util.log(String.format(API_RATING, contentIdx, rating) + "(POST)");
				String response = HttpRequest.getString(mContext, String.format(API_RATING, contentIdx, rating), HttpRequest.Method.POST, null);
				Util.log(String.format(API_RATING, contentIdx, rating) + "(POST) = " + response);

				if(isSuccessAPI(response)) {
					if(listener != null) listener.onComplete(JSONParser.getJSONDouble(JSONParser.getJSONObject(JSONParser.getJSONObject(response), "body"), "rating"));
				} else {
					if(listener != null) listener.onFail(getResultCode(response), getResultMsg(response));
				}
			}
		}).start();
	}
	
	/*
	 * SNS 공유 URL 생성
	 * @param : domain(BaseAPI, cafeName), contents idx
	 * @return : share url
	 */
	public String getShareUrl(String domain, long contentIdx) {
		// Returns null when the domain is empty or the index is negative; an index of 0 is
		// accepted.
		String requestUrl = null;
		
		if(Util.IsEmpty(domain).equals("") || contentIdx < 0) {
			Util.showStackTrace("domain : " + domain + ", ctIdx : " + contentIdx + ", invalid domain or ctIdx", true);
			return requestUrl;
		}

		// A domain not starting with "http" is wrapped with the API root format, which adds the
		// scheme prefix and a trailing slash.
		if(!domain.startsWith("http"))
			domain = String.format(API_DOMAIN_FORMAT, domain);

		// Adds a slash only when one is missing, so a domain given with or without its trailing
		// slash gives the same result. Example: index 42 then gives the domain, one slash and
		// "42".
		domain = domain + (!domain.endsWith("/") ? "/" : "");
		requestUrl = domain + contentIdx;
		
		return requestUrl;
	}
}
