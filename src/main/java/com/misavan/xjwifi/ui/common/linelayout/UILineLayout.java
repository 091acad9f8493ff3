/*
 * Custom layout that inflates a container and fills it with one row view per queued item. Items
 * are queued with addBasicItem and become views only when commit runs. Each view keeps its item as
 * its tag, so a click hands that item to the registered ClickUITableListener. clear drops both the
 * items and the views, while rome drops only the queued items.
 */
package com.misavan.xjwifi.ui.common.linelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class UILineLayout extends LinearLayout {
    private int mIndexController = 0;
    private List<ILineItem> mItemList = new ArrayList<ILineItem>();
    private LayoutInflater mInflater;
    private LinearLayout mMainContainer;
    private LinearLayout mListContainer;
    private ClickUITableListener mClickListener;
    /**
     * Views built by the last commit, in item order; null until commit first runs.
     */
    private List<View> rowView;

    public UILineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the fill-parent params passed to addView decide its size.
        mMainContainer = (LinearLayout) mInflater.inflate(R.layout.top_type_line, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        addView(mMainContainer, params);
        mListContainer = (LinearLayout) mMainContainer.findViewById(R.id.textsContainer);

    }


    public List<View> getRowView() {
        return rowView;
    }

    public void addBasicItem(String id, String title, int colorId) {
        mItemList.add(new ILineItem(id, title, colorId));
    }

    public void addBasicItem(ILineItem basicItem) {
        mItemList.add(basicItem);
    }


    /**
     * Appends without removing earlier views, so calling it again adds the rows a second time
     * unless clear runs first.
     */
    public void commit() {
        mIndexController = 0;
        rowView = new ArrayList<View>();
        for (ILineItem obj : mItemList) {
            View tempItemView = mInflater.inflate(R.layout.top_type_line_item, null);
            // Equal weight of 1 makes the rows split the container's space evenly.
            tempItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
            setupItem(tempItemView, obj, mIndexController);
            rowView.add(tempItemView);
            mListContainer.addView(tempItemView);
            mIndexController++;
        }
    }

    private void setupItem(View view, ILineItem item, int index) {
        TextView nameTxt = (TextView) view.findViewById(R.id.typename);
        nameTxt.setText(item.getName());
        // The item's color must be a color resource id, because it is looked up through
        // getResources.
        nameTxt.setTextColor(getResources().getColor(item.getColor()));
        TextView idTxt = (TextView) view.findViewById(R.id.typeid);
        idTxt.setText(item.getId());
        // The tag holds the item so the listener can read it back from the clicked view.
        view.setTag(item);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after commit still works.
                if (mClickListener != null)
                    mClickListener.onClick((ILineItem) view.getTag());
            }
        });
    }

    public void setClickListener(ClickUITableListener listener) {
        mClickListener = listener;
    }

    public interface ClickUITableListener {
        public void onClick(ILineItem item);
    }

    public int getCount() {
        return mItemList.size();
    }

    public void clear() {
        mItemList.clear();
        mListContainer.removeAllViews();
    }

    /**
     * Keeps the inflated views on screen, so a following commit adds new rows after them.
     */
    public void rome() {
        mItemList.clear();
    }
}
