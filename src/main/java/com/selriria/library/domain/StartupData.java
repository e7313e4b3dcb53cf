/*
 * Immutable sign-in session: app name, user name and the report type used when an activity is
 * opened without one.
 */
package com.selriria.library.domain;

public class StartupData {
	private final String appName;
	private final String user;
	private final long reportTypeId;

	public StartupData(String appName, String user, long reportTypeId) {
		this.appName = appName;
		this.user = user;
		this.reportTypeId = reportTypeId;
	}

	public String getAppName() {
		return appName;
	}

	public String getUser() {
		return user;
	}

	public long getReportTypeId() {
		return reportTypeId;
	}
}
