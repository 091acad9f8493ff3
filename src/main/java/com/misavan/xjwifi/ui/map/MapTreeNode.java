/*
 * Holds a data object, a list of child nodes and one further node.
 */
package com.misavan.xjwifi.ui.map;

import java.util.List;

public  class MapTreeNode {
	Object data;
	// 子节点列表
	List<MapTreeNode> list;
	MapTreeNode mapTreeNode;
}
