/*
 * Holds the app's shared constants: enums that convert between integer codes or lowercase text
 * tokens and typed values, plus integer codes, colors and string keys. Each numbered enum stores
 * an explicit int that value() returns; its static fromInteger, and in most cases fromString, maps
 * raw input back to a constant, nearly always falling back to a default constant. Codes go through
 * value() rather than ordinal(), so a stored code stays valid only while its constant keeps its
 * number. The string fields are keys and action names whose exact text must match wherever they
 * are written and read.
 */
package i2l.app.fandom.common;

import common.lib.CommonConstant;
import common.lib.utility.Util;

import java.util.Locale;

/**
 * Declares only static fields and nested enums, so callers reach everything through the class
 * name; statics inherited from CommonConstant are reachable through this name as well.
 */
public class FandomConstant extends CommonConstant {

    // enum
    public enum CONTENT_TYPE {
        MULTIPART (0),
        HTML (1),
        SCHEDULE (2),
        NOTICE (3);

        /**
         * fromInteger repeats these same numbers as literals in its switch, so renumbering a
         * constant here needs the matching case changed too, or a code no longer returns to its
         * constant.
         */
        private final int value;
        private CONTENT_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        /**
         * Any int outside 0–3, such as -1 or 4, falls out of the switch and returns MULTIPART, the
         * same result as 0, so an unknown code is indistinguishable from a real multipart one.
         */
        public static CONTENT_TYPE fromInteger(int n) {
            switch(n) {
                case 0: return MULTIPART;
                case 1: return HTML;
                case 2: return SCHEDULE;
                case 3: return NOTICE;
            }
            return MULTIPART;
        }

        public static CONTENT_TYPE fromString(String com){
            // The Util.IsEmpty test comes first in the ternary chain, so when its result is "" the
            // default is returned before any com.equals call runs. Later matches are exact and
            // case-sensitive: "html" gives HTML, but "HTML" gives MULTIPART.
            return Util.IsEmpty(com).equals("") ? MULTIPART :
                    com.equals("multipart") ? MULTIPART :
                            com.equals("html") ? HTML :
                                    com.equals("schedule") ? SCHEDULE :
                                            com.equals("notice") ? NOTICE :
                                                    MULTIPART;

        }
    }

    public enum MULTIPART_TYPE {
        NONE (0),
        IMAGE (1),
        TEXT (2),
        VIDEO (3),
        AUDIO (4),
        LINK (5),
        MAP (6),
        YOUTUBE (7);

        private final int value;
        private MULTIPART_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        /**
         * NONE has code 0 but no case of its own; 0 reaches it through the fallback, as does any
         * code above 7.
         */
        public static MULTIPART_TYPE fromInteger(int n) {
            switch(n) {
                case 1: return IMAGE;
                case 2: return TEXT;
                case 3: return VIDEO;
                case 4: return AUDIO;
                case 5: return LINK;
                case 6: return MAP;
                case 7: return YOUTUBE;
            }
            return NONE;
        }

        public static MULTIPART_TYPE fromString(String com){
            // There is no Util.IsEmpty guard here, so com must be non-null because equals is
            // called on it directly. The token for MAP is "location", not "map", so
            // fromString("map") returns NONE.
            return com.equals("image")  ? IMAGE :
                    com.equals("text")  ? TEXT :
                            com.equals("video") ? VIDEO :
                                    com.equals("audio") ? AUDIO :
                                            com.equals("link") ? LINK :
                                                    com.equals("location") ? MAP :
                                                            com.equals("youtube") ? YOUTUBE :
                                                                    NONE;
        }
    }

    public enum BANNER_TYPE {
        NONE (0),
        TEL (1),
        URL (2),
        EMAIL (3);

        private final int value;
        private BANNER_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        public static BANNER_TYPE fromInteger(int n) {
            switch(n) {
                case 0: return NONE;
                case 1: return TEL;
                // Within this enum the bare name URL resolves to the constant BANNER_TYPE.URL,
                // which shadows the outer String field of the same name.
                case 2: return URL;
                case 3: return EMAIL;
            }
            return NONE;
        }

        public static BANNER_TYPE fromString(String com){
            return Util.IsEmpty(com).equals("") ? NONE :
                    com.toLowerCase(Locale.US).equals("tel") ? TEL :
                            com.toLowerCase(Locale.US).equals("url") ? URL :
                                    com.toLowerCase(Locale.US).equals("email") ? EMAIL :
                                            NONE;

        }
    }

    public enum USER_LEVEL {
        /**
         * Codes start at 1, so value() is one more than ordinal(): ADMIN has ordinal 0 but value
         * 1.
         */
        ADMIN (1),
        MANAGER (2),
        REGULAR (3),
        ASSOCIATE (4),
        NOT_JOIN_MEMBER (5);

        private final int value;
        private USER_LEVEL(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        /**
         * 0 and every code above 5 return NOT_JOIN_MEMBER, the same result as 5. With no
         * fromString, a level can only be rebuilt from its integer code.
         */
        public static USER_LEVEL fromInteger(int n) {
            switch(n) {
                case 1: return ADMIN;
                case 2: return MANAGER;
                case 3: return REGULAR;
                case 4: return ASSOCIATE;
                case 5: return NOT_JOIN_MEMBER;
            }
            return NOT_JOIN_MEMBER;
        }
    }

    public enum DETAIL_CONTENTS_STYLE {
        DETAIL_TYPE1_MEDIUM (0),
        DETAIL_TYPE2_MEDIUM (1),
        DETAIL_TYPE3_MEDIUM (2);

        private final int value;
        private DETAIL_CONTENTS_STYLE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        /**
         * Unknown integers fall back to DETAIL_TYPE1_MEDIUM, the same constant the string parser
         * below uses for empty or unmatched text.
         */
        public static DETAIL_CONTENTS_STYLE fromInteger(int n) {
            switch(n) {
                case 0: return DETAIL_TYPE1_MEDIUM;
                case 1: return DETAIL_TYPE2_MEDIUM;
                case 2: return DETAIL_TYPE3_MEDIUM;
            }
            return DETAIL_TYPE1_MEDIUM;
        }

        public static DETAIL_CONTENTS_STYLE fromString(String com){
            // Tokens are hyphenated lowercase such as "detail-type2-medium"; mixed case or any
            // other text gives DETAIL_TYPE1_MEDIUM.
            return Util.IsEmpty(com).equals("") ? DETAIL_TYPE1_MEDIUM :
                    com.equals("detail-type1-medium")  ? DETAIL_TYPE1_MEDIUM :
                            com.equals("detail-type2-medium")  ? DETAIL_TYPE2_MEDIUM :
                                    com.equals("detail-type3-medium")  ? DETAIL_TYPE3_MEDIUM :
                                            DETAIL_TYPE1_MEDIUM;
        }
    }

    public enum CONTENT_STYLE {
        COVERFLOW_TYPE1_MEDIUM (0),
        SNS_TYPE1_MEDIUM (1),
        LIST_TYPE1_MEDIUM (2),
        SCHEDULE_TYPE1_MEDIUM (3),
        LIST_TYPE2_MEDIUM (4),
        LIST_TYPE3_MEDIUM (5),
        SNS_TYPE2_MEDIUM (6),
        CREEP_TYPE1_MEDIUM (7),
        EVENT_TYPE1_MEDIUM (8);

        private final int value;
        private CONTENT_STYLE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        /**
         * The fallback is LIST_TYPE1_MEDIUM with code 2, not the code-0 constant. fromInteger(9)
         * returns LIST_TYPE1_MEDIUM, whose value() is 2, so converting an unknown code to a
         * constant and back turns it into 2.
         */
        public static CONTENT_STYLE fromInteger(int n) {
            switch(n) {
                case 0: return COVERFLOW_TYPE1_MEDIUM;
                case 1: return SNS_TYPE1_MEDIUM;
                case 2: return LIST_TYPE1_MEDIUM;
                case 3: return SCHEDULE_TYPE1_MEDIUM;
                case 4: return LIST_TYPE2_MEDIUM;
                case 5: return LIST_TYPE3_MEDIUM;
                case 6: return SNS_TYPE2_MEDIUM;
                case 7: return CREEP_TYPE1_MEDIUM;
                case 8: return EVENT_TYPE1_MEDIUM;
            }
            return LIST_TYPE1_MEDIUM;
        }

        public static CONTENT_STYLE fromString(String com){
            // Empty and unmatched strings also give LIST_TYPE1_MEDIUM, so both parsers share a
            // default; "list-type2-medium" gives LIST_TYPE2_MEDIUM here.
            return Util.IsEmpty(com).equals("") ? LIST_TYPE1_MEDIUM :
                    com.equals("coverflow-type1-medium")  ? COVERFLOW_TYPE1_MEDIUM :
                            com.equals("sns-type1-medium")  ? SNS_TYPE1_MEDIUM :
                                    com.equals("list-type1-medium")  ? LIST_TYPE1_MEDIUM :
                                            com.equals("schedule-type1-medium")  ?  SCHEDULE_TYPE1_MEDIUM :
                                                    com.equals("list-type2-medium")  ? LIST_TYPE2_MEDIUM :
                                                            com.equals("list-type3-medium")  ? LIST_TYPE3_MEDIUM :
                                                                    com.equals("sns-type2-medium") ? SNS_TYPE2_MEDIUM :
                                                                            com.equals("creep-type1-medium") ? CREEP_TYPE1_MEDIUM :
                                                                                    com.equals("event-type1-medium") ? EVENT_TYPE1_MEDIUM :
                                                                                            LIST_TYPE1_MEDIUM;
        }
    }

    public enum BOARD_TYPE {
        GENERAL (0),
        /**
         * SCHEDULE has code 1 here, while CONTENT_TYPE.SCHEDULE has code 2, so codes from the two
         * enums can't be swapped even where the names match.
         */
        SCHEDULE (1),
        EVENT (2);

        private final int value;
        private BOARD_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        public static BOARD_TYPE fromInteger(int n) {
            switch(n) {
                case 0: return GENERAL;
                case 1: return SCHEDULE;
                case 2: return EVENT;
            }
            return GENERAL;
        }

        public static BOARD_TYPE fromString(String com){
            // "schedule" is accepted both here and by CONTENT_TYPE.fromString, and each returns
            // its own enum's constant, so the enum the caller picks decides the meaning.
            return Util.IsEmpty(com).equals("") ? GENERAL :
                    com.equals("general")  ? GENERAL :
                            com.equals("schedule")  ? SCHEDULE :
                                    com.equals("event")  ? EVENT :
                                            GENERAL;
        }
    }

    public enum BOARD_STYLE_TYPE {
        CROPIMAGE_LIST_TYPE (0),
        ORIGINAL_SCALE_IMAGE_TYPE (1),
        CARD_TYPE (2),
        PORTAL_TYPE (3);

        private final int value;
        private BOARD_STYLE_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        public static BOARD_STYLE_TYPE fromInteger(int n) {
            switch(n) {
                case 0: return CROPIMAGE_LIST_TYPE;
                case 1: return ORIGINAL_SCALE_IMAGE_TYPE;
                case 2: return CARD_TYPE;
                case 3: return PORTAL_TYPE;
            }
            return CROPIMAGE_LIST_TYPE;
        }

        public static BOARD_STYLE_TYPE fromString(String com){
            // Reads the same "list-typeN-medium" tokens as CONTENT_STYLE.fromString but maps them
            // differently: "list-type2-medium" is ORIGINAL_SCALE_IMAGE_TYPE here and
            // LIST_TYPE2_MEDIUM there, and only this parser knows "list-type4-medium".
            return Util.IsEmpty(com).equals("") ? CROPIMAGE_LIST_TYPE :
                    com.equals("list-type1-medium")  ? CROPIMAGE_LIST_TYPE :
                            com.equals("list-type2-medium")  ? ORIGINAL_SCALE_IMAGE_TYPE :
                                    com.equals("list-type3-medium")  ? CARD_TYPE :
                                            com.equals("list-type4-medium")  ? PORTAL_TYPE :
                                                    CROPIMAGE_LIST_TYPE;
        }
    }

    public enum MENU_STYLE {
        TAB (0),
        SLIDE (1);

        private final int value;
        private MENU_STYLE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        public static MENU_STYLE fromInteger(int n) {
            switch(n) {
                case 0: return TAB;
                case 1: return SLIDE;
            }
            return TAB;
        }

        public static MENU_STYLE fromString(String num){
            // Although the parameter is named num, it holds a word token, "tab" or "slide";
            // anything else, including "1", gives TAB.
            return Util.IsEmpty(num).equals("") ? TAB :
                    num.equals("tab")  ? TAB :
                            num.equals("slide")  ? SLIDE :
                                    TAB;

        }
    }

    public enum PUSH_PREFERENCE_TYPE {
        BASIC (0),
        NEWARTICLE (1),
        BOARDS (2);

        private final int value;
        private PUSH_PREFERENCE_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        public static PUSH_PREFERENCE_TYPE fromInteger(int n) {
            switch(n) {
                case 0: return BASIC;
                case 1: return NEWARTICLE;
                case 2: return BOARDS;
            }
            return BASIC;
        }

        public static PUSH_PREFERENCE_TYPE fromString(String com){
            // Empty or unknown strings give BASIC, the code-0 constant, which is also
            // fromInteger's fallback.
            return Util.IsEmpty(com).equals("") ? BASIC :
                    com.equals("basic")  ? BASIC :
                            com.equals("newarticle")  ? NEWARTICLE :
                                    com.equals("boards")  ? BOARDS :
                                            BASIC;

        }
    }

    public enum APP_LIST_TYPE {
        TYPE_1 (0),
        TYPE_2(1);

        private final int value;
        private APP_LIST_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        public static APP_LIST_TYPE fromInteger(int n) {
            switch(n) {
                case 0: return TYPE_1;
                case 1: return TYPE_2;
            }
            return TYPE_1;
        }

        public static APP_LIST_TYPE fromString(String type){
            // Token digits are one above the codes: fromString("type-2") is TYPE_2, whose value()
            // is 1.
            return Util.IsEmpty(type).equals("") ? TYPE_1 :
                    type.equals("type-1")  ? TYPE_1 :
                            type.equals("type-2")  ? TYPE_2 :
                                    TYPE_1;

        }
    }

    public enum NAVIGATION_STYLE {
        SLIDE (0);

        private final int value;
        private NAVIGATION_STYLE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        /**
         * With a single constant, every input, valid or not, returns SLIDE; the case adds nothing
         * the fallback doesn't already return.
         */
        public static NAVIGATION_STYLE fromInteger(int n) {
            switch(n) {
                case 0: return SLIDE;
            }
            return SLIDE;
        }
    }

    public enum UPLOAD_LIST_TYPE {
        /**
         * Codes begin at 1, so value() is ordinal() plus one.
         */
        TITLE (1),
        TEXT(2),
        TEXT_DESC (3),
        PHOTO (4),
        VIDEO (5),
        YOUTUBE (6);

        private final int value;
        private UPLOAD_LIST_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        /**
         * This is the only fromInteger here that returns null instead of a constant for an unknown
         * code, including 0, so callers must test for null before calling value() or switching on
         * the result, because a switch on a null enum throws NullPointerException.
         */
        public static UPLOAD_LIST_TYPE fromInteger(int n) {
            switch(n) {
                case 1: return TITLE;
                case 2: return TEXT;
                case 3: return TEXT_DESC;
                case 4: return PHOTO;
                case 5: return VIDEO;
                case 6: return YOUTUBE;
            }
            return null;
        }
    }

    /**
     * There are no explicit codes, so a constant is identified only by its name or ordinal(), and
     * reordering the list changes every ordinal after the moved entry. The comma after YOUTUBE is
     * legal Java.
     */
    public enum UPLOAD_SELECT_TYPE {
        TEXT,
        PHOTO,
        VIDEO,
        TAKE_PHOTO,
        TAKE_VIDEO,
        YOUTUBE,
    }

    public enum PORTAL_STYLE {
        TWO_THUMB_STYLE_1 (0),
        THREE_THUMB_STYLE_1 (1),
        TEXT_STYLE_1 (2);

        private final int value;
        private PORTAL_STYLE(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        /**
         * Unknown codes fall back to TEXT_STYLE_1 (code 2), the last constant, not the code-0 one.
         */
        public static PORTAL_STYLE fromInteger(int n) {
            switch(n) {
                case 0: return TWO_THUMB_STYLE_1;
                case 1: return THREE_THUMB_STYLE_1;
                case 2: return TEXT_STYLE_1;
            }
            return TEXT_STYLE_1;
        }

        public static PORTAL_STYLE fromString(String style){
            // style is lowercased with Locale.US, so "TWO_THUMB_STYLE" matches, but the tokens
            // lack the _1 suffix of the constant names, so "two_thumb_style_1" gives TEXT_STYLE_1.
            // With no empty guard, style must be non-null.
            return style.toLowerCase(Locale.US).equals("two_thumb_style") ? TWO_THUMB_STYLE_1 :
                    style.toLowerCase(Locale.US).equals("three_thumb_style") ? THREE_THUMB_STYLE_1 :
                            TEXT_STYLE_1;

        }
    }

    public enum DRAWER_MENU {
        LOGIN (0),
        NOTIFICATION(1),
        NOTIFICATION_NETWORK(2),
        NOTIFICATION_PUSH(3);

        private final int value;
        private DRAWER_MENU(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        public static DRAWER_MENU fromInteger(int n) {
            switch(n) {
                case 0: return LOGIN;
                case 1: return NOTIFICATION;
                // As with URL in BANNER_TYPE, within this enum NOTIFICATION_NETWORK and
                // NOTIFICATION_PUSH name these constants, not the outer String fields that share
                // the names.
                case 2: return NOTIFICATION_NETWORK;
                case 3: return NOTIFICATION_PUSH;
            }
            return LOGIN;
        }
    }

    /**
     * Like UPLOAD_SELECT_TYPE and MODIFY_TYPE, this enum has no codes, so only names and ordinals
     * tell its constants apart.
     */
    public enum TASK_TYPE {
        GET,
        MORE,
        REFRESH
    }

    public enum MODIFY_TYPE {
        NICKNAME,
        PASSWORD,
        ABOUT
    }


    // API Result
    public static final int API_RESULT_ALREADY_LIKE         = 458;

    // ETC
    public static final int SIMPLE_DOWNLOAD_ID = 100;
    /**
     * Its value 2 equals ACTION_NEW_CONTENTS, but nothing links the two fields, so changing one
     * leaves the other as it is.
     */
    public static final int NOTIFICATION_NEW_CONTENTS_ID = 2;

    // App Action
    public static final int ACTION_NEW_CONTENTS = 2;
    /**
     * The ACTION_ codes run from 2 through 7 with no repeats, so a single switch can tell them
     * apart; a new action needs a number not yet used.
     */
    public static final int ACTION_UPDATE_GROUP = 3;
    public static final int ACTION_REGISTE_PUSH_APP = 4;
    public static final int ACTION_REGISTE_PUSH_BOARD = 5;
    public static final int ACTION_REGISTE_PUSH_NEW_CT = 6;
    public static final int ACTION_REGISTE_PUSH_CMT_LIKE = 7;

    // Upload Result
    public static final int RESULT_UPLOAD_COMPLETED = 500;

    // Default Color
    public static final String DEFAULT_NAVI_COLOR = "#F05B3D";
    /**
     * Each default color is a six-digit "#RRGGBB" hex string with no alpha part, written in the
     * same form as DEFAULT_NAVI_COLOR.
     */
    public static final String DEFAULT_BODY_BG_COLOR = "#E9E9E9";
    public static final String DEFAULT_BODY_TXT_COLOR = "#000000";
    public static final String DEFAULT_TXT_COLOR = "#FFFFFF";

    // Facebook Social
    public static final String FACEBOOK_PAKACAGE_NAME  = "com.facebook.katana";

    // Broadcast Constants
    public static final String BROADCAST_VALID_LOGIN_UI = "i2l.app.fandom.VALID_LOGIN_UI";
    /**
     * Every action name shares the "i2l.app.fandom." prefix, and senders and receivers must match
     * the whole string, so edits belong here and other code should refer to the constant.
     */
    public static final String BROADCAST_CAFE_JOIN_UI = "i2l.app.fandom.CAFE_JOIN_UI";
    public static final String BROADCAST_BOOKMARK_CHANGED = "i2l.app.fandom.BOOKMARK_CHANGED";
    public static final String BROADCAST_LIKE_CHANGED = "i2l.app.fandom.LIKE_CHANGED";
    public static final String BROADCAST_RATING_CHANGED = "i2l.app.fandom.RATING_CHANGED";
    public static final String BROADCAST_COMMENT_CHANGED = "i2l.app.fandom.COMMENT_CHANGED";
    public static final String BROADCAST_CONTENTS_REFRESH = "i2l.app.fandom.CONTENTS_REFRESH";
    /**
     * Its text adds BROADCAST_ after the prefix, unlike its neighbours, so the action string can't
     * be rebuilt by attaching the other names' pattern to the prefix.
     */
    public static final String BROADCAST_BOARD_CLICK = "i2l.app.fandom.BROADCAST_BOARD_CLICK";
    public static final String BROADCAST_UPDATE_NEWS_COUNT = "i2l.app.fandom.UPDATE_NEWS_COUNT";
    public static final String BROADCAST_CAFE_FRAGMENT_LAUNCHED = "i2l.app.fandom.CAFE_FRAGMENT_LAUNCHED";
    public static final String BROADCAST_MENU_POSITION_CHANGED = "i2l.app.fandom.MENU_POSITION_CHANGED";
    public static final String BROADCAST_MENU_RESET = "i2l.app.fandom.MENU_RESET";
    public static final String BROADCAST_VALID_PUSH_UI = "i2l.app.fandom.VALID_PUSH_UI";
    public static final String BROADCAST_ERROR_PUSH_MSG = "i2l.app.fandom.ERROR_PUSH_MSG";

    // Share Preferences Constants
    // 1. ContentsSetting Related
    public static final String NAVI_COLOR                   =   "NAVI_COLOR";
    /**
     * Each key's text equals its field name; changing the text would leave data already stored
     * under the old key unreachable through the new one.
     */
    public static final String NAVI_TXT_COLOR               =   "NAVI_TXT_COLOR";
    public static final String BODY_COLOR                   =   "BODY_COLOR";
    public static final String BODY_TXT_COLOR               =   "BODY_TXT_COLOR";
    public static final String CONTENTS_SHOW_BOOKMARK       =   "CONTENTS_SHOW_BOOKMARK";
    public static final String CONTENTS_SHOW_LIKE           =   "CONTENTS_SHOW_LIKE";
    public static final String CONTENTS_SHOW_COMMENT        =   "CONTENTS_SHOW_COMMENT";
    public static final String CONTENTS_SHOW_RATING         =   "CONTENTS_SHOW_RATING";
    public static final String CONTENTS_SHOW_SHARE          =   "CONTENTS_SHOW_SHARE";
    public static final String SERVER_ENDPOINTARN           =   "SERVER_ENDPOINTARN";

    // 2. Login Related
    public static final String LOGIN_TYPE                   =   "LOGIN_TYPE";
    /**
     * The login keys keep the LOGIN_ prefix in both name and text, so they are easy to tell apart
     * from the other preference keys in this block.
     */
    public static final String LOGIN_USER_APPROVAL          =   "LOGIN_USER_APPROVAL";
    public static final String LOGIN_USER_APPROVAL_STATE    =   "LOGIN_USER_APPROVAL_STATE";
    public static final String LOGIN_USER_IDX               =   "LOGIN_USER_IDX";
    public static final String LOGIN_USER_LEVEL             =   "LOGIN_USER_LEVEL";
    public static final String LOGIN_USER_NICKNAME          =   "LOGIN_USER_NICKNAME";
    public static final String LOGIN_USER_EMAIL             =   "LOGIN_USER_EMAIL";
    public static final String LOGIN_USER_ABOUT             =   "LOGIN_USER_ABOUT";
    public static final String LOGIN_USER_THUMB             =   "LOGIN_USER_THUMB";
    public static final String LOGIN_STATUS                 =   "LOGIN_STATUS";

    // 3. Notification Related
    public static final String NOTIFICATION_NETWORK         =   "NOTIFICATION_NETWORK";
    /**
     * This is a String key whose text matches the name of the DRAWER_MENU.NOTIFICATION_PUSH
     * constant, but the compiler doesn't link the two.
     */
    public static final String NOTIFICATION_PUSH            =   "NOTIFICATION_PUSH";

    // 4. DB Version Related
    public static final String PROPERTY_APP_VERSION         =   "PROPERTY_APP_VERSION";
    public static final String LOGIN_DB                     =   "LOGIN_DB";
    public static final String APP_INFO_DB                  =   "APP_INFO_DB";
    /**
     * As with the other keys here, the text is the field name as it stands.
     */
    public static final String GCM_REG_ID                   =   "GCM_REG_ID";
    public static final String DEVICE_ID                    =   "DEVICE_ID";

    // 5. Portal Related
    public static final String APP_DISTRIBUTE               = "APP_DISTRIBUTE";
    public static final String WRITE_PERMISSION             = "WRITE_PERMISSION";
    public static final String APP_FIRST_BEGIN              = "APP_FIRST_BEGIN";

    // 6. Intent extra Related
    public static final String IMAGE_URL_LIST               = "IMAGE_URL_LIST";
    /**
     * This is a String key. The similarly named enum above is CONTENT_STYLE, without the S, and
     * passing the enum where a String key is expected won't compile.
     */
    public static final String CONTENTS_STYLE               = "CONTENTS_STYLE";
    public static final String CONTENTS_DETAIL_STYLE        = "CONTENTS_DETAIL_STYLE";
    public static final String BOARD_STYLE                  = "BOARD_STYLE";

    // 7. Board Related
    public static final String BOARD_BANNER                 = "BOARD_BANNER";
    public static final String PAGER_POSITION               =   "PAGER_POSITION";

    // 8. Like Related
    public static final String LIKE_COUNT                   =   "LIKE_COUNT";
    public static final String REQUEST_LIKE                 =   "REQUEST_LIKE";

    // 9. Rating Related
    public static final String RATING_AVERAGE                 =   "RATING_AVERAGE";

    // 10. Comment Related
    public static final String COMMENT_COUNT                =   "COMMENT_COUNT";

    // 11. NetworkActivity Related
    public static final String URL                          = "URL";
    /**
     * Shares its name with UPLOAD_LIST_TYPE.TITLE; within that enum the bare name refers to the
     * enum constant, not this key.
     */
    public static final String TITLE                        = "TITLE";

    // 12. Search Related
    public static final String SEARCH_WORD                  = "SEARCH_WORD";

    // 13. ContentsFragment Related
    public static final String MENU_IDX                     = "MENU_IDX";
    public static final String DESC                         = "DESC";
    /**
     * Like the other keys in this block, its text equals its field name.
     */
    public static final String START_POSITION               = "START_POSITION";

    // JSON Parse
    public static final String LAUNCHED                     =   "LAUNCHED";

    // Json Key
    // 1. Right Navigation Menu Json Key
    public static final String APP_IDX                      =       "APP_IDX";
    /**
     * The JSON key text is upper-case with underscores, like the field names, so matching on the
     * JSON side is exact and case-sensitive.
     */
    public static final String BOARD_IDX                    =       "BOARD_IDX";
    public static final String CONTENTS_IDX                 =       "CONTENTS_IDX";
    public static final String THUMB_URL                    =       "THUMB_URL";
    public static final String SHARE_URL                    =       "SHARE_URL";

    // Broadcasting Action Schema Link
    public static final String SCHEMA_NEW_CONTENTS  =       "scheme://api.appmaker.example/newcontents";
    /**
     * The three schema links share the same scheme and host and differ only in their final path
     * segment.
     */
    public static final String SCHEMA_UPDATE        =       "scheme://api.appmaker.example/update";
    public static final String SCHEMA_NOTICE        =       "scheme://api.appmaker.example/notice";

    // Parcelable

    public static final String PORTAL_PARCELABLE            = "PORTAL_PARCELABLE";
    /**
     * The parcelable keys end in _PARCELABLE in both name and text, which keeps them apart from
     * the plain keys above.
     */
    public static final String APP_LIST_PARCELABLE          = "APP_LIST_PARCELABLE";
    public static final String APP_INFO_PARCELABLE          = "APP_INFO_PARCELABLE";
    public static final String GROUP_PARCELABLE             = "GROUP_PARCELABLE";
    public static final String CONTENT_PARCELABLE           = "CONTENT_PARCELABLE";
    public static final String BOARD_PARCELABLE             = "BOARD_PARCELABLE";
    public static final String MULTIPART_PARCELABLE         = "MULTIPART_PARCELABLE";

    /**
     * Both values repeat their field names exactly as spelled, PUSH_CMT_LIK included.
     */
    public static final String PUSH_CMT_LIK                 = "PUSH_CMT_LIK";
    public static final String PUSH_NEW_CT                  = "PUSH_NEW_CT";

}
