package com.misavan.jiebuy.ui.activitys.common.base;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misavan.jiebuy.uitl.CimUtils;

/**
 * WebViewClient of the app's web screens: network images are shown once a page has finished, and
 * a page that starts without a network or fails to load is reported to the PageErrorLister,
 * which shows the screen's error layout.
 */
public class MineWebViewClient extends WebViewClient {
	private WebView webView;
	public interface PageErrorLister{
		public void onRefresh();
	}
	public PageErrorLister errorLister;

	public MineWebViewClient(WebView webView, PageErrorLister errorLister) {
		this.webView = webView;
		this.errorLister = errorLister;
	}

	// 页面加载完成
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(webView != null){
			//设置为false显示图片
			webView.getSettings().setBlockNetworkImage(false);
		}
	}

	/**
	 * 页面加载开始,检测网络,不通时显示错误页
	 */
	public void onPageStarted(WebView view, String url, Bitmap facicon) {
		super.onPageStarted(view, url, facicon);
		if (url != null && !CimUtils.isNetworkConnected(view.getContext())) {
			pageError();
		}
	}

	public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
		pageError();
    }

	private void pageError() {
		if (errorLister != null) {
			errorLister.onRefresh();
		}
	}
}
