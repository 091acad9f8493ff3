/*
 * Items are queued in mItemList by addBasicItem and stay there across commits. Each call to commit
 * or commitSet clears the container and rebuilds one row per queued item, so adding more items and
 * committing again redraws the whole table. Each row's layout depends on its position. setupItem
 * fills in the title, subtitle and icon and wires clicks, passing each row's build-order index to
 * the listener. rowView mirrors the rows of the most recent build.
 */
package com.misavan.jiebuy.ui.activitys.common.tableUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grouped table of rows. Items queued with addBasicItem become rows only when commit (plain
 * style) or commitSet (settings style) runs; a click on a clickable row reports its index, in
 * the order the items were added.
 */
public class UITableView extends LinearLayout {
    /**
     * Position of the row being built, reset at the start of every build.
     */
    private int mIndexController = 0;
    private List<IListItem> mItemList = new ArrayList<IListItem>();
    private LayoutInflater mInflater;
    private LinearLayout mMainContainer;
    private LinearLayout mListContainer;
    private ClickUITableListener mClickListener;
    private List<View> rowView = new ArrayList<View>();

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // buttonsContainer, inside this inflated layout, is the parent that build clears and
        // fills.
        mMainContainer = (LinearLayout) mInflater.inflate(R.layout.list_container, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(mMainContainer, params);
        mListContainer = (LinearLayout) mMainContainer.findViewById(R.id.buttonsContainer);
    }

    public void addBasicItem(String title) {
        mItemList.add(new BasicItem(title));
    }

    public void addBasicItem(String title, String subtitle) {
        mItemList.add(new BasicItem(title, subtitle));
    }

    public void addBasicItem(int drawable, String title) {
        mItemList.add(new BasicItem(drawable, title));
    }

    public void addBasicItem(BasicItem item) {
        mItemList.add(item);
    }

    /**
     * The rows of the last commit, in the order the items were added.
     */
    public List<View> getRowView() {
        return rowView;
    }

    public void commit() {
        build(R.layout.list_item_single, R.layout.list_item_top, R.layout.list_item_middle,
                R.layout.list_item_bottom);
    }

    public void commitSet() {
        build(R.layout.list_item_set_single, R.layout.list_item_set_top, R.layout.list_item_set_middle,
                R.layout.list_item_set_bottom);
    }

    /**
     * One item uses the single layout; otherwise the first, inner and last rows use the top,
     * middle and bottom layouts.
     */
    private void build(int single, int top, int middle, int bottom) {
        // Resetting the index and clearing the container and rowView keeps repeated commits from
        // duplicating rows or shifting indices.
        mIndexController = 0;
        mListContainer.removeAllViews();
        rowView.clear();
        int len = mItemList.size();
        for (IListItem obj : mItemList) {
            int layout;
            // Three items get top, middle and bottom layouts, and two items get top then bottom.
            // With zero items the loop adds nothing.
            if (len == 1) {
                layout = single;
            } else if (mIndexController == 0) {
                layout = top;
            } else if (mIndexController == len - 1) {
                layout = bottom;
            } else {
                layout = middle;
            }
            View tempItemView = mInflater.inflate(layout, null);
            setupItem(tempItemView, obj, mIndexController);
            mListContainer.addView(tempItemView);
            rowView.add(tempItemView);
            mIndexController++;
        }
    }

    private void setupItem(View view, IListItem item, final int index) {
        // Items that are not BasicItem skip the text and icon setup, so only the chevron and click
        // handling apply to them.
        if (item instanceof BasicItem) {
            BasicItem basicItem = (BasicItem) item;
            ((TextView) view.findViewById(R.id.title)).setText(basicItem.getTitle());
            TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
            // Layouts without a subtitle view skip this step. A null subtitle hides the view
            // instead of showing empty text.
            if (subtitle != null) {
                if (basicItem.getSubtitle() != null) {
                    subtitle.setText(basicItem.getSubtitle());
                    subtitle.setVisibility(View.VISIBLE);
                } else {
                    subtitle.setVisibility(View.GONE);
                }
            }
            ImageView image = (ImageView) view.findViewById(R.id.image);
            if (image != null) {
                // Only a drawable id above -1 counts as set. Any other value hides the icon.
                if (basicItem.getDrawable() > -1) {
                    image.setImageResource(basicItem.getDrawable());
                    image.setVisibility(View.VISIBLE);
                } else {
                    image.setVisibility(View.GONE);
                }
            }
        }
        View chevron = view.findViewById(R.id.chevron);
        if (chevron != null) {
            chevron.setVisibility(item.isClickable() ? View.VISIBLE : View.GONE);
        }
        // Rows that are not clickable get no listener at all, so taps on them report nothing.
        if (item.isClickable()) {
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so it may be set after commit. Clicks
                    // made while it is null are ignored.
                    if (mClickListener != null)
                        mClickListener.onClick(index);
                }
            });
        }
    }

    public void setClickListener(ClickUITableListener listener) {
        mClickListener = listener;
    }

    public interface ClickUITableListener {
        public void onClick(int index);
    }
}
