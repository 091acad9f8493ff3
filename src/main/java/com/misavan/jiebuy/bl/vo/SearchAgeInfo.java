package com.misavan.jiebuy.bl.vo;

/**
 * 搜索条件：年龄段，上限可为空
 */
public class SearchAgeInfo {

	private String age_start;
	private String age_end;

	public SearchAgeInfo(String age_start, String age_end) {
		this.age_start = age_start;
		this.age_end = age_end;
	}

	public String getAge_start() {
		return age_start;
	}

	public String getAge_end() {
		return age_end;
	}
}
