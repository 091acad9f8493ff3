/*
 * A serializable tree node. It carries ids, a parent id, a code, text fields, a drawable int, a
 * show flag, a child list and a parent link. add() links a child back to this node. find()
 * searches the subtree depth-first by id. A new node starts with an empty, non-null child list.
 */
package com.misavan.jiebuy.ui.activitys.common.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeNodeSimple implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private long id;
	private long parentId;
	private long code;
	private String name;
	private String word;
	private List<TreeNodeSimple> children = null;  
	private int drawable;
	private boolean isShow;
	
	public long getCode() {
		return code;
	}

	/**
	 * A null child list counts as 0 children.
	 */
	public int size(){
		return children!=null ? children.size() : 0;
	}
	
	/**
	 * True only when the list exists and holds at least one child. An empty or null list gives
	 * false.
	 */
	public boolean isChildren(){
		boolean children = false;
		if(this.children != null){
			if(this.children.size()>0){
				children = true;
			}else{
				children = false;
			}
		}
		return children;
	}
	
	/**
	 * Unlike isChildren, this is true even for an empty list.
	 */
	public boolean allowChildren(){
		return children !=null;
	}
	
	/**
	 * Returns null when there is no list. Otherwise the list's own bounds check applies.
	 */
	public TreeNodeSimple get(int index){
		return children!=null ? children.get(index) : null;
	}
	
	public void setCode(long code) {
		this.code = code;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	private TreeNodeSimple parentNode = null;

	public TreeNodeSimple() {
		this.children = new ArrayList<TreeNodeSimple>();
	}

	public TreeNodeSimple getParentNode() {
		return parentNode;
	}

	public void setParentNode(TreeNodeSimple parentNode) {
		this.parentNode = parentNode;
	}

	/**
	 * A null child is ignored. The same child can be added more than once.
	 */
	public void add(TreeNodeSimple child) {
		if (child != null) {
			child.parentNode = this;
			children.add(child);
		}
	}
	
	/**
	 * Pre-order search that returns the first match. For example, with root 1, children 2 and 3,
	 * and 5 under 2, find(5) checks 1, then 2, then 5. The loop then stops because result is set,
	 * so node 3 is never visited. A node whose id was never set has id 0.
	 */
	public TreeNodeSimple find(long id) {
		TreeNodeSimple result = null;
		if(id == this.id){
			result = this;
		}
		if(this.children != null){
			for(int i = 0; i< this.children.size() && result == null; i++){
				TreeNodeSimple node = this.children.get(i);
				result = node.find(id);
			}
		}
		return result;
	}

	public void clear(){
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

	/**
	 * Setting null makes size() return 0, get() return null and isChildren() return false.
	 */
	public void setChildren(List<TreeNodeSimple> children) {
		this.children = children;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
	
}
