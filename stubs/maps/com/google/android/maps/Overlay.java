// Stand-in for the device's Google Maps v1 library (com.google.android.maps): see MapActivity.
package com.google.android.maps;

import android.graphics.Canvas;

/** A layer of a MapView: it draws itself and may take a tap. */
public abstract class Overlay {

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
