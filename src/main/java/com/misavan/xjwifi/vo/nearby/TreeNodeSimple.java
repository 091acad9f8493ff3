/*
 * Builds a tree of named nodes. add links a child under this node and sets the child's parent
 * pointer, and find searches the subtree depth-first by id. parentId is only stored here and is
 * never used to link nodes.
 */
package com.misavan.xjwifi.vo.nearby;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单树型结构
 *
 */
public class TreeNodeSimple {

	private long id;
	private long parentId;
	private String name;

	private TreeNodeSimple parentNode = null;
	private List<TreeNodeSimple> children = new ArrayList<TreeNodeSimple>();

	/**
	 * 获取父节点
	 * 
	 * @return 获取父节点
	 */
	public TreeNodeSimple getParentNode() {
		return this.parentNode;
	}

	/**
	 * 设置父节点
	 * 
	 * @param pNode
	 *            父节点
	 */
	public void setParentNode(TreeNodeSimple pNode) {
		this.parentNode = pNode;
	}

	/**
	 * A null argument is ignored. If the node already sits under another parent, it stays in that
	 * parent's list, but its parent pointer now names this node.
	 */
	public void add(TreeNodeSimple n) {
		if (n != null) {
			n.setParentNode(this);
			children.add(n);
		}
	}

	/**
	 * The search checks this node first, then each child's subtree in list order, and stops at the
	 * first match. With duplicate ids, the earliest match in that pre-order walk wins. It returns
	 * null when no node matches.
	 */
	public TreeNodeSimple find(long id) {
		TreeNodeSimple node = null;
		if (id == this.id) {
			node = this;
		}
		// This guard is needed because setChildren can store null.
		if (children != null) {
			for (int i = 0; i < children.size() && node == null; i++) {
				node = children.get(i).find(id);
			}
		}
		return node;
	}

	/**
	 * The removed children still point to this node as their parent.
	 */
	public void clear() {
		this.children.clear();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<TreeNodeSimple> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNodeSimple> children) {
		this.children = children;
	}
}
