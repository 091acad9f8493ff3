/*
 * Wraps a WebView in the pull-to-refresh container and turns a refresh into a page load. Each
 * constructor installs the same refresh listener and WebChromeClient, so a pull ends in
 * onRefresh(String), which either reports an offline error or loads the URL with network images
 * blocked. When page progress reaches 100, the refresh indicator closes and onFinish is reported.
 * Received titles go to getTitleLister.
 */
package com.misavan.jiebuy.ui.activitys.common.chatpull;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.misavan.jiebuy.uitl.CimUtils;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {
    private Context context;
    private PageFinishLister pageFinishLister;
    private String reFreshUrl;

    public String getReFreshUrl() {
        return reFreshUrl;
    }

    /**
     * Stores the URL both here and in the inherited url field, so reads through either give the
     * same value.
     */
    public void setReFreshUrl(String reFreshUrl) {
        this.reFreshUrl = reFreshUrl;
        url = reFreshUrl;
    }

    /**
     * Public and never assigned by this class; callers set it to receive titles from
     * onReceivedTitle.
     */
    public GetTitleLister getTitleLister;

    public PullToRefreshWebView(Context context, int mode) {
        super(context, mode);
        setOnRefreshListener(defaultOnRefreshListener);
        refreshableView.setWebChromeClient(defaultWebChromeClient);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(defaultOnRefreshListener);
        refreshableView.setWebChromeClient(defaultWebChromeClient);
    }

    public PullToRefreshWebView(Context context, PageFinishLister pageFinishLister) {
        super(context);
        // Keeps the application context rather than the caller's. This is the only constructor
        // that sets context.
        this.context = context.getApplicationContext();
        setOnRefreshListener(defaultOnRefreshListener);
        refreshableView.setWebChromeClient(defaultWebChromeClient);
        this.pageFinishLister = pageFinishLister;

    }

    /**
     * 设置顶部banner图
     *
     * @param bannerDownUrl
     */
    public void setHeaderLayoutBanner(String bannerDownUrl) {
        getHeaderLayout().setHeaderLayoutBanner(bannerDownUrl);
    }

    public void setHeaderLayoutBanner(int imgResId) {
    }

    @Override
    protected boolean isReadyForPullDown() {
        // A pull-down may start only when the page sits at its very top.
        return refreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        // Ready once the scroll offset reaches the last screenful; for example, a content height
        // of 2000 and a view height of 800 make it ready at scrollY 1200 or more.
        return refreshableView.getScrollY() >= (refreshableView.getContentHeight() - refreshableView.getHeight());
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context, attrs);
        return webView;
    }

    final private OnRefreshListener defaultOnRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {

        }

        @Override
        public void onRefresh(String url) {
            // Both checks must pass before anything happens. With a null context, as the first two
            // constructors leave it, a pull triggers no load and no callback.
            if (refreshableView != null) {
                if (context != null) {
                    if (!CimUtils.isNetworkConnected(context)) {
                        // When offline, the indicator is closed and onError is fired only if a
                        // listener exists; without one, the refresh is not marked complete here.
                        if (pageFinishLister != null) {
                            onRefreshComplete();
                            pageFinishLister.onError();
                        }
                    } else {
                        if (pageFinishLister != null) {
                            pageFinishLister.onRefresh();
                        }
                        refreshableView.getSettings().setBlockNetworkImage(true);
                        refreshableView.loadUrl(url);
                    }
                }
            }
        }

    };

    final private WebChromeClient defaultWebChromeClient = new WebChromeClient() {

        public void onProgressChanged(WebView view, int newProgress) {

            // Intermediate progress values are ignored. Only completion closes the indicator,
            // whether the load came from a pull or from elsewhere.
            if (newProgress == 100) {
                onRefreshComplete();
                if (pageFinishLister != null) {
                    pageFinishLister.onFinish();
                }
            }
        }

        public void onReceivedTitle(WebView view, String title) {
            if (getTitleLister != null) {
                getTitleLister.getTitle(title);
            }
        }
    };

    public interface PageFinishLister {
        public void onFinish();

        public void onRefresh();

        public void onError();
    }

    public interface GetTitleLister {
        public void getTitle(String title);
    }

    public interface RefreshComplete {
        public void onRefreshListener();

    }

}
