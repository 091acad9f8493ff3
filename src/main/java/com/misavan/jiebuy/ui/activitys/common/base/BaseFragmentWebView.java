/*
 * Fragment that hosts a WebView inside a pull-to-refresh wrapper. It shows a loading animation
 * until the page finishes and a no-data layout on errors. buildConvertView builds the wrapper,
 * shows the loading view and configures the WebView. buildConvertData then loads url when
 * immediateLoad is set. The isError flag is shared by the wrapper's callbacks and the page error
 * callback, so onFinish skips hiding the loading view once an error has already handled it. Page
 * scripts call exec, which hands the JSON to WebViewJS.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshWebView;
import com.misavan.jiebuy.uitl.CimLog;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.xjwifi.R;

public class BaseFragmentWebView extends BaseFragment implements JsNteraction {

	protected String url = "";
	protected boolean isPullToRefreshWebView = true;
	protected boolean immediateLoad = true;
	protected PullToRefreshWebView mPullRefreshWeb;
	protected WebView webView;
	private ImageView iv_running;
	private AnimationDrawable animation;
	private LinearLayout mll;
	private RelativeLayout lay_running;
	private CacheManager cacheManager;

	private boolean isError = false;

	protected boolean isSessionId = false;

	@Override
	protected void init() {
		super.init();
		// This is created in init, which runs before buildConvertView, so addSession can read the
		// cached user info.
		cacheManager = new CacheManager(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void buildConvertView(View convertView) {
		 
		mll = (LinearLayout) convertView.findViewById(R.id.lin_webview);

		iv_running = (ImageView) convertView.findViewById(R.id.iv_running);
		lay_running = (RelativeLayout) convertView.findViewById(R.id.lay_running);
		// When lay_running is present, iv_running must be present too, and its background must be
		// an AnimationDrawable.
		if (lay_running != null) {
			Drawable drawable = iv_running.getBackground();
			animation = (AnimationDrawable) drawable;
		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		mPullRefreshWeb = new PullToRefreshWebView(getFragmentActivity(), new PullToRefreshWebView.PageFinishLister() {
			@Override
			public void onRefresh() {
				// A refresh hides the no-data layout and clears the error flag, so the next finish
				// event can hide the loading view.
				if (mPullRefreshWeb != null && mPullRefreshWeb.noDataLoadingLayout != null) {
					if (mPullRefreshWeb.noDataLoadingLayout.getVisibility() == View.VISIBLE) {
						mPullRefreshWeb.noDataLoadingLayout.setVisibility(View.GONE);
					}

				}
				isError = false;
			}

			@Override
			public void onFinish() {
				if (!isError)
					stopProgressDialog();
			}

			@Override
			public void onError() {
				isError = true;
				startError();
			}
		});
		mPullRefreshWeb.setPullToRefreshEnabled(isPullToRefreshWebView);
		mPullRefreshWeb.setLayoutParams(layoutParams);
		webView = mPullRefreshWeb.refreshableView;
		mll.addView(mPullRefreshWeb);
		// The web container stays hidden behind the loading view until onFinish or an error calls
		// stopProgressDialog.
		startProgressDialog();
		initWebView();
	}

	@Override
	protected void buildConvertData() {
		if (immediateLoad)
			loadUrl(url);
	}

	@Override
	protected void buildListeners() {
	}

	public void startProgressDialog() {
		if (lay_running != null)
			lay_running.setVisibility(View.VISIBLE);
		mll.setVisibility(View.GONE);
		if (animation != null)
			animation.start();
	}

	public void startError() {
		if (mPullRefreshWeb != null) {
			if (mPullRefreshWeb.noDataLoadingLayout != null) {
				if (mPullRefreshWeb.noDataLoadingLayout.getVisibility() == View.GONE) {
					mPullRefreshWeb.noDataLoadingLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		stopProgressDialog();
	}

	public void stopProgressDialog() {
		if (lay_running != null)
			lay_running.setVisibility(View.GONE);
		mll.setVisibility(View.VISIBLE);
		if (animation != null)
			animation.stop();
		if (iv_running != null)
			iv_running.clearAnimation();
	}

	public void initWebView() {
		// This exposes the object to page scripts as common. Only methods marked
		// @JavascriptInterface, here exec, can be called from the page.
		webView.addJavascriptInterface(this, "common");
		webView.setVerticalScrollBarEnabled(false);

		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webView.setWebViewClient(new MineWebViewClient(webView, new MineWebViewClient.PageErrorLister() {

			@Override
			public void onRefresh() {
				isError = true;
				startError();
			}
		}));
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setBlockNetworkImage(true);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mWebSettings.setBuiltInZoomControls(false);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDomStorageEnabled(true);

		// The check keeps the suffix (X9_, then the app version name, then _Android_Browser) from
		// being added again when the user agent already carries it.
		if (!mWebSettings.getUserAgentString().contains("X9_"))
			mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + " X9_" + CimUtils.getAppVersionName(getApplicationContext()) + "_Android_Browser");

		Bundle bundle = getActivity().getIntent().getExtras();
		if (null != bundle)
			isSessionId = bundle.getBoolean("isSessionId", false);

		// When the intent has extras, their isSessionId value replaces the field, defaulting to
		// false. The url rewrite happens here, before buildConvertData loads it.
		if (isSessionId) {
			addSession();
		}

		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isTrue = false;
				// Back is consumed only on key-down when the page has history. Otherwise the
				// listener returns false and the activity handles the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (webView.canGoBack()) {
							// 返回上一页面
							webView.goBack();
							isTrue = true;
						}
					}
				}
				return isTrue;
			}
		});
	}

	public void loadUrl(String url) {
		// The address is recorded on the refresh wrapper so that a pull reloads the same page.
		if (mPullRefreshWeb != null)
			mPullRefreshWeb.setReFreshUrl(url);
		webView.loadUrl(url);
	}

	private void addSession() {
		// page?a=1 becomes page?a=1&sessionId=<id>, and page becomes page?sessionId=<id>. A url
		// that already contains sessionId= is left unchanged.
		if (url.indexOf("sessionId=") == -1) {
			StringBuilder builder = new StringBuilder(url);
			if (url.indexOf("?") != -1) {
				builder.append("&" + "sessionId=" + cacheManager.getUserInfo(getApplicationContext()).getSessionId());
			} else {
				builder.append("?" + "sessionId=" + cacheManager.getUserInfo(getApplicationContext()).getSessionId());
			}
			url = builder.toString();
		}
	}

	public long startTime = 0;

	@Override
	@JavascriptInterface
	public void exec(String json) {
		// Calls within 1000 ms of startTime are ignored. The current title text is passed along,
		// or null when there is no title view.
		if (System.currentTimeMillis() - startTime > 1000) {
			CimLog.d("jiebuy", json);
			String string = null;
			if (tv_title != null) {
				string = String.valueOf(tv_title.getText());
			}
			WebViewJS webViewJS = new WebViewJS(getFragmentActivity(), string);
			webViewJS.dealJs(json);
		}
	}
}
