/*
 * Holds the display data for one table row: an optional drawable resource and colour, a title,
 * subtitle and info text, plus clickable and tableable flags. Each constructor fills a different
 * subset of these. Anything left out keeps its default, so a row starts clickable and not
 * tableable, with drawable and colour at -1.
 */
package com.misavan.jiebuy.ui.activitys.common.tableUI;

public class BasicItem implements IListItem {
	private boolean mClickable=true;
    private boolean mTableable=false;
    /**
     * -1 means no drawable was given; only the constructors taking _drawable, or setDrawable,
     * replace it.
     */
    private int mDrawable = -1;
    /**
     * -1 likewise means no colour was given; only the colour constructors, or setColor, replace
     * it.
     */
    private int mColor = -1;
    private String mTitle;
    private String mSubtitle;
    private String mInfo;

    public BasicItem(int _drawable, String _title) {
        mDrawable = _drawable;
        mTitle = _title;
    }

    public BasicItem(int _drawable, String _title, String _subtitle) {
        mDrawable = _drawable;
        mTitle = _title;
        mSubtitle = _subtitle;
    }

    public BasicItem(int _drawable, String _title, String _subtitle, int _color) {
        mDrawable = _drawable;
        mTitle = _title;
        mSubtitle = _subtitle;
        mColor = _color;
    }

    /**
     * This is the only drawable constructor that sets info or clickability; the other three leave
     * mInfo null and the row clickable.
     */
    public BasicItem(int _drawable, String _title, String _subtitle, String _info, boolean _clickable) {
        mDrawable = _drawable;
        mTitle = _title;
        mSubtitle = _subtitle;
        mInfo = _info;
        mClickable = _clickable;
    }

    public BasicItem(String _title) {
        mTitle = _title;
    }

    public BasicItem(String _title, String _subtitle) {
        mTitle = _title;
        mSubtitle = _subtitle;
    }

    public BasicItem(String _title, String _subtitle, int _color) {
        mTitle = _title;
        mSubtitle = _subtitle;
        mColor = _color;
    }

    /**
     * This is the only constructor without a drawable that can make a row unclickable; drawable
     * and colour stay at -1.
     */
    public BasicItem(String _title, String _subtitle, boolean _clickable) {
        mTitle = _title;
        mSubtitle = _subtitle;
        mClickable = _clickable;
    }

    public boolean isTableable() {
		return mTableable;
	}

	public void setTableable(boolean tableable) {
		this.mTableable = tableable;
	}

	public int getDrawable() {
        return mDrawable;
    }

    public void setDrawable(int drawable) {
        this.mDrawable = drawable;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        this.mInfo = info;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String summary) {
        this.mSubtitle = summary;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }

	@Override
	public boolean isClickable() {
		return mClickable;
	}
	

	@Override
	public void setClickable(boolean clickable) {
		mClickable=clickable;
	}
}
