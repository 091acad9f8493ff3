package com.misavan.jiebuy.ui.activitys.common.tree;

import com.misavan.jiebuy.ui.activitys.location.CityInfo;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Tree node carrying a title and a payload (data). A node built to allow children holds a list;
 * a leaf (allowsChildren false) has none, and size() is 0 for it. Adapters use a root node's
 * direct children as their rows.
 */
public class TreeNode implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;
	private String title;
	private Object data;
	private boolean expand;
	private String description;
	private int index;	// 排序号, 大的在前
	private int type;
	private short status;
	public List<TreeNode> children;

	public TreeNode() {
	}

	public TreeNode(boolean allowsChildren) {
		if (allowsChildren) {
			children = new ArrayList<TreeNode>();
		}
	}

	public TreeNode(String title, boolean allowsChildren) {
		this(allowsChildren);
		this.title = title;
	}

	/**
	 * A leaf gets a child list on its first child.
	 */
	public void add(TreeNode child) {
		if (children == null) {
			children = new ArrayList<TreeNode>();
		}
		children.add(child);
	}

	public TreeNode get(int index) {
		return children != null ? children.get(index) : null;
	}

	public int size() {
		return children != null ? children.size() : 0;
	}

	public void clear() {
		if (children != null) {
			children.clear();
		}
	}

	/**
	 * Sorts the direct children in pinyin alphabetical order: a city by its own pinyin (the letter
	 * the city list groups it under, right for polyphones such as 重庆), anything else by title.
	 */
	public void sortByABC() {
		if (children == null) {
			return;
		}
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(children, new Comparator<TreeNode>() {
			@Override
			public int compare(TreeNode lhs, TreeNode rhs) {
				return collator.compare(lhs.sortKey(), rhs.sortKey());
			}
		});
	}

	private String sortKey() {
		String key = data instanceof CityInfo ? ((CityInfo) data).getPinyin() : title;
		return key != null ? key : "";
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Sorts the direct children by index, the highest first.
	 */
	public void sortIndex() {
		if (children == null) {
			return;
		}
		Collections.sort(children, new Comparator<TreeNode>() {
			@Override
			public int compare(TreeNode lhs, TreeNode rhs) {
				return rhs.index < lhs.index ? -1 : (rhs.index == lhs.index ? 0 : 1);
			}
		});
	}

	/**
	 * The direct child with this id, or null.
	 */
	public TreeNode find(long id) {
		for (int i = 0; i < size(); i++) {
			if (children.get(i).id == id) {
				return children.get(i);
			}
		}
		return null;
	}

	public void removeNode(long id) {
		TreeNode node = find(id);
		if (node != null) {
			children.remove(node);
		}
	}
}
