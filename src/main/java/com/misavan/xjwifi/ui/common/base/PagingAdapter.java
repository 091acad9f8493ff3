/*
 * Base adapter whose rows are the TreeNode entries of a mutable list. Subclasses fill getRoot()
 * and draw each row in getViewImp, to which getView forwards unchanged.
 */
package com.misavan.xjwifi.ui.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表的适配器, 每行一个 TreeNode
 */
public abstract class PagingAdapter extends BaseAdapter {
	private Context context;
	private List<TreeNode> root = new ArrayList<TreeNode>();

	public PagingAdapter(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public List<TreeNode> getRoot() {
		// Returns the live list, not a copy. After changing it, notifyDataSetChanged must be
		// called for the list view to refresh.
		return root;
	}

	public abstract View getViewImp(int position, View view, ViewGroup parent);

	@Override
	public int getCount() {
		return root.size();
	}

	@Override
	public Object getItem(int position) {
		return root.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return getViewImp(position, view, parent);
	}
}
