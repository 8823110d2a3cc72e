/*
 * Holds the current page and the total page count as strings, with plain accessors and no parsing
 * or range check.
 */
package com.torrerio.android.cpmp.biz;

/**
 * HttpResponse返回的头信息
 *
 *
 */
public class BoxResponseInfo {

	private String currentPage;
	private String sumPage;
	
	
	
	public String getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}
	public String getSumPage() {
		return sumPage;
	}
	public void setSumPage(String sumPage) {
		this.sumPage = sumPage;
	}
	
	
}
