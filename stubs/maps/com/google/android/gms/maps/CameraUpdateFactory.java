// Maps stand-in: camera update factory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(new CameraPosition(target, zoom));
	}

	/** Centres on the bounds, zoomed so that their larger span fits; padding is ignored. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		LatLng sw = bounds.southwest, ne = bounds.northeast;
		double span = Math.max(Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude), 1e-6);
		// Zoom ignores the map's size in pixels, unlike the real factory.
		return newLatLngZoom(new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2),
				(float) Math.min(21, Math.log(360 / span) / Math.log(2)));
	}
}
