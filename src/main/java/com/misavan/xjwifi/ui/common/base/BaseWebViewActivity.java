/*
 * Hosts a WebView-based screen and bridges its page JavaScript to native screens and device
 * actions. A subclass calls one of the onCreate overloads to build either a plain WebView or a
 * pull-to-refresh wrapper, registers any extra JavaScript objects, then calls initLoadUrl once to
 * configure the view and load the first page. After that, loadUrl only swaps the address. Pages
 * call common.exec with a JSON command, which is dispatched by name to a handler that starts
 * another activity, shows a dialog, or posts to baseHandler so UI changes run on the main thread.
 * Results come back through onActivityResult, which may call page JavaScript or reload the current
 * url.
 */
package com.misavan.xjwifi.ui.common.base;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.xjwifi.ui.alipay.ShoppingCartActivity;
import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.xjwifi.ui.common.dialog.CustomShareDialog;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.xjwifi.ui.common.jsaction.JsNteraction;
import com.misavan.xjwifi.ui.comment.CommentAddActivity;
import com.misavan.xjwifi.ui.comment.CommentListActivity;
import com.misavan.xjwifi.ui.location.ShopNearlyActivity;
import com.misavan.xjwifi.ui.map.MarkerActivity;
import com.misavan.xjwifi.ui.set.InviteActivity;
import com.misavan.xjwifi.ui.shop.MapLabel;
import com.misavan.xjwifi.ui.shop.OpenShopActivity;
import com.misavan.xjwifi.ui.shop.ShopInfoActivity;
import com.misavan.xjwifi.ui.shop.ShopMineActivity;
import com.misavan.xjwifi.ui.common.photo.UpPhoto;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshWebView;
import com.misavan.jiebuy.ui.activitys.login.LoginActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.xjwifi.util.ControlUtil;
import com.misavan.jiebuy.uitl.MD5;
import com.misavan.xjwifi.util.MineWebViewClient;
import com.misavan.xjwifi.util.PicUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.xjwifi.vo.nearby.ShopInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for web screens; it implements the JsNteraction bridge, so the activity itself is
 * the object exposed to pages under the name "common".
 */
@SuppressLint("NewApi")
public abstract class BaseWebViewActivity extends OldBaseActivity implements
		JsNteraction {
	private Context context;
	private TextView topTile;
	private Button progress;
	private CustomProgressDialog progressDialog;

	private WebView webView;
	private PullToRefreshWebView mPullRefreshGoods;
	private SystemParams params;
	private String url;
	private boolean isSysExit;
	private Animation animation;
	private CacheManager cacheManager;
	/**
	 * Photo helper that this activity feeds clicks and activity results into; it calls back
	 * through the outer activity for starting activities and reading content.
	 */
	public UpPhotoTool upPhotoTool = new UpPhotoTool();
	/**
	 * Both flags are fixed by onCreate before initUI runs, and initUI, initLoadUrl and loadUrl
	 * branch on them.
	 */
	private boolean isPullToRefreshWebView = false;
	boolean isCusProgress = false;

	/**
	 * Static, so the value is shared by every instance of every subclass; commonJump overwrites it
	 * on each jump, even with null, and showShareDialog reads it later.
	 */
	private static String shop_Id;

	// 异步刷新Ui线程
	private Handler baseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// JavaScript-interface calls arrive off the main thread, so the bridge handlers post
			// here instead of touching views: what 1 reloads the current url after a page error,
			// and what 2 sets the title text carried in obj.
			if (1 == msg.what) {
				webView.loadUrl(url);
			} else if (2 == msg.what && null != msg.obj) {
				setWebTitle(String.valueOf(msg.obj));
			}

		}
	};

	protected String shopIconUrl;
	protected String shopName;
	protected long shopId;
	protected long cimlsUserId;
	protected int cameraCount;

	/**
	 * Entry point for page scripts, invoked as common.exec(jsonString); the JSON must hold a
	 * "name" string and a "params" object, and "params" must be present even for commands that
	 * ignore it. Unknown names do nothing, and a JSONException from parsing or from a handler that
	 * throws it is only printed. "jump" and "jumpInfo" share one handler, as do "X9Camera" and
	 * "cam".
	 */
	@Override
	@JavascriptInterface
	public void exec(String json) {
		try {
			JSONObject resJson = new JSONObject(json);
			String name = resJson.getString("name");
			JSONObject params = resJson.getJSONObject("params");
			if (name.equals("photo")) {
				commonPhoto(params);
			} else if (name.equals("title")) {
				commonTitle(params);
			} else if (name.equals("map")) {
				commonMap(params);
			} else if (name.equals("confim")) {
				commonConfim(params);
			} else if (name.equals("alert")) {
				commonAlert(params);
			} else if (name.equals("jump")) {
				commonJump(params);
			} else if (name.equals("jumpInfo")) {
				commonJump(params);
			} else if (name.equals("call")) {
				commonCall(params);
			} else if (name.equals("zxkf")) {
				commoncontact(params);
			} else if (name.equals("phoneList")) {
				commonPhoneList(params);
			} else if (name.equals("nearbyShop")) {
				commonNearbyShop(params);
			} else if (name.equals("memberList")) {
				commonMemberList(params);
			} else if (name.equals("couponList")) {
				commonCouponList(params);
			} else if (name.equals("share")) {
				commonShare(params);
			} else if (name.equals("commentShop")) {
				commentShop(params);
			} else if (name.equals("commentList")) {
				commentList(params);
			} else if (name.equals("alipay")) {
				alipay(params);
			} else if (name.equals("register")) {
				register();
			} else if (name.equals("shopManage")) {
				shopManage();
				// 添加X9相机跳转的处理逻辑
			} else if (name.equals("X9Camera")) {
				commonX9Camera(params);
			} else if (name.equals("recommend")) {
				commonRecommend();
			} else if (name.equals("cam")) {
				cam(params);
			} else if (name.equals("openBrower")) {
				commonOpenBrower(params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public CacheManager getCacheManager() {
		return cacheManager;
	}

	/**
	 * Full setup path that the shorter overloads lead to; a layoutXml of 0 picks the default
	 * layout for the chosen mode. The flags are stored first because initUI reads them, and any
	 * custom layout must contain the lin_webview container and the topTile view that initUI looks
	 * up.
	 */
	protected void onCreate(Bundle savedInstanceState,
			boolean isPullToRefreshWebView, int layoutXml, boolean isCusProgress) {
		super.onCreate(savedInstanceState);
		this.isPullToRefreshWebView = isPullToRefreshWebView;
		this.isCusProgress = isCusProgress;
		// The no-title feature has to be requested before setContentView, or Android rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (0 == layoutXml) {
			if (isPullToRefreshWebView) {
				setContentView(R.layout.refreshwebview);
			} else {
				setContentView(R.layout.webview);
			}
		} else {
			setContentView(layoutXml);
		}
		// cacheManager must exist before any loadUrl or initLoadUrl call, since both read the
		// logged-in user's session from it.
		cacheManager = new CacheManager(getApplicationContext());
		commonBill = new CommonBill();
		this.params = SystemParams.getInstance();
		initUI();
		initData();
		// context is assigned only at the end of onCreate; commonX9Camera, commoncontact and
		// showShareDialog depend on it.
		this.context = this;
	}

	private void initData() {
		// 获取参数
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// When the launching intent sets isSysExit, onDestroy ends the whole process instead
			// of only closing this screen.
			isSysExit = bundle.getBoolean("isSysExit", false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Default path: plain WebView, default layout, and the built-in spinning progress button
		// rather than a dialog.
		onCreate(savedInstanceState, false);
	}

	protected void onCreate(Bundle savedInstanceState,
			boolean isPullToRefreshWebView) {
		onCreate(savedInstanceState, isPullToRefreshWebView, 0, false);
	}

	@Override
	protected void onDestroy() {
		// Pending handler messages are dropped before the views are destroyed, so a queued reload
		// cannot reach a WebView that has already been destroyed and set to null.
		stopProgressDialog();
		super.onDestroy();
		baseHandler.removeCallbacksAndMessages(null);
		if (null != webView) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		if (null != mPullRefreshGoods) {
			mPullRefreshGoods.refreshableView.removeAllViews();
			mPullRefreshGoods.refreshableView.destroy();
			mPullRefreshGoods = null;
		}

		if (isSysExit) {
			System.exit(0);
		}
	}

	/**
	 * In pull-to-refresh mode webView stays null here and is taken from the wrapper's
	 * refreshableView later, in loadUrl or initLoadUrl; in plain mode the WebView is created and
	 * attached now.
	 */
	private void initUI() {
		topTile = (TextView) findViewById(R.id.topTile);
		if (!isCusProgress) {
			progress = ControlUtil.createProgress(this);
		}
		if (isPullToRefreshWebView) {
			LinearLayout mll = (LinearLayout) findViewById(R.id.lin_webview);
			mPullRefreshGoods = new PullToRefreshWebView(this, (PullToRefreshWebView.PageFinishLister) null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mPullRefreshGoods.setLayoutParams(params);
			mPullRefreshGoods.refreshableView.setVerticalScrollBarEnabled(false);
			mll.addView(mPullRefreshGoods);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			webView = new WebView(this);
			webView.setLayoutParams(params);
			webView.setVerticalScrollBarEnabled(false);
			LinearLayout mll = (LinearLayout) findViewById(R.id.lin_webview);
			mll.addView(webView);
		}

	}

	public void loadUrl(String tempUrl) {
		loadUrl(tempUrl, false);
	}

	/**
	 * Replaces a "{sessionId}" placeholder with "sessionId=<id>" when a user is logged in, so
	 * "page.html?{sessionId}" becomes "page.html?sessionId=abc". Without a user the url is kept as
	 * given. With isSessionId the id is also appended as a query parameter. The already-configured
	 * view is reused; only when no WebView exists does it fall back to the full setup in
	 * initLoadUrl.
	 */
	public void loadUrl(String tempUrl, boolean isSessionId) {
		this.url = (null != tempUrl && null != cacheManager
				.getUserInfo(getApplicationContext())) ? tempUrl.replace(
				"{sessionId}", "sessionId=" + cacheManager.getUserInfo(getApplicationContext()).getSessionId())
				: tempUrl;
		if (isSessionId) {
			url = getAddUrlSession(url);
		}
		if (isPullToRefreshWebView && null != mPullRefreshGoods) {
			mPullRefreshGoods.setReFreshUrl(url);
			webView = mPullRefreshGoods.refreshableView;
		}
		if (null != webView) {
			webView.loadUrl(url);
		} else {
			initLoadUrl(url, isSessionId);
		}
	}

	/**
	 * Runs script by loading a "javascript:" url in the current view, so a WebView must already
	 * exist when this is called.
	 */
	public void loadJs(String js) {
		webView.loadUrl(js);
	}

	/**
	 * Appends the session id using "?" or "&" depending on whether a query string already exists:
	 * "a.html" becomes "a.html?sessionId=X", and "a.html?p=1" becomes "a.html?p=1&sessionId=X".
	 * Without a logged-in user the url is returned unchanged.
	 */
	private String getAddUrlSession(String url) {
		StringBuilder sb = new StringBuilder(url);
		if (null != url
				&& null != cacheManager
						.getUserInfo(getApplicationContext())) {
			if (url.indexOf("?") != -1) {
				sb.append("&sessionId=").append(
						cacheManager.getUserInfo(getApplicationContext())
								.getSessionId());
			} else {
				sb.append("?sessionId=").append(
						cacheManager.getUserInfo(getApplicationContext())
								.getSessionId());
			}
		}
		return sb.toString();
	}

	public void initLoadUrl(String tempUrl) {
		initLoadUrl(tempUrl, false);
	}

	/**
	 * One-time configuration and first load: it resolves the url the same way loadUrl does,
	 * attaches the JavaScript objects, picks the progress indicator, installs the client and
	 * settings, and then loads the page. Objects passed to addJavascriptInterface after this call
	 * are never attached.
	 */
	public void initLoadUrl(String tempUrl, boolean isSessionId) {
		this.url = (null != tempUrl && null != cacheManager
				.getUserInfo(getApplicationContext())) ? tempUrl.replace(
				"{sessionId}", "sessionId=" + cacheManager.getUserInfo(getApplicationContext()).getSessionId())
				: tempUrl;

		if (isSessionId) {
			url = getAddUrlSession(url);
		}

		if (isPullToRefreshWebView) {
			// The page title fills the top bar only while the bar is still empty, so a title set
			// earlier by the subclass or by a "title" command is kept.
			mPullRefreshGoods.getTitleLister = new PullToRefreshWebView.GetTitleLister() {
						@Override
						public void getTitle(String title) {
							if (topTile != null) {
								String nowTitle = topTile.getText().toString();
								if (nowTitle == null || nowTitle.equals("")) {
									topTile.setText(title);
								}
							}
						}
					};
			mPullRefreshGoods.setReFreshUrl(url);
			webView = mPullRefreshGoods.refreshableView;
		}
		for (int i = 0; i < jsList.size(); i++) {
			webView.addJavascriptInterface(jsList.get(i).getObj(), jsList
					.get(i).getFun());
		}
		// Exposes this activity to page scripts as "common", which is how they reach exec.
		webView.addJavascriptInterface(this, "common");
		MineWebViewClient mineWebViewClient;
		// With the built-in indicator, the progress button spins until the client stops it;
		// otherwise a progress dialog is handed to the client instead, and stopProgressDialog
		// later dismisses it.
		if ((!isCusProgress)) {
			progress.setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(this,
					R.anim.retateleft_chat);
			progress.startAnimation(animation);
			mineWebViewClient = new MineWebViewClient(progress, webView,
					mPullRefreshGoods);
		} else {
			progressDialog = new CustomProgressDialog(this);
			mineWebViewClient = new MineWebViewClient(progressDialog, webView,
					mPullRefreshGoods);
		}
		// On a page error the client asks for a refresh; the request is posted as what 1 so
		// baseHandler reloads this.url on the main thread.
		mineWebViewClient.errorLister = new MineWebViewClient.PageErrorLister() {
					@Override
					public void onRefresh() {
						Message message = new Message();
						message.what = 1;
						baseHandler.sendMessage(message);
					}
				};
		WebSettings mWebSettings = webView.getSettings();
		webView.setWebViewClient(mineWebViewClient);

		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images start out blocked, and JavaScript plus DOM storage are enabled so the
		// bridge and page scripts can run.
		mWebSettings.setBlockNetworkImage(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebSettings.setBuiltInZoomControls(false);
		mWebSettings.setJavaScriptEnabled(true); // 支持HTML5的JavaScript
		mWebSettings.setDomStorageEnabled(true);
		// The user agent becomes "X9_" + app version name + "_Android_Browser", for example
		// "X9_2.1_Android_Browser" for version name "2.1".
		mWebSettings.setUserAgentString("X9_"
				+ CimUtils.getAppVersionName(getApplicationContext())
				+ "_Android_Browser");
		String url = this.url;
		webView.loadUrl(this.url);
		// Returning true consumes long presses, so the WebView's default long-press handling never
		// runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			// 禁止长按
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	/**
	 * 页面重载
	 */
	public void reload() {
		webView.reload();
	}

	/**
	 * Holds object/name pairs until initLoadUrl attaches them; entries are attached in insertion
	 * order and duplicates are not filtered.
	 */
	private List<JsInterFace> jsList = new ArrayList<JsInterFace>();

	/**
	 * 添加js接口
	 */
	public void addJavascriptInterface(Object obj, String fun) {
		jsList.add(new JsInterFace(obj, fun));
	}

	/**
	 * Simple pair of a JavaScript-visible object and the global name it is exposed under.
	 */
	private class JsInterFace {
		private Object obj;
		private String fun;

		public JsInterFace(Object obj, String fun) {
			this.obj = obj;
			this.fun = fun;
		}

		public Object getObj() {
			return obj;
		}

		public String getFun() {
			return fun;
		}
	}

	/**
	 * 设置标题
	 */
	public void setWebTitle(String titleName) {
		topTile.setText(titleName);
	}

	/**
	 * 获取标题
	 */
	public String getWebTitle() {
		return String.valueOf(topTile.getText());
	}

	public SystemParams getSystemParams() {
		return params;
	}

	/**
	 * 关闭进度条
	 */
	public void stopProgressDialog() {
		if (progress != null) {
			progress.clearAnimation();
			progress.setVisibility(View.GONE);
		}
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
			progressDialog = null;
		}
	}

	/**
	 * Click handler for views that the photo tool creates, such as its picker dialog, so the tool
	 * can react to the choice.
	 */
	public void onClick(View v) {
		upPhotoTool.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 3:
				Bundle bundle = data.getExtras();
				double latitude = bundle.getDouble("latitude");
				double longitude = bundle.getDouble("longitude");
				String address = bundle.getString("address");
				// JSONObject.quote turns the address into a quoted, escaped JavaScript string:
				// latitude 31.2, longitude 121.5 and address Main "A" St give
				// javascript:updateMap('31.2','121.5',"Main \"A\" St").
				loadJs("javascript:updateMap('" + latitude + "','" + longitude
						+ "'," + JSONObject.quote(address) + ")");
				upPhotoTool.onActivityResult_Result(requestCode, resultCode,
						data);
				break;
			case 4:
				// The refresh flag is set by a child screen that uses the "alert" command with
				// return true; loadUrl(url) reloads the already-resolved current address.
				boolean isRefresh = data.getBooleanExtra("refresh", false);
				if (isRefresh) {
					loadUrl(url);
				}
				upPhotoTool.onActivityResult_Result(requestCode, resultCode,
						data);
				break;
			default:
				upPhotoTool.onActivityResult_Result(requestCode, resultCode,
						data);
				break;
			}
			break;
		default:
			upPhotoTool.onActivityResult_Result(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Hook that does nothing here; the photo tool calls it with the path of the chosen image, and
	 * subclasses override it to upload.
	 */
	public void uploadImageFile(String filePath) {

	}

	/**
	 * 用浏览器打开链接
	 *
	 * @param params
	 */
	private void commonOpenBrower(final JSONObject params) {
		String url = "";

		try {
			url = params.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);

	}

	/**
	 * 前往好友推荐界面
	 */
	private void commonRecommend() {
		Intent intent = new Intent();
		intent.setClass(this, InviteActivity.class);
		startActivity(intent);
	}

	/**
	 * 跳转到相机
	 *
	 * @param params
	 */
	private void cam(JSONObject params) {
		commonX9Camera(params);
	}

	/**
	 * 跳转到相机
	 *
	 * @param params
	 */
	private void commonX9Camera(final JSONObject params) {

		try {
			String shopId = params.getString("shopId");
			if (null == cacheManager.getUserInfo(getApplicationContext())) {
				return;
			}
			// 启动相机
			Bundle bundle = new Bundle();
			bundle.putString("sessionId",
					cacheManager.getUserInfo(getApplicationContext()).getSessionId());
			bundle.putString("enterPriseId", shopId);
			bundle.putString("enterPriseName", "小九实景");
			Intent intent = new Intent("xiao9.camera");
			intent.setPackage("com.misavan.xiao9_camera");
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拍照或选择照片
	 *
	 * @param params
	 */
	private void commonPhoto(final JSONObject params) {
		int scale = 11;
		try {
			scale = params.getInt("scale");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		upPhotoTool.setCropImage(scale);
		upPhotoTool.setImageFilePath(PicUtils.getUserCachePath(getApplicationContext())
				+ MD5.toMD5((System.currentTimeMillis()) + "") + ".jpg");
		upPhotoTool.showPhotoDialog(BaseWebViewActivity.this);
	}

	/**
	 * 设置标题
	 *
	 * @param params
	 */
	private void commonTitle(final JSONObject params) {
		String title = "";
		try {
			title = params.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message message = new Message();
		message.obj = title;
		message.what = 2;
		baseHandler.sendMessage(message);
	}

	/**
	 * 获取地址信息
	 */
	private CommonBill commonBill;

	/**
	 * A callBack of "updateMap" opens the map in type 1 and waits for request code 3, whose result
	 * is sent back through updateMap; any other value opens a display-only marker screen in type
	 * 0. Every required key must be present, or the exception is printed and nothing opens.
	 */
	private void commonMap(JSONObject params) {
		try {
			String callBack = params.getString("callBack");
			String address = params.getString("address");
			double latitude = params.getDouble("latitude");
			double longitude = params.getDouble("longitude");

			Intent intent = new Intent();
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("address", address);
			intent.putExtra("title", getWebTitle());

			if (callBack.equals("updateMap")) {
				intent.putExtra("type", 1);
				intent.setClass(this, MapLabel.class);
				startActivityForResult(intent, 3);
			} else {
				intent.putExtra("type", 0);
				intent.setClass(this, MarkerActivity.class);
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a two-button dialog with the supplied message; on confirm it calls the page function
	 * whose name is in "ok" with no arguments, so an ok of "doDelete" runs javascript:doDelete().
	 */
	private void commonConfim(JSONObject param) {
		try {
			String msg = param.getString("msg");
			String ok = param.getString("ok");

			getSystemParams().showDialog(BaseWebViewActivity.this,
					getString(R.string.delete), msg, getString(R.string.query),
					getString(R.string.cancel), new SystemParams.DialogPressLister() {

						@Override
						public void result(boolean isConfim) {
							if (isConfim) {
								loadJs("javascript:" + ok + "()");
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示提示内容
	 */
	private void commonAlert(JSONObject params) {
		try {
			String msg = params.getString("msg");
			boolean isBack = params.getBoolean("return");
			boolean isBackRefresh = params.getBoolean("refresh");
			params.optString("callback");
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			if (isBack) {
				Intent intent = new Intent();
				intent.putExtra("refresh", isBackRefresh);
				setResult(RESULT_OK, intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * jump跳转到本地网页
	 */
	private void commonJump(JSONObject params) {
		String jumpUrl = "";
		try {
			jumpUrl = params.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String title = "";
		String logo = "";
		if (!params.isNull("info")) {
			try {
				JSONObject info = params.getJSONObject("info");
				title = info.getString("title");
				logo = info.getString("logo");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Intent intent = new Intent();
		shop_Id = getParam(jumpUrl, "shopId");
		if (jumpUrl.contains("showBtn=1") && null != shop_Id) {// 首页是否包含小九按钮开通小九实景
			String canshu = "";
			// Long.parseLong and Integer.parseInt throw NumberFormatException on non-numeric
			// values, and exec does not catch that exception.
			intent.putExtra("shopId", Long.parseLong(shop_Id));
			intent.putExtra("shopName", title);
			intent.putExtra("shopIcon", logo);
			intent.putExtra("shopUrl", jumpUrl);
			intent.putExtra("CimlsUserId", 0L);
			canshu = getParam(jumpUrl, "showCamera");
			if (null != canshu) {
				intent.putExtra("CameraCount", Integer.parseInt(canshu));
			}
			intent.setClass(this, ShopInfoActivity.class);
		} else {
			intent.putExtra("url", jumpUrl);
			intent.putExtra("title", "");
			intent.setClass(this, WebViewActivity.class);
		}
		startActivityForResult(intent, 4);

	}

	/**
	 * Splits at "?", then "&", then "="; returns the first matching value, or null when there is
	 * no query, no such name, or a name without "=". For "a?x=1&y", "x" gives "1" and "y" gives
	 * null; a trailing fragment stays attached, so "a?x=1#f" gives "1#f".
	 */
	private static String getParam(String href, String paramName) {
		String param = null;
		String[] paramStr = href.split("\\?");
		if (paramStr.length > 1) {
			String[] params = paramStr[1].split("&");
			for (int i = 0; i < params.length; i++) {
				String[] paramValues = params[i].split("=");
				if (paramName.equals(paramValues[0])) {
					if (paramValues.length > 1) {
						param = paramValues[1];
					}
					break;
				}

			}
		}
		return param;
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
	 * call.
	 */
	private void commonCall(JSONObject params) throws JSONException {
		String phone = params.getString("tel");
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/**
	 * An empty "userId" shows a no-agent toast; otherwise it opens a chat with that id and "name"
	 * as the shown user name.
	 */
	private void commoncontact(JSONObject params) throws JSONException {
		String userId = params.getString("userId");
		if (TextUtils.isEmpty(userId)) {
			StringUtils.toast(context, "对不起，没有客服在线。");
		} else {
			String shopName = params.getString("name");
			Intent intent = new Intent();
			intent.putExtra("id", userId);
			intent.putExtra("userName", shopName);// 店铺名
			intent.setClass(this, ChatActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 显示大图
	 */
	private void commonPhoneList(JSONObject params) {
		try {
			String img = params.getString("images");
			String[] imgArray = img.split(",");
			Intent intent = new Intent();
			intent.putExtra("imgArray", imgArray);
			intent.setClass(this, GalleryUrlActivity.class);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开附近的商户
	 */
	private void commonNearbyShop(JSONObject params) {
		try {
			String tradeId = params.getString("tradeId");
			String tradeName = params.getString("tradeName");
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			bd.putString("tradeId", tradeId);
			bd.putString("tradeName", tradeName);
			bd.putString("title", this.getResources().getString(
					R.string.nearby_shop));
			intent.putExtra("bundle", bd);
			intent.setClass(this, ShopNearlyActivity.class);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * X9会员
	 */
	private void commonMemberList(JSONObject params) {
		Intent intent = new Intent();

		intent.putExtra("mainType", 1);
		intent.setClass(this, ShopNearlyActivity.class);
		startActivity(intent);
	}

	/**
	 * 优惠券本地列表
	 */
	private void commonCouponList(JSONObject params) {
		Intent intent = new Intent();
		intent.putExtra("title", this.getResources().getString(R.string.coupons));
		intent.putExtra("url", "http://shop.example/couponsList.html?lat="
				+ commonBill.getLocationInfo(getApplicationContext()).getLatitude() + "&lng="
				+ commonBill.getLocationInfo(getApplicationContext()).getLongitude()
				+ "&start=1&end=10");
		intent.putExtra("mainType", 3);
		intent.setClass(this, WebViewActivity.class);
		startActivity(intent);
	}

	/**
	 * 分享
	 *
	 * @param params
	 * @throws JSONException
	 */
	private void commonShare(JSONObject params) throws JSONException {
		String shopUrl = params.getString("url");
		showShareDialog(shopUrl);
	}

	private void commentShop(JSONObject params) throws JSONException {
		String shopId = params.getString("shopId");
		String title = params.getString("title");
		Intent intent = new Intent();
		intent.putExtra("shopId", shopId);
		intent.putExtra("title", title);
		intent.setClass(this, CommentAddActivity.class);
		startActivityForResult(intent, 4);
	}

	private void commentList(JSONObject params) throws JSONException {
		String shopId = params.getString("shopId");
		String title = params.getString("title");
		String point = params.getString("point");
		Intent intent = new Intent();
		intent.putExtra("shopId", shopId);
		intent.putExtra("title", title);
		intent.putExtra("point", point);
		intent.setClass(this, CommentListActivity.class);
		startActivityForResult(intent, 4);
	}

	/**
	 * The fee is read from the "total_free" key and passed on under the same key.
	 */
	private void alipay(JSONObject params) throws JSONException {
		String out_trade_no = params.getString("out_trade_no");
		String subject = params.getString("subject");
		String body = params.getString("body");
		String total_fee = params.getString("total_free");
		Intent intent = new Intent();
		intent.putExtra("out_trade_no", out_trade_no);
		intent.putExtra("subject", subject);
		intent.putExtra("body", body);
		intent.putExtra("total_free", total_fee);
		intent.setClass(this, ShoppingCartActivity.class);
		startActivity(intent);
	}

	private void register() {
		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra("userType", 1);
		i.setClass(this, LoginActivity.class);
		startActivity(i);
	}

	/**
	 * Does nothing without a logged-in user; a user with a shop goes to that shop's screen, and
	 * any other user goes to the open-shop screen.
	 */
	private void shopManage() {
		if (null == cacheManager.getUserInfo(getApplicationContext())) {
			return;
		}
		if (cacheManager.getUserInfo(getApplicationContext()).getShop() != null) {
			// 我的店铺
			Intent intent = new Intent();
			intent.setClass(this, ShopMineActivity.class);
			startActivity(intent);
		} else {
			// 开店
			Intent i = new Intent(this, OpenShopActivity.class);
			startActivity(i);
		}
	}

	/**
	 * 显示分享控件
	 *
	 * @param shopUrl
	 */
	private void showShareDialog(String shopUrl) {
		ShopInfo shop = new ShopInfo();
		shop.setShopImgUrl(shopIconUrl);
		shop.setShopURrl(shopUrl);
		if (!TextUtils.isEmpty(shop_Id)) {
			shop.setShopId(Long.parseLong(shop_Id));
			shop.setShopName(topTile.getText().toString());
		} else {
			shop.setShopId(-1);
			shop.setShopName("");
		}
		new CustomShareDialog(context, shop);
	}

	// 页面返回事件
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Back walks the page history first and falls through to the normal back handling only
		// when the WebView has no previous page.
		if (webView.canGoBack() && keyCoder == KeyEvent.KEYCODE_BACK) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCoder, event);
		}
	}

	/**
	 * Adapter that lets the photo helper start activities, read content and report chosen images
	 * through this activity; the outer helpers are private, so calls go through
	 * BaseWebViewActivity.this.
	 */
	public class UpPhotoTool extends UpPhoto {

			@Override
		public void uploadImageFile(String filePath) {
			BaseWebViewActivity.this.uploadImageFile(filePath);
		}

		@Override
		public void startActivityForResult_(Intent intent, int code) {
			BaseWebViewActivity.this.startActivityForResult_(intent, code);
		}

		protected void onActivityResult_Result(int requestCode, int resultCode,
				Intent data) {
			onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public ContentResolver getContentResolver_() {
			return BaseWebViewActivity.this.getContentResolver_();
		}

		@Override
		public void onActivityResult_(int requestCode, int resultCode,
				Intent data) {

		}
	}

	/**
	 * Private helpers that the inner photo tool reaches through the outer instance.
	 */
	private void startActivityForResult_(Intent intent, int code) {

		startActivityForResult(intent, code);
	}

	private ContentResolver getContentResolver_() {
		return getContentResolver();
	}

	public UpPhotoTool getUpPhotoTool() {
		return upPhotoTool;
	}

}
