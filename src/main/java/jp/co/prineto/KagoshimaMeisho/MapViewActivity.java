/*
 * Shows a map inside a tab host, restoring each tab's zoom and centre from static arrays, and
 * draws pins for up to three cursors (red, green, purple). Those cursors are passed in through
 * static fields, which must be set before onCreate runs. Each cursor row with a position becomes a
 * PinItemizedOverlay plus a balloon overlay holding a title and subtitle. The right header button
 * toggles a current-location overlay: it uses a last-known fix under a minute old, or waits up to
 * about thirty seconds for a new fix behind a progress dialog. Touch gestures save the zoom and
 * centre back into the per-tab arrays, so the next onCreate or resume restores them.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapViewActivity extends MapActivity implements CommonInterface {
	
	private MapController mapCon;
	private PinItemizedOverlay pinOverlay;
	
	private Location myLocate;
	public static MapView mapView;
	private SQLiteDatabase db;
	
	private Drawable pin;
	private Double latitude;
	private Double longitude;
	private String nameTitle;
	private String subTitle;
	private String title;
	/**
	 * Column name used to read each pin's code from the cursor being drawn; setPinBalloon picks it
	 * per cursor, and it keeps its old value when no branch there matches.
	 */
	public static String cdKey;
	public static String subTitleKey;
	
	/**
	 * One-row cursor over the joined string tables; it supplies both localized texts (AL...
	 * columns) and the map-kind codes compared with pinDataCd.
	 */
	public static Cursor cStr;
	public static Cursor cRed;
	public static Cursor cGreen;
	public static Cursor cPurple;
	/**
	 * Map kind, compared with the MAP_SIGHTS, MAP_GUIDES and MAP_KOSOKUBUS codes from cStr; the
	 * literal 5 selects the mode where red, green and purple cursors are each handled differently.
	 */
	public static int pinDataCd;
	public static boolean fromDetail;
	public static int detailNo;
	public static int dSelectNo;
	public static int usefulMapFlg;
	
	/**
	 * 0 while no current-location overlay is shown and 1 while it is; currentCenter flips it.
	 */
	public static int curFlg;
	private static Timer locationTimer;
	public static ProgressDialog progressDialog;
	/**
	 * Milliseconds spent waiting for a location fix, advanced by 1000 on each timer tick.
	 */
	public static long time;
	public static LocationManager locationManager;
	public static MapCurrentOverlay curOverlay;

	private static LocationListener locationListener;
	
	public static boolean pubFlg;
	public static int scale;
	public static double latiCenter;
	public static double longiCenter;
	/**
	 * Per-tab zoom and centre, with the centre in microdegrees, indexed by TabSetting.tabHost's
	 * current tab, so the tab index must be 0 to 2.
	 */
	public static int[] tabScale = new int [3];
	public static int[] tabLatiC = new int [3];
	public static int[] tabLongiC = new int [3];
	
 
	//地図の表示
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = intent.getStringExtra("TITLE");
		
		// Starting at 0 makes the first location press add the overlay rather than remove it.
		curFlg = 0;
		try {
			db = CommonMethod.setDatabase(MapViewActivity.this,0);
			// Attaches the Userdata file under the alias Userdata, so later SQL on this connection
			// can name its tables with that prefix.
			db.execSQL("ATTACH DATABASE '"+DataBaseHelper.DB_PATH+"Userdata' AS Userdata");
			
			// Must run before mapViewSet, which reads the slot for the current tab that setData
			// fills.
			setData();
			
			setItem();
			
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// The database did open, so the error text AL055 can be read from the string tables.
			Cursor cursor = this.findDataStr();
			cursor.moveToFirst();
			String error = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
		
        //Device-IDの取得
        TelephonyManager telManager = 
        	(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        CommonMethod.setDevId(telManager.getDeviceId());
        
        //マップのインスタンス生成
        mapView = new MapView(this, getResources().getString(R.string.map_key));
       
        mapViewSet();
		
		setPin();
		
		setContentView(mapView);
	}
	
	//変数の設定	
	private void setData(){
		final int tabNo = TabSetting.tabHost.getCurrentTab();
		tabScale[tabNo] = scale;
		// Degrees become microdegrees, and the cast truncates: 31.5 gives 31500000.
		tabLatiC[tabNo] = (int)(latiCenter*1E6);
		tabLongiC[tabNo] = (int)(longiCenter*1E6);
	}
	
	//マップの設定	
	private void mapViewSet(){
		mapView.setEnabled(true);
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);
        mapCon = mapView.getController();
        final int tabNo = TabSetting.tabHost.getCurrentTab();
        mapCon.setZoom(tabScale[tabNo]);
        GeoPoint center = new GeoPoint(tabLatiC[tabNo],tabLongiC[tabNo]);
        mapCon.setCenter(center);
	}
	
	///////////////ピン設置///////////////////

	private void setPin(){
		// Pins are drawn in the order red, green, purple, and pin is set before each call because
		// setPinBalloon draws with that field.
		if(cRed!=null){
			pin = getResources().getDrawable(R.drawable.red);
			setPinBalloon(cRed);
		}
		if(cGreen!=null){
			pin = getResources().getDrawable(R.drawable.green);
			setPinBalloon(cGreen);
		}
		if(cPurple!=null){
			pin = getResources().getDrawable(R.drawable.purple);
			setPinBalloon(cPurple);
		}
		// The statics are cleared only after all three calls, because setPinBalloon compares
		// against them. Clearing them means each set of cursors is drawn once; a later onCreate
		// without new cursors shows no pins.
		cRed = null;
		cGreen = null;
		cPurple = null;
	}

	private void setPinBalloon(Cursor cMapData){
		startManagingCursor(cMapData);
		
		// In sights mode, or mode 5 for the red and green cursors, the first column name decides
		// the key: SHW_CD gives detail 1, anything else PEV_CD and detail 2.
		if(pinDataCd==cStr.getInt(cStr.getColumnIndex("MAP_SIGHTS")) 
				|| (pinDataCd==5 && cMapData != cPurple) ){
			if(cMapData.getColumnName(0).equals("SHW_CD")){
				cdKey = "SHW_CD";
				detailNo = 1;
			}else{
				cdKey = "PEV_CD";
				detailNo = 2;
			}
		}
		// In guides mode the key is the first column's name if it is one of the known code
		// columns, otherwise CD.
		if(pinDataCd==cStr.getInt(cStr.getColumnIndex("MAP_GUIDES"))){
			if(cMapData.getColumnName(0).equals("INF_CD")){
				cdKey = "INF_CD";
			}else if(cMapData.getColumnName(0).equals("ROA_CD")){
				cdKey = "ROA_CD";
			}else if(cMapData.getColumnName(0).equals("GOL_CD")){
				cdKey = "GOL_CD";
			}else if(cMapData.getColumnName(0).equals("NO")){
				cdKey = "NO";
			}else if(cMapData.getColumnName(0).equals("HOT_CD")){
				cdKey = "HOT_CD";
			}else if(cMapData.getColumnName(0).equals("STATION_CD")){
				cdKey = "STATION_CD";
			}else{
				cdKey = "CD";
			}
		}
		if(pinDataCd==5 && cMapData == cPurple){
			cdKey = "rowid";
		}
			
		// A row whose latitude is exactly 0.0 is treated as having no position and gets no pin.
		for(int i=0; i<cMapData.getCount(); i++){
			cMapData.moveToPosition(i);
			latitude = cMapData.getDouble(cMapData.getColumnIndex("LATITUDE"));
			longitude = cMapData.getDouble(cMapData.getColumnIndex("LONGITUDE"));
			if(latitude != 0.0){
				// Each row gets its own PinItemizedOverlay, added to the map before its balloon
				// overlay.
				pinOverlay = new PinItemizedOverlay(pin);
				mapView.getOverlays().add(pinOverlay);
				pinOverlay.cd = cMapData.getInt(cMapData.getColumnIndex(cdKey));
				pinOverlay.pinDataCd = pinDataCd;
				pinOverlay.fromDetail = fromDetail;
				// The extra data each pin carries depends on the mode: a detail number for sights,
				// usefulMapFlg for guides, IK_CD for express buses, and in mode 5 a value based on
				// which cursor is being drawn.
				if(pinDataCd==cStr.getInt(cStr.getColumnIndex("MAP_SIGHTS"))){
					pinOverlay.detailNo = detailNo;
				}else if(pinDataCd==cStr.getInt(cStr.getColumnIndex("MAP_GUIDES"))){
					pinOverlay.usefulMapFlg = usefulMapFlg;
				}else if(pinDataCd==cStr.getInt(cStr.getColumnIndex("MAP_KOSOKUBUS"))){
					pinOverlay.ikCd = cMapData.getInt(cMapData.getColumnIndex("IK_CD"));
				}else if(pinDataCd == 5){
					if(cMapData == cRed){
						pinOverlay.detailNo = 1;
					}else if(cMapData == cGreen){
						pinOverlay.detailNo = 2;
					}else if(cMapData == cPurple){
						pinOverlay.detailNo = cMapData.getInt(cMapData.getColumnIndex("KIND"));
					}
				}
				// Purple rows in mode 5 take their title from TITLE; all other rows use NAME.
				if(pinDataCd==5 && cMapData == cPurple){
					nameTitle = cMapData.getString(cMapData.getColumnIndex("TITLE"));
				}else{
					nameTitle = cMapData.getString(cMapData.getColumnIndex("NAME"));
				}
			
				if(pinDataCd==5 && cMapData == cPurple){
					// subTitle is a field that is not reset per row, so a row that sets none here
					// keeps the previous row's subtitle.
					int kind = cMapData.getInt(cMapData.getColumnIndex("KIND"));
					if(kind != 0 && kind != 1){
						String gSQL = "SELECT * FROM Genre ";
						Cursor c = db.rawQuery(gSQL, null);
						startManagingCursor(c);
						// A new cursor sits before the first row (position -1), so move(kind-8)
						// lands on row kind-9: kind 9 reads the first Genre row.
						c.move(kind-8);
						subTitle = c.getString(c.getColumnIndex("NAME"));
					}
				}else if(subTitleKey != ""){
					// ADDRESS is always shown; any other subtitle column is used only when
					// CommonMethod.langNo is not 3 or 4.
					if(subTitleKey.equals("ADDRESS")){
						subTitle = cMapData.getString(cMapData.getColumnIndex(subTitleKey));
					}else if(CommonMethod.langNo != 3 && CommonMethod.langNo != 4){
						subTitle = cMapData.getString(cMapData.getColumnIndex(subTitleKey));
					}
				}
				
				// Same microdegree conversion as setData: 130.55 becomes 130550000.
				int lati = (int)(latitude * 1E6);
				int longi = (int)(longitude * 1E6);
				GeoPoint point = 
					new GeoPoint(lati, longi);
				pinOverlay.addPoint(point);
			
				// The balloon gets the pin overlay so the two stay linked for that point.
				MyBalloonOverlay balloonOverlay = new MyBalloonOverlay(pin, mapView, pinOverlay);
				OverlayItem overItem = new OverlayItem(point, nameTitle, subTitle);
				balloonOverlay.addItem(overItem);
			
				List<Overlay> overlays = mapView.getOverlays();
				overlays.add(balloonOverlay);
			}
		}
	}

	//データベースの取得	
	private Cursor findDataStr() {
		// A comma join of four tables makes a cross product; callers read only its first row,
		// which holds the columns of all four.
		String strSQL = "SELECT * FROM StrButton, StrFixed_com, StrAlert, StrLabel ";
		Cursor cursor = db.rawQuery(strSQL,null);
		return cursor;
	}
	
	//アイテムの設定	
	private void setItem(){
		TabSetting.textTitle.setText(title);
		// The cursor is reloaded on every call, so resume reads fresh strings.
		cStr = this.findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		
		TabSetting.btn_right.setVisibility(View.VISIBLE);
		TabSetting.btn_right.setText("");
		TabSetting.btn_right.setBackgroundResource(android.R.drawable.ic_menu_mylocation);
		TabSetting.btn_right.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				currentSet();
			}
		});
		
		TabSetting.btn_left.setVisibility(View.INVISIBLE);
	}

	//現在位置の設定
	private void currentSet(){
		cStr = this.findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		//現在位置の取得
		locationManager = (LocationManager)getApplicationContext().getSystemService(LOCATION_SERVICE);
		if(locationManager != null){
			Criteria criteria = new Criteria();
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setAltitudeRequired(false);
			// Passing true considers only enabled providers; null means none is enabled, which
			// leads to the alert.
			final String bestProvider = locationManager.getBestProvider(criteria, true);
			if(bestProvider == null){
				String alOk = cStr.getString(cStr.getColumnIndex("AL058"));
				String alTitle = cStr.getString(cStr.getColumnIndex("AL009"));
				String alMessage = cStr.getString(cStr.getColumnIndex("AL007"));
				AlertDialog.Builder ad = new AlertDialog.Builder(TabSetting.context);
				ad.setTitle(alTitle);
				ad.setMessage(alMessage);
				ad.setPositiveButton(alOk,null);
				ad.create();
				ad.show();
			}else{
				myLocate = locationManager.getLastKnownLocation(bestProvider);
				// 1000*60 = 60000 ms, so a fix more than a minute old, or none at all, starts a
				// fresh request.
				if(myLocate==null || new Date().getTime()-myLocate.getTime() >1000*60){
					Location lastLocation = locationManager.getLastKnownLocation(bestProvider);
					if(lastLocation==null 
							|| new Date().getTime()-lastLocation.getTime() >1000*60){

						//1分を超えて古いか取れなかった場合はprogressDialogをだす
						locationTimer = new Timer(true);
						time = 0;
            			final Handler handler = new Handler();
            			
            			String alMessage = cStr.getString(cStr.getColumnIndex("GET_LOCATION"));
            			String alCancel = cStr.getString(cStr.getColumnIndex("AL003"));
		            	progressDialog = new ProgressDialog(TabSetting.context);
		            	progressDialog.setMessage(alMessage);
		            	progressDialog.setIndeterminate(true);
		            	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		            	progressDialog.setCancelable(true);
			            progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, alCancel, new DialogInterface.OnClickListener() {
			            	public void onClick(DialogInterface dialog,int which){
			            		stopLocationService();
			            	}
			            });
			            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			            	@Override
			            	public void onCancel(DialogInterface dialog) {
			            		stopLocationService();
			            	}
			            });
			            
			            // Ticks every 1000 ms from 0 and posts to the handler made on the clicking
			            // thread, so the dialogs are handled on the UI thread. Tick one (time 0)
			            // shows the spinner; when time reaches 30000, about 30 seconds later, it
			            // gives up and shows AL035.
			            locationTimer.schedule(new TimerTask(){
		            		public void run(){
		            			handler.post(new Runnable(){
		            				public void run(){
		            					String alOk = cStr.getString(cStr.getColumnIndex("AL058"));
		            					if(time==0){
		            						progressDialog.show();
		            					}else if(time >= 30000){
		            						stopLocationService();
		            						AlertDialog.Builder ab = new AlertDialog.Builder(TabSetting.context);
				            				ab.setMessage(cStr.getString(cStr.getColumnIndex("AL035")));
				            				ab.setPositiveButton(alOk, null);
											ab.show();
		            					}
		            					time += 1000;
		            				}
		            			});
		            		}
		            	},0,1000);
			            
			            locationListener = new LocationListener(){

							@Override
							public void onLocationChanged(Location location) {
								myLocate = location;
								// The first fix ends the wait: no timeout alert and no further updates.
								locationTimer.cancel();
								locationManager.removeUpdates(this);
								progressDialog.dismiss();
								currentCenter();
							}
							
							public void onStatusChanged(String provider, int status, Bundle extras){
							}
							
							public void onProviderEnabled(String provider){
							};
							
							public void onProviderDisabled(String provider){
							};
			            };
			            // Updates at most every 10 seconds, at any distance moved.
			            final long minTime = 10000;//ミリ秒
			            final float minDistance = 0;//メートル
			            locationManager.requestLocationUpdates(bestProvider, minTime, minDistance, locationListener);
			            
					}else{
						if(myLocate != null){
							currentCenter();
						}
					}
				}else{
					// A fix under a minute old is used straight away.
					currentCenter();
				}
			}
		}
	}
	
	//現在位置の中心設定
	private void currentCenter(){
		final int tabNo = TabSetting.tabHost.getCurrentTab();
		int lati = (int)(myLocate.getLatitude() * 1E6);
		int longi = (int)(myLocate.getLongitude() * 1E6);
		GeoPoint curPoint = new GeoPoint(lati, longi);
		GeoPoint center = new GeoPoint(tabLatiC[tabNo],tabLongiC[tabNo]);
		// Case 0 adds the overlay and moves to the fix. Case 1 removes it, stops its updates
		// (removeUpdates takes the overlay as a listener) and moves back to the tab's saved
		// centre.
		switch (curFlg){
			case 0:
				curOverlay = new MapCurrentOverlay(getApplicationContext(), mapView);
				curOverlay.enableMyLocation();
	            List<Overlay> list = mapView.getOverlays();
	            list.add(curOverlay);
	            curFlg = 1;
	            mapCon.animateTo(curPoint);
				break;
			case 1:
	            List<Overlay> list1 = mapView.getOverlays();
	            list1.remove(curOverlay);
	            locationManager.removeUpdates(curOverlay);
	            curFlg = 0;
	            mapCon.animateTo(center);
	            
	    }
	}
	
	//現在位置の登録終了
	public static void stopLocationService(){
		// Each resource is nulled after release, so a repeat call from the dialog's cancel and
		// button handlers does nothing extra.
		if(locationTimer != null){
			locationTimer.cancel();
	        locationTimer.purge();
	        locationTimer = null;
		}
        if(locationManager != null){
        	if(locationListener != null){
	        	locationManager.removeUpdates(locationListener);
	        	locationListener = null;
        	}
        	// The current-location overlay still needs the manager to stop its own updates.
        	if(curFlg != 1){
        		locationManager = null;
        	}
        }
		
		if(progressDialog !=null){
			progressDialog.dismiss();
		}
	}
	
	//ルート
	@Override
    protected boolean isRouteDisplayed() {
        // MapActivity requires this answer; no route is drawn.
        return false;
    }
	
	//画面切り替え時
	public void resume(){
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		// onStop removed the overlay but left curFlg at 1; setting it to 0 lets currentSet end in
		// case 0 of currentCenter and add the overlay again.
		if(curFlg == 1){
			curFlg = 0;
			currentSet();
		}
		setItem();
		mapViewSet();
	}
	
	//現在位置を登録しているのに
	//別の画面にいってしまった場合の対処
	@Override
    protected void onStop() {
        super.onStop();

        // curFlg stays 1 so resume knows the overlay must be restored.
        if(curFlg == 1){
            List<Overlay> list1 = mapView.getOverlays();
            list1.remove(curOverlay);
            locationManager.removeUpdates(curOverlay);
        }
	}
	
	/**
	 * Every gesture except a single tap stores the current zoom and centre; onDown records the
	 * view before it moves, and later scroll and fling events record where it ends up.
	 */
	final GestureDetector gestureDetector =
		new GestureDetector(new GestureDetector.OnGestureListener() {

		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		public void onShowPress(MotionEvent e) {
			setRegionData();
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			setRegionData();
			return true;
		}

		public void onLongPress(MotionEvent e) {
			setRegionData();
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			setRegionData();
			return true;
		}

		public boolean onDown(MotionEvent e) {
			setRegionData();
			return true;
		}
	});
	
	//表示中の縮尺・中心位置の保存
	private void setRegionData(){
		final int tabNo = TabSetting.tabHost.getCurrentTab();
		tabScale[tabNo] = mapView.getZoomLevel();
		tabLatiC[tabNo] = mapView.getMapCenter().getLatitudeE6();
		tabLongiC[tabNo] = mapView.getMapCenter().getLongitudeE6();
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The map gets the event first; then every touch reaches the gesture detector, whatever
        // the map did with it.
        super.dispatchTouchEvent(ev);
        return onTouchEvent(ev);
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event))
			return true;
		else 
			return super.onTouchEvent(event);
	}
	
	@Override
	public boolean keyevent() {
		// Returns false on every call.
		return false;
	}
	
}
