// Stand-in for the old WeChat SDK class com.tencent.mm.sdk.modelpay.PayReq (the WeChat Pay request
// handed to IWXAPI.sendReq). Only the fields a pay request carries; the stand-in IWXAPI sends nothing.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.openapi.BaseReq;

public class PayReq extends BaseReq {

	public String appId;

	public String partnerId;

	public String prepayId;

	public String packageValue;

	public String nonceStr;

	public String timeStamp;

	public String sign;
}
