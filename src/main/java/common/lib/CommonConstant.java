/*
 * Central set of string keys, integer request codes and enums that other classes share. The
 * AUDIO_CONTROL enum ties each audio command to a fixed integer. It also converts that integer
 * back to a command, so a command can travel as a plain int.
 */
package common.lib;

import common.lib.utility.Util;

public class CommonConstant {

	public static final String EXIST_APP = "EXIST_APP";

	// Action Type
	public static final String ACTION_TYPE = "ACTION_TYPE";

	// Video Info
	public static final String VIDEO_INFO_POSITION = "VIDEO_INFO_POSITION";
	public static final String VIDEO_INFO_URL = "VIDEO_INFO_URL";

	// Youtube Constant
	public static final String DEVELOPER_KEY = "DEVELOPER_KEY";
	public static final String YOUTUBE_ID = "YOUTUBE_ID";

	// common action call back
	public static final int CLICK_ACTION_PLAYER  = 0;
	
	public static final int MY_PERMISSION_ALL = 1000;

	/**
	 * The request codes 300 to 304 are distinct from one another and from MY_PERMISSION_ALL, so
	 * one code maps to exactly one request.
	 */
	public static final int REQ_PHOTO = 300;
	public static final int REQ_TAKE_PHOTO = 301;
	public static final int REQ_VIDEO_CAPTURE = 302;
	public static final int REQ_VIDEO = 303;
	public static final int REQ_CROP_IMAGE = 304;

	public static final String SERVICE_AUDIO_CONTROL = "SERVICE_AUDIO_CONTROL";

	public static final String AUDIO_INFO_IDX = "AUDIO_INFO_IDX";
	public static final String AUDIO_INFO_TITLE = "AUDIO_INFO_TITLE";
	public static final String AUDIO_INFO_DESC = "AUDIO_INFO_DESC";
	public static final String AUDIO_INFO_URL = "AUDIO_INFO_URL";
	public static final String AUDIO_INFO_DB = "AUDIO_INFO_DB";
	public static final String AUDIO_URL = "AUDIO_URL";
	public static final String SEEKING_POSITION = "SEEKING_POSITION";

	public static final int NOTIFICATION_AUDIO_ID = 0x1;

	public static String BROADCAST_PHONE_BELL = "broadcast.phone.bell";
	public static String BROADCAST_PHONE_IDLE = "broadcast.phone.idle";


	public enum EXTERANL_STORAGE_STATE {
		MOUNTED, READ_ONLY, UNMOUNTED
	}

	
	public enum AUDIO_CONTROL {
		PLAY(0), PAUSE(1), STOP(2), REWIN(3), FAST_FORWORD(4), SEEKING(5);

		private final int value;

		/**
		 * Runs once for each of the six constants when the enum class is first initialised, so
		 * Util.log is called six times at that point.
		 */
		AUDIO_CONTROL(int value) {
			this.value = value;
			Util.log("AUDIO_CONTROL " + value);
		}

		public int value() {
			return value;
		}

		/**
		 * Inverse of value(): fromInteger(x.value()) returns x for every constant. Any number
		 * outside 0 to 5 returns null, for example fromInteger(7), so callers must handle null.
		 */
		public static AUDIO_CONTROL fromInteger(int value) {
			AUDIO_CONTROL mode = null;

			switch (value) {
			case 0:
				mode = PLAY;
				break;
			case 1:
				mode = PAUSE;
				break;
			case 2:
				mode = STOP;
				break;
			case 3:
				mode = REWIN;
				break;
			case 4:
				mode = FAST_FORWORD;
				break;
			case 5:
				mode = SEEKING;
				break;
			}

			return mode;
		}
	}
	
	public enum INTERNAL_STORAGE_TYPE {CACHE,FILE}
}
