/*
 * Robolectric tests that drive the app's activities against a local HTTP server serving canned
 * reports from a file. Each test first builds Home, which signs the user in from resources, and
 * keeps the Application to inspect the session. Helpers wait for background work by polling a
 * condition while idling the main looper, where update broadcasts are handled. The tests cover
 * sign-in and recovery after process death, paging and refreshing the map, retry after a failed
 * request, opening a report, state restore, the sliding menu and the settings screen.
 */
package com.selriria.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.selriria.R;
import com.selriria.library.AppOrderApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private HttpServer server;
	private AppOrderApplication app;

	@Before
	public void signIn() throws Exception {
		// failedRequestOffersRetry replaces this server after stopping it on purpose, so
		// stopServer stops whichever instance is current.
		server = ReportServer.start(8089, "stubs/server/reports.txt");
		app = (AppOrderApplication) Robolectric.buildActivity(Home.class).setup().get().getApplication();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 500 times, 10 ms apart, about five seconds in all. Each idle runs queued
		// main-thread work such as broadcast receivers, and the final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	static void awaitSubtitle(final ReportMap map, final String subtitle) throws Exception {
		// String.valueOf turns a missing subtitle into "null", so the wait keeps polling instead
		// of throwing.
		await(() -> subtitle.equals(String.valueOf(map.getSupportActionBar().getSubtitle())));
	}

	static GoogleMap map(ReportMap map) {
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.report_map)).getMap();
	}

	static ReportMap openMap() throws Exception {
		ReportMap map = Robolectric.buildActivity(ReportMap.class).setup().get();
		// The canned server holds 12 reports, and the first search asks for 10.
		awaitSubtitle(map, "10 of 12");
		return map;
	}

	static String text(Intent intent, Class<? extends android.app.Activity> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ViewGroup content = Robolectric.buildActivity(type, intent).setup().get().findViewById(android.R.id.content);
		// The activities checked this way set a single TextView as their content.
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	// start

	@Test
	public void homeSignsInAndListsScreens() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("officer", app.getStartupData().getUser());
		assertEquals(2, home.getListView().getCount());
	}

	@Test
	public void killedMapGoesBackToHome() {
		// A null session is what a restarted process looks like to wasKilled.
		app.setStartupData(null);
		ReportMap map = Robolectric.buildActivity(ReportMap.class).create().get();
		assertEquals(Home.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(map.isFinishing());
	}

	// report map

	@Test
	public void firstPageShowsPinsAndSubtitle() throws Exception {
		ReportMap map = openMap();
		// one of the ten has zero coordinates
		assertEquals(9, map(map).markers.size());
	}

	@Test
	public void moreLoadsToTheEnd() throws Exception {
		ReportMap map = openMap();
		// More fetches the remaining two; of all 12 reports, 11 get a marker.
		shadowOf(map).clickMenuItem(R.id.more);
		awaitSubtitle(map, "12 of 12");
		assertEquals(11, map(map).markers.size());
	}

	@Test
	public void refreshSearchesAroundCamera() throws Exception {
		ReportMap map = openMap();
		map(map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.49, -0.08), 12));
		shadowOf(map).clickMenuItem(R.id.refresh);
		await(() -> "R-1012".equals(app.getReportType().getReports().getReports().get(0).getCounter()));
	}

	@Test
	public void failedRequestOffersRetry() throws Exception {
		ReportMap map = openMap();
		// With the server stopped, the next request fails, which sends the no-connectivity
		// broadcast and so brings up the dialog.
		server.stop(0);
		shadowOf(map).clickMenuItem(R.id.more);
		await(() -> ShadowDialog.getLatestDialog() != null);
		// Restarted before the dialog's positive button is pressed, so the retry reaches a live
		// server.
		server = ReportServer.start(8089, "stubs/server/reports.txt");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitSubtitle(map, "12 of 12");
	}

	@Test
	public void infoWindowOpensReport() throws Exception {
		ReportMap map = openMap();
		map(map).clickInfoWindow(map(map).markers.get(0));
		// ViewReport shows counter, address and status, one per line.
		assertEquals("R-1001\n12 Harbour Road\nopen", text(shadowOf(map).getNextStartedActivity(), ViewReport.class));
	}

	@Test
	public void cameraSurvivesRecreation() throws Exception {
		ActivityController<ReportMap> controller = Robolectric.buildActivity(ReportMap.class).setup();
		awaitSubtitle(controller.get(), "10 of 12");
		map(controller.get()).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1, 2), 7));
		// recreate saves and restores state, so the new map must get the old camera back.
		CameraPosition camera = map(controller.recreate().get()).getCameraPosition();
		assertEquals(2, camera.target.longitude, 0);
		assertEquals(7, camera.zoom, 0);
	}

	@Test
	public void stateSavedBeforeMapSetupIsRestored() throws Exception {
		Bundle state = new Bundle();
		// State is saved after create only, before the map is set up, and the update broadcast
		// reaches that half-built activity. The test fails if either step throws, or if a map set
		// up from that state does not reach the first page.
		ReportMap early = Robolectric.buildActivity(ReportMap.class).create().saveInstanceState(state).get();
		early.sendBroadcast(new Intent(early.getPackageName() + "INTENT_REPORT_LIST_UPDATED"));
		awaitSubtitle(Robolectric.buildActivity(ReportMap.class).setup(state).get(), "10 of 12");
	}

	@Test
	public void homeScreenMapHasSlidingMenu() throws Exception {
		// A map used as the home screen is the case that gives the map a sliding menu.
		app.getSettings().setHomeScreen(2);
		ReportMap map = openMap();
		shadowOf(map).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, map.slidingMenu.getVisibility());
		// Position 0 is Settings, screen 1 in Home.open.
		map.slidingMenu.performItemClick(null, 0, 0);
		assertEquals(Settings.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	// settings

	static Settings settings(int spinner, int position) {
		// Picks a spinner position and presses the update menu item, which saves the choice.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		((Spinner) settings.findViewById(spinner)).setSelection(position);
		shadowOf(settings).clickMenuItem(R.id.update);
		return settings;
	}

	@Test
	public void settingsAreSavedForAFreshStart() {
		settings(R.id.mapTypeSpinner, 2);
		AppOrderApplication fresh = new AppOrderApplication() {
			{
				// A new Application with an empty cache over the same files, so the value can only
				// come from the saved XML.
				attachBaseContext(app);
			}
		};
		assertEquals(2, (int) fresh.getSettings("officer").getMapType());
	}

	@Test
	public void homeScreenChangeOpensMap() {
		ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
		Intent intent = shadowOf(settings(R.id.homeScreen, 2)).getNextStartedActivity();
		assertEquals("Changing to \"Map\".", ShadowToast.getTextOfLatestToast());
		// Delivering the started intent to the existing Home runs onNewIntent, which reapplies the
		// home screen: it opens the map and finishes Home.
		home.newIntent(intent);
		assertEquals(ReportMap.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.get().isFinishing());
	}

	@Test
	public void mapTypeReachesMap() throws Exception {
		app.getSettings().setMapType(1);
		ActivityController<ReportMap> controller = Robolectric.buildActivity(ReportMap.class).setup();
		// The stub keeps the applied type in a private field, which is read here by reflection.
		Field mapType = GoogleMap.class.getDeclaredField("mapType");
		mapType.setAccessible(true);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, mapType.get(map(controller.get())));
		app.getSettings().setMapType(3);
		// Pausing and resuming must apply the changed setting to the map.
		controller.pause().resume();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapType.get(map(controller.get())));
	}

	@Test
	public void settingsButtonsOpenProfileAndSystem() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.findViewById(R.id.userProfile).performClick();
		assertEquals("User: officer", text(shadowOf(settings).getNextStartedActivity(), EditUserProfile.class));
		settings.findViewById(R.id.system).performClick();
		// System here is this package's activity, not java.lang.System.
		assertEquals("Field Officer\nVersion 1.0\nServer http://localhost:8089/",
				text(shadowOf(settings).getNextStartedActivity(), System.class));
	}
}
