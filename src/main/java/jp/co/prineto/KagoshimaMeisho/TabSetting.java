/*
 * Hosts three tabs (RootActivity, FavoriteActivity, UsefulActivity) under a custom navigation bar,
 * after preparing all seven databases at start. onCreate sets DataBaseHelper.DB_PATH, creates the
 * databases, fills the static fields and then calls setData, which opens the database, attaches
 * Userdata, reads the tab labels and builds the tabs through setTab and clickTab. The static title
 * view and buttons are shared with the screens inside the tabs, which set them for themselves.
 * Back key events are passed down to the current tab's activity.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class TabSetting extends TabActivity implements CommonInterface{

	/**
	 * The static methods setData, setTab and clickTab read tabHost, context, res and activity, so
	 * onCreate must set these before calling setData.
	 */
	public static TabHost tabHost;
	public static Context context;
	private static Resources res;
	
	/** ナビゲーションバーのタイトル */
	public static TextView textTitle;
	
	public static Button btn_left;
	
	public static Button btn_right;
	
	/**
	 * Connection opened in setData and shared by findDataStr and the third tab's RouteDetail
	 * rewrite.
	 */
	private static SQLiteDatabase db;
	private static Cursor cStr;
	/**
	 * Route rows read by the third tab's click handler; nothing in this class assigns it.
	 */
	public static Cursor cRoute;
	
	public static Activity activity;
	
	
	/** ☆メソッド一覧　
	 * onCreate			・・・初回起動時生成
	 * setData			・・・初回起動と言語設定変更の時に呼び出される
	 * clickTab			・・・クリックイベントの実装
	 * setTab			・・・保持しているデータからタブを作成
	 * createDatabase	・・・データベースの作成
	 * initDB			・・・データベースの作成
	 * onNewIntent		・・・DoOAuth認証のリダイレクト時に呼び出される
	 * findDataStr		・・・文言のデータを取得
	 * dispatchKeyEvent	・・・戻るキーを表示中のタブへ渡す
	 * resume			・・・resume
	 * keyevent			・・・戻るボタンの設定
	*/
	
	
	/** onCreate */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//ナビゲーションバー
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		//レイアウトをセット
	    setContentView(R.layout.tab);
	    // Set after setContentView; the matching requestWindowFeature call has to come before it.
	    getWindow().setFeatureInt(
	        Window.FEATURE_CUSTOM_TITLE, R.layout.navigationbar);
		
		// The ATTACH statements open files beside the ones SQLiteOpenHelper makes.
		DataBaseHelper.DB_PATH = getDatabasePath("Common").getParent() + "/";
		//create database 	
    	createDatabase();

		//インスタンス化
		tabHost = getTabHost();
		res = getResources();
		
		context = this;
		activity = this;
		
		//jp
		CommonMethod.langNo = 0;
		
		btn_left = (Button) findViewById(R.id.button1_navigationbar);
		
		btn_right = (Button) findViewById(R.id.button2_navigationbar);
		
		textTitle = (TextView) findViewById(R.id.textView1_navigationbar);
		
		
		/**
		 * 作成したタブを保持しているデータで設定
		 */
		setData();

	}
	
	

	
	/**
	 * 作成したタブを保持しているデータで設定
	 */
	public static void setData(){
		
		// On the first call db is still null, so a failed open shows LOAD_ERROR and returns before
		// any tab is built.
		try {	
			
			//データベースの作成
			db = CommonMethod.setDatabase(context, 0);
			// DB_PATH ends with a slash, so the attached file is the Userdata file beside the
			// Common database, reachable in queries under the name Userdata.
			db.execSQL("ATTACH DATABASE '" + DataBaseHelper.DB_PATH + "Userdata" + "' AS Userdata");
			
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(context, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			
			// An open database whose ATTACH failed still shows the AL055 text and goes on to build
			// the tabs.
			Cursor cursor = findDataStr();
			cursor.moveToFirst();
			//AL055
			String msg = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	
		
        // Each setData call hands a new cursor to the activity to manage.
        cStr = findDataStr();
		activity.startManagingCursor(cStr);
		cStr.moveToFirst();
		
		// タブ名の言語設定
		String[] tabName = new String[3];
		// The labels line up with the class order in setTab: HOME for RootActivity, FAVORITE for
		// FavoriteActivity, USEFUL for UsefulActivity.
		tabName[0] = cStr.getString(cStr.getColumnIndex("HOME"));
		tabName[1] = cStr.getString(cStr.getColumnIndex("FAVORITE"));
		tabName[2] = cStr.getString(cStr.getColumnIndex("USEFUL"));
		//タブの設定
		setTab(tabName);
		
		//タブのクリックイベント
		//選択中のタブを押すとActivityを初期化する
		clickTab();
		
	}
	
	
	
	/**
	 * クリックイベントの実装
	 * 
	 */
	private static void clickTab(){
		
		//タブのクリックイベントと表示処理の実装
        for (int i = 0; i < 3; i++) {

            // A final copy of the loop index, since the anonymous listener can capture only final
            // locals; it fixes the tab this listener serves.
            final int j = i;

            // Replacing the tab indicator's click listener takes over tab switching, so the
            // setCurrentTab call at the end of onClick is what changes tabs.
            tabHost.getTabWidget().getChildAt(j).setOnClickListener(
            		
            		new View.OnClickListener() {
						
						//初期化
						private View view = null;
						private CommonInterface ci;
						
						// Tapping the tab already shown resets its screen stack; tapping another
						// tab only switches to it.
						public void onClick(View v) {
							
							//選択中のタブを押すと実行される
							
							if (tabHost.getCurrentTab() == j) {
	
								// removeViews(1, count - 1) drops each stacked screen above the
								// first child; with four children it removes indexes 1 to 3 and
								// leaves the tab's root screen.
								if (j == 0) {
	
									//保持しているActivityを破棄
									RootActivity.container.removeViews(1,
											RootActivity.container.getChildCount() - 1);
	
									//初期化
									view = RootActivity.container.getChildAt(0);
	
								} else if (j == 1) {
	
									FavoriteActivity.container.removeViews(1,
											FavoriteActivity.container.getChildCount() - 1);
	
									view = FavoriteActivity.container.getChildAt(0);
	
								} else {
	
									//保持しているルートの内容でルート詳細情報を作り直す
									if (RouteFavListActivity.changeFlg == false &&
											RouteFavListActivity.backFlg == true &&
											RouteDisplayActivity.flgNo == 1) {
										// Only in this flag state is RouteDetail rebuilt from
										// cRoute: the route's rows are deleted, reinserted in
										// cursor order, and the flags move on so the next tap
										// skips this.
										cRoute.moveToFirst();
										
										// Every reinserted row uses this ROUTE_CD taken from the
										// first row.
										String routeCd = cRoute.getString(cRoute.getColumnIndex("ROUTE_CD"));
										
										String delSql = "DELETE FROM RouteDetail";
										delSql += " WHERE ROUTE_CD = " + routeCd;
										//ルート詳細情報を削除
										db.execSQL(delSql);
										
										//保持しているルートを参照
										for (int k=0; k < cRoute.getCount(); ++k) {

											cRoute.moveToPosition(k);
											String orderCd = cRoute.getString(cRoute.getColumnIndex("ORDER_CD"));
											String spCd = cRoute.getString(cRoute.getColumnIndex("SP_CD"));
											String kind = cRoute.getString(cRoute.getColumnIndex("KIND"));
											
											// Values go in by position, so they must follow
											// RouteDetail's column order: ROUTE_CD, ORDER_CD,
											// SP_CD, KIND.
											String strSQL0 = "INSERT INTO RouteDetail Values(" + routeCd;
											strSQL0 += ", " + orderCd;
											strSQL0 += ", " + spCd;
											strSQL0 += ", " + kind + ")";
											
											db.execSQL(strSQL0);
										}
										

										RouteFavListActivity.changeFlg = true;
										RouteDisplayActivity.flgNo = 2;
									}
	
									UsefulActivity.container.removeViews(1,
											UsefulActivity.container.getChildCount() - 1);
	
									view = UsefulActivity.container.getChildAt(0);
								}
	
								//インターフェース
								view.setVisibility(View.VISIBLE);
								// The root screen's context must implement CommonInterface for
								// resume to be called on it.
								ci = (CommonInterface) view.getContext();
								ci.resume();
							}
							
							// Runs on each tap of this tab, whether or not a reset happened.
							tabHost.setCurrentTab(j);
						}

            		});
        }
    }

	
	
	
	
	/** タブを作成するメソッド
	 * @param titles　//タブに表示するテキスト
	 */
	public static void setTab(String[] titles) {

		// Clears the old tabs, indicators and specs alike, so that a repeated call does not add a
		// second set of tabs.
		tabHost.clearAllTabs();

		//クラス・タブ名
		Class<?>[] clazz = { RootActivity.class,
				FavoriteActivity.class, UsefulActivity.class };
		
		//タブのタグ
		String[] tag = new String[] { "tab1", "tab2", "tab3"};
		
		// タブに設定するDrawable
		Drawable[] drawable = new Drawable[3];
		// res is read here, so onCreate must set it before setData runs.
		drawable[0] = res.getDrawable(R.drawable.home);
		drawable[1] = res.getDrawable(R.drawable.favorite);
		drawable[2] = res.getDrawable(R.drawable.sonota);
		

		//タブの設定
		for (int i = 0; i < clazz.length; i++) {

			TabHost.TabSpec tabSpec; // タブにセットするコンテンツ
			Intent intent; // タブのインテント

			// Each tab runs its activity as the tab content, started from this intent.
			intent = new Intent().setClass(context, clazz[i]);

			tabSpec = tabHost.newTabSpec(tag[i]);
			// titles needs at least three entries, one per class.
			tabSpec.setIndicator(titles[i], drawable[i]); // タイトル,Drawable

			tabSpec.setContent(intent);
			tabHost.addTab(tabSpec);
		}
	}

	
	
    /**
     * 【機　能】
     * データベースの作成
     */
    private void createDatabase() {
    	
		//日本語
		String[] importFiles_j = {"Meisho_jp.sql"};
		// The seven databases are prepared in turn, each with one import file and its version
		// constant from DataBaseHelper.
		initDB("Meisho_jp", importFiles_j,
				DataBaseHelper.meisho_jp_ver);
		
		//英語
		String[] importFiles_e = {"Meisho_en.sql"};
		initDB("Meisho_en", importFiles_e,
				DataBaseHelper.meisho_en_ver);
		
		//韓国語
		String[] importFiles_k = {"Meisho_ko.sql"};
		initDB("Meisho_ko", importFiles_k,
				DataBaseHelper.meisho_ko_ver);
		
		//台湾語
		String[] importFiles_t = {"Meisho_tw.sql"};
		initDB("Meisho_tw", importFiles_t,
				DataBaseHelper.meisho_tw_ver);
		
		//中国語
		String[] importFiles_c = {"Meisho_cn.sql"};
		initDB("Meisho_cn", importFiles_c,
				DataBaseHelper.meisho_cn_ver);
		
	    //ユーザデータ
		String[] importFiles_us = {"Userdata.sql"};
	    initDB("Userdata", importFiles_us,
	    		DataBaseHelper.userdata_ver);
		
        //共通
		String[] importFiles_com = {"Common.sql"};
		initDB("Common", importFiles_com,
				DataBaseHelper.common_ver);
    }
    
    
    /**
     * 【機　能】
     * 初期化
     * @param dbname
     * @param importFiles
     */
    private void initDB(String dbname, String[] importFiles, int dbversion) {
    	
    	
		DataBaseHelper helper =
    		new DataBaseHelper(this, dbname, dbversion);
    	
        helper.setDbName(dbname);
        helper.setImportFiles(importFiles);
        // Opened for writing and closed at once: only the helper's work on opening is wanted, and
        // no handle is kept.
        SQLiteDatabase db = helper.getWritableDatabase();
        
        db.close();
        helper.close();

    }
    
    /**
     * DoOAuth認証のリダイレクト時に呼び出される
     */
    protected void onNewIntent(Intent intent) { 
      super.onNewIntent(intent);
      
      // Nothing is handled here beyond storing the intent and raising the flag in
      // ComConfigActivity's static fields.
      ComConfigActivity.redirectIntent = intent;
      ComConfigActivity.doOAuthFlg = true;

      //ログ
      CommonMethod.LogV("Log3", "◉tabクラス ");
    }
	
	
	 /**
     * 文言のデータを取得
     */
    private static Cursor findDataStr() {
    	// A cross join with no WHERE clause; setData and its error path read only the first row,
    	// for HOME, FAVORITE, USEFUL and AL055.
    	String strSQL = "SELECT * FROM StrTab, StrAlert";
		Cursor c = db.rawQuery(strSQL, null);
		return c;
    }
	
    
	/** The Back key goes to the current tab's activity, which hands it to the screen on top. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Other keys, and Back when the tab's activity does not consume it, take the default path.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getCurrentActivity().dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}


	/** resume */
	public void resume() {
		//ログ
		CommonMethod.LogV(CommonMethod.LOG_TAG, "TabSetting#resume");
		
	}
	
	
	/** 戻るボタンの設定 */
	public boolean keyevent() {

		// trueで戻るキーを無効にする
		return false;
	}
}
