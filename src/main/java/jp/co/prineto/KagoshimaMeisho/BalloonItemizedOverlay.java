/*
 * When an item is tapped, onTap first hides the balloon of every other balloon overlay on the same
 * map. It then shows this overlay's one balloon view, created on the first tap, bottom-centred on
 * the item's point, and pans the map there. The view is reused on later taps: it is detached and
 * re-added so that its new layout params move it to the new point. Subclasses supply the items
 * through createItem.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

/**
 * A tap on an item opens its BalloonOverlayView above the pin; the balloon another overlay
 * opened before closes.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView mapView;
	private PinItemizedOverlay pinOverlay;
	private BalloonOverlayView<Item> balloonView;
	/** The balloon's bottom sits above the pin. */
	private int balloonBottomOffset;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView, PinItemizedOverlay pinOverlay) {
		super(defaultMarker);
		this.mapView = mapView;
		this.pinOverlay = pinOverlay;
		// The marker's intrinsic height becomes the balloon's offset; for example, a 40 px tall
		// pin gives 40.
		balloonBottomOffset = defaultMarker.getIntrinsicHeight();
	}

	@Override
	protected boolean onTap(int index) {
		for (Overlay overlay : mapView.getOverlays()) {
			// This overlay is skipped because its own balloon is reused below; the other overlays
			// keep their views attached, only set to GONE.
			if (overlay != this && overlay instanceof BalloonItemizedOverlay) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}
		Item item = createItem(index);
		if (balloonView == null) {
			balloonView = new BalloonOverlayView<Item>(mapView.getContext(), balloonBottomOffset, pinOverlay);
		} else {
			// The view is detached before the addView below so the map never holds it twice.
			mapView.removeView(balloonView);
		}
		balloonView.setData(item);
		balloonView.setVisibility(View.VISIBLE);
		mapView.addView(balloonView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		mapView.getController().animateTo(item.getPoint());
		// Returning true consumes the tap.
		return true;
	}

	private void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}
}
