// Stand-in for the device's Google Maps v1 library (com.google.android.maps): see MapActivity.
// It draws no tiles: a plain background under its overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its overlays, centre and zoom; lays child views out at their map point; a drag pans the
 * map and a tap goes to the overlays, the top one first.
 */
public class MapView extends ViewGroup {

	int zoom = 10;
	GeoPoint center = new GeoPoint(0, 0);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/**
	 * Does nothing in this stub; the library's MapView shows its on-screen zoom buttons when this
	 * is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, zoom) / 360.0;
	}

	Point toPixels(GeoPoint p) {
		double ppd = pixelsPerDegree();
		int x = (int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * ppd);
		int y = (int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * ppd);
		return new Point(x, y);
	}

	private GeoPoint fromPixels(float x, float y) {
		double ppd = pixelsPerDegree();
		return new GeoPoint((int) (center.getLatitudeE6() - (y - getHeight() / 2.0) / ppd * 1E6),
				(int) (center.getLongitudeE6() + (x - getWidth() / 2.0) / ppd * 1E6));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xD8));
		long when = System.currentTimeMillis();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			// Each overlay is drawn once, with shadow false; the library's MapView first calls
			// every overlay with shadow true, then again with false.
			overlay.draw(canvas, this, false, when);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(e.getX() - downX) > slop || Math.abs(e.getY() - downY) > slop) {
				dragging = true;
			}
			if (dragging) {
				center = fromPixels(getWidth() / 2f - (e.getX() - lastX), getHeight() / 2f - (e.getY() - lastY));
				lastX = e.getX();
				lastY = e.getY();
				requestLayout();
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint tap = fromPixels(e.getX(), e.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(tap, this)) {
						break;
					}
				}
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof LayoutParams && ((LayoutParams) lp).point != null) {
				Point p = toPixels(((LayoutParams) lp).point);
				child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
			} else {
				child.layout(0, 0, w, h);
			}
		}
	}

	/** Places a child with its bottom centre on a map point. */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;

		/**
		 * alignment is ignored, so a child is always placed by its bottom centre; the library's
		 * LayoutParams places it by the alignment given.
		 */
		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
		}
	}
}
