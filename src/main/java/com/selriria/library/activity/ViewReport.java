/*
 * Shows one report's details by id, finding the report in the list that the last search cached for
 * its report type. Counter, address and status appear as three lines.
 */
package com.selriria.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.selriria.library.AppOrderApplication;
import com.selriria.library.domain.Report;

import java.util.List;

public class ViewReport extends SherlockActivity {
	/**
	 * The report type travels as a string and is parsed back to a long in onCreate, so it must
	 * hold a number.
	 */
	public static void view(Activity activity, String id, String reportType) {
		Intent intent = new Intent(activity, ViewReport.class);
		intent.putExtra("id", id);
		intent.putExtra("reportType", reportType);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppOrderApplication app = (AppOrderApplication) getApplication();
		if (!app.wasKilled(this)) {
			long reportType = Long.parseLong(getIntent().getStringExtra("reportType"));
			TextView text = new TextView(this);
			List<Report> reports = app.getWorkingReportType(reportType).getReports().getReports();
			// Locks the list while iterating, so blocks that synchronize on the same list cannot
			// run meanwhile. If several reports share the id, the last one wins; with none, the
			// text stays empty.
			synchronized (reports) {
				for (Report report : reports) {
					if (report.getId().equals(getIntent().getStringExtra("id"))) {
						text.setText(report.getCounter() + "\n" + report.getAddress() + "\n" + report.getStatus());
					}
				}
			}
			setContentView(text);
		}
	}
}
