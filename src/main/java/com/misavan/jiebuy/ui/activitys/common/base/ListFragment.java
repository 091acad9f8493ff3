/*
 * Pages list data into a pull-to-refresh CustomListView, with every step routed through
 * pagingHandler. Load requests reset or advance the paging counters and call the subclass's
 * getListData. The handler expects results as a PAGE_GET_LIST_YES message, whose bundle holds
 * datalist, hasNext, count, dataparams and bannerparams, or as PAGE_GET_LIST_NO with the error
 * text in obj. On success the first page replaces the adapter rows, while later pages append to
 * them. Footer checks count the placeholder footer plus the optional progress footer. If caching
 * is on, cached rows are shown first and a network load follows.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.cache.PagingCache;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshBase;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.common.tree.CustomListView;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.xjwifi.R;

import java.io.Serializable;
import java.util.List;

/**
 * Fragment 中包含ListView的 包含所有Pull List支持方法 (泛型：HolderAdapter 中持有的对象)
 */
public abstract class ListFragment<T> extends BaseFragment implements IErrorCode {

    /**
     * The refreshable view inside this wrapper is the CustomListView held in customListView.
     */
    @SuppressWarnings("rawtypes")
    protected PullToRefreshListView mPullRefreshListView;
    protected CustomListView customListView = null;
    protected HolderAdapter<T> pagingAdapter;
    /**
     * Gates scroll loading: it is true while a next page is loading or when no pages remain, and a
     * result message or a failure sets it back to false.
     */
    private boolean loadFinish = false;// 数据加载完成
    public LinearLayout progressLayout;
    /**
     * start is the 1-based index of the first row in the current page, and end is the page size,
     * not an end index. With end 10, page 2 starts at 11.
     */
    private int start = 1;
    private int end = 10;
    private int page = 1;
    /**
     * Total reported by the last network result; 0 skips serializableToCount.
     */
    private int count = 0;
    /**
     * On a first-page reload, adapter rows below this index survive and the rest are removed.
     */
    private int keepTopNum = 0;// 只保留不被刷新的数据的数
    /**
     * When true, each item is inserted at index 0, so a page [a, b, c] ends up on top as c, b, a.
     */
    private boolean sortDesc = false;// 是否倒序插入
    private boolean hasNext = false;
    private PagingCache pagingCache = new PagingCache();
    private String pagingCacheKey;// 缓存key
    private AnimationDrawable animation;// 加载动画
    private ImageView iv_running;
    private RelativeLayout lay_running;// loading动画
    /**
     * Set when cached rows were shown with the header pulled down; refreshComplete then scrolls
     * the header back and clears the flag.
     */
    private boolean isARess = false;
    private boolean isOpenProgress = true;// 是否展示loading动画
    private boolean isOpenCache = false;// 缓存开启状态
    public boolean closePage = false;// 是否关闭加载更多状态
    /**
     * When true, the first page selects the last row instead of the first.
     */
    private boolean startPosEnd = false;// 添加控件结束 显示列表头标志
    private List<Serializable> datalist = null;// 子类返回的数据
    private Serializable dataparams = null;// 子类返回的数据
    private Serializable bannerparams = null;// 子类返回的数据
    protected Handler finishHandler = new Handler();
    /**
     * Header offset applied when cached rows are shown.
     */
    protected int headerInitScrool = -50;

    /**
     * 获取数据方法 必须实现持有的方法
     */
    protected abstract void getListData();

    /**
     * 子类实现返回HolodeApater实例
     */
    protected abstract HolderAdapter<T> registerAdapter();

    /**
     * 获取条目点击事件
     */
    protected abstract void getOnItemClickListener(Object object);

    /**
     * 可选实现方法 子类实现返回bo 获取对象
     */
    public void serializableToParam(Serializable bo) {

    }

    /**
     * 可选实现方法 子类实现返回bo Banner对象
     */
    public void serializableToBannerParam(Serializable bo) {

    }

    /**
     * 可选实现方法 子类实现返回count 数量
     */
    public void serializableToCount(int bo) {

    }

    /**
     * 可选实现方法 子类实现返回 bo 对象 继承TreeNode的
     */
    public void serializableToTreeNode(Serializable bo) {

    }

    /**
     * 可选实现方法 添加Header(listview)
     */
    public void addListHeaderView(CustomListView mListView) {

    }

    /**
     * 可选实现方法 清楚页面参数
     */
    public void clearParam() {

    }

    /**
     * 可选实现方法 加载数据完成回调
     */
    public void loadListFinish() {

    }

    @Override
    protected void buildConvertView(View mView) {
        mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.ref_list_view);
        customListView = (CustomListView) mPullRefreshListView.refreshableView;
        iv_running = (ImageView) mView.findViewById(R.id.iv_running);
        lay_running = (RelativeLayout) mView.findViewById(R.id.lay_running);
        if (lay_running != null) {
            lay_running.setVisibility(View.GONE);
            Drawable backgroundDrawable = iv_running.getBackground();
            animation = (AnimationDrawable) backgroundDrawable;
        }
    }

    @Override
    protected void buildConvertData() {
        // Headers and the placeholder footer are added before setAdapter, as older ListView
        // versions require. The footer-count checks elsewhere assume the placeholder is the only
        // footer besides progressLayout.
        addListHeaderView(customListView);

        // 底部占位行
        customListView.addFooterView(new View(getFragmentActivity()));
        pagingAdapter = registerAdapter();
        customListView.setAdapter(pagingAdapter);
        customListView.setCacheColorHint(0);
        // The progress footer is built here but only attached, as the second footer, by havaDate.
        progressLayout = createProgressLayout(getFragmentActivity());


    }

    /**
     * 获取Customlistview
     *
     * @return
     */
    public ListView getmListView() {
        return customListView;
    }

    /**
     * 获取缓存
     */
    private void getCahe() {
        // Reuses the PAGE_GET_LIST_YES path with isOpenCache true, so getDate reads rows from
        // pagingCache instead of the message.
        Message msg = new Message();
        msg.what = PAGE_GET_LIST_YES;
        Bundle data = new Bundle();
        data.putBoolean("isOpenCache", true);
        msg.setData(data);
        pagingHandler.sendMessage(msg);
    }

    /**
     * 设置下拉刷新标志
     *
     * @param resImage
     * @param flag
     */
    public void setLableAndPicture(int resImage, String flag) {
        if (mPullRefreshListView != null) {
            mPullRefreshListView.setLableAndPicture(resImage, flag);
        }
    }

    /**
     * 初始化数据
     */
    private void initDate() {
        datalist = null;
        dataparams = null;
        bannerparams = null;
    }

    /**
     * 填充数据
     *
     * @param isOpenCache
     * @param msg
     */
    private void getDate(boolean isOpenCache, Message msg) {
        // The cache path reads only the list. hasNext and count keep their previous values,
        // because initDate does not reset them.
        if (isOpenCache) {
            if (pagingCacheKey != null && pagingCacheKey.length() != 0) {
                datalist = pagingCache.getDatalist(pagingCacheKey);
            }
        } else {
            datalist = (List<Serializable>) msg.getData().getSerializable("datalist");
            hasNext = msg.getData().getBoolean("hasNext", false);
            count = msg.getData().getInt("count", 0);
            dataparams = msg.getData().getSerializable("dataparams");
            bannerparams = msg.getData().getSerializable("bannerparams");
        }
    }

    /**
     * 获取缓存key
     *
     * @return
     */
    public String getPagingCacheKey() {
        return pagingCacheKey;
    }

    /**
     * 设置缓存key
     *
     * @param pagingCacheKey
     */
    public void setPagingCacheKey(String pagingCacheKey) {
        this.pagingCacheKey = pagingCacheKey;
    }

    /**
     * 存储 或 清楚数据
     *
     * @param isOpenCache
     */
    private void initAdapter(boolean isOpenCache) {
        // Only a fresh first page is saved under the key, so the cache holds the latest first page
        // alone.
        if (!isOpenCache && pagingCacheKey != null && pagingCacheKey.length() != 0) {
            pagingCache.savePagingCache(pagingCacheKey, datalist);
        }
        if (keepTopNum > 0) {
            int size = pagingAdapter.getRoot().size();
            if (size > keepTopNum) {
                // Removing at the fixed index keepTopNum shifts the later rows down. With
                // keepTopNum 2 and 5 rows, it runs 3 times and leaves rows 0 and 1.
                for (int i = keepTopNum; i < size; i++) {
                    pagingAdapter.getRoot().remove(keepTopNum);
                }
            }
        } else {
            pagingAdapter.getRoot().clear();// 清楚数据
        }
    }

    /**
     * 返回控件需要的 参数
     */
    private void getParam() {
        // 返回 对象
        if (dataparams != null) {
            serializableToParam(dataparams);
        }

        // 返回 数据条数
        if (count != 0) {
            // A zero count is treated as not reported, and the callback is skipped.
            serializableToCount(count);
            pagingAdapter.notifyDataSetChanged();
        }

        // Banner 对象
        if (bannerparams != null) {
            try {
                // Build.VERSION.SDK is a string, so it is parsed. The banner callback runs only
                // above API 13, and any parse error skips the banner silently.
                if (Integer.parseInt(android.os.Build.VERSION.SDK) > 13) {
                    serializableToBannerParam(bannerparams);
                }
            } catch (Exception e) {

            }
        }
    }

    private void addDate() {
        for (int i = 0; i < datalist.size(); i++) {
            Serializable bo = datalist.get(i);
            // Each item goes to serializableToTreeNode before it is inserted.
            serializableToTreeNode(bo);
            if (sortDesc == false) {
                pagingAdapter.getRoot().add((T) bo);
            } else {
                pagingAdapter.getRoot().add(0, (T) bo);
            }
        }
        pagingAdapter.notifyDataSetChanged();
    }

    private void noDate(boolean isOpenCache) {
        if (!isOpenCache) {
            // The no-data view appears only on the network path and only when the list has no
            // header views. The progress footer is removed either way, and loadFinish stops
            // further scroll loads.
            if (mPullRefreshListView != null && mPullRefreshListView.noDataLoadingLayout != null && mPullRefreshListView.noDataLoadingLayout.getVisibility() == View.GONE && customListView.getHeaderViewsCount() <= 0) {
                mPullRefreshListView.noDataLoadingLayout.setVisibility(View.VISIBLE);
            }
        }
        if (customListView.getFooterViewsCount() == 2) {
            customListView.removeFooterView(progressLayout);
        }
        loadFinish = true;
    }

    private void havaDate() {
        // Only the first page resets the scroll position.
        if (start == 1) {
            if (!startPosEnd) {
                customListView.setSelection(0);
            } else {
                customListView.setSelection(pagingAdapter.getRoot().size() - 1);
            }

        }
        // A page counts as the last when it has fewer than end rows and hasNext is false. With end
        // 10, 7 rows and hasNext false remove the footer; 10 rows keep or add it.
        if ((datalist == null || datalist.size() < end) && hasNext == false) {
            if (customListView.getFooterViewsCount() == 2) {
                customListView.removeFooterView(progressLayout);
            }
            loadFinish = true;
        } else {
            if (customListView.getFooterViewsCount() == 1) {
                // closePage stops the progress footer from being added, which keeps scroll loading
                // off.
                if (closePage != true) {
                    // 添加加载更多的 View
                    customListView.addFooterView(progressLayout);
                }
            }
        }
        if (mPullRefreshListView != null && mPullRefreshListView.noDataLoadingLayout != null && mPullRefreshListView.noDataLoadingLayout.getVisibility() == View.VISIBLE) {
            mPullRefreshListView.noDataLoadingLayout.setVisibility(View.GONE);
        }
    }

    public int getPage() {
        return page;
    }

    /**
     * 列表刷新结束事件
     */
    public void loadFinishList(boolean isData, String err) {
        // Loading and refresh visuals end before loadListFinish runs, on both success and failure.
        stopProgressDialog();
        refreshComplete();// 页面刷新结束
        loadListFinish();
        // On failure loadFinish goes back to false so scrolling can retry. The error is shown as a
        // toast, reading "null" when err is null.
        if (isData == false) {
            noDate(isOpenCache);
            loadFinish = false;
            try {
                Toast.makeText(getApplicationContext(), String.valueOf(err), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示进度条
     */
    public void startProgressDialog() {
        // Hides the list while the animation runs; start is skipped if the animation is already
        // running.
        lay_running.setVisibility(View.VISIBLE);
        mPullRefreshListView.setVisibility(View.GONE);
        if (!animation.isRunning()) {
            animation.start();
        }
    }

    /**
     * 取消进度条
     */
    public void stopProgressDialog() {
        if (lay_running != null) {
            lay_running.setVisibility(View.GONE);
            animation.stop();
            iv_running.clearAnimation();
        }
        mPullRefreshListView.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新完成关闭动画
     */
    public void refreshComplete() {
        // Calls headerEndScrool only after cached rows pulled the header down, and always clears
        // isARess.
        mPullRefreshListView.onRefreshComplete();
        if (isARess) {
            mPullRefreshListView.headerEndScrool();
        }
        isARess = false;
    }

    @Override
    public void onDestroy() {
        // Pending messages are dropped so that neither handler calls into the fragment after it is
        // destroyed.
        finishHandler.removeCallbacksAndMessages(null);
        pagingHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 事件监听
     */
    @Override
    protected void buildListeners() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The task only posts PAGE_GET_LIST_RE, so the handling runs on pagingHandler's
                // thread, not on the task's worker thread.
                new GetDataTask().execute();
            }

            @Override
            public void onRefresh(String str) {
            }
        });

        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Scroll events are forwarded so that CustomListView can fire onScrollLoadData
                // near the bottom.
                customListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                customListView.onScrollStateChanged(view, scrollState);
            }
        });

        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> groupListAdapter, View v, int childPosition,
                                    long id) {
                // getItemAtPosition counts header views, so the position is mapped through any
                // headers to the item.
                Object treeNode = groupListAdapter.getItemAtPosition(childPosition);
                getOnItemClickListener(treeNode);
            }

        });

        customListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> groupListAdapter, View v,
                                           int childPosition, long nid) {
                Object treeNode = groupListAdapter.getItemAtPosition(childPosition);
                getOnItemLongClickListener(treeNode);
                // Returning true consumes the long press, so no item click follows.
                return true;
            }
        });

        customListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pagingHandler.sendEmptyMessage(PAGE_GET_LIST_RE);
            }
        });

        customListView.setOnScrollLoadDataListener(new CustomListView.OnScrollLoadDataListener() {
            @Override
            public void onScrollLoadData() {
                // With page 1, start 1 and end 10, a trigger moves to page 2 and start 11.
                // loadFinish then blocks repeat triggers until a result arrives.
                if (loadFinish != true) {
                    if (closePage) {
                        return;
                    }
                    loadFinish = true;
                    page = page + 1;
                    start = start + end;
                    // 加载更多
                    pagingHandler.sendEmptyMessage(PAGE_GET_LIST_ADD);
                }

            }
        });
    }

    /**
     * 子类实现 ListView 条目长按事件
     *
     * @param list
     */
    protected void getOnItemLongClickListener(Object list) {

    }

    private class GetDataTask extends AsyncTask<Void, Void, List<Object>> {
        @Override
        protected List<Object> doInBackground(Void... params) {
            pagingHandler.sendEmptyMessage(PAGE_GET_LIST_RE);
            return null;
        }
    }


    /**
     * Handle 公共处理事件
     */
    @SuppressLint("HandlerLeak")
    public Handler pagingHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAGE_GET_LIST:// 刷新
                    // A full reload returns to the first page. The loading animation is skipped
                    // while cached rows are on screen.
                    page = 1;
                    start = 1;
                    if (isOpenProgress && !isOpenCache) {
                        startProgressDialog();
                    }
                    getListData();
                    break;
                case PAGE_GET_LIST_ADD:// 更多
                    getListData();
                    break;
                // Same reset as PAGE_GET_LIST_NOPROSS, except that clearParam also runs first.
                case PAGE_GET_LIST_RE:// 清楚缓存 重新加载
                    page = 1;
                    start = 1;
                    clearParam();
                    getListData();
                    break;
                case PAGE_GET_LIST_NOPROSS:// 重新加载
                    page = 1;
                    start = 1;
                    getListData();
                    break;
                case PAGE_GET_LIST_YES:// 数据处理
                    loadFinish = false;
                    isOpenCache = msg.getData().getBoolean("isOpenCache", false);
                    initDate();
                    getDate(isOpenCache, msg);
                    // 原始的方法 isOpenCache=false 走有网逻辑//
                    if (isOpenCache && (datalist == null || datalist.size() == 0)) {
                        isOpenCache = false;
                        pagingHandler.sendEmptyMessage(PAGE_GET_LIST);

                    } else {
                        // Only the first page clears the adapter; later pages append.
                        if (start == 1)
                            initAdapter(isOpenCache);
                        getParam();
                        if (datalist != null) {
                            addDate();
                        }
                        if (pagingAdapter.getRoot().size() == 0) {
                            noDate(isOpenCache);
                        } else {
                            havaDate();
                        }
                        // The cached rows stay visible under a pulled header, and scroll loading
                        // is blocked. The network load requested here then replaces them, because
                        // its first page clears the adapter.
                        if (isOpenCache) {
                            mPullRefreshListView.headerInitScrool(headerInitScrool);// 展示缓存数据时，显示刷新布局
                            isARess = true;
                            if (customListView.getFooterViewsCount() == 2) {
                                customListView.removeFooterView(progressLayout);
                            }
                            loadFinish = true;
                            pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
                        } else {
                            loadFinishList(true, null);

                        }
                    }

                    break;
                case PAGE_GET_LIST_NO:// 加载更多--加载--失败
                    // Rolls back the page advance made by the scroll listener; first-page failures
                    // keep 1. For example, start 21 on page 3 returns to start 11 on page 2.
                    if (start > 1) {
                        page = page - 1;
                        start = start - end;
                    }
                    loadFinishList(false, String.valueOf(msg.obj));
                    break;
                case PAGE_GET_LIST_CACHE:
                    getCahe();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 得到加载更多 FooterView布局文件
     */
    public static LinearLayout createProgressLayout(Activity context) {
        LinearLayout progressLayout = new LinearLayout(context);

        progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressLayout.setGravity(Gravity.CENTER);

        Button btn = new Button(context);
        // Converts 35 dp into pixels for the spinner's width and height.
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                context.getResources().getDisplayMetrics());

        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams((int) density, (int) density);

        btn.setBackgroundResource(R.drawable.icon_bot_loading);

        // The rotation starts as soon as the layout is built, whether or not it is attached.
        Animation am = AnimationUtils.loadAnimation(context, R.anim.retateleft_chat);
        btn.startAnimation(am);
        progressLayout.addView(btn, lp);
        return progressLayout;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * This changes both the start step between pages and the row count below which a page counts
     * as the last.
     */
    public void setEnd(int end) {
        this.end = end;
    }

}
