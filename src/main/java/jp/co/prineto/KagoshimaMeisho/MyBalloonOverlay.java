/*
 * Balloon overlay whose pins come from an internal list. addItem appends an item and calls
 * populate, and the overlay then reads items back through size and createItem.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MyBalloonOverlay extends BalloonItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> arrayList = new ArrayList<OverlayItem>();
	public Context context;

	public MyBalloonOverlay(Drawable defaultMarker, MapView mapView,
			PinItemizedOverlay pinItemizedOverlay) {
		// boundCenterBottom anchors the marker at its bottom center, so the pin's tip sits on the
		// point.
		super(boundCenterBottom(defaultMarker), mapView, pinItemizedOverlay);
		context = mapView.getContext();
	}

	protected OverlayItem createItem(int i) {
		return arrayList.get(i);
	}

	public int size() {
		return arrayList.size();
	}

	// アイテムを追加
	public void addItem(OverlayItem overItem) {
		arrayList.add(overItem);
		populate();
	}
	

}
