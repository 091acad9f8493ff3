/*
 * Holds the app's endpoint strings: backend and portal HTTP bases, local gateway URLs, the chat
 * server and socket addresses, image URLs and payment notify URLs. Some constants are built from
 * others (apiIp, IM_API, IMG_URL, IMG_URL_BIG), so changing a base such as IM_IP or IMG_API also
 * changes them. The auth_xjwifi* fields are not final, so code elsewhere can reassign them at
 * runtime.
 */
package com.misavan.jiebuy.config;

public class IConfig {
	public static final String SERVER_IP="http://auth1.portal.example:86";
	
	public static final String QUERY_ROUTER = "http://auth1.portal.example/queryrouter/?";
	public static final String API_URL="http://auth1.portal.example:86/api/";
	public static final String RUIJIE_API = "http://authnew.portal.example/xauth/api/ruijie/login.json";
	
	public static String auth_xjwifi_temp="http://192.168.255.1:2060/wifidog/auth?userType=1";
	public static String auth_xjwifi="http://192.168.255.1:2060/wifidog/auth?token=";
	
	public static String auth_xjwifi1_2="http://172.16.0.1:8080/portal/gw_info.html";
	/**
	 * Template with positional placeholders: {0} takes the gateway id and {1} takes the IP.
	 */
	public static String auth_xjwifi1_3="auth.portal.example/9wifi/?gw_id={0}&ip={1}";
	
	public static final String GET_MAC="http://192.168.255.1:2060/wifidog/about";
	
	public static final String IM_IP="http://im1.chat.example:8879";
	
	public static final String apiIp = IM_IP+"/cimls/";
	
	public static final String PAY_API = "http://203.0.113.10";
	
	public static final String IM_API = IM_IP+"/cimls/service/HttpService";
	public static final String IMG_API = "http://images.shop.example";
	public static final String FILEMANAGES_URL = "http://images.shop.example/";
	public static final String UPLOAD_FILE="service/UserFileUpload";
	
	/**
	 * The caller replaces {id} with an image id; the format suffix picks the 500x500 size, and
	 * IMG_URL below uses the same pattern with 200x200.
	 */
	public static final String IMG_URL_BIG = IMG_API+"/img/get.html?id={id}&format=_500x500";
	
	public static final String IMG_URL = IMG_API+"/img/get.html?id={id}&format=_200x200";

	public static final String newSocketIP="203.0.113.20";
	public static final int newSocketPORT=7777;
	
	/**
	 * Each entry is a "host:port" string that callers have to split themselves.
	 */
	public static final String[] socketNode ={
		"im4.chat.example:444","im4.chat.example:445","im1.chat.example:443","im2.chat.example:18888"	
	};
	public static final String CAMARE_BASE_URL="http://camera1.video.example:8878/famvideo/httpservice/api.html";

	public static final String ail_pay_notify_url = "http://203.0.113.10/api/notify/alipay.html";
	public static final String weixing_pay_notify_url = "http://203.0.113.10/api/notify/weixin.html";
	
	public static final String LOGIN_TIME="t5_";
	
}
