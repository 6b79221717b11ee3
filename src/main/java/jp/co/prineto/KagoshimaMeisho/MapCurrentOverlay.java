/*
 * Draws the device location on a map through MyLocationOverlay and, while myLocationFlag is on,
 * draws the last fix once more on the stored map view. setMyLocationFlag switches that extra
 * drawing.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
import android.graphics.Canvas;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public class MapCurrentOverlay extends MyLocationOverlay {
	private MapView mapView;
    public boolean myLocationFlag = false;

    public MapCurrentOverlay(Context context, MapView mv) {
    	super(context, mv);
        mapView = mv;
    }
    // 現在地の追加描画の切り替え
    public void setMyLocationFlag(boolean flag) {
        myLocationFlag = flag;
    }

    public synchronized boolean draw(Canvas canvas, MapView mv, boolean shadow, long when) {
        boolean ret = super.draw(canvas, mv, shadow, when);

        // Before the first fix there is no location to draw.
        if (myLocationFlag && getLastFix() != null) {
        	// 現在地を描画
            drawMyLocation(canvas, mapView, getLastFix(), getMyLocation(), 1000);
        }
        return ret;
    }    
}
