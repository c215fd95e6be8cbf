/*
 * Keeps the signed-in user's profile and cafe membership in a "LOGIN_DB" preference store and
 * reads them back with defaults. setUserInfo takes a login response, writes cafe info from its
 * "myinfo" object, then writes the profile from "body" only if idx, email and nickname are valid.
 * The other setters change single fields from response bodies, and the reset methods remove groups
 * of keys. Getters cast stored values to the type of their default, so each key must be written
 * with the matching type.
 */
package i2l.app.fandom.dao;

import android.content.Context;

import common.lib.db.LocalSharePreference;
import common.lib.utility.JSONParser;
import common.lib.utility.Util;

import i2l.app.fandom.common.FandomConstant;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginStatusInfo {

    private static LoginStatusInfo instance;
    private LocalSharePreference mLoginDB;

    /**
     * Creates the shared instance on first call; separate instances from the public constructor
     * open the same store name.
     */
    public static LoginStatusInfo getInstance(Context context) {
        if (instance == null) {
            instance = new LoginStatusInfo(context);
        }

        return instance;
    }

    public LoginStatusInfo(Context context) {
        mLoginDB = new LocalSharePreference(context, "LOGIN_DB");
    }

    public boolean isLogin() {
        return (boolean) mLoginDB.getValue("LOGIN_STATUS", false);
    }

    public long getUserIdx() {
        // Returns -1 when no user is stored, the same value setUserInfo rejects as invalid.
        return (long) mLoginDB.getValue("LOGIN_USER_IDX", -1l);
    }

    public String getUserAbout() {
        return (String) mLoginDB.getValue("LOGIN_USER_ABOUT", "");
    }

    public String getUserThumb() {
        return (String) mLoginDB.getValue("LOGIN_USER_THUMB", "");
    }

    public String getUserEmail() {
        return (String) mLoginDB.getValue("LOGIN_USER_EMAIL", "");
    }

    public String getUserNickname() {
        return (String) mLoginDB.getValue("LOGIN_USER_NICKNAME", "");
    }

    public LOGIN_TYPE getLoginType() {
        // The stored int goes back through fromInteger; with no key, 0 gives IN_APP.
        return LOGIN_TYPE.fromInteger((Integer) mLoginDB.getValue("LOGIN_TYPE", 0));
    }

    public boolean getApprovalState() {
        return (boolean) mLoginDB.getValue("LOGIN_USER_APPROVAL_STATE", false);
    }

    public boolean getUserApproval() {
        return (boolean) mLoginDB.getValue("LOGIN_USER_APPROVAL", false);
    }

    public FandomConstant.USER_LEVEL getUserLevel() {
        // 999 is passed when no level is stored, for example after setUserCafeInfo was given no
        // "myinfo" object.
        return FandomConstant.USER_LEVEL.fromInteger((Integer) mLoginDB.getValue("LOGIN_USER_LEVEL", 999));
    }

    public void setUserInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Cafe info is written and committed before the body is checked, so it persists even
            // when the profile is rejected below.
            setUserCafeInfo(JSONParser.getJSONObject(jsonObject, "myinfo"));

            JSONObject jsonBody = JSONParser.getJSONObject(jsonObject, "body");
            long idx = JSONParser.getJSONLong(jsonBody, "idx");
            String email = JSONParser.getJSONString(jsonBody, "email");
            String nickName = JSONParser.getJSONString(jsonBody, "nickname");
            String about = JSONParser.getJSONString(jsonBody, "about");
            LoginStatusInfo.LOGIN_TYPE type = LoginStatusInfo.LOGIN_TYPE.fromString(JSONParser.getJSONString(jsonBody, "type"));

            // On failure nothing from the body is written and the login status is left as it was;
            // only a stack trace is shown.
            if (idx == -1 || Util.IsEmpty(email).equals("") || Util.IsEmpty(nickName).equals("")) {
                Util.showStackTrace("set userInfo is invalid please check user info", true);
            } else {
                // The thumbnail commits on its own before the other profile fields.
                setUserThumbnail(JSONParser.getJSONArray(jsonBody, "thumbnails"));

                mLoginDB.addValueEditor("LOGIN_STATUS", true);
                mLoginDB.addValueEditor("LOGIN_USER_IDX", idx);
                mLoginDB.addValueEditor("LOGIN_USER_EMAIL", email);
                mLoginDB.addValueEditor("LOGIN_USER_NICKNAME", nickName);
                mLoginDB.addValueEditor("LOGIN_USER_ABOUT", about);
                // The login type is stored as its int value, 0 or 1, which getLoginType reads
                // back.
                mLoginDB.addValueEditor("LOGIN_TYPE", type.value());

                mLoginDB.commit();
            }
        }
    }

    public void setUserAbout(JSONObject aboutBody) {
        String about = JSONParser.getJSONString(aboutBody, "about");
        mLoginDB.addValueEditor("LOGIN_USER_ABOUT", about);
        mLoginDB.commit();
    }

    public void setUserNickName(JSONObject nicknameBody) {
        String nickName = JSONParser.getJSONString(nicknameBody, "nickname");
        mLoginDB.addValueEditor("LOGIN_USER_NICKNAME", nickName);
        mLoginDB.commit();
    }

    /**
     * Uses the "url" of the last element; for an array of 3 thumbnails, index 2 is read. A null or
     * empty array stores a null thumbnail.
     */
    public void setUserThumbnail(JSONArray thumbsArray) {
        String thumb = null;
        if (thumbsArray != null && thumbsArray.length() > 0) {
            JSONObject jsonThumb = JSONParser.getJSONObject(thumbsArray, thumbsArray.length() - 1);
            thumb = JSONParser.getJSONString(jsonThumb, "url");
            Util.log("setUserThumbnail = " + thumb);
        } else {
            Util.log("setUserThumbnail is null");
        }

        mLoginDB.addValueEditor("LOGIN_USER_THUMB", thumb);
        mLoginDB.commit();
    }

    //User Cafe Info
    public void setUserCafeInfo(JSONObject approvalObject) {
        // Membership state is true exactly when a "myinfo" object was given; when it is absent,
        // approval and level are removed so their getters return false and 999.
        boolean approvalState = false;

        if (approvalObject == null) {
            approvalState = false;
        } else {
            approvalState = true;
        }

        mLoginDB.addValueEditor("LOGIN_USER_APPROVAL_STATE", approvalState);

        if (approvalState) {
            boolean approval = JSONParser.getJSONBoolean(approvalObject, "approval");
            int level = JSONParser.getJSONInteger(approvalObject, "level");
            mLoginDB.addValueEditor("LOGIN_USER_APPROVAL", approval);
            mLoginDB.addValueEditor("LOGIN_USER_LEVEL", level);
        } else {
            mLoginDB.removeValue("LOGIN_USER_APPROVAL");
            mLoginDB.removeValue("LOGIN_USER_LEVEL");
        }

        mLoginDB.commit();
    }

    /**
     * When approvalState is false, approval and level already stored are left unchanged, unlike
     * the JSON overload, which removes them.
     */
    public void setUserCafeInfo(boolean approvalState, boolean approval, int level) {

        mLoginDB.addValueEditor("LOGIN_USER_APPROVAL_STATE", approvalState);

        if (approvalState) {
            mLoginDB.addValueEditor("LOGIN_USER_APPROVAL", approval);
            mLoginDB.addValueEditor("LOGIN_USER_LEVEL", level);
        }

        mLoginDB.commit();
    }

    public void resetUserCafeInfo() {
        mLoginDB.removeValue("LOGIN_USER_APPROVAL_STATE");
        mLoginDB.removeValue("LOGIN_USER_APPROVAL");
        mLoginDB.removeValue("LOGIN_USER_LEVEL");

        mLoginDB.commit();
    }

    /**
     * About and thumbnail keys and the cafe keys stay in place; resetUserCafeInfo clears the cafe
     * keys.
     */
    public void resetUserInfo() {
        mLoginDB.removeValue("LOGIN_STATUS");
        mLoginDB.removeValue("LOGIN_USER_IDX");
        mLoginDB.removeValue("LOGIN_USER_EMAIL");
        mLoginDB.removeValue("LOGIN_USER_NICKNAME");
        mLoginDB.removeValue("LOGIN_TYPE");

        mLoginDB.commit();
    }

    public enum LOGIN_TYPE {
        IN_APP(0), FACEBOOK(1);

        public final int value;

        private LOGIN_TYPE(final int newValue) {
            value = newValue;
        }

        public int value() {
            return value;
        }

        /**
         * Any unknown integer falls back to IN_APP.
         */
        public static LOGIN_TYPE fromInteger(int type) {
            switch (type) {
                case 0:
                    return IN_APP;
                case 1:
                    return FACEBOOK;
                default:
                    return IN_APP;
            }
        }

        public static LOGIN_TYPE fromString(String type) {
            // Compares case-insensitively, so "Facebook" gives FACEBOOK; any other text gives
            // IN_APP.
            return type.toLowerCase().equals("inapp") ? IN_APP : type.toLowerCase().equals("facebook") ? FACEBOOK : IN_APP;
        }
    }
}
