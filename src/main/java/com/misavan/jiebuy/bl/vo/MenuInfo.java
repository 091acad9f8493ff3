package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 商品分类及其商品
 */
public class MenuInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private List<GoodsInfo> products;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<GoodsInfo> getProducts() {
		return products;
	}

	public void setProducts(List<GoodsInfo> products) {
		this.products = products;
	}
}
