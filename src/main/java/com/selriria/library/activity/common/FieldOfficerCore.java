/*
 * Small helpers for report screens: one sets an action bar title with an up button, the other
 * finds a status icon drawable by name.
 */
package com.selriria.library.activity.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selriria.library.domain.Report;

public class FieldOfficerCore {
	private final Activity activity;

	public FieldOfficerCore(Activity activity) {
		this.activity = activity;
	}

	public void styleActionBar(String title) {
		// The activity given to the constructor must be a SherlockFragmentActivity; otherwise this
		// cast throws.
		ActionBar actionBar = ((SherlockFragmentActivity) activity).getSupportActionBar();
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	public static Drawable getStatusIcon(Context context, Report report) {
		int id = context.getResources().getIdentifier("status_" + report.getStatus(), "drawable",
				context.getPackageName());
		// getIdentifier returns 0 when no drawable has the name built from the status (status
		// "open" looks for status_open). An unknown status therefore gets no icon.
		return id == 0 ? null : context.getResources().getDrawable(id);
	}
}
