/*
 * WebViewClient that drives a progress indicator, an offline error page and a pull-to-refresh
 * target. When a page starts loading, a network check runs, and if it fails, Config.ERROR_URL is
 * loaded through a Handler. When a page finishes, the progress button or dialog is hidden, network
 * images are re-enabled and the URL is recorded for pull-to-refresh. A load error registers a
 * JavaScript object named Refresh that forwards refreshPage to errorLister, and later starts of
 * non-error pages remove that object again.
 */
package com.misavan.xjwifi.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshWebView;
import com.misavan.xjwifi.vo.SystemParams;

public class MineWebViewClient extends WebViewClient {
	private Button progressButton;
	private CustomProgressDialog progressDialog;
	private WebView webView;
	private PullToRefreshWebView pullToRefreshWebView;
	public interface PageErrorLister{
		public void onRefresh();
	}
	/**
	 * This must be assigned before the error page script calls Refresh.refreshPage, which invokes
	 * it directly.
	 */
	public PageErrorLister errorLister;
	
	public MineWebViewClient(Button progressButton, WebView webView,PullToRefreshWebView pullToRefreshWebView) {
		this.progressButton = progressButton;
		this.webView = webView;
		this.pullToRefreshWebView = pullToRefreshWebView;
	}

	public MineWebViewClient(CustomProgressDialog progressDialog, WebView webView,PullToRefreshWebView pullToRefreshWebView) {
		this.progressDialog = progressDialog;
		this.webView = webView;
		this.pullToRefreshWebView = pullToRefreshWebView;
	}

	// 页面加载完成
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		stopProgressDialog();
		
		if(webView != null){
			//设置为false显示图片
			webView.getSettings().setBlockNetworkImage(false);
			// Only non-error URLs become the refresh target, so pulling to refresh reloads the
			// last real page.
			if(pullToRefreshWebView != null && url.indexOf(Config.ERROR_URL) == -1){
				pullToRefreshWebView.setReFreshUrl(url);
			}
		}

	}

	/**
	 * 页面加载开始,检测网络,不通时加载错误页
	 */
	public void onPageStarted(WebView view, String url, Bitmap facicon) {
		if (url != null && url.indexOf(Config.ERROR_URL) == -1) {
			removeRefreshInterface(view);
		}
		if (url != null && !url.equals(Config.ERROR_URL)) {
			SystemParams.getInstance().checkNet(new SystemParams.CheckNetLister() {
				@Override
				public void result(int flag) {
					// A non-zero flag from the network check is treated as no connection.
					if (flag != 0) {
						sendHandler(Config.ERROR_URL);
					}
				}
			});
		}
	}
	
	// 错误页以外的页面不保留 Refresh 接口
	private void removeRefreshInterface(WebView view) {
		// removeJavascriptInterface exists only from API 11 onward, so older devices keep the
		// interface.
		if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.removeJavascriptInterface("Refresh");
		}
	}
	
	private void sendHandler(String url){
		Message message = new Message();
		message.what = 101;
		message.obj = url;
		// The Handler belongs to the thread that built this client, so loadUrl runs there rather
		// than on the thread that delivers the network-check callback.
		handler.sendMessage(message);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				if(webView != null){
					try {
						webView.loadUrl(Config.ERROR_URL);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	
	public void onReceivedError(WebView view, int errorCode,  
            String description, String failingUrl) {  
		view.addJavascriptInterface(new Object() {   
            @JavascriptInterface
            public void refreshPage() {   
            	errorLister.onRefresh();
            }
        }, "Refresh");  
        view.loadUrl(Config.ERROR_URL);
    } 
	
	// 停止加载对话框
	private void stopProgressDialog() {
		if (progressButton != null) {
			progressButton.clearAnimation();
			progressButton.setVisibility(View.GONE);
		}
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
			// Clearing the reference makes later page finishes skip the dialog.
			progressDialog = null;
		}
	}
}
