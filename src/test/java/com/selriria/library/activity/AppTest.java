package com.selriria.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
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

import java.util.concurrent.Callable;

import stubs.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private HttpServer server;
	private AppOrderApplication app;

	@Before
	public void signIn() throws Exception {
		server = ReportServer.start(8089, "stubs/server/reports.txt");
		app = (AppOrderApplication) Robolectric.buildActivity(Home.class).setup().get().getApplication();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	static void awaitSubtitle(final ReportMap map, final String subtitle) throws Exception {
		await(() -> subtitle.equals(String.valueOf(map.getSupportActionBar().getSubtitle())));
	}

	static GoogleMap map(ReportMap map) {
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.report_map)).getMap();
	}

	static ReportMap openMap() throws Exception {
		ReportMap map = Robolectric.buildActivity(ReportMap.class).setup().get();
		awaitSubtitle(map, "10 of 12");
		return map;
	}

	static String text(Intent intent, Class<? extends android.app.Activity> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ViewGroup content = Robolectric.buildActivity(type, intent).setup().get().findViewById(android.R.id.content);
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
		shadowOf(map).clickMenuItem(R.id.more);
		awaitSubtitle(map, "12 of 12");
		assertEquals(11, map(map).markers.size());
	}
}
