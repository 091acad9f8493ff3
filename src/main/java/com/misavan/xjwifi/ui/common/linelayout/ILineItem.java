/*
 * Value with an id, a name and a color int, all fixed at construction and without setters.
 */
package com.misavan.xjwifi.ui.common.linelayout;

public class ILineItem {

	private String id;
	private String name;
	private int color;

	public ILineItem(String id, String name, int color) {
		this.id = id;
		this.name = name;
		this.color = color;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getColor() {
		return color;
	}
}
