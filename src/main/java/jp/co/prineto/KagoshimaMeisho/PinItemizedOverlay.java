/*
 * Holds the points added through addPoint and draws each one with the given pin. Every add calls
 * populate, so the overlay rebuilds its items from size and createItem. The public fields are
 * context for other screens; the overlay never reads them itself.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;

import java.util.ArrayList;

/**
 * Draws one pin. MapViewActivity fills the fields below, and BalloonOverlayView reads them when
 * the balloon's arrow is pressed.
 */
public class PinItemizedOverlay extends ItemizedOverlay<PinOverlayItem> {

	private ArrayList<PinOverlayItem> items = new ArrayList<PinOverlayItem>();

	/** 地点のコード */
	public int cd;
	/** 地図の種類 */
	public int pinDataCd;
	/** 詳細画面からの地図 */
	public boolean fromDetail;
	/** 1 名所, 2 イベント, コメントは種類 */
	public int detailNo;
	/** 利便補助の施設の種類 */
	public int usefulMapFlg;
	/** 高速バスの停留所 */
	public int ikCd;

	public PinItemizedOverlay(Drawable pin) {
		// boundCenterBottom puts the bottom centre of the pin on the point.
		super(boundCenterBottom(pin));
	}

	// 地点を追加
	public void addPoint(GeoPoint point) {
		items.add(new PinOverlayItem(point));
		// populate must follow each add, or the new item is neither drawn nor tappable.
		populate();
	}

	protected PinOverlayItem createItem(int i) {
		return items.get(i);
	}

	public int size() {
		return items.size();
	}
}
