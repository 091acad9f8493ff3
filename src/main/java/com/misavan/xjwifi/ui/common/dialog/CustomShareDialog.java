/*
 * Shows a grid of share targets for a shop and sends the shop's URL to the one chosen. The
 * constructor copies name, URL, id and icon from ShopInfo, shows the AlertDialog with a
 * ShareAdapter grid, requests share prices from SystemParams and registers the IWXAPI. A grid
 * click picks the WX send path or one of the two weibo paths. Each path closes the dialog, then
 * either sends directly, opens the share activity when a stored token exists, or authorizes first.
 */
package com.misavan.xjwifi.ui.common.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.adapter.ShareAdapter;
import com.misavan.jiebuy.ui.activitys.common.imagedown.ImgLoader;
import com.misavan.xjwifi.ui.weibo.tx.ReAddActivity;
import com.misavan.xjwifi.ui.weibo.tx.TencentAuthorize;
import com.misavan.xjwifi.ui.weibo.xl.SinaAuthorize;
import com.misavan.xjwifi.ui.weibo.xl.SinaShareActivity;
import com.misavan.jiebuy.uitl.BitmapUtil;
import com.misavan.xjwifi.util.PicUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.bl.vo.MoreFunction;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.xjwifi.vo.nearby.ShopInfo;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class CustomShareDialog implements AdapterView.OnItemClickListener{
	
	private static final String APP_ID = "YOUR_WX_APP_ID";
	
	private String title;
	private String content;
	/**
	 * A shopId of -1 makes the WX and txWeiBoMethod paths fall back to the generic xj_text
	 * message.
	 */
	private long shopId;
	private String shopIconUrl;
	private AlertDialog ad;
	
	public AlertDialog getAd() {
		return ad;
	}

	Window window;
	private GridView gridView;
	private ShareAdapter adapter;
	private Context context;
	private SystemParams params;
	
	public CustomShareDialog(Context context,ShopInfo shop) {
		this.context = context;
		title = shop.getShopName();
		content = shop.getShopURrl();
		shopId = shop.getShopId();
		shopIconUrl = shop.getShopImgUrl();
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(true);
		ad.setCanceledOnTouchOutside(false);
		// show() runs before window.setContentView so the AlertDialog's own setup does not replace
		// the custom share layout.
		ad.show();
		window=ad.getWindow();
		window.setContentView(R.layout.custom_share_alert);
		gridView = (GridView)window.findViewById(R.id.share_gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ShareAdapter(context);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		params = SystemParams.getInstance();
		getSharePrice();
		api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
	}
	
	/**
	 * Passes the adapter's current list to getSharePrices. When the result arrives, it replaces
	 * that list and posts message 0, so the grid refresh runs through the handler.
	 */
	private void getSharePrice(){
		params.getSharePrices(context, shopId, adapter.getMores(), new SystemParams.GetShareLister() {
			
			@Override
			public void result(List<MoreFunction> lists) {
				adapter.setMores(lists);
				handler.sendEmptyMessage(0);
			}
		});
	}
	
	/**
	 * This Handler is bound to the constructing thread's Looper, so notifyDataSetChanged runs
	 * there whichever thread delivers the price result.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				adapter.notifyDataSetChanged();
				break;
			}
		}
		
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The action is chosen by the item's own getPosition value, not its grid index; null items
		// and unknown positions do nothing.
		MoreFunction function = (MoreFunction)parent.getItemAtPosition(position);
		if(function != null){
			switch(function.getPosition()){
			case 0:
				//分享腾讯微博
				txWeiBoMethod();
				break;
			case 1:
				//分享微信好友
				shareTOWX(SendMessageToWX.Req.WXSceneSession);
				break;
			case 2:
				//分享到微信朋友圈
				shareTOWX(SendMessageToWX.Req.WXSceneTimeline);
				break;
			case 3:
				//分享新浪微薄
				shareSinaWB();
				break;
			}
		}
	}
	
	private static final int THUMB_SIZE = 100;
	
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private IWXAPI api;
	/**
	 * Returns true when the client's reported API level is at least TIMELINE_SUPPORTED_VERSION;
	 * otherwise the timeline scene is refused.
	 */
	private boolean isSupportAPI(){
		int wxSdkVersion = api.getWXAppSupportAPI();
		return wxSdkVersion >= TIMELINE_SUPPORTED_VERSION;
	}
	//分享给微信
	private void shareTOWX(int flag){
		//检测是否安装微信
		if(!api.isWXAppInstalled() && flag == SendMessageToWX.Req.WXSceneSession){
			// Only the session scene checks installation here; the timeline scene relies on the
			// version check below.
			StringUtils.toast(context, "检测到没有安装微信客户端");
			return;
		}
		
		//检测是否支持分享朋友圈
		if(!isSupportAPI() && flag == SendMessageToWX.Req.WXSceneTimeline){
			StringUtils.toast(context, "不支持发送到朋友圈版本");
			return;
		}
		
		// The dialog closes only after both checks pass, so a refused share leaves the grid open
		// for another choice.
		dismiss();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = content;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// A session share uses the shop name as title and xj_recommend + name + share_text as
		// description. A timeline share puts that same combined string in the title alone.
		if(flag == SendMessageToWX.Req.WXSceneSession){
			if(shopId != -1){
				msg.title = title;
				msg.description = new StringBuilder(context.getString(R.string.xj_recommend)).append(title).append(context.getResources().getString(R.string.share_text)).toString();
			}else{
				msg.title = "";
				msg.description = context.getString(R.string.xj_text);
			}
		}else if(flag == SendMessageToWX.Req.WXSceneTimeline){
			if(shopId != -1){
				msg.title = new StringBuilder(context.getString(R.string.xj_recommend)).append(title).append(context.getResources().getString(R.string.share_text)).toString();
			}else{
				msg.title = context.getString(R.string.xj_text);
			}
		}
		
		// The thumbnail source is the icon ImgLoader returns from cache, or else the launcher
		// icon; cached marks a loader-owned bitmap so it is never recycled here.
		Bitmap bmp = null;
		boolean cached = false;
		if(!TextUtils.isEmpty(shopIconUrl)){
			String filePath = PicUtils.getUserCachePath(context);
			bmp = ImgLoader.getInstance().loadImg(2, shopIconUrl, filePath, null);
			cached = bmp != null;
			if(bmp == null){
				bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			}
		}else{
			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		}
		// createScaledBitmap returns bmp itself when it is already 100x100, so recycling is
		// skipped in that case as well as for cached bitmaps.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		if(thumbBmp != bmp && !cached){
			bmp.recycle();
		}
		// The flag passed is false only when thumbBmp is the loader's cached bitmap itself; the
		// launcher fallback and any scaled copy pass true.
		msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, !(cached && thumbBmp == bmp));
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		if(flag == SendMessageToWX.Req.WXSceneSession){
			// The share is recorded with code 5 for a session or 6 for the timeline before the
			// request is sent.
			params.saveShare(context, 5, shopId);
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else if(flag == SendMessageToWX.Req.WXSceneTimeline){
			params.saveShare(context, 6, shopId);
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		api.sendReq(req);
	}
	
	/**
	 * Builds a request id as the type followed by the current milliseconds, such as "webpage" plus
	 * millis; a null type gives the millis alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	private String accessToken;
	/**
	 * Puts the post text and shopId in a bundle and closes the dialog. It opens ReAddActivity
	 * directly when a stored ACCESS_TOKEN exists, and otherwise authorizes with APP_KEY and
	 * APP_KEY_SEC from the SDK config.
	 */
	public void txWeiBoMethod() {
		//没有授权则进入授权界面
		Bundle bundle = new Bundle();
		if(shopId != -1){
			bundle.putString("content", new StringBuilder(context.getString(R.string.xj_recommend)).append(title).append(context.getResources().getString(R.string.share_text)).append(" ").append(content).toString());
			bundle.putLong("shopId", shopId);
		}else{
			bundle.putString("content", context.getString(R.string.xj_text));
			bundle.putLong("shopId", shopId);
		}
		dismiss();
		accessToken = Util.getSharePersistent(context.getApplicationContext(),
				"ACCESS_TOKEN");
		if (accessToken == null || "".equals(accessToken)) {
			long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
			String APP_SECRET = Util.getConfig().getProperty("APP_KEY_SEC");
			auth(appid,APP_SECRET,bundle);	
		} else {
			Intent i = new Intent(context, ReAddActivity.class);
			i.putExtras(bundle);
			context.startActivity(i);
		}

	}
	
	/**
	 * Tags the bundle with type 1 and registers the listener before AuthHelper.auth starts, so the
	 * callbacks are in place. A missing client or a version mismatch falls back to
	 * TencentAuthorize with the bundle. Each outcome unregisters the listener.
	 */
	private void auth(long appid,String APP_SECRET,final Bundle bundle){
		bundle.putInt("type", 1);
		AuthHelper.register(context, appid, APP_SECRET,
				new OnAuthListener() {

					@Override
					public void onWeiBoNotInstalled() {
						AuthHelper.unregister(context);
						Intent i = new Intent(context,
								TencentAuthorize.class);
						i.putExtra("bundle", bundle);
						context.startActivity(i);
					}

					@Override
					public void onWeiboVersionMisMatch() {
						AuthHelper.unregister(context);
						Intent i = new Intent(context,
								TencentAuthorize.class);
						i.putExtra("bundle", bundle);
						context.startActivity(i);
					}

					@Override
					public void onAuthFail(int result, String err) {
						// 注销广播
						Toast.makeText(context, "result : " + result, 1000)
								.show();
						AuthHelper.unregister(context);
					}

					@Override
					public void onAuthPassed(String name, WeiboToken token) {
						Toast.makeText(context, "passed", 1000)
								.show();
						// These saved keys are what txWeiBoMethod reads later; a non-empty
						// ACCESS_TOKEN sends future shares straight to ReAddActivity.
						Util.saveSharePersistent(context, "ACCESS_TOKEN",
								token.accessToken);
						Util.saveSharePersistent(context, "EXPIRES_IN",
								String.valueOf(token.expiresIn));
						Util.saveSharePersistent(context, "OPEN_ID",
								token.openID);
						Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
						Util.saveSharePersistent(context, "CLIENT_ID", Util
								.getConfig().getProperty("APP_KEY"));
						// AUTHORIZETIME is stored in seconds, the current milliseconds divided by
						// 1000.
						Util.saveSharePersistent(context, "AUTHORIZETIME",
								String.valueOf(System.currentTimeMillis() / 1000l));
						// 注销广播
						AuthHelper.unregister(context);
						Intent i = new Intent(context, ReAddActivity.class);
						i.putExtras(bundle);
						context.startActivity(i);
					}

				});

		AuthHelper.auth(context, "");
	}
	
	//Sina微博分享
	private void shareSinaWB(){
		// The Sina text always uses the recommendation wording, whatever the shopId. The bundle
		// also carries the title, action URL and icon URL for SinaShareActivity.
		Bundle bundle = new Bundle();
		bundle.putString("description", new StringBuilder(context.getString(R.string.xj_recommend)).append(title).append(context.getResources().getString(R.string.share_text)).append(" ").append(content).toString());
		bundle.putLong("shopId", shopId);
		bundle.putString("title", title);
		bundle.putString("actionUrl", content);
		bundle.putString("shopIconUrl", shopIconUrl);
		dismiss();
		// An empty access_token in the com_weibo_sdk_android preferences sends the user through
		// auth first.
		SharedPreferences sp = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE);
		String sinaAccessToken = sp.getString("access_token", "");
		if(sinaAccessToken == null || "".equals(sinaAccessToken)){
			auth(bundle);
		}else{
			Intent i = new Intent(context,SinaShareActivity.class);
			i.putExtras(bundle);
			context.startActivity(i);
		}
	}
	
	/**
	 * Calls Authorize and then attaches the listener. An authFlag of 0 opens SinaShareActivity
	 * with the bundle; any other flag shows a failure toast.
	 */
	private void auth(final Bundle bundle){
		//授权成功后调用发送围脖方法
		SinaAuthorize auth = new SinaAuthorize(context);
		auth.Authorize();
		auth.authorizeListener(new SinaAuthorize.AuthorizeListener() {

			@Override
			public void auth(int authFlag) {
				if(authFlag == 0){
					Intent i = new Intent(context,SinaShareActivity.class);
					i.putExtras(bundle);
					context.startActivity(i);
				}else{
					StringUtils.toast(context, "授权认证失败");
				}
			}
			
		});
	}
	
	/**
	 * Each share path calls this only once its own checks pass.
	 */
	public void dismiss(){
		ad.dismiss();
	}
}
