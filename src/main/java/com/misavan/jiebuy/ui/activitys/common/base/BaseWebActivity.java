/*
 * Builds a screen around a pull-to-refresh WebView and lets page script call back into the
 * activity. buildConvertView wraps the WebView in the pull-to-refresh view and adds it to the
 * layout. It then shows the loading animation and calls initWebView, which configures settings,
 * registers this activity as the script object "common", optionally adds a session id to url, and
 * loads it. The shared isError flag joins the callbacks: any error shows the no-data layout and
 * hides loading, a finished load hides loading only when no error was flagged, and a pull refresh
 * clears the flag.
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
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.xjwifi.R;

/**
 * Acitivty中包含WebView，JS交互的基类，所有包含WebView的Acitivty请继承该类
 */
public abstract class BaseWebActivity extends BaseActivity implements JsNteraction {
    protected PullToRefreshWebView mPullRefreshWeb;
    private LinearLayout mll;

    protected WebView webView;
    protected String url = "";
    private CacheManager cacheManager;
    private AnimationDrawable animation;
    private ImageView iv_running;
    private RelativeLayout lay_running;
    /**
     * Overwritten in initWebView by the intent's "isSessionId" extra whenever the intent has
     * extras, so a subclass default only survives when there are none.
     */
    protected boolean isSessionId = false;// 改链接是不是需要add session
    /**
     * Read once in buildConvertView, so a subclass must set it before that method runs.
     */
    protected boolean isPullToRefreshWebView = true;// 是不是需要支持下拉刷新
    /**
     * Set by both error callbacks and cleared by pull refresh; onFinish checks it so that a load
     * ending after an error does not hide the error view.
     */
    private boolean isError = false;

    /**
     * Time of the last exec call that was accepted; exec ignores calls that arrive within 1000 ms
     * of it.
     */
    public long startTime = 0;

    @Override
    protected void buildConvertView() {
        cacheManager = new CacheManager(getApplicationContext());
        mll = (LinearLayout) findViewById(R.id.lin_webview);
        iv_running = (ImageView) findViewById(R.id.iv_running);
        lay_running = (RelativeLayout) findViewById(R.id.lay_running);
        // The background of iv_running must be an AnimationDrawable, or this cast throws.
        if (lay_running != null) {
            Drawable backgroundDrawable = iv_running.getBackground();
            animation = (AnimationDrawable) backgroundDrawable;
        }

        RelativeLayout.LayoutParams lParamsViews = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        mPullRefreshWeb = new PullToRefreshWebView(this,
                new PullToRefreshWebView.PageFinishLister() {
                    @Override
                    public void onRefresh() {
                        if (mPullRefreshWeb != null && mPullRefreshWeb.noDataLoadingLayout != null && mPullRefreshWeb.noDataLoadingLayout.getVisibility() == View.VISIBLE) {
                            mPullRefreshWeb.noDataLoadingLayout.setVisibility(View.GONE);
                        }
                        isError = false;

                    }

                    @Override
                    public void onFinish() {
                        onWebViewLodingFinish();
                        if (!isError) {
                            stopProgressDialog();
                        }
                    }

                    @Override
                    public void onError() {
                        isError = true;
                        startError();
                    }
                });
        mPullRefreshWeb.setPullToRefreshEnabled(isPullToRefreshWebView);
        mPullRefreshWeb.setLayoutParams(lParamsViews);
        // The inner view of the wrapper is the WebView that every other method configures and
        // loads.
        webView = mPullRefreshWeb.refreshableView;
        mll.addView(mPullRefreshWeb);

        // The content layout stays hidden behind the animation until the first finish or error
        // callback calls stopProgressDialog.
        startProgressDialog();
        initWebView();// 初始化web前 展示loading页面
    }

    public abstract void onWebViewLodingFinish();

    @JavascriptInterface
    public void exec(String content) {
        // Calls are throttled, and startTime only moves on accepted calls. For example, a call
        // accepted at 5000 ms makes a call at 5800 ms a no-op, while one at 6001 ms runs.
        if (System.currentTimeMillis() - startTime > 1000) {
            startTime = System.currentTimeMillis();
            String title = null;
            // When the activity has no title view, WebViewJS receives a null title.
            if (tv_title != null) {
                title = String.valueOf(tv_title.getText());
            }
            WebViewJS viewJS = new WebViewJS(this, title);
            viewJS.dealJs(content);
        }

    }

    /**
     * 在WebView中执行JS代码
     *
     * @param js
     */
    public void loadJs(final String js) {
        // Script bridge calls arrive off the UI thread, so the load is posted to the view's
        // thread. js goes to loadUrl, so it must be a URL such as a javascript: one.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    public void initWebView() {
        // Page script can then call exec through the global object named common.
        webView.addJavascriptInterface(this, "common");
        webView.setVerticalScrollBarEnabled(false);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new MineWebViewClient(webView,
                new MineWebViewClient.PageErrorLister() {
                    @Override
                    public void onRefresh() {
                        isError = true;
                        startError();
                    }
                }));
        WebSettings mWebSettings = webView.getSettings();
        // Network images stay blocked; nothing in this class unblocks them.
        mWebSettings.setBlockNetworkImage(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setJavaScriptEnabled(true);// 必须支持JS
        mWebSettings.setDomStorageEnabled(true);// 是否支持HTML5
        // The contains check keeps the suffix " X9_" + app version name + "_Android_Browser" from
        // being appended twice when initWebView runs again.
        if (!mWebSettings.getUserAgentString().contains("X9_")) {
            mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + " X9_"
                    + CimUtils.getAppVersionName(getApplicationContext()) + "_Android_Browser");
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isSessionId = bundle.getBoolean("isSessionId", false);
        }
        // This must run before loadUrl so that the loaded address and the stored refresh URL carry
        // the session id.
        if (isSessionId) {
            addSession();// 给url加上session
        }
        loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        boolean bool = false;
        // Back first steps through the page history; only when there is none does the key reach
        // the activity.
        if (webView.canGoBack() && keyCoder == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        } else {
            bool = super.onKeyDown(keyCoder, event);
        }
        return bool;
    }

    public void startProgressDialog() {
        lay_running.setVisibility(View.VISIBLE);
        mll.setVisibility(View.GONE);
        animation.start();

    }

    public void startError() {
        // The error layout is shown only if it is currently gone. Loading is then hidden so the
        // error is visible.
        if (mPullRefreshWeb != null && mPullRefreshWeb.noDataLoadingLayout != null && mPullRefreshWeb.noDataLoadingLayout.getVisibility() == View.GONE) {
            mPullRefreshWeb.noDataLoadingLayout.setVisibility(View.VISIBLE);
        }
        stopProgressDialog();
    }

    public void stopProgressDialog() {
        lay_running.setVisibility(View.GONE);
        mll.setVisibility(View.VISIBLE);
        animation.stop();
        iv_running.clearAnimation();
    }

    /**
     * 中间过度公共方法接口
     */
    public void loadUrl(String url) {
        if (mPullRefreshWeb != null) {
            // Storing the address lets a pull refresh reload the same URL.
            mPullRefreshWeb.setReFreshUrl(url);
        }
        webView.loadUrl(url);
    }

    /**
     * 给url添加sessionId
     */
    private void addSession() {
        // Any existing "sessionId=" leaves url unchanged. Otherwise "page" becomes
        // "page?sessionId=<id>" and "page?a=1" becomes "page?a=1&sessionId=<id>".
        if (url.indexOf("sessionId=") != -1)
            return;
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf("?") != -1) {
            sb.append("&sessionId=").append(
                    cacheManager.getUserInfo(getApplicationContext()).getSessionId());
        } else {
            sb.append("?sessionId=").append(
                    cacheManager.getUserInfo(getApplicationContext()).getSessionId());
        }
        url = sb.toString();
    }

}
