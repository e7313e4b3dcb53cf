/*
 * Shows the working report type's reports as pins on a Google map and fetches further pages of
 * reports from the server. onCreate builds the layout and keeps the saved bundle, and onResume
 * calls setUpMapIfNeeded. That method obtains the map once, installs the click and camera
 * listeners, starts a search if no reports are loaded, and then calls update. update clears the
 * map, rebuilds the markers and markerMap, and then either restores the saved camera or fits the
 * camera to the pins. getMoreTask appends pages on a background thread under the report list's
 * lock, which addPins also takes, and then broadcasts a list-updated intent.
 */
package com.selriria.library.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.selriria.R;
import com.selriria.library.AppOrderApplication;
import com.selriria.library.activity.common.FieldOfficerCore;
import com.selriria.library.activity.common.SlidingMenu;
import com.selriria.library.domain.Report;
import com.selriria.library.domain.Reports;
import com.selriria.library.fragment.dialog.AlertCancelAccept;
import com.selriria.library.utility.DialogUtility;
import com.selriria.library.xml.ReportParser;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

public class ReportMap extends ReportListCore implements AlertCancelAccept.AlertCancelAcceptListener {
	private static final String TAG = ReportMap.class.toString();
	private GoogleMap mMap;
	/**
	 * The page size of the last getMoreTask request, kept so that Retry in the no-connectivity
	 * dialog can repeat the same request.
	 */
	private int getMoreAmt;
	/**
	 * The dialog id passed to showAlertCancelAccept and matched again in
	 * onAcceptAlertCancelAccept.
	 */
	private static final int DIALOG_NO_CONNECTIVITY = 7;

	/**
	 * Maps each marker on the map to its report so an info-window click can open that report;
	 * update replaces it because mMap.clear removes the old markers.
	 */
	private HashMap<Marker, Report> markerMap;
	private FieldOfficerCore fieldOfficerCore = new FieldOfficerCore(this);
	/**
	 * Set before a user-triggered search or fetch so that the next update keeps the camera where
	 * the user left it instead of fitting it to the pins; update resets it to false.
	 */
	private boolean refresh = false;
	/**
	 * The creation bundle, held until the first update that has a map restores the saved camera
	 * from it, then nulled so later updates don't jump back to that camera.
	 */
	Bundle savedInstanceState = null;

	private boolean showingDialog = false;

	/**
	 * Pressing Retry reaches onAcceptAlertCancelAccept with DIALOG_NO_CONNECTIVITY, which reruns
	 * getMoreTask with the last amount.
	 */
	protected void showNoConnectivityDialog() {
		showingDialog = true;

		DialogUtility.showAlertCancelAccept(this, "No Connectivity",
				"Unable to communicate with the internet.", "Retry", DIALOG_NO_CONNECTIVITY);

	}

	/**
	 * The map-type setting last applied, compared in onResume so that mMap.setMapType is called
	 * only after the setting changes.
	 */
	Integer mapType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppOrderApplication app = (AppOrderApplication) getApplication();
		// All setup is skipped when wasKilled returns true, so the fields set below stay at their
		// defaults.
		if (!app.wasKilled(this)) {
			this.mapType = app.getSettings().getMapType();
			setContentView(R.layout.report_map);
			fieldOfficerCore.styleActionBar(app.getStartupData().getAppName());

			app.setReturnHere(ReportMap.class);
			// The sliding menu is created only when this activity is the configured home screen.
			if(isHomeScreen(app)) {
			    this.slidingMenu = new SlidingMenu(this);
			}
			// call the onCreateCommon in the base class
			onCreateCommon(savedInstanceState);
			this.savedInstanceState = savedInstanceState;
		}
	}

	/**
	 * Reads the target as the [latitude, longitude] array written by onSaveInstanceState and jumps
	 * the camera there. It needs a non-null mMap and the keys to be present, which update checks
	 * before calling it.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		double[] target = savedInstanceState.getDoubleArray(CAMERA_TARGET);
		float zoom = savedInstanceState.getFloat(CAMERA_ZOOM);
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				new LatLng(target[0], target[1]), zoom);
		mMap.moveCamera(cameraUpdate);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The camera is saved only once setUpMapIfNeeded has obtained a map.
		if (mMap != null) {
			double target[] = {mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude};
			savedInstanceState.putDoubleArray(CAMERA_TARGET, target);
			savedInstanceState.putFloat(CAMERA_ZOOM, mMap.getCameraPosition().zoom);
		}
		super.onSaveInstanceState(savedInstanceState);
 	}
	
	private static final String CAMERA_TARGET = "CAMERA_TARGET";
	private static final String CAMERA_ZOOM = "CAMERA_ZOOM";

	@Override
	protected boolean isHomeScreen(AppOrderApplication app) {
		// This activity counts as the home screen when the stored home-screen setting equals 2.
		return app.getSettings().getHomeScreen() == 2;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.field_officer_map, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		// Stores the visible camera centre as the manual location before searching. It sets
		// refresh so that the redraw afterwards does not move the camera.
		if (itemId == R.id.refresh) {
			refresh = true;
			AppOrderApplication app = (AppOrderApplication) getApplication();
			if (mMap != null) {
				app.setManualLocation(mMap.getCameraPosition().target);
			}
			findViewById(R.id.spinner).setVisibility(View.VISIBLE);
			search();
		} else if (itemId == R.id.more) {
			refresh = true;
			findViewById(R.id.spinner).setVisibility(View.VISIBLE);
			getMoreTask(10);
		} else if (itemId == R.id.more100) {
			refresh = true;
			findViewById(R.id.spinner).setVisibility(View.VISIBLE);
			getMoreTask(100);
		} else if (itemId == R.id.more1000) {
			// The 1000-report fetch asks for confirmation first; refresh, the spinner and the
			// fetch start only if Yes is pressed.
			new AlertDialog.Builder(this)
					.setTitle("Next 1000")
					.setMessage("This could take several minutes, continue?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									refresh = true;
									findViewById(R.id.spinner).setVisibility(View.VISIBLE);
									getMoreTask(1000);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} else if (itemId == R.id.pins) {
			// Redraws the pins from the reports already loaded; pinsPlus below also includes the
			// device location in the camera fit.
			update();
		} else if (itemId == R.id.pinsPlus) {
			update(true);
		} else if (itemId == R.id.settings) {
			Intent intent = new Intent(this, Settings.class);
             startActivity(intent);
		} else {


			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Runs off the UI thread, so every view change goes through runOnUiThread. The fetch starts at
	 * the count already downloaded, so with 250 reported and 100 held, a request for 100 asks for
	 * reports 101 to 200.
	 */
	private void getMoreTask(int qty) {
		getMoreAmt = qty;
		Thread t = new Thread() {
			public void run() {
                AppOrderApplication app = (AppOrderApplication) getApplication();

                if(app.getWorkingReportType(reportTypeId).getReports() == null) {
                    Log.i(TAG, "app.getWorkingReportType().getReports() == null");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.spinner).setVisibility(View.GONE);
                        }
                    });
                } else {
                    Long total = app.getWorkingReportType(reportTypeId).getReports().getQty();
                    Long downloaded = (long) app.getWorkingReportType(reportTypeId).getReports().getReports().size();

                    // The server-reported total is compared with the local count, for example 250
                    // >= 250, so no request is made once every report is held, even if more pages
                    // exist.
                    if(downloaded >= total) {
                        Log.i(TAG, String.format("%d >= %d", downloaded, total));

                        // even though there may be more pages, all of the reports have been downloaded
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.spinner).setVisibility(View.GONE);
                            }
                        });
                    } else {
                        String userid = app.getStartupData().getUser();
                        Reports moreReports = new ReportParser().getReportsFromServer(ReportMap.this, app, userid, "" + app.getReportType().getId(),
                                downloaded, app.getWorkingReportType(reportTypeId).getReports().getSearchText(),
                                parentId, null, null, qty);


                        // Appends, holding its lock, to the shared list that addPins iterates on the UI thread.
                        List<Report> reports = app.getWorkingReportType(reportTypeId).getReports().getReports();
                        synchronized (reports) {
                            if (downloaded < total) {
                                for (Report report : moreReports.getReports()) {
                                    reports.add(report);
                                }
                            }
                        }

                        // The action is the package name followed directly by
                        // INTENT_REPORT_LIST_UPDATED, with no separator, so a receiver must build
                        // the same string.
                        Intent intent = new Intent();
                        intent.setAction(getPackageName() + "INTENT_REPORT_LIST_UPDATED");
                        sendBroadcast(intent);
                    }
                }

            }
		};
		t.start();
	}

	@Override
	protected void update() {
		update(false);
	}

	private void update(boolean myLocation) {
		// Without a map there is nothing to draw, so only the spinner is hidden.
		if (mMap == null) {
			findViewById(R.id.spinner).setVisibility(View.GONE);
			return;
		}
		mMap.clear();
		mMap.setMyLocationEnabled(true);
		markerMap = new HashMap<Marker, Report>();
		int cnt = 0;
		AppOrderApplication app = (AppOrderApplication) getApplication();
		LatLngBounds.Builder bld = new LatLngBounds.Builder();

		if (app.getWorkingReportType(reportTypeId) != null
				&& app.getWorkingReportType(reportTypeId).getReports() != null) {
			cnt = addPins(app, bld);
		}
		// The toast reports zero pins even when the device location is then added below.
		if (cnt == 0) {
			Toast.makeText(this, "No records.", Toast.LENGTH_SHORT).show();
		}
		// The device location joins the bounds when pinsPlus asked for it or when there are no
		// pins, giving the fit a point. For example, zero pins and a known location give cnt 1,
		// and the camera fits that single point.
		if ((myLocation || cnt == 0) && mMap.getMyLocation() != null) {
			bld.include(new LatLng(mMap.getMyLocation().getLatitude(), mMap
					.getMyLocation().getLongitude()));
			cnt++;
		}

		resultsMsg();

		// The saved camera takes priority exactly once. Otherwise the view is fitted only when
		// refresh is off and at least one point was included, because building empty LatLngBounds
		// throws.
		if (savedInstanceState != null && savedInstanceState.containsKey(CAMERA_TARGET)) {
			restoreInstanceState(savedInstanceState);
			savedInstanceState = null;
		} else if (!refresh && cnt > 0) {
			adjustView(bld);
		}
		refresh = false;
		findViewById(R.id.spinner).setVisibility(View.GONE);
	}

	private void adjustView(LatLngBounds.Builder bld) {
		final LatLngBounds bounds = bld.build();

		try {
			// newLatLngBounds with only a padding needs the map view to have been laid out, and it
			// throws before that happens.
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, PADDING));
		} catch (Exception e) {
			// the map cannot be fitted yet; retry once on the next camera change
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener(){

				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, PADDING));
					mMap.setOnCameraChangeListener(null);
				}
				
			});
		}


	}

	private static final int PADDING = 50;// offset from edges of the map in
											// pixels

	private int addPins(AppOrderApplication app, LatLngBounds.Builder bld) {
		int cnt = 0;
		List<Report> reports = app.getWorkingReportType(reportTypeId).getReports().getReports();
		// Holding the list's lock keeps getMoreTask from appending while this loop iterates.
		synchronized (reports) {
			for (Report report : reports) {
				try {
					// A null or non-numeric coordinate throws here; the report is logged and
					// skipped, and it does not add to cnt.
					Double lat = Double.parseDouble(report.getLatitude());
					Double lon = Double.parseDouble(report.getLongitude());
					// Zero in either coordinate counts as missing, so a report at latitude 0 and
					// longitude 12.5 gets no pin.
					if (lat != 0 && lon != 0) {
						LatLng ll = new LatLng(lat, lon);

						Marker marker = mMap.addMarker(new MarkerOptions()
								.position(ll).icon(getIcon(report))
								.title(report.getCounter())
								.snippet(report.getAddress()));

						markerMap.put(marker, report);

						bld.include(ll);
						++cnt;
					}
				} catch (Exception e) {
					Log.e(TAG,
							String.format("%s has bad coordinates",
									report.getCounter()));
				}

			}
		}
		return cnt;
	}

	/**
	 * Falls back to the green pushpin when FieldOfficerCore gives no status icon.
	 */
	private BitmapDescriptor getIcon(Report report) {
		Drawable icon = FieldOfficerCore.getStatusIcon(this, report);

		if (icon == null) {
			icon = getResources().getDrawable(R.drawable.grn_pushpin);
		}

		return scaledBitmapDescriptor(this, icon);
	}

	/**
	 * The target height is 32 dp in pixels, rounded; at density 2.0 that is 64.5, truncated to 64.
	 * Bitmap drawables are returned at their own size. Other drawables are drawn at their
	 * intrinsic size and scaled to that height with the width kept in proportion: a 40x60 drawable
	 * at density 1.5 gives a height of 48 and a width of 48/60*40+0.5, truncated to 32.
	 */
	public static BitmapDescriptor scaledBitmapDescriptor(Activity activity,
			Drawable drawable) {
		float scale = activity.getResources().getDisplayMetrics().density;
		int desiredHeight = (int) (32.0F * scale + 0.5F);

		Bitmap scaledBitmap;
		if (drawable instanceof BitmapDrawable) {
			scaledBitmap = ((BitmapDrawable) drawable).getBitmap();
			
		} else {
			// The drawable needs a positive intrinsic width and height, because createBitmap
			// rejects sizes of zero or less.
			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);

			int desiredWidth = (int) ((float) desiredHeight / (float) bitmap
					.getHeight() * bitmap.getWidth() + 0.5f);
			scaledBitmap = Bitmap.createScaledBitmap(bitmap,
					desiredWidth, desiredHeight, false);

		}

		return BitmapDescriptorFactory.fromBitmap(scaledBitmap);
	}

	private void setUpMapIfNeeded() {
		// getMap can return null; in that case nothing is set up and the next onResume tries
		// again.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.report_map)).getMap();

			if (mMap != null) {

				// *** code that runs once when the map is loaded ***

				mMap.setMyLocationEnabled(true);

				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(final Marker marker) {
						// open a report upon an infoClick event
						Log.d(TAG, marker.getId());
						Report report = markerMap.get(marker);
						if (report != null) {
							Log.d(TAG, report.getCounter());
							ViewReport.view(ReportMap.this, report.getId(),
									report.getReportType());
						}
					}
				});

				// When the camera centre is within 0.000001 degrees of the device location on both
				// axes, the manual location is cleared; otherwise the centre becomes the manual
				// location. Without a device location the raw coordinates are tested, so only a
				// centre near 0,0 clears it.
				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						double latitude = cameraPosition.target.latitude;
						double longitude = cameraPosition.target.longitude;

						Location l = mMap.getMyLocation();
						if (l != null) {
							latitude = Math
									.abs(latitude - l.getLatitude());
							longitude = Math.abs(longitude
									- l.getLongitude());
						}

						AppOrderApplication app = (AppOrderApplication) getApplication();
						if (latitude <= .000001 && longitude <= .000001) {
							app.setManualLocation(null);
						} else {
							app.setManualLocation(cameraPosition.target);
						}

					}
				});

				AppOrderApplication app = (AppOrderApplication) getApplication();
				mMap.setMapType(app.getSettings().getGoogleMapType());
				// A search starts only when no report list exists yet. update runs either way and
				// immediately draws whatever is already loaded.
				if (app.getWorkingReportType(reportTypeId).getReports() == null) {
					Log.d(TAG, "ReportMap: no reports");
					search();
				} else {
					Log.d(TAG, "ReportMap: existing reports");
				}
				update();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		AppOrderApplication app = (AppOrderApplication) getApplication();
		// The map type is reapplied only if it was changed, for example in Settings, while this
		// activity was in the background.
		if (mMap != null && !app.getSettings().getMapType().equals(mapType)) {
			mapType = app.getSettings().getMapType();
			mMap.setMapType(app.getSettings().getGoogleMapType());
		}
	}

	@Override
	public void onCancelAlertCancelAccept(int id) {
		// do nothing
	}

	@Override
	public void onAcceptAlertCancelAccept(int id) {
		// Retry repeats the last fetch with the same getMoreAmt.
		showingDialog = false;

		switch (id) {
		case DIALOG_NO_CONNECTIVITY:
			getMoreTask(getMoreAmt);
			break;
		}

	}
}
