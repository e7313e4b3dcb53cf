/*
 * Fetches one page of reports over HTTP and parses the XML reply into Reports. The request blocks,
 * so callers run it off the main thread. On any failure it broadcasts the no-connectivity action
 * and returns an empty result rather than null.
 */
package com.selriria.library.xml;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import com.selriria.R;
import com.selriria.library.AppOrderApplication;
import com.selriria.library.domain.Report;
import com.selriria.library.domain.Reports;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReportParser {
	private static final String TAG = ReportParser.class.toString();

	public Reports getReportsFromServer(Context context, AppOrderApplication app, String user,
			String reportTypeId, Long offset, String searchText, String parentId, Double latitude,
			Double longitude, int qty) {
		try {
			// For example, user "officer", type "5", offset 0 and qty 10 give
			// reports?user=officer&reportType=5&offset=0&qty=10 after the server address. Each
			// optional filter below is appended only when it is given.
			String url = context.getString(R.string.server) + "reports?user=" + URLEncoder.encode(user, "UTF-8")
					+ "&reportType=" + reportTypeId + "&offset=" + offset + "&qty=" + qty;
			if (searchText != null) {
				url += "&search=" + URLEncoder.encode(searchText, "UTF-8");
			}
			if (parentId != null) {
				url += "&parent=" + URLEncoder.encode(parentId, "UTF-8");
			}
			if (latitude != null) {
				// Only latitude is checked, so callers pass both coordinates or neither.
				url += "&lat=" + latitude + "&lon=" + longitude;
			}
			InputStream in = new URL(url).openStream();
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput(in, "UTF-8");
			Long total = null;
			List<Report> reports = new ArrayList<Report>();
			// Reads start tags anywhere in the document: reports supplies the total, each report
			// becomes one Report, and other elements are skipped.
			while (xml.next() != XmlPullParser.END_DOCUMENT) {
				if (xml.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (xml.getName().equals("reports")) {
					// A missing qty attribute throws here, and the whole request is treated as
					// failed.
					total = Long.valueOf(xml.getAttributeValue(null, "qty"));
				} else if (xml.getName().equals("report")) {
					reports.add(new Report(xml.getAttributeValue(null, "id"),
							xml.getAttributeValue(null, "counter"), xml.getAttributeValue(null, "address"),
							xml.getAttributeValue(null, "latitude"), xml.getAttributeValue(null, "longitude"),
							xml.getAttributeValue(null, "status"), xml.getAttributeValue(null, "reportType")));
				}
			}
			in.close();
			return new Reports(total, reports, searchText);
		} catch (Exception e) {
			Log.e(TAG, "request failed", e);
			context.sendBroadcast(new Intent(context.getPackageName() + "INTENT_NO_CONNECTIVITY"));
			// Returns a total of 0 with an empty list and keeps the search text, so the caller can
			// store it like a normal result.
			return new Reports(0L, new ArrayList<Report>(), searchText);
		}
	}
}
