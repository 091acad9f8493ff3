// Stand-in for the newer WeChat SDK class com.tencent.mm.sdk.modelmsg.SendMessageToWX. Its Req
// extends openapi.BaseReq, so the one IWXAPI.sendReq takes it.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.openapi.BaseReq;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;

		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;

		public int scene;
	}
}
