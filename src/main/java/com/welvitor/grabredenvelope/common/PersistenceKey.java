/*
 * Shared constants: Handler message codes, SharedPreferences-style key names for stored user data,
 * request and result codes, and a page size. Classes such as GetInfoBgThread and ReqBakColation
 * read these values by name, so changing a value changes every place that uses it.
 */
package com.welvitor.grabredenvelope.common;

public class PersistenceKey {

	/**
	 * Values passed as Message.what; each THREAD1, THREAD2 and THREAD3 success code differs from
	 * its failure code by 10 (110 and 120, for example), so one Handler can tell both the thread
	 * and the outcome apart.
	 */
	public static final int MSG_SUCCESS = 100;
	public static final int MSG_FAILURE = 101;
	public static final int MSG_THREAD1_SUCCESS = 110;
	public static final int MSG_THREAD1_FAILURE = 120;
	public static final int MSG_THREAD2_SUCCESS = 111;
	public static final int MSG_THREAD2_FAILURE = 121;
	public static final int MSG_THREAD3_SUCCESS = 112;
	public static final int MSG_THREAD3_FAILURE = 122;

	/**
	 * Key names for stored user values; ReqBakColation stores the time of the last successful
	 * request under LOGIN_TIME as a millisecond string.
	 */
	public static final String FIRST_START = "first_start";
	/** 用户名 */
	public static final String USER_NAME = "user_name";
	/** 密码 */
	public static final String PASS_WORD = "pass_word";
	/** 用户id */
	public static final String USER_ID = "user_id";
	/** 登录时间 */
	public static final String LOGIN_TIME = "login_time";
	/** 用户昵称 */
	public static final String NICK_NAME = "nick_name";

	/**
	 * Request codes 201 to 210 and result codes 211 to 220 are separate ranges, so a request code
	 * never equals a result code.
	 */
	public static final int REQUEST_CODE_1 = 201;
	public static final int REQUEST_CODE_2 = 202;
	public static final int REQUEST_CODE_3 = 203;
	public static final int REQUEST_CODE_4 = 204;
	public static final int REQUEST_CODE_5 = 205;
	public static final int REQUEST_CODE_6 = 206;
	public static final int REQUEST_CODE_7 = 207;
	public static final int REQUEST_CODE_8 = 208;
	public static final int REQUEST_CODE_9 = 209;
	public static final int REQUEST_CODE_10 = 210;
	public static final int RESULT_CODE_1 = 211;
	public static final int RESULT_CODE_2 = 212;
	public static final int RESULT_CODE_3 = 213;
	public static final int RESULT_CODE_4 = 214;
	public static final int RESULT_CODE_5 = 215;
	public static final int RESULT_CODE_6 = 216;
	public static final int RESULT_CODE_7 = 217;
	public static final int RESULT_CODE_8 = 218;
	public static final int RESULT_CODE_9 = 219;
	public static final int RESULT_CODE_10 = 220;
	
	/**
	 * These three result codes (97 to 99) sit below the numbered ranges above.
	 */
	public static final int RESULT_CODE_DEL_PHOTO = 97;
	public static final int RESULT_CODE_TAKE_PHOTO = 98;
	public static final int RESULT_CODE_SELECT_IMG = 99;
	
	/**
	 * Fixed count of items per page.
	 */
	public static final int PAGE_SIZE = 12;


}
