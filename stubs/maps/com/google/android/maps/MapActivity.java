// Stand-in for the device's Google Maps v1 library (com.google.android.maps), which no registry
// serves: only the members this app calls, enough to run its map screens. Not the real library.
package com.google.android.maps;

import android.app.Activity;

/** A map screen is an ordinary Activity. */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
