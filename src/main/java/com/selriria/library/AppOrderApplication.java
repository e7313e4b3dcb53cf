/*
 * Holds the process-wide session shared by the app's activities: the StartupData set at sign-in,
 * each user's settings cached after the first load from XML, one ReportType per id that keeps the
 * latest search result, a manually chosen map centre, and the activity to reopen after sign-in.
 * Screens such as ViewReport call wasKilled in onCreate. When the process was restarted and the
 * session is gone, wasKilled sends them through Home, which signs in again and starts the
 * remembered class.
 */
package com.selriria.library;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.selriria.library.activity.Home;
import com.selriria.library.domain.ReportType;
import com.selriria.library.domain.StartupData;
import com.selriria.library.domain.UserSettings;
import com.selriria.library.xml.Parser;

import java.util.HashMap;
import java.util.Map;

public class AppOrderApplication extends Application {
	private StartupData startupData;
	private Class<? extends Activity> returnHere;
	private LatLng manualLocation;
	private final Map<String, UserSettings> settings = new HashMap<String, UserSettings>();
	private final Map<Long, ReportType> workingReportTypes = new HashMap<Long, ReportType>();

	/**
	 * Returns true after redirecting the caller. A null startupData means no sign-in has happened
	 * in this process, so the caller's class is remembered, Home is started and the caller
	 * finishes itself. The caller must then skip its own setup.
	 */
	public boolean wasKilled(Activity activity) {
		if (startupData != null) {
			return false;
		}
		setReturnHere(activity.getClass());
		activity.startActivity(new Intent(activity, Home.class));
		activity.finish();
		return true;
	}

	public StartupData getStartupData() {
		return startupData;
	}

	public void setStartupData(StartupData startupData) {
		this.startupData = startupData;
	}

	/**
	 * Needs startupData to be set; otherwise getUser is called on null and throws a
	 * NullPointerException.
	 */
	public UserSettings getSettings() {
		return getSettings(startupData.getUser());
	}

	/**
	 * Reads a user's settings from disk once and then serves the cached object, so any change made
	 * to it is seen by every later caller in the process.
	 */
	public UserSettings getSettings(String user) {
		UserSettings userSettings = settings.get(user);
		if (userSettings == null) {
			userSettings = Parser.loadXml(this, user);
			settings.put(user, userSettings);
		}
		return userSettings;
	}

	public Class<? extends Activity> getReturnHere() {
		return returnHere;
	}

	public void setReturnHere(Class<? extends Activity> returnHere) {
		this.returnHere = returnHere;
	}

	public ReportType getReportType() {
		return getWorkingReportType(startupData.getReportTypeId());
	}

	/**
	 * Creates an empty ReportType on first use, so callers always get an object. Its reports stay
	 * null until a search stores some.
	 */
	public ReportType getWorkingReportType(long id) {
		ReportType reportType = workingReportTypes.get(id);
		if (reportType == null) {
			reportType = new ReportType(id);
			workingReportTypes.put(id, reportType);
		}
		return reportType;
	}

	public LatLng getManualLocation() {
		return manualLocation;
	}

	public void setManualLocation(LatLng manualLocation) {
		this.manualLocation = manualLocation;
	}
}
