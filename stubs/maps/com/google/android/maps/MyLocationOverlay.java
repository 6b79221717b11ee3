// Stand-in for the device's Google Maps v1 library (com.google.android.maps): see MapActivity.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/** Listens to the LocationManager and draws the last fix as a blue dot. */
public class MyLocationOverlay extends Overlay implements LocationListener {

	private final Context context;
	private final MapView mapView;
	private Location lastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	/** Registers this overlay for updates from every enabled provider. */
	public boolean enableMyLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = false;
		for (String provider : lm.getProviders(true)) {
			Location known = lm.getLastKnownLocation(provider);
			if (known != null && (lastFix == null || known.getTime() > lastFix.getTime())) {
				lastFix = known;
			}
			lm.requestLocationUpdates(provider, 0, 0, this);
			enabled = true;
		}
		return enabled;
	}

	public Location getLastFix() {
		return lastFix;
	}

	public GeoPoint getMyLocation() {
		if (lastFix == null) {
			return null;
		}
		return new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
	}

	@Override
	public synchronized boolean draw(Canvas canvas, MapView mv, boolean shadow, long when) {
		if (!shadow && lastFix != null) {
			drawMyLocation(canvas, mv, lastFix, getMyLocation(), when);
		}
		return false;
	}

	protected void drawMyLocation(Canvas canvas, MapView mv, Location lastFix, GeoPoint myLocation, long when) {
		if (myLocation == null) {
			return;
		}
		Point p = mv.toPixels(myLocation);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		// A fixed 10-pixel blue dot; the library's overlay draws its own location marker with a
		// circle around it for the fix's accuracy.
		canvas.drawCircle(p.x, p.y, 10, paint);
	}

	@Override
	public void onLocationChanged(Location location) {
		lastFix = location;
		mapView.postInvalidate();
	}
}
