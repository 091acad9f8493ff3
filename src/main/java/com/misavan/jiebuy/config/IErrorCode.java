/*
 * Int codes used as result and message identifiers, grouped by range: 100000x for list-page
 * states, 200000x for user and result states, 300000x for the main tab, and negative values for
 * failures, paired with user-facing messages where one is shown. Values are not unique across
 * groups: INIT_NODATA equals RESULT_FAILURE (-1) and INIT_NODATA_ZERO equals RESULT_SUCCEED (0),
 * so a receiver that switches on the value cannot tell them apart.
 */
package com.misavan.jiebuy.config;

/**
 * @ClassName IErrorCode
 * @Description 错误返回码
 *
 */
public  interface IErrorCode {

	//1000000 列表页
	public static final int PAGE_GET_LIST = 1000001;
	public static final int PAGE_GET_LIST_YES = 1000002;
	//此列表页永久无数据
	public static final int PAGE_GET_LIST_NO = 1000003;
	public static final int PAGE_GET_LIST_CACHE = 1000004;
	public static final int PAGE_GET_LIST_ADD=1000005;
	public static final int PAGE_GET_LIST_RE=1000006;
	public static final int PAGE_GET_LIST_NOPROSS=1000007;
	
	//2000000 用户相关信息
	public static final int GET_USERINfO = 2000004;
	
	// 返回值
	public static final int RESULT_FAILURE = -1;
	public static final int RESULT_FAILURE_OTHER = -2;
	public static final int RESULT_SUCCEED = 0;
	
	
	/**
	 * The 2000001–2000010 block is shared by these codes and GET_USERINfO (2000004), so a new code
	 * here should take the next free value, 2000011.
	 */
	public static final int RESULT_SUCCEED_ANOTHER = 2000003;
	public static final int RESULT_SUCCEED_OTHER = 2000001;
	public static final int RESULT_SUCCEED_LOGIN = 2000002;
	public static final int RESULT_SUCCEED_UPLOAD = 2000005;
	public static final int RESULT_SUCCEED_CREDIT = 2000006;
	public static final int GET_SHOP_INFO_YES = 2000007;
	public static final int GET_SHOP_INFO_NO = 2000008;
	
	public static final int VERSION_YES=2000009;
	public static final int VERSION_NO=2000010;

	/**
	 * Each error pairs a code with the message shown for it: -10 for the network and -11 below for
	 * the server.
	 */
	public static final int NETWORK_ERROR_CODE = -10;
	public static final String NETWORK_ERROR_MSG = "网络异常，请检查网络";
	// 系统异常
	public static final int SERVER_ERROR_CODE = -11;
	public static final String SERVER_ERROR_MSG = "服务器异常，请联系客服";
	
	//主页tab切换
	public static final int INIT_SELECT_TAB = 3000001;
	public static final int SOCKET_UNREAD_NUM_MAIN = 3000002;
	
	
	/**
	 * Placeholder values for "no data": -1, null, a null array and 0.
	 */
	public static final int INIT_NODATA = -1;
	public static final String INIT_NODATA_NULL =null;
	public static final String[] INIT_NODATA_ARRAY_NULL = null;
	public static final int INIT_NODATA_ZERO = 0;
	/**
	 * Sex codes are Strings, not ints, so compare them with equals.
	 */
	public static final String SEX_MALE="10001";
	public static final String SEX_FEMALE="10002";
	
}
