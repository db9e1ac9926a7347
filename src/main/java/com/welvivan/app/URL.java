/*
 * Central table of server endpoint addresses, held as public static strings. setDomain swaps the
 * host suffix in all of them at once. Fields that are not final can be rewritten by reflection;
 * final constants keep their values. DOMAIN records the suffix currently inside the strings, so
 * each call replaces the suffix set by the previous call rather than the first one.
 */
package com.welvivan.app;

public class URL {
	/**
	 * Final, so setDomain never rewrites it.
	 */
	public static final String STATION_INFOMATION_VERSION = "http://json.streamhost.example/json/stationInfoVersion.php";
	/**
	 * Also final and skipped by setDomain.
	 */
	public static final String WELVIVAN_SCHEMA = "vp://app.appvendor.example/";
	/**
	 * The text setDomain searches for. It must match the suffix inside the other fields for any
	 * replacement to happen, and it is updated after each rewrite.
	 */
	public static String DOMAIN = ".streamhost.example";

	public static String CLIENT_UPDATE				= "http://json.streamhost.example/json/clientUpdateInfo.php";
	public static String STATION_INFO 				= "http://json.streamhost.example/json/stationInfo.php";
    public static String CHAT_COUNT_API2            = "http://chat2.streamhost.example/chat_channel/";
	public static String CHAT_URL 					= "http://chat2.streamhost.example/chat/";
	public static String LOGIN_USER 				= "http://json.streamhost.example/json/login.php";
	public static String HOME 						= "http://json.streamhost.example/json/content.php";
	public static String LIVE 						= "http://json.streamhost.example/json/liveContent.php";
	public static String CHANNEL 					= "http://json.streamhost.example/json/channelList.php";
	public static String FRIEND						= "http://json.streamhost.example/json/friendList.php";
	public static String VIEW_COUNT 				= "http://json.streamhost.example/server/addActivityLog.php";
	public static String ONAIR_CHECK 				= "http://json.streamhost.example/json/check_live_on.php";
	public static String UPLOAD_TO_GROUP_SERVER_INFOMATION		= "http://json.streamhost.example/json/ipod_upload.php";
	public static String SCHEDULE_INFOMATION		= "http://json.streamhost.example/json/schedule.php";

    public static String CURRENT_SCHEDULE           = "http://json.streamhost.example/json/currentSchedule.php";

	public static String UPLOAD_TO_CHAT_SERVER_INFOMATION		= "http://api.streamhost.example/uploadServerInfo.php";
	public static String GROUP_LOGIN_FOR_APP		= "http://api.streamhost.example/gr_login.php";
	public static String PUSH_REGISTER				= "http://api.streamhost.example/push_register.php";
	public static String CHANNEL_NOTICE_REGISTER	= "http://api.streamhost.example/ch_noti_register.php";
	public static String SCHEDULE_INFOMATION_API2	= "http://api.streamhost.example/live_schedule.php";
	public static String COMMENT_LIST_API2			= "http://api.streamhost.example/cmt_list.php";
	public static String COMMENT_ADD_API2			= "http://api.streamhost.example/cmt_add.php";
	public static String LIKE_ADD_API2				= "http://api.streamhost.example/like_add.php";
	public static String UNLIKE_ADD_API2			= "http://api.streamhost.example/like_delete.php";
	public static String CONTENTS_PROPERTY_API2		= "http://api.streamhost.example/ct_property.php";
	public static String CHANNEL_PASSWORD_API2		= "http://api.streamhost.example/ch_pwd.php";
	public static String LBS_API2 					= "http://api.streamhost.example/lbs_search";
	public static String CHANNEL_NOTICE_INFO		= "http://api.streamhost.example/ch_noti_info";


	public static String LOGIN_DOMAIN				= "http://api2.streamhost.example/login/login";
	public static String LOGOUT_USER				= "http://api2.streamhost.example/login/logout";
	public static String PURCHASE_HISTROY_API2		= "http://api2.streamhost.example/api/contents/history";
	
	public static String LOGIN_PAGE					= "http://message.streamhost.example/login/login";
	public static String LOGOUT_PAGE				= "http://message.streamhost.example/login/logout";
	public static String FRIEND_PAGE				= "http://message.streamhost.example/messages?view_type=friend";
	public static String CHAT_LIST_PAGE				= "http://message.streamhost.example/messages?view_type=talk";
	public static String LOGIN_PROCESS				= "http://message.streamhost.example/login/loginProcess";
	public static String CHAT_MESSAGE				= "http://message.streamhost.example/messages/";

	/**
	 * Returns early on null or empty input, leaving every address unchanged.
	 */
	public static void setDomain(String domain) {
		if (domain == null || domain.length() == 0) return;
		try {
			// getFields lists the public fields, including statics; every field here is a static
			// String, so the cast and the null receiver hold.
			for (java.lang.reflect.Field field : URL.class.getFields()) {
				// DOMAIN is skipped here and assigned after the loop. Otherwise later iterations
				// would search for the new suffix and miss the old one.
				if (field.getName().equals("DOMAIN") || java.lang.reflect.Modifier.isFinal(field.getModifiers())) continue;
				// String.replace changes every literal occurrence of the old suffix anywhere in
				// the address, not only in the host part.
				field.set(null, ((String) field.get(null)).replace(DOMAIN, domain));
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// This runs even if an access error stopped the loop partway.
		DOMAIN = domain;
	}
}
