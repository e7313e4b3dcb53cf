/*
 * One page of search results: the reports fetched, the server's total match count, which can
 * exceed the page size, and the search text that produced them.
 */
package com.selriria.library.domain;

import java.util.List;

public class Reports {
	/**
	 * Null when the response had no reports element.
	 */
	private final Long qty;
	private final List<Report> reports;
	private final String searchText;

	public Reports(Long qty, List<Report> reports, String searchText) {
		this.qty = qty;
		this.reports = reports;
		this.searchText = searchText;
	}

	public Long getQty() {
		return qty;
	}

	public List<Report> getReports() {
		return reports;
	}

	public String getSearchText() {
		return searchText;
	}
}
