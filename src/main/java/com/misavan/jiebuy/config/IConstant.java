/*
 * Shared constants: a log tag, int codes for receipt types, pay methods and validation types,
 * length constants for the "waves" checks, and broadcast action strings. Since this is an
 * interface, classes that implement it can use these names without qualifying them.
 */
package com.misavan.jiebuy.config;

public interface IConstant {
	public static final String TAG = "jiebuy";
	
	//收款方式
	public final static int	ODERY_TYPE_GOOGD=1;//货款 
	public final static int	ODERY_TYPE_VOUCHER=2;//咀料券 
	public final static int	ODERY_TYPE_REBATE=3;//返利点 
	public final static int	ODERY_TYPE_CARD=4;//会员储值卡
	public final static int	ODERY_TYPE_WALLET=5;//个人钱包 
	
	//支付方式
	public final static int	PAY_WEIXING=1;// 微信支付 
	public final static int	PAY_ALIPAY=2;//支付宝 
	
	//验证支付方式
	public final static int validateType_shenbo=1;//生物验证 1
	public final static int validateType_password=2;//密码验证 2
	
	//波浪校验
	public static final int WAVES_SHOP_LENGTH = 5;
	public static final int WAVES_ORDER_LENGTH = 6;
	public static final int WAVES_CODE_LENGTH = 4;
	
	public static final String PAYWEIXING_ACTION ="com.misavan.xjwifi.payweixin";
	
	//接收关闭事件
	public static final String FINISH_RECEIVER_ACTION ="com.misavan.xjwifi.finish";
	//返回各个主界面事件
	public static final String RECORD_REC_ACTION ="RECORD_REC_RECEIVER_ACTION";
	public static final String RECORD_REC_ACTION_To ="RECORD_REC_RECEIVER_ACTION_TO";
	//触发语音识别
	public static final String REC_CODE_VIEW ="com.misavan.jiebuy.ui.activitys.rec.AudioRecMainActivity";
	
	
}
