/*
 * Holds paging state for a query: the constructors turn a 1-based page number and a page size into
 * a starting row offset. After the query runs, setPangeInfo stores the total row count, derives
 * the page count and keeps the result Cursor, while setNoPangeInfo keeps only the Cursor. The
 * setters just assign fields, so strat is derived only at construction and does not follow later
 * changes to currentPage or eachPage.
 */
package com.misavan.jiebuy.uitl;

import android.database.Cursor;

import com.misavan.xjwifi.consts.BaseInfo;

public class PageInfo {
	private int countRow; // 统计行数
	private int countPage; // 统计页数
	private int eachPage; // 每页显示行数
	private int strat;// 开始行数
	private int currentPage; // 当前页
	private String pageUrl;// 返回页面
	private Cursor result;// 返回数据

	public PageInfo(int currentPage, int eachPage) {
		this.eachPage = eachPage;
		this.currentPage = currentPage <= 0 ? 1 : currentPage;
		// This is the zero-based row offset: page 3 at 10 rows per page gives (3 - 1) * 10 = 20.
		this.strat = (this.currentPage - 1) * eachPage;
	}

	public PageInfo(int currentPage) {
		this.eachPage = BaseInfo.PAGE_COUNT;
		this.currentPage = currentPage <= 0 ? 1 : currentPage;
		this.strat = (this.currentPage - 1) * eachPage;
	}

	public void setPangeInfo(int countRow, Cursor result) {
		this.countRow = countRow;
		// A page size of zero or below falls back to BaseInfo.PAGE_COUNT here, so the division
		// below never divides by zero.
		this.eachPage = eachPage <= 0 ? BaseInfo.PAGE_COUNT : eachPage;
		// This is ceiling division: 25 rows at 10 per page give 25 / 10 + 1 = 3 pages, while 20
		// rows give exactly 2.
		this.countPage = countRow % eachPage == 0 ? countRow / eachPage
				: countRow / eachPage + 1;
		this.result = result;
	}

	public void setNoPangeInfo(Cursor result) {
		this.eachPage = eachPage <= 0 ? BaseInfo.PAGE_COUNT : eachPage;
		this.result = result;
	}

	public int getCountRow() {
		return countRow;
	}

	public void setCountRow(int countRow) {
		this.countRow = countRow;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public int getStrat() {
		return strat;
	}

	public void setStrat(int strat) {
		this.strat = strat;
	}

	public Cursor getResult() {
		return result;
	}

	public void setResult(Cursor result) {
		this.result = result;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getCountPage() {
		return countPage;
	}

	public void setCountPage(int countPage) {
		this.countPage = countPage;
	}

	public int getEachPage() {
		return eachPage;
	}

	public void setEachPage(int eachPage) {
		this.eachPage = eachPage;
	}
}
