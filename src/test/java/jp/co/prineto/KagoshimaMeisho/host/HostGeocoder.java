/*
 * Replaces Geocoder.getFromLocationName with a lookup in a static map that tests fill and that the
 * resetter empties between tests.
 */
package jp.co.prineto.KagoshimaMeisho.host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Host setup: the device's geocoder looks names up on a server; here a test says what a name finds. */
@Implements(Geocoder.class)
public class HostGeocoder {

	/**
	 * Shared by every Geocoder instance and keyed by the exact name looked up.
	 */
	public static final Map<String, Address> places = new HashMap<String, Address>();

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		// Returns at most one address whatever maxResults is, and an empty list, never null, for
		// an unknown name.
		List<Address> found = new ArrayList<Address>();
		if (places.containsKey(name)) {
			found.add(places.get(name));
		}
		return found;
	}

	@Resetter
	public static void reset() {
		places.clear();
	}
}
