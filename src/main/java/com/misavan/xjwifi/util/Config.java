/*
 * Holds the app's fixed addresses and keys as static strings: chat and portal service hosts, local
 * gateway pages, shop pages and query-string prefixes. Several are composed from others, such as
 * API_URL from cimApi, and take their value when the class initializes. Fields without final, such
 * as auth_xjwifi and the shop page links, can be reassigned at run time, and every later reader
 * sees the new value.
 */
package com.misavan.xjwifi.util;

public class Config {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * A comma-separated permission list built by concatenation, which joins into one string with
     * no spaces.
     */
    public static final String SCOPE = "email,"
                + "direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,"
                + "statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write";
    public static final int SOCKET_PORT = 18888;
    public static final String SOCKET_URL = "im2.chat.example";
    public static final String URL = "http://phone.portal.example/";
    /**
     * AsyncBitmapLoader appends a face index and "-100-10.jpg" to this address to fetch a head
     * image.
     */
    public static final String HEADER_URL = "http://im1.chat.example:8878/cimls/images/userface/";
    
    /**
     * These are relative paths with no host, so they form a full address only once joined to a
     * base address.
     */
    public static final String UPLOAD_HEADIMG = "service/FileUpload";
    public static final String UPLOAD_FILE = "service/UserFileUpload";
    public static final String cimApi = "http://im1.chat.example:8878";
    public static final String authApi = "http://auth.portal.example";
    public static final String apiIp = cimApi + "/cimls/";
    public static final String API_URL = apiIp + "service/HttpService?";
    public static final String QUERY_ROUTER = authApi + "/queryrouter/?";
    public static final String phoneservice = "http://phoneservice.portal.example//web/index.ashx";
    public static final String apiURL = "http://phoneservice.portal.example/";
    public static final String RUIJIE_API = "http://authnew.portal.example/xauth/api/ruijie/login.json";
	public final static String defaultSite = "";
	/**当前ID*/
	public static final String GET_MAC = "http://192.168.255.1:2060/wifidog/about";
	/**路由器的mac*/
	public static final String router = "http://192.168.255.1/router_mac.htm";
	/**跳转ID*/
	public static String auth_xjwifi = "http://192.168.255.1:2060/wifidog/auth?token=";
	
	/**
	 * These gateway addresses are not final, so they can be replaced at run time.
	 */
	public static String auth_xjwifi1_2 = "http://172.16.0.1:8080/portal/gw_info.html";
	/**
	 * {0} and {1} are positional slots, in the style of java.text.MessageFormat, for the gateway
	 * id and the ip. Both must be filled before use.
	 */
	public static String auth_xjwifi1_3 = "auth.portal.example/9wifi/?gw_id={0}&ip={1}";
	
	/**获取当前的城市*/
	public final static String GET_CITY = "http://phoneservice.portal.example//Xml/city.xml"; 
	
	public final static String GET_PROXY_AD = "http://phoneservice.portal.example/web/index.ashx?fn=NewGetProxyAd";
	
	public final static String REDIRECT_URL = "http://www.sina.com"; 

	/**
	 * These are complete page addresses. URL_NEW is the site root and ends in a slash so a page
	 * name can be appended.
	 */
	public final static String URL_INDEX = "http://shop.portal.example/index.html";
	public final static String URL_MAIN = "http://shop.portal.example/main.html";
	public final static String URL_MENBER_ITEM = "http://shop.portal.example/memberItem.html";
	public final static String URL_NEW = "http://shop.portal.example/";
	public final static String URL_COUPON_ITEM = "http://shop.portal.example/couponItem.html";
	public final static String URL_COUPON_LIST = "http://shop.portal.example/couponsList.html";
    /**
     * Points into the app's bundled assets folder, so the page loads locally.
     */
    public static String ERROR_URL = "file:///android_asset/page_error.html";
    public final static String LOGIN_TIME = "t5_";
    public final static String NOT_LOGIN_TIME = "t2_";

	
	
	/**获取关注的店铺*/
	public static String CARE_FOR = URL+"ajax/ajax.ashx?";
	/**商家状态*/
	public static String SHOP_STATE = URL+"list.aspx?";
	/**商家页面链接的*/
	public static String SHOP_URL = URL+"productList.aspx?";
	/**获取商家公告*/
	public static String SHOP_ABOUT = URL+"about.aspx?";
	/**获取个人页面,即个人的缩影*/
	public static String MINE_PAGE_URL = URL+"usertmp.aspx?";
	/**修改个人的信息*/
	public static String MINE_MODIFY_URL = URL+"userBase.aspx?";
	
	/**异步获取shop的链接包括个人信息修改*/
	public static String GET_SHOP_URL = URL+"ajax/ajax.ashx";
	/**
	 * Same address as GET_SHOP_URL plus a trailing "?", so parameters can be appended without
	 * adding the separator.
	 */
	public static String MODIFY_MINE_URL = URL+"ajax/ajax.ashx?";
	
	/**店铺基本资料*/
	public static String model_pages = "http://shop.portal.example/skins.html?";
	/**添加商品*/
	public static String add_product = "http://shop.portal.example/addProduct.html?";
	/**编辑栏目*/
	public static String edit_column = "http://shop.portal.example/editNav.html?";
	/**编辑所有分类*/
	public static String edit_type = "http://shop.portal.example/editClass.html?";
	/**优惠券*/
	public static String coupons = "http://shop.portal.example/coupons.html?";
	/**会员卡*/
	public static String member = "http://shop.portal.example/member.html?";
	/**购物车未支付的*/
	public static String shopOrderCart0 = "http://shop.portal.example/shopOrderCart.html?state=0";
	/**购物车已支付的*/
	public static String shopOrderCart1 = "http://shop.portal.example/shopOrderCart.html?state=1";
	
	/**摄像头*/
	public static String shopCamera = "http://shop.portal.example/shopCamera.html?";
	
}
