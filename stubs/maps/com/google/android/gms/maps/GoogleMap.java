// Maps stand-in: map (Google Play services, served by no registry); keeps markers and camera, draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	private final Context context;
	private int nextId;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private CameraPosition position = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraChangeListener cameraChangeListener;
	private OnInfoWindowClickListener infoWindowClickListener;

	GoogleMap(Context context) {
		this.context = context;
	}

	public void clear() {
		markers.clear();
	}

	/**
	 * The Maps library builds the marker from the options' position and title; this stub ignores
	 * the options and records only a generated id.
	 */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextId++);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		position = update.position;
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(position);
		}
	}

	public CameraPosition getCameraPosition() {
		return position;
	}

	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/** What a person's tap on a marker's info window does. */
	public void clickInfoWindow(Marker marker) {
		// The Maps library has no such method; there only a user's tap triggers this listener.
		infoWindowClickListener.onInfoWindowClick(marker);
	}
}
