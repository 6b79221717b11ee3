/*
 * Static helpers shared by the screens of a tab-based app. They build sectioned index rows from
 * query cursors, open the per-language SQLite database with a Common database attached, and run a
 * route dialog. That dialog opens the Maps app from a fixed station or from the current device
 * location, or hands the destination to a separate navigation app. Static fields carry state
 * between calls: langNo picks the database, and goHere copies context and activity from TabSetting
 * for the later location and route calls to use. next and tabBack push and pop screen views on the
 * current tab's container.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends ActivityGroup and implements CommonInterface only with no-op members; every helper is
 * static and is called without an instance.
 */
public class CommonMethod extends ActivityGroup implements CommonInterface{
    private static SQLiteDatabase  database;
    private static DataBaseHelper databaseHelper;
    /**
     * Cursor over the string-settings tables, re-queried by goHere and startLocationService and
     * then read later by click handlers and timer ticks.
     */
    public static Cursor cStr;
    public static AlertDialog.Builder ab;
    public static AlertDialog ad;
    public static Context context;
    public static Activity activity;
    private static LocalActivityManager lam;
    /**
     * Destination as "latitude,longitude", e.g. 31.5,130.5 becomes "31.5,130.5"; it is appended
     * after "daddr=" by showRoute.
     */
    public static String arrivalLocation;
    private static LocationManager locationManager;
    private static LocationListener locationListener;
    private static String bestProvider;
    private static Timer locationTimer;
    /**
     * Milliseconds counted by the location timer, raised by 1000 on each tick and reset to 0 when
     * a wait starts.
     */
    public static long time;
	public static ProgressDialog progressDialog;
	public static int listPub;
	private static FrameLayout  container;
	/**
	 * Index into DataBaseHelper.DB_NAMES and DB_VERSION; the value 2 also switches createIndex
	 * from exact-letter matching to range matching.
	 */
	public static int langNo;
	/**
	 * Server endpoints end in "?" so that query parameters can be appended directly.
	 */
	static final String SERVER_REGIST_USER = 
		"http://www.comment-server.example/RegistUser.php?";	
	static final String SERVER_REGIST_COMMENT = 
		"http://www.comment-server.example/RegistComment.php?";
	static final String SERVER_DELETE_COMMENT = 
		"http://www.comment-server.example/DeleteComment.php?";	
	static final String SERVER_UPDATE_COMMENT = 
		"http://www.comment-server.example/UpdateComment.php?";	
	static final String SERVER_SELECT_COMMENT = 
		"http://www.comment-server.example/SelectComment.php?";
	static final String SERVER_SELECTLIST_COMMENT = 
		"http://www.comment-server.example/SelectCommentList.php?";
	static final String SERVER_USER_EXIST_CHECK = 
		"http://www.comment-server.example/UserExistCheck.php?";	
	public static String devId;	
	
	/**
	 * When true, LogV forwards messages to Log.v; when false, LogV prints nothing.
	 */
	public static final boolean DEBUG = true;
	public static String LOG_TAG = "tag";
	
	// Indexとして表示用のデータ作成
	// 引数：databaseのContext、databaseのデータ、カラムコード、カラムイメージID、インデックス表示方法
	public static ArrayList<RowData> createIndex(Context context,Cursor cursor,String cdColumn,
			                                     String ID_IMAGE,int listConfig){
		boolean hasRow = false;
		
	    hasRow = cursor.moveToFirst();
	    String data = "";
	    ArrayList<RowData> rowData = new ArrayList<RowData>();
	    
	    // Reassigns the shared static database, so any earlier handle held in that field is
	    // replaced.
	    database = setDatabase(context, 0);
	    String strSQL = "SELECT * FROM IndexTable ";
			    strSQL += "ORDER BY rowid";   

		Cursor indexCursor = database.rawQuery(strSQL,null);
		
		strSQL = "SELECT * FROM StrKey";  
		Cursor strCursor = database.rawQuery(strSQL,null);	
		
		strCursor.moveToFirst();
		// The SORT value in the first StrKey row names the data column whose first character
		// decides each row's section.
		String sortCd = strCursor.getString(strCursor.getColumnIndex("SORT"));
		
		while(hasRow){    
			// Only the first character is compared; an empty value makes substring throw
			// StringIndexOutOfBoundsException.
			String cd = cursor.getString(cursor.getColumnIndex(sortCd)).substring(0, 1);
		    // IndexTable is rescanned from its first row for every data row, so the work grows as
		    // data rows times index rows.
		    hasRow = indexCursor.moveToFirst();
		     
		    // For languages other than 2, a section matches when INDEXNAME equals the first
		    // character exactly.
		    if(langNo != 2){
		    while(hasRow){
		    	// 頭文字がINDEXNAMEと一致するセクションを探す
		    	String section = indexCursor.getString(indexCursor.getColumnIndex("SECTIONNAME"));
				String index = indexCursor.getString(indexCursor.getColumnIndex("INDEXNAME"));
			
				if(index.equals(cd)){
					// data remembers the last section emitted, so a header row is added only when
					// the section changes. The input must be ordered by the sort column or headers
					// repeat. Example: values starting "あ","あ","か" give header あ-section, row,
					// row, header か-section, row.
					if(!data.equals(section)){
							rowData.add(new RowData("","","","",section));
					}
					
					String iconName = null;
					// An empty ID_IMAGE means the rows carry no icon column, and iconName stays
					// null.
					if(!"".equals(ID_IMAGE)){		
						iconName = cursor.getString(cursor.getColumnIndex(ID_IMAGE));
					}
					rowData.add(new RowData(cursor.getString(cursor.getColumnIndex(cdColumn)) , 
									 cursor.getString(cursor.getColumnIndex("NAME")) ,
									 cursor.getString(cursor.getColumnIndex("NAME_KANA")) ,
									 iconName ,
									 ""));
					
					data = section;								
					// Only the first matching index row is used; a data row that matches no index
					// row is left out of the result entirely.
					break;
				}
				hasRow = indexCursor.moveToNext();
			}	
		    }else{
		    	// 頭文字がSTARTINDEX以上ENDINDEX未満のセクションを探す
		    	while(hasRow){
			    	String section = indexCursor.getString(indexCursor.getColumnIndex("SECTIONNAME"));
					String start = indexCursor.getString(indexCursor.getColumnIndex("STARTINDEX"));
					String end = indexCursor.getString(indexCursor.getColumnIndex("ENDINDEX"));
					// Compares UTF-16 code units over the half-open range [start, end). Example:
					// start 'A' (65) and end 'D' (68) accept 'C' (67) but not 'D'.
					int s = start.charAt(0);
					int e = end.charAt(0);
					int c = cd.charAt(0);
					if(c >= s && c < e){
						if(!data.equals(section)){
							rowData.add(new RowData("","","","",section));
						}
						String iconName = null;
						if(!"".equals(ID_IMAGE)){
							iconName = cursor.getString(cursor.getColumnIndex(ID_IMAGE));
						}
						
						rowData.add(new RowData(cursor.getString(cursor.getColumnIndex(cdColumn)) , 
								cursor.getString(cursor.getColumnIndex("NAME")) ,
								cursor.getString(cursor.getColumnIndex("NAME_KANA")) ,
								iconName ,
								""));
						data = section;
						break;
					}
					hasRow = indexCursor.moveToNext();
		    	}        	
		    }
			hasRow = cursor.moveToNext();
		}
		// Closes only the cursors opened here; the caller's cursor stays open and is left
		// positioned after its last row.
		indexCursor.close();
		strCursor.close();
		return rowData;		    
	}
	
	
	public static SQLiteDatabase setDatabase(Context context ,int flag){
    	// Builds a new helper on every call from the database name and version at position langNo.
    	databaseHelper = new DataBaseHelper(context , 
    								DataBaseHelper.DB_NAMES[langNo], 
    								DataBaseHelper.DB_VERSION[langNo]);
    	try {
        	// Flag 0 opens the database readable and 1 writable; any other flag leaves database
        	// holding whatever handle it held before.
        	switch(flag){
        	//READ
        	case 0:
        		database = databaseHelper.getReadableDatabase();
        		break;
        	//WRITE
        	case 1:
        		database = databaseHelper.getWritableDatabase();
        		break;
        	
        	default:
        		break;
        	}

        	// Attaches the file DB_PATH + "Common" under the schema name Common, so queries can
        	// reach tables as Common.name. This runs on every call.
        	database.execSQL( "ATTACH DATABASE '" + DataBaseHelper.DB_PATH + "Common" + "'"+ " AS Common");
        } catch (SQLException sqle) {
        	throw sqle;
        }

        return database;		
	}
	
	public static void goHere(final Cursor cData){
		// Stores the current tab activity and context in static fields, where
		// startLocationService, showRoute and the dialogs read them later.
		context = TabSetting.context;
		activity = TabSetting.activity;
		
		// ゴールの緯度、経度を設定
		double arrivalLati = cData.getDouble(cData.getColumnIndex("LATI_IPHONE"));
		double arrivalLongi = cData.getDouble(cData.getColumnIndex("LONGI_IPHONE"));
		arrivalLocation = arrivalLati + "," + arrivalLongi;
		ab = new AlertDialog.Builder(TabSetting.context);
		
		// The dialog texts and the station coordinates all come from the first row of this cursor,
		// so it is moved to the first row before any read.
		cStr = findDataStr();
		activity.startManagingCursor(cStr);
		cStr.moveToFirst();
		LayoutInflater factory = activity.getLayoutInflater();
		final View view = factory.inflate(R.layout.al_btn, (ViewGroup)activity.findViewById(R.layout.al_btn));
		TextView title = (TextView)view.findViewById(R.id.textView1_al_btn);
		TextView message = (TextView)view.findViewById(R.id.textView2_al_btn);
		Button btnPreLocation = (Button)view.findViewById(R.id.button1_al_btn1);
		Button btnChuoEki = (Button)view.findViewById(R.id.button2_al_btn2);
		Button btn3 = (Button)view.findViewById(R.id.button3_al_btn3);
		// The third button shows only when langNo equals the LANG_JP value and the OS release does
		// not start with "3".
		btn3.setVisibility(View.GONE);

		// LANG_JP holds a language number, and it is compared with langNo to decide whether the
		// third button may appear.
		if (langNo == cStr.getInt(cStr.getColumnIndex("LANG_JP"))){
			String osVersion = Build.VERSION.RELEASE;
			if (!osVersion.startsWith("3")) {
				btn3.setVisibility(View.VISIBLE);
			}
		}

		String alTitle = cStr.getString(cStr.getColumnIndex("AL001"));
		String alMessage = cStr.getString(cStr.getColumnIndex("AL002"));
		String alCancel = cStr.getString(cStr.getColumnIndex("AL003"));
		btnPreLocation.setText(cStr.getString(cStr.getColumnIndex("AL004")));
		btnChuoEki.setText(cStr.getString(cStr.getColumnIndex("AL005")));
		btn3.setText(cStr.getString(cStr.getColumnIndex("NAVICON")));

		title.setText(alTitle);
		message.setText(alMessage);
		// The cancel button has no listener, so it only closes the dialog.
		ab.setPositiveButton(alCancel, null);
		ab.setView(view);
		// The shown dialog is kept in a static field so each button handler can dismiss it before
		// acting.
		ad = ab.show();
		
		// 「選択時の位置を出発とする」が選ばれた場合、GPSを取得し位置情報サービスを開始
		btnPreLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				startLocationService(arrivalLocation);
			}
		});
		// 「中央駅を出発とする」が選ばれた場合、URLスキームでGoogleMapを起動
		btnChuoEki.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				// 中央駅の緯度、経度を設定
				double startLati = cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LATI"));
				double startLongi = cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LONGI"));
				// The "saddr=" prefix is included here because showRoute joins its start argument
				// into the query string as given.
				String startLocation = "saddr=" + startLati + "," + startLongi;
				showRoute(startLocation ,arrivalLocation);
			}
		});
		// 「NaviConで案内」が選ばれた場合、URLスキームでNaviConを起動（未インストールならマーケットを開く）
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				// 目的地の緯度、経度を設定
				double naviconLati = cData.getDouble(cData.getColumnIndex("LATITUDE"));
				double naviconLongi = cData.getDouble(cData.getColumnIndex("LONGITUDE"));
				String naviconLocation = naviconLati + "," + naviconLongi;
				String naviconTitle = null;
				// Callers pass cursors from different tables, so the title comes from NAME when
				// that column exists and from NAME_TITLE otherwise.
				if(Arrays.asList(cData.getColumnNames()).contains("NAME")){
					naviconTitle = cData.getString(cData.getColumnIndex("NAME"));
				}else if(Arrays.asList(cData.getColumnNames()).contains("NAME_TITLE")){
					naviconTitle = cData.getString(cData.getColumnIndex("NAME_TITLE"));
				} else {
					naviconTitle = cData.getString(cData.getColumnIndex("NAME_TITLE"));
				}
				
				String method = "navicon://setPOI?";
				String ver="1.4";
				String appName = "NAVICON_APP_NAME";
				String ll=naviconLocation;
				// Only the title is URI-encoded; the coordinates, version, app name and callback
				// URI are inserted as plain text.
				String title = Uri.encode(naviconTitle);
				String callURL = "kagoshimameisho1://mainactivity1";

				String s=method;
				//パラメータ部
				s += "ver=";
				s += ver;
				s += "&ll=";
				s += ll;
				s += "&appName=";
				s += appName;
				s += "&title=";
				s += title;
				s += "&callURL=";
				s += callURL;
				
				// startActivity throws when no installed app handles the navigation scheme; the
				// catch then opens that app's store page instead.
				try {
				    Intent intent = new Intent();
				    intent.setData(Uri.parse(s));
				    activity.startActivity(intent);
				}
				catch(Exception e) {
				    Intent market_intent = new Intent(Intent.ACTION_VIEW);
				    market_intent.setData(Uri.parse("market://details?id=jp.co.denso.navicon.view"));
				    activity.startActivity(market_intent);
				}
			}
		});
	}
	
	// 引数を使ってＧｏｏｇｌｅＭａｐひらく
	public static void showRoute(String startLocation ,String arrivalLocation){
		// Sets an explicit component of the Maps app and passes saddr and daddr as query
		// parameters. startLocation must already carry its "saddr=" prefix.
		Intent intent = new Intent();		
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName("com.google.android.apps.maps",
        						"com.google.android.maps.MapsActivity");
        intent.setData(Uri.parse("http://maps.google.com/maps?" + startLocation + "&daddr=" + arrivalLocation));
        activity.startActivity(intent);
	}
	
    // ＧＰＳを起動
	public static void startLocationService(String arrivalLocation2) {
		// The destination is stored statically because setLocation reads it later, once a location
		// fix arrives.
		arrivalLocation = arrivalLocation2;
		
		cStr = findDataStr();
		activity.startManagingCursor(cStr);
		cStr.moveToFirst();
        // Any earlier timer, listener or progress dialog is stopped first, so two location
        // requests never run at the same time.
        stopLocationService();
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            Criteria criteria = new Criteria();
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setAltitudeRequired(false);

            // With enabledOnly set to true, getBestProvider returns null when no enabled provider
            // fits the criteria, and that case shows an alert.
            bestProvider = locationManager.getBestProvider(criteria, true);
            if (bestProvider == null) {
				String alTitle = cStr.getString(cStr.getColumnIndex("AL009"));
				String alMessage = cStr.getString(cStr.getColumnIndex("AL007"));
				String alOk = cStr.getString(cStr.getColumnIndex("AL058"));
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(TabSetting.context);
				alertDialog.setTitle(alTitle);
				alertDialog.setMessage(alMessage);
				alertDialog.setPositiveButton(alOk, null);
				alertDialog.create();
				alertDialog.show();
				stopLocationService();
            } else {
                Location lastLocation = locationManager.getLastKnownLocation(bestProvider);
                // A last known fix up to 60000 ms old is used at once. Example: a fix 45 s old
                // shows the route immediately, while one 90 s old starts a new wait.
                if (lastLocation != null && new Date().getTime() - lastLocation.getTime() <= 1000 * 60) {
                	// 取得してから1分以内の現在地情報を保持している場合
                	setLocation(lastLocation);
                } else {
                    // タイムアウト時間を決めてタイムアウトになったらGPSをオフにするタイマーを生成
                    locationTimer = new Timer(true);
                    time = 0;
                    // Created on the calling thread, so each tick's dialog work is posted back to
                    // that thread rather than run on the timer thread.
                    final Handler handler = new Handler();
            		String alMessage = cStr.getString(cStr.getColumnIndex("GET_LOCATION"));
 					String alCancel = cStr.getString(cStr.getColumnIndex("AL003"));
                    progressDialog = new ProgressDialog(context);
            		progressDialog.setMessage(alMessage);
            		progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(true);
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, alCancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// キャンセルボタンが押された場合には位置情報サービスを停止
							stopLocationService();
						}
					});
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							// 待受画面からキャンセルボタンが押された場合には位置情報サービスを停止
							stopLocationService();
						}
					});
                    // Ticks every 1000 ms starting at once. At time 0 the spinner is shown. The
                    // tick that sees time 30000, about 30 s later, stops the service and shows the
                    // AL035 message.
                    locationTimer.schedule(new TimerTask() {
                        public void run() {
                            handler.post(new Runnable() {
                                public void run() {
                                	String alOk = cStr.getString(cStr.getColumnIndex("AL058"));
                                    if (time == 0) {
                                        progressDialog.show();
                                    } else if (time >= 30000) {
                                        stopLocationService();
                                		AlertDialog.Builder ab = new AlertDialog.Builder(context);
                                		ab.setMessage(cStr.getString(cStr.getColumnIndex("AL035")));
                                		ab.setPositiveButton(alOk,null);
                                		ab.show();
                                    }
                                    time += 1000;
                                }
                            });
                        }
                    }, 0, 1000);
                	// The first fix calls setLocation, which stops the service, so each request
                	// opens the route at most once.
                	locationListener = new LocationListener() {
						@Override
						public void onLocationChanged(Location location) {
							setLocation(location);
						}
						@Override
						public void onStatusChanged(String provider, int status, Bundle extras) {
						}
						@Override
						public void onProviderEnabled(String provider) {
						}
						@Override
						public void onProviderDisabled(String provider) {
						}
                	};
                    // 以降の更新タイミングを決める
                    long minTime = 10000;
                    float minDistance = 0;
                    locationManager.requestLocationUpdates(bestProvider, minTime, minDistance, locationListener);
                }
            }
        }
    }

    // ＧＰＳを停止
    public static void stopLocationService() {
        // The timer and the listener are set to null after release, so a later call skips them;
        // the progress dialog is dismissed on every call.
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer.purge();
            locationTimer = null;
        }
        if (locationManager != null) {
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
                locationListener = null;
            }
            locationManager = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    
    // 現在地を出発地としてルートを表示
    public static void setLocation(Location location) {
    	// Stopping first cancels the timer, so the timeout alert cannot appear after the route has
    	// opened.
    	stopLocationService();
        String strLati = String.valueOf(location.getLatitude());
        String strLongi = String.valueOf(location.getLongitude());
        String startLocation = "saddr=" + strLati + "," + strLongi;
        showRoute(startLocation , arrivalLocation);
    }
    
	// 文字列系の設定内容を収めたCursorを返す
	private static Cursor findDataStr(){
		SQLiteDatabase db;
		Cursor cursor;
		db = setDatabase(context, 0);
		// Lists the five tables with no join condition, so each result row holds the columns of
		// all five together. Callers read these columns by name from the first row.
		String strSQL = "SELECT * FROM StrButton, StrList, StrAlert, StrFixed_com, StrLabel";
		cursor = db.rawQuery(strSQL, null);
        return cursor;
    }
	
	public static void next(Context context, Class<?> cls, String title){
		// The current tab picks its own LocalActivityManager and container. A tab index outside 0
		// to 2 leaves whatever the previous call set.
		final int tabNo = TabSetting.tabHost.getCurrentTab();
		switch(tabNo){
		case 0:
			lam = RootActivity.lam;
			container = RootActivity.container;
			break;
		case 1:
			lam = FavoriteActivity.lam;
			container = FavoriteActivity.container;
			break;
		case 2:
			lam = UsefulActivity.lam;
			container = UsefulActivity.container;
			break;
		}
		
		Intent intent = new Intent(context,cls);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TITLE", title);
		
		// The class name serves as the activity id, so starting the same class again reuses that
		// id with LocalActivityManager.
		String id = cls.getName();
		
		Window childActivity = lam.startActivity(id, intent);
		
		// The screen is held in a view of the child activity's own Context: since Android 7 the
		// decor view has a context of its own, and the tabs find each screen through getContext().
		FrameLayout screen = new FrameLayout(childActivity.getContext());
		screen.addView(childActivity.getDecorView());
		container.addView(screen);
		// Hides the screen just below the new one, so only the top screen in the container is
		// visible.
		container.getChildAt(container.getChildCount() -2).setVisibility(View.INVISIBLE);
	}
	
	public static void tabBack() {
		final int tabNo = TabSetting.tabHost.getCurrentTab();
		switch(tabNo){
		case 0:
			container = RootActivity.container;
			break;
		case 1:
			container = FavoriteActivity.container;
			break;
		case 2:
			container = UsefulActivity.container;
			break;
		}
		// Removes the top screen; the one now on top is the screen that next hid, and it is made
		// visible again.
		container.removeViewAt(container.getChildCount() -1);
		
		View view = container.getChildAt(container.getChildCount() -1);
		
		view.setVisibility(View.VISIBLE);
		
		// When the current-location overlay is active, it is removed from the map and its location
		// updates are stopped, before the revealed screen resumes (a map puts it back).
		if (MapViewActivity.curFlg == 1) {
			List<Overlay> list = MapViewActivity.mapView.getOverlays();
			list.remove(MapViewActivity.curOverlay);
			MapViewActivity.locationManager.removeUpdates(MapViewActivity.curOverlay);
		}
		// The revealed view was built on its child activity's Context, which must implement
		// CommonInterface or this cast throws ClassCastException.
		CommonInterface commonInterface = (CommonInterface) view.getContext();
		commonInterface.resume();
	}
	
	/**
	 * Required by CommonInterface; this class has nothing to refresh.
	 */
	@Override
	public void resume() {}

	@Override
	public boolean keyevent() {
		return false;
	}
	
	public static void LogV(String TAG, String msg) {
		if(DEBUG) Log.v(TAG, msg);
	}
	
	/**
	 * Stores the device id in a static field, where any screen can read it through getDevId.
	 */
	public static void setDevId(String deviceId) {
		devId = deviceId;
	}

	public static String getDevId() {
		return devId;
	}

}
