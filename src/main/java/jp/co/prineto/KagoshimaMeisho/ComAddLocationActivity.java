/*
 * Lets the user pick a position on a Google map and writes it to ComInputActivity's static latiSV
 * and longiSV. Callers set the static beforeLati, beforeLongi, newFlg and pubFlg before this
 * screen starts. onCreate copies the previous position across when both flags are false, then
 * centres the map on that position, or on the CHUOEKI coordinates when beforeLati is "0", and
 * labels the controls. The user can move the map by address search or to the last known device
 * location. The set button takes the map centre as the position, calls
 * ComInputActivity.setLocation and closes.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ComAddLocationActivity extends MapActivity{
	/**
	 * When both pubFlg and newFlg are false, onCreate copies beforeLati and beforeLongi into
	 * ComInputActivity; newFlg true also makes back call setLocation.
	 */
	public static boolean pubFlg=false;
	public static boolean newFlg=false;
	/**
	 * Previous position as degree text; "0" in beforeLati means centre on the string-table
	 * coordinates instead. It must be non-null, since onCreate and setMap call methods on it.
	 */
	public static String beforeLati;
	public static String beforeLongi;
	public static LocationManager locationManager;
	private Location myLocate;

	private static MapView map;
	private MapController mapCon;
	private GeoPoint point;
	private Context context;
	private SQLiteDatabase db;

	private Cursor cStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.comaddlocation);
	    map = (MapView) findViewById(R.id.mapview);


	    this.context=this;
	    if(newFlg==false && pubFlg==false){
	    	// parseDouble throws NumberFormatException on non-numeric text and
	    	// NullPointerException on null, and this runs before the try block.
	    	ComInputActivity.latiSV = Double.parseDouble(beforeLati);
	    	ComInputActivity.longiSV = Double.parseDouble(beforeLongi);
	    	CommonMethod.LogV("Log1", "▼addの受け取るbeforeLati:"+Double.parseDouble(beforeLati));
	    }

	    try {
	    	// db stays null if opening throws, which the catch block checks before querying the
	    	// string tables.
	    	db=CommonMethod.setDatabase(this, 0);
			//地図のセット
			setMap();

    		//アイテム設定
    		setItem();

		}catch(SQLiteException e){
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(ComAddLocationActivity.this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}

			Cursor cursor;
			//データ取り出し
			cursor = findDataStr();
			cursor.moveToFirst();

			//アラート・メッセージ
			String error;
			error = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();

			//アラート・メッセージ表示
			Toast.makeText(ComAddLocationActivity.this, error, Toast.LENGTH_LONG).show();
		}



	}

	//地図セット
	private void setMap(){

		cStr =findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		//緯度と経度の中心
		double stationLati,stationLongi;
		// The centre is converted to integer microdegrees for GeoPoint below; for example
		// 35.123456 becomes 35123456, and the cast drops any fraction beyond that.
		stationLati=cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LATI"));
		stationLongi=cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LONGI"));

		int cLati,clongi;
		//データベースIDのついた地点の緯度と経度
		Double bLati, bLongi;
		// Only the exact text "0" counts; "0.0" takes the else branch and centres the map at 0, 0.
		if(beforeLati.equals("0")){

			cLati = (int) (stationLati * 1E6);
			clongi = (int) (stationLongi * 1E6);
		}else {
			bLati = Double.parseDouble(beforeLati);
			bLongi = Double.parseDouble(beforeLongi);
			cLati = (int) (bLati * 1E6);
			clongi = (int) (bLongi * 1E6);

		}
		mapCon = map.getController();
		// Zoom 18 is also what curCenterMap uses; address search keeps the current zoom.
		mapCon.setZoom(18);
		GeoPoint pointC = new GeoPoint(cLati, clongi);
		mapCon.setCenter(pointC);

		ImageView image = (ImageView)findViewById(R.id.setRadarImg);
		// ImageView.setAlpha(int) takes 0 to 255, so 100 makes the setRadarImg image partly
		// transparent.
		image.setAlpha(100);
	}

	private void setItem(){
		// Queries the string tables again and replaces the cursor from setMap; both stay managed
		// by the activity.
		cStr =findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		TextView txtTitle = (TextView)findViewById(R.id.text_location);
		//タイトル
		txtTitle.setText(cStr.getString(cStr.getColumnIndex("ADD_LOCATION")));

		Button btnCur = (Button)findViewById(R.id.navibutton_addLocation);
		//コンパス
		btnCur.setText("");
		// The location button shows only the platform's my-location icon, with its text cleared.
		btnCur.setBackgroundResource(android.R.drawable.ic_menu_mylocation);

		Button btnSearch = (Button)findViewById(R.id.addressBtn);
		//検索
		btnSearch.setText(cStr.getString(cStr.getColumnIndex("SEARCH")));
		Button btnCenter = (Button)findViewById(R.id.setCenterBtn);
		//設定
		btnCenter.setText(cStr.getString(cStr.getColumnIndex("MAP_CENTER")));

	}

	//現在地を表示（コンパス）
	private void curCenterMap(){

		// A new managed string cursor on each tap supplies the alert texts below.
		cStr =findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		locationManager
		= (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);

		if ( locationManager != null ) {

			Criteria criteria= new Criteria();
			//ベアリングはいらない(方角)
			criteria.setBearingRequired(false);
			//スピードはいらない
			criteria.setSpeedRequired(false);
			//高度はいらない
			criteria.setAltitudeRequired(false);
			// With enabledOnly true, getBestProvider returns an enabled provider or null when none
			// is, ignoring bearing, speed and altitude.
			String provider= locationManager.getBestProvider (criteria, true);

			// No enabled provider: a dialog titled AL009 with message AL007.
			if (provider== null) {
				String alTitle = cStr.getString(cStr.getColumnIndex("AL009"));
				String alMessage = cStr.getString(cStr.getColumnIndex("AL007"));

				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setTitle(alTitle);
				ad.setMessage(alMessage);
				ad.setPositiveButton("OK",null);
				ad.create();
				ad.show();

	        }else{

	        	// getLastKnownLocation returns a cached fix without requesting a new one, so it
	        	// can be null even with a provider enabled; that case shows AL008.
	        	myLocate	= locationManager.getLastKnownLocation(provider);

				if(myLocate != null) {
					int lati = (int) (myLocate.getLatitude()  * 1E6);
					int longi = (int) (myLocate.getLongitude() * 1E6);
					GeoPoint curPoint = new GeoPoint(lati, longi);
					mapCon = map.getController();
					mapCon.setZoom(18);
					mapCon.setCenter(curPoint);
					CommonMethod.LogV("log1", "point"+ curPoint);

					ImageView image = (ImageView)findViewById(R.id.setRadarImg);
					image.setAlpha(100);

				} else{

					String alMessage = cStr.getString(cStr.getColumnIndex("AL008"));

					AlertDialog.Builder ad = new AlertDialog.Builder(context);
					ad.setMessage(alMessage);
					ad.setPositiveButton("OK",null);
					ad.create();
					ad.show();
				}
	        }

		}
	}
	//地図の中心位置を設定　設定ボタン押下時
	public void setCenterBtn(View v){
		//地図画面の中心取得
		GeoPoint pointCenter =map.getMapCenter();
		// Back from microdegrees to degrees: 35123456 / 1E6 = 35.123456.
		double lat = pointCenter.getLatitudeE6() / 1E6;
		double lng = pointCenter.getLongitudeE6() / 1E6;
	    ComInputActivity.latiSV =lat;
	    ComInputActivity.longiSV =lng;
		//入力画面の登録位置を表示
		ComInputActivity.locationEditFlg =true;
		// locationEditFlg is set before setLocation runs, and the screen closes only after both.
		ComInputActivity.setLocation();
		this.finish();
	}
	//住所検索　検索ボタン押下時
	public void addressBtn(View v){
	    EditText editText = (EditText)findViewById(R.id.editText1);

	    String strAddress = editText.getText().toString();
	    //変換
	    Geocoder geocoder = new Geocoder(this, Locale.getDefault());

	    // At most one match is requested; an empty list changes nothing, and an IOException from
	    // the geocoder is caught, leaving the map and saved position as they were.
	    try {
	      //住所Stringから緯度・経度
	      List<Address> addressList = geocoder.getFromLocationName(strAddress,1);
	      CommonMethod.LogV("Log1", "List型:"+ addressList);

	      if ( !addressList.isEmpty() ) {
	        // アドレスを取得
	        Address address = addressList.get(0);
	        double latitude  = address.getLatitude();  //緯度
	        double longitude = address.getLongitude(); //経度
	        ComInputActivity.latiSV =latitude;
	        ComInputActivity.longiSV =longitude;
	        CommonMethod.LogV("Log1", "住所ボタン緯度:"+ ComInputActivity.latiSV+"経度:"+ComInputActivity.longiSV);

			//地図センター
			int lati = (int) (latitude  * 1E6);
			// Only the centre moves; the zoom stays at its current level.
			int longi = (int) (longitude * 1E6);
			point = new GeoPoint(lati, longi);
			mapCon = map.getController();
			mapCon.setCenter(point);
	        //キーボードを隠す
	        InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	        // Hides the soft keyboard through the window token of the focused view.
	        mgr.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);

	      }
	    } catch (IOException e) {
	    }
	}
	
	//現在地ボタン押下時
	public void currentBtn(View v){
		curCenterMap();
	}
	
	//全ステータスを取得（文字列リソース）
	private Cursor findDataStr(){
		// A cross join of four string tables with no WHERE; callers read only the first row.
		String strSQL ="";
		//クエリー
		strSQL = "SELECT * FROM StrAlert,StrButton, StrList, StrFixed_com ";
		//実行
		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;
	}
	
	public void onBackPressed(){
		// Back never reads the map centre; setLocation runs only for a new entry, with latiSV and
		// longiSV as search or onCreate last left them.
		if(newFlg==true){
			ComInputActivity.setLocation();
		}
		finish();
	}
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this method; false reports that no route is shown on the map.
		return false;
	}
}
