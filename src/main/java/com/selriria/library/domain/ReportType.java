/*
 * Pairs a report type id with the most recent search result for it, which stays null until a
 * search stores one.
 */
package com.selriria.library.domain;

public class ReportType {
	private final long id;
	private Reports reports;

	public ReportType(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public Reports getReports() {
		return reports;
	}

	public void setReports(Reports reports) {
		this.reports = reports;
	}
}
