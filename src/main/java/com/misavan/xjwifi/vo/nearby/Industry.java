/*
 * Serializable value holder for an id, a name and a parent id, all set once in the constructor and
 * only read afterwards, since no setter exists.
 */
package com.misavan.xjwifi.vo.nearby;

import java.io.Serializable;

public class Industry implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private int parentId;

	public Industry(long id, String name, int parentId) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getParentId() {
		return parentId;
	}
}
