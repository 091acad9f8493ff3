/*
 * Drives a three-state cycle, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, from touch
 * events. onInterceptTouchEvent takes over a vertical move once it passes the touch slop at an
 * edge the subclass reports ready; onTouchEvent then sizes the header or footer to half the finger
 * travel, and on release either starts the refresh or collapses. While REFRESHING every touch goes
 * to the child until onRefreshComplete or headerEndScrool resets the state. Subclasses supply the
 * child view and the two edge checks.
 */
package com.misavan.jiebuy.ui.activitys.common.chatpull;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavan.jiebuy.uitl.ScreenUtils;
import com.misavan.xjwifi.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pull-to-refresh container: a header, the refreshable view (with the no-data layout over it) and
 * a footer. Pulling the refreshable view down at its top, or up at its bottom (as the mode
 * allows), past the refresh height and releasing it starts a refresh and calls the listener:
 * onRefresh(), then onRefresh(url) when url is set. onRefreshComplete hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Bit flags tested with &, so MODE_BOTH (1 | 2) allows pulling in both directions.
     */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
    public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
    public static final int MODE_BOTH = 0x3;

    static final int PULL_TO_REFRESH = 0;
    static final int RELEASE_TO_REFRESH = 1;
    static final int REFRESHING = 2;
    /**
     * Finger travel is divided by this, e.g. 120 px of pull shows a 60 px header.
     */
    static final float FRICTION = 2.0f;

    public T refreshableView;
    public View noDataLoadingLayout;
    /**
     * When non-null the listener also gets onRefresh(url), right after onRefresh().
     */
    public String url;

    protected ImageView noDataImageView;
    protected TextView noDataTextView;

    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private int mode = MODE_PULL_DOWN_TO_REFRESH;
    /**
     * The edge the current drag or refresh uses: MODE_PULL_UP_TO_REFRESH picks the footer, any
     * other value the header.
     */
    private int currentMode;
    private int state = PULL_TO_REFRESH;
    private boolean isPullToRefreshEnabled = true;
    private boolean isBeingDragged = false;
    /**
     * Y where the drag was accepted; pull height is measured from here, so the slop travel adds no
     * height.
     */
    private float initialMotionY;
    /**
     * Y of the down event, moved forward whenever a move is rejected, so the slop check starts
     * again from the newest point.
     */
    private float lastMotionY;
    private int touchSlop;
    /**
     * Pull height in px at which a release starts a refresh, and the height the header or footer
     * keeps while refreshing.
     */
    private int refreshHeight;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, int mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = ScreenUtils.dpToPxInt(context, 60);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
            // The XML modes attribute overrides the default; the int-mode constructor passes no
            // attrs, so the mode it set before init stays.
            mode = a.getInteger(R.styleable.PullToRefresh_modes, MODE_PULL_DOWN_TO_REFRESH);
            a.recycle();
        }

        headerLayout = new LoadingLayout(context);
        headerLayout.setVisibility(View.GONE);
        // Starts at height 0 and GONE; showLayout gives it a height only while pulled or
        // refreshing.
        addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        FrameLayout content = new FrameLayout(context);
        // Called from inside the superclass constructor, so a subclass must not rely on its own
        // fields being set yet.
        refreshableView = createRefreshableView(context, attrs);
        content.addView(refreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 无数据时的提示（图片 + 文字），默认隐藏
        LinearLayout noData = new LinearLayout(context);
        noData.setOrientation(LinearLayout.VERTICAL);
        noData.setGravity(Gravity.CENTER);
        noDataImageView = new ImageView(context);
        noDataImageView.setImageResource(R.drawable.cartoon_nothing);
        noData.addView(noDataImageView);
        noDataTextView = new TextView(context);
        noDataTextView.setGravity(Gravity.CENTER);
        noDataTextView.setText("空空如也");
        noData.addView(noDataTextView);
        noData.setVisibility(View.GONE);
        noDataLoadingLayout = noData;
        content.addView(noData, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Weight 1 lets the content take all height left over, so it shrinks by exactly what the
        // header or footer is given.
        addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        footerLayout = new LoadingLayout(context);
        footerLayout.setVisibility(View.GONE);
        addView(footerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public final LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public final void setPullToRefreshEnabled(boolean enable) {
        this.isPullToRefreshEnabled = enable;
    }

    /**
     * 刷新结束，收起头部（或底部）
     */
    public final void onRefreshComplete() {
        // Does nothing while the state is PULL_TO_REFRESH, so a short pull still in progress is
        // left alone.
        if (state != PULL_TO_REFRESH) {
            resetHeader();
        }
    }

    /**
     * 展示缓存数据时显示刷新中的头部，y 为负的 dp 高度（如 -50）
     */
    public void headerInitScrool(int y) {
        // Shows the header as refreshing with no touch and no listener call; Math.abs makes the
        // sign of y irrelevant, e.g. -50 or 50 both give a 50 dp header. Touches are ignored until
        // headerEndScrool or onRefreshComplete.
        state = REFRESHING;
        currentMode = MODE_PULL_DOWN_TO_REFRESH;
        showLayout(headerLayout, ScreenUtils.dpToPxInt(getContext(), Math.abs(y)));
        headerLayout.refreshing();
    }

    public void headerEndScrool() {
        resetHeader();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Every touch goes to the child while refreshing, so a second refresh cannot start on top
        // of the first.
        if (!isPullToRefreshEnabled || state == REFRESHING) {
            return false;
        }
        int action = event.getAction();
        // Up or cancel ends any intercept; the release of a drag already taken over is handled in
        // onTouchEvent.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            lastMotionY = event.getY();
            isBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            checkStartDrag(event.getY());
        }
        // Once this returns true the framework sends the child a cancel and sends the rest of the
        // gesture to onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled || state == REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastMotionY = event.getY();
            // Claims the gesture only when an edge is ready, so later moves come here when no
            // child took the down.
            return isReadyForPullDown() || isReadyForPullUp();
        case MotionEvent.ACTION_MOVE:
            // Checked here too because intercept is skipped when no child took the down event.
            if (!isBeingDragged) {
                checkStartDrag(event.getY());
            }
            if (isBeingDragged) {
                pullEvent(event.getY());
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (isBeingDragged) {
                isBeingDragged = false;
                // A release past refreshHeight starts the refresh; any shorter pull just
                // collapses.
                if (state == RELEASE_TO_REFRESH) {
                    setRefreshingInternal();
                } else {
                    resetHeader();
                }
                return true;
            }
            break;
        }
        return false;
    }

    private void checkStartDrag(float y) {
        float dy = y - lastMotionY;
        // Moves within the slop keep lastMotionY, so small moves add up, e.g. with a slop of 8,
        // moves of 5 and then 10 px from the down point start the check on the second.
        if (Math.abs(dy) <= touchSlop) {
            return;
        }
        // Pulling down needs the down bit in mode and a ready top, e.g. mode 2 turns down any
        // downward drag.
        if (dy > 0 && (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
            currentMode = MODE_PULL_DOWN_TO_REFRESH;
        } else if (dy < 0 && (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
            currentMode = MODE_PULL_UP_TO_REFRESH;
        } else {
            // A move that cannot refresh re-bases lastMotionY, so after the child scrolls to an
            // edge the next drag is measured from there.
            lastMotionY = y;
            return;
        }
        initialMotionY = y;
        isBeingDragged = true;
    }

    private void pullEvent(float y) {
        // Half the travel from initialMotionY, rounded, e.g. a 150 px pull gives a 75 px header.
        int distance = Math.round((y - initialMotionY) / FRICTION);
        if (currentMode == MODE_PULL_UP_TO_REFRESH) {
            // Pull-up travel is negative, so its sign is flipped; the clamp below then turns a
            // drag back past the start point into 0.
            distance = -distance;
        }
        distance = Math.max(0, distance);
        LoadingLayout layout = currentMode == MODE_PULL_UP_TO_REFRESH ? footerLayout : headerLayout;
        showLayout(layout, distance);
        // State and label change only when the distance crosses refreshHeight one way or the
        // other, not on every move.
        if (distance >= refreshHeight) {
            if (state != RELEASE_TO_REFRESH) {
                state = RELEASE_TO_REFRESH;
                layout.releaseToRefresh();
            }
        } else if (state != PULL_TO_REFRESH) {
            state = PULL_TO_REFRESH;
            layout.pullToRefresh();
        }
    }

    private void setRefreshingInternal() {
        state = REFRESHING;
        LoadingLayout layout = currentMode == MODE_PULL_UP_TO_REFRESH ? footerLayout : headerLayout;
        // Holds the layout at exactly refreshHeight, whatever height the pull reached.
        showLayout(layout, refreshHeight);
        layout.refreshing();
        // Both callbacks run on the thread delivering the touch, before the release event returns.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
            if (url != null) {
                onRefreshListener.onRefresh(url);
            }
        }
    }

    /**
     * Collapses both header and footer, whichever was used, and also ends any drag; their heights
     * stay as last set until showLayout sets them again.
     */
    private void resetHeader() {
        state = PULL_TO_REFRESH;
        isBeingDragged = false;
        headerLayout.reset();
        headerLayout.setVisibility(View.GONE);
        footerLayout.reset();
        footerLayout.setVisibility(View.GONE);
    }

    private void showLayout(LoadingLayout layout, int height) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        lp.height = height;
        layout.setLayoutParams(lp);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * 头部/底部：可选的 banner 图，以及进度圈和提示文字
     */
    public static class LoadingLayout extends LinearLayout {
        private ImageView bannerView;
        private ProgressBar progressBar;
        private TextView textView;

        public LoadingLayout(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            bannerView = new ImageView(context);
            bannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bannerView.setVisibility(View.GONE);
            addView(bannerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setVisibility(View.GONE);
            row.addView(progressBar);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            row.addView(textView);
            addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Sets the starting label and hides the spinner, the same look a reset gives.
            reset();
        }

        public void setHeaderLayoutBanner(String bannerDownUrl) {
            // Without a URL, or before ImageLoader is initialised, the banner is hidden rather
            // than loaded.
            if (TextUtils.isEmpty(bannerDownUrl) || !ImageLoader.getInstance().isInited()) {
                bannerView.setVisibility(View.GONE);
                return;
            }
            bannerView.setVisibility(View.VISIBLE);
            // ImageLoader fills bannerView asynchronously, so the banner can appear after the
            // header is already shown.
            ImageLoader.getInstance().displayImage(bannerDownUrl, bannerView);
        }

        public void reset() {
            progressBar.setVisibility(View.GONE);
            textView.setText(R.string.pull_to_refresh_pull_label);
        }

        public void pullToRefresh() {
            textView.setText(R.string.pull_to_refresh_pull_label);
        }

        public void releaseToRefresh() {
            textView.setText(R.string.pull_to_refresh_release_label);
        }

        public void refreshing() {
            progressBar.setVisibility(View.VISIBLE);
            textView.setText(R.string.pull_to_refresh_refreshing_label);
        }
    }

    /**
     * Both methods must be implemented; onRefresh(String) is only called when the container's url
     * is set.
     */
    public static interface OnRefreshListener {
        public void onRefresh();

        public void onRefresh(String url);
    }
}
