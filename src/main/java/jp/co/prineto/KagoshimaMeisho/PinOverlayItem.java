/*
 * A map item that holds only a position, with empty title and snippet text.
 */
package jp.co.prineto.KagoshimaMeisho;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class PinOverlayItem extends OverlayItem {

	public PinOverlayItem(GeoPoint point) {
		super(point,"","");
	}

}
