/*
 * Launcher list of screens that also signs the user in from string resources when no session
 * exists. After sign-in it either resumes the activity that wasKilled remembered or applies the
 * user's home-screen setting. A new intent delivered to this activity applies that setting again.
 */
package com.selriria.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.selriria.R;
import com.selriria.library.AppOrderApplication;
import com.selriria.library.domain.StartupData;

public class Home extends SherlockListActivity {
	public static final String[] ENTRIES = {"Settings", "Map"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ENTRIES));
		AppOrderApplication app = (AppOrderApplication) getApplication();
		if (app.getStartupData() == null) {
			// Sign-in stand-in: the session comes from the string resources.
			app.setStartupData(new StartupData(getString(R.string.app_name), getString(R.string.user),
					Long.parseLong(getString(R.string.report_type_id))));
			// Returning here skips showHomeScreen, so the remembered activity opens instead of the
			// home-screen choice.
			if (app.getReturnHere() != null) {
				startActivity(new Intent(this, app.getReturnHere()));
				return;
			}
		}
		showHomeScreen();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showHomeScreen();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List positions start at 0 and screens at 1: tapping "Map" at position 1 opens screen 2.
		open(this, position + 1);
	}

	/**
	 * Screen 1 opens Settings and every other value opens ReportMap, so callers pass 1 or 2.
	 */
	public static void open(Activity activity, int screen) {
		activity.startActivity(new Intent(activity, screen == 1 ? Settings.class : ReportMap.class));
	}

	private void showHomeScreen() {
		int screen = ((AppOrderApplication) getApplication()).getSettings().getHomeScreen();
		// Screen 0 means Home itself, so nothing is opened.
		if (screen > 0) {
			open(this, screen);
		}
		// the map as home screen is the root, and gets the sliding menu
		if (screen == 2) {
			finish();
		}
	}
}
