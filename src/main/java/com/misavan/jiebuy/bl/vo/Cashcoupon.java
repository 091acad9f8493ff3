package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;

/**
 * 现金券流水记录
 */
public class Cashcoupon implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private long createtime;
	private long id;
	private int source;
	private int surplus;	// 剩余
	private int type;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getSurplus() {
		return surplus;
	}

	public void setSurplus(int surplus) {
		this.surplus = surplus;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
