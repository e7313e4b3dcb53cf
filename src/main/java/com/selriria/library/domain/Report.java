/*
 * Immutable report as read from one report element of the server's XML. Every field holds the
 * attribute text unparsed, including the coordinates, and is null where the attribute was missing.
 */
package com.selriria.library.domain;

public class Report {
	private final String id;
	private final String counter;
	private final String address;
	private final String latitude;
	private final String longitude;
	private final String status;
	/**
	 * The report type id as text, the form that ViewReport.view takes.
	 */
	private final String reportType;

	public Report(String id, String counter, String address, String latitude, String longitude,
			String status, String reportType) {
		this.id = id;
		this.counter = counter;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		this.status = status;
		this.reportType = reportType;
	}

	public String getId() {
		return id;
	}

	public String getCounter() {
		return counter;
	}

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getStatus() {
		return status;
	}

	public String getReportType() {
		return reportType;
	}
}
