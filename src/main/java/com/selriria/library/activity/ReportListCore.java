/*
 * Base for activities that show a page of reports. Subclasses call onCreateCommon; search then
 * asks for ten reports on a background thread, stores them on the shared ReportType for this id
 * and broadcasts that the list changed. The receiver registered in onCreateCommon turns that
 * broadcast into update, and turns a no-connectivity broadcast from ReportParser into
 * showNoConnectivityDialog. resultsMsg puts the count in the action bar, and the home button
 * either toggles the sliding menu or closes the screen.
 */
package com.selriria.library.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;
import com.selriria.library.AppOrderApplication;
import com.selriria.library.activity.common.SlidingMenu;
import com.selriria.library.domain.Reports;
import com.selriria.library.xml.ReportParser;

public abstract class ReportListCore extends SherlockFragmentActivity {
	protected long reportTypeId;
	protected String parentId;
	protected SlidingMenu slidingMenu;
	private BroadcastReceiver receiver;

	protected abstract void update();

	protected abstract boolean isHomeScreen(AppOrderApplication app);

	protected abstract void showNoConnectivityDialog();

	protected void onCreateCommon(Bundle savedInstanceState) {
		AppOrderApplication app = (AppOrderApplication) getApplication();
		// A report type given in the intent wins; otherwise the session's default report type is
		// used. parentId stays null when the extra is absent.
		reportTypeId = getIntent().getLongExtra("reportTypeId", app.getReportType().getId());
		parentId = getIntent().getStringExtra("parentId");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Both actions are prefixed with the package name. On a failed request the
				// receiver gets the no-connectivity action first and then the update one, because
				// search still stores the empty result and broadcasts.
				if (intent.getAction().endsWith("INTENT_NO_CONNECTIVITY")) {
					showNoConnectivityDialog();
				} else {
					update();
				}
			}
		};
		IntentFilter filter = new IntentFilter(getPackageName() + "INTENT_REPORT_LIST_UPDATED");
		filter.addAction(getPackageName() + "INTENT_NO_CONNECTIVITY");
		// Receivers registered this way get onReceive on the main thread, so update and the dialog
		// can touch views.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		// This is null when onCreateCommon never ran, for example after wasKilled redirected.
		// Unregistering a receiver that was never registered would throw.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	protected void search() {
		// The request blocks on the network, which Android forbids on the main thread.
		new Thread() {
			public void run() {
				AppOrderApplication app = (AppOrderApplication) getApplication();
				LatLng centre = app.getManualLocation();
				// A manually chosen centre comes first, then the last GPS fix. With neither, the
				// request carries no position.
				if (centre == null) {
					Location device = ((LocationManager) getSystemService(LOCATION_SERVICE))
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (device != null) {
						centre = new LatLng(device.getLatitude(), device.getLongitude());
					}
				}
				Reports reports = new ReportParser().getReportsFromServer(ReportListCore.this, app,
						app.getStartupData().getUser(), "" + reportTypeId, 0L, null, parentId,
						centre == null ? null : centre.latitude, centre == null ? null : centre.longitude, 10);
				app.getWorkingReportType(reportTypeId).setReports(reports);
				sendBroadcast(new Intent(getPackageName() + "INTENT_REPORT_LIST_UPDATED"));
			}
		}.start();
	}

	protected void resultsMsg() {
		Reports reports = ((AppOrderApplication) getApplication()).getWorkingReportType(reportTypeId).getReports();
		// Shows how many reports were fetched against the total, e.g. "10 of 12" when a first page
		// of 10 came from 12 matches. The subtitle is cleared while no search has stored a result.
		getSupportActionBar().setSubtitle(reports == null ? null
				: String.format("%d of %d", reports.getReports().size(), reports.getQty()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		if (slidingMenu != null) {
			slidingMenu.toggle();
		} else {
			finish();
		}
		return true;
	}
}
