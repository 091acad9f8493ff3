package com.misavan.jiebuy.bl.vo;

/**
 * 搜索条件：星座名称与编码（0为不限）
 */
public class SearchConstellationInfo {

	private String name;
	private int cons;

	public SearchConstellationInfo(String name, int cons) {
		this.name = name;
		this.cons = cons;
	}

	public String getName() {
		return name;
	}

	public int getCons() {
		return cons;
	}
}
