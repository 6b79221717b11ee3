/*
 * Shows a map marker's information balloon and, through its arrow button, the dialog or screen
 * that goes with the tapped pin. The constructor opens the database, attaches Userdata, and builds
 * the balloon inside an inner LinearLayout. setData fills the title and snippet, and its title
 * text is copied later into dialog headings and next-screen titles. Each arrow press first loads
 * the label row into cStr through setItem. It then compares pinOverlay.pinDataCd with codes read
 * from that row to choose a branch. A branch either writes static fields of a target activity and
 * calls CommonMethod.next, or builds an AlertDialog whose button listeners read the shared fields
 * tel, url, detailStr and detailInf and the per-type cursors.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * A view representing a MapView marker information balloon.
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	
    /** Database */
	private SQLiteDatabase db;

	/** 文字列リスト */
	private Cursor cStr;
	
	/** 詳細情報 */
	public String tel, url, detailInf, detailStr;
	
	/** レイアウト */
	public View x; 
	
	/** ダイアログビルダー */
	private AlertDialog.Builder ab;
	
	/** Dialog */
	private AlertDialog ad;
    
    /** ポップアップ位置 */
    private LinearLayout layout;
    
    /** ボタン */
	public Button btn1, btn2, btn3;

	/** ポップアップ名称表示 */
    private TextView title;
    
    /** ポップアップ住所表示 */
    private TextView snippet;

    /** 利便補助ポイントカーソル */
    public Cursor cUsefulMap;
    
    /** モデルコースカーソル */
    public Cursor cModelCourse;
    
    /** 道案内カーソル */
    public Cursor cCityview;
    /**
     * These cursors hold the rows from findDataShiden, findDataIkisaki and findDataGourmetShop.
     * Each is reassigned whenever its branch runs, and that branch's button listeners read it
     * again at click time.
     */
    public Cursor cShiden;
    public Cursor cIkisaki;
    public Cursor cGourmetShop;
    
    /** 端末識別番号 */
    private String devId; 
    
    /**
     * Create a new BalloonOverlayView.
     * <p>
     * 
     * @param context - The {@link Context} for use.
     * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
     * when rendering this view.
     */
    public BalloonOverlayView(Context context, int balloonBottomOffset, final PinItemizedOverlay pinOverlay) {
        super(context);
        
        //Userdataをattach
        try {
            // db is assigned before the ATTACH runs. If setDatabase itself throws, db stays null;
            // if only the ATTACH throws, db is already open and the catch can still read strings
            // from it.
            db = CommonMethod.setDatabase(context, 0);
    		//アタッチデータベース
    		db.execSQL("ATTACH DATABASE '" + DataBaseHelper.DB_PATH
    				+ "Userdata' AS Userdata");
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				// No database is open, so the message falls back to a fixed constant instead of a
				// label column.
				Toast.makeText(context, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
			} else {
				// cStr is filled only later by setItem, so the string tables are queried directly
				// here. The message is column AL055 of the first row.
				Cursor cursor = findDataStr();
				cursor.moveToFirst();
				String errorMsg = cursor.getString(cursor.getColumnIndex("AL055"));
				cursor.close();
				Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
		
		//端末識別番号の取得
        devId = CommonMethod.getDevId();
        
        //引数からビューのパラメーター設定
        setPadding(10, 0, 10, balloonBottomOffset);
        
        //ビュー設定
        layout = new LinearLayout(context);
        // The inner layout, not this FrameLayout, carries the visibility that the close button and
        // setData toggle.
        layout.setVisibility(VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because a root is passed, inflate attaches balloon_overlay to layout and returns layout
		// itself. The findViewById calls therefore search the newly added children.
		View v = inflater.inflate(R.layout.balloon_overlay, layout);
        title = (TextView) v.findViewById(R.id.balloon_item_title);
        snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
        
        ImageView close = (ImageView) v.findViewById(R.id.close_img_button);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Only the inner layout is hidden; this FrameLayout stays in the map, and the next
            	// setData call makes the balloon visible again.
            	layout.setVisibility(GONE);
            }
        });
        
        //「→」ボタンクリック
        ImageView nextView = (ImageView) v.findViewById(R.id.next_button);
        // When the overlay comes from a detail screen the arrow is removed from view, so none of
        // the branches below can be reached by tapping it.
        if (pinOverlay.fromDetail){
            //詳細画面からの場合はインビジブル
			nextView.setVisibility(View.GONE);
        }
        nextView.setOnClickListener(new View.OnClickListener() {
            // Every press creates a new builder and inflates a fresh al_btn view into x. btn1–btn3
            // and the listeners attached below therefore belong only to this press's dialog.
            public void onClick(View v) {
                ab = new AlertDialog.Builder(TabSetting.context);
				x = TabSetting.activity.getLayoutInflater().inflate(
						R.layout.al_btn,(ViewGroup)TabSetting.activity.findViewById(R.layout.al_btn));
				btn1 = (Button) x.findViewById(R.id.button1_al_btn1);
				btn2 = (Button) x.findViewById(R.id.button2_al_btn2);
				btn3 = (Button) x.findViewById(R.id.button3_al_btn3);
				TextView alTitle = (TextView) x
						.findViewById(R.id.textView1_al_btn);
				TextView alMessage = (TextView) x
						.findViewById(R.id.textView2_al_btn);
				LinearLayout alLinear = (LinearLayout) x
						.findViewById(R.id.linear2_al_btn);

				//label情報のカーソル作成
				setItem();
				
    			//飛び先がどこの詳細画面か判断するエリア
    			//名所詳細
    			if(pinOverlay.pinDataCd == cStr.getInt(cStr.getColumnIndex("MAP_SIGHTS"))){
		    		// The current tab picks which DetailActivity pair receives the pin's cd and
		    		// detailNo: tab 0 the unsuffixed pair, tab 1 the f pair, tab 2 the u pair. Any
		    		// other tab sets neither pair but still navigates.
		    		switch (TabSetting.tabHost.getCurrentTab()) {
					case 0:
						DetailActivity.detailCd = pinOverlay.cd;
						DetailActivity.detailNo = pinOverlay.detailNo;
						break;
					case 1:
						DetailActivity.detailCdf = pinOverlay.cd;
						DetailActivity.detailNof = pinOverlay.detailNo;
						break;
					case 2:
						DetailActivity.detailCdu = pinOverlay.cd;
						DetailActivity.detailNou = pinOverlay.detailNo;
						break;
					default:
						break;
					}
		    		//GPS情報の終了
		    		if(MapViewActivity.curFlg == 1){
		    			// With curFlg equal to 1, location updates to curOverlay are removed
		    			// before the map screen is left.
		    			MapViewActivity.locationManager.removeUpdates(MapViewActivity.curOverlay);
		    		}
		    		
		    		// The cast relies on title holding a String, which setData supplies from the
		    		// overlay item.
		    		CommonMethod.next(context, DetailActivity.class, 
    						(String) title.getText());
		    		
    			//コメント
    			} else if (pinOverlay.pinDataCd == 5){
    				
    				// The comment pin code 5 is a literal here, unlike the other codes, which come
    				// from cStr. detailNo 1 reads ShowPlace, 2 reads Pevent, and any other value
    				// takes the genre path.
    				if (pinOverlay.detailNo==1 || pinOverlay.detailNo==2){
    					
    					String sql;
    					if (pinOverlay.detailNo==1){
	    					sql = "SELECT * FROM ShowPlace ";
    					} else {
	    					sql = "SELECT * FROM Pevent ";
    					}
    					Cursor c = db.rawQuery(sql,null);
    					
    					// A fresh cursor sits at position −1, so move(cd+1) lands on row index cd.
    					// Here cd is a zero-based row position, not a key: cd 0 gives the first
    					// row the query returns.
    					c.move(pinOverlay.cd+1);
    					String dTitle = c.getString(c.getColumnIndex("NAME"));
    					
	    				//Label文字列と詳細種別の取得
	    				String nextTitle = cStr.getString(cStr.getColumnIndex("COMMENT"));
	    				
	    				// The selection is passed through slot 0 of ComListActivity's static
	    				// arrays.
	    				ComListActivity.detailCd[0] = pinOverlay.cd;
	    				ComListActivity.detailNo[0] = pinOverlay.detailNo;
		    			
	    				ComListActivity.topFlg = true;
    					ComDetailActivity.dTitle = dTitle;
	    				ComDetailActivity.dSelectNo = 2;
	    				// genreNo is detailNo minus one, so ShowPlace gives 0 and Pevent gives 1.
	    				ComDetailActivity.genreNo = pinOverlay.detailNo-1;
	    				ComDetailActivity.publicFlg[0] = MapViewActivity.pubFlg;
	    				ComDetailActivity.nick = "";
	    				ComDetailActivity.mapFlg = true;
	    				ComListActivity.mapFlg = true;
	    				// This second assignment replaces the 2 stored a few lines above, so the
	    				// value from MapViewActivity is the one the next screen sees.
	    				ComDetailActivity.dSelectNo = MapViewActivity.dSelectNo;
	    				
			    		CommonMethod.next(context, ComListActivity.class, nextTitle);
    					
    				} else {
		    			String sql = "SELECT * FROM Genre ";
		    			Cursor g = db.rawQuery(sql,null);
		    			// From position −1, move(detailNo−8) lands on row detailNo−9. For example,
		    			// detailNo 9 selects the first Genre row and detailNo 10 the second.
		    			g.move(pinOverlay.detailNo-8);
		    			String gName = g.getString(g.getColumnIndex("NAME"));
						// The current tab index selects which topFlg slot is raised for the detail
						// screen.
						int tabNo = TabSetting.tabHost.getCurrentTab();
    					
						ComDetailActivity.dTitle = gName;
		    			//次画面へパラメータ設定
		    			ComDetailActivity.genreNo = pinOverlay.detailNo;
		    			ComDetailActivity.topFlg[tabNo] = true;
		    			ComDetailActivity.publicFlg[0] = MapViewActivity.pubFlg;
		    			ComDetailActivity.mapFlg = true;
		    			//地図info選択の番号を渡す
		    			ComDetailActivity.dSelectNo = MapViewActivity.dSelectNo;
		    			// The one comment is put in slot 0 below, so this tab's detail shows row 0.
		    			ComDetailActivity.rowId[0] = 0;
		    			
	    				String cSQL;
	    				// pubFlg selects the public or private comment table. Both queries match
	    				// rowid to the pin's cd, so cd is a rowid in this path rather than a row
	    				// position.
	    				if(MapViewActivity.pubFlg){
	    					//公開コメント DB切り替え
	    					cSQL = "SELECT rowid, * FROM PubComment_com WHERE rowid = "+pinOverlay.cd;
	    				} else {
	    					//非公開コメント DB切り替え
	    					cSQL = "SELECT rowid, * FROM Comment WHERE rowid = "+pinOverlay.cd;
	    				}
	    				Cursor c_ = db.rawQuery(cSQL,null);
	    				// The rowid filter yields at most one row; the reads below take their
	    				// values from it.
	    				c_.moveToFirst();
		    				
	    				String comTitle = c_.getString(c_.getColumnIndex("TITLE"));
	    				String comment = c_.getString(c_.getColumnIndex("COMMENT"));
	    				String comDate = c_.getString(c_.getColumnIndex("REG_DATE"));
	    				String kind = String.valueOf(c_.getInt(c_.getColumnIndex("KIND")));
	    				String cd = String.valueOf(c_.getInt(c_.getColumnIndex("CD")));
	    					
	        			//配列の個数変更
	        			if(ComDetailActivity.comData.isEmpty()){
	                		for (int i = 0; i < 3; i++) {
	                			ComDetailActivity.comData.add(i,new ArrayList<CommentData>());
	            			}
	        			}
	        			ArrayList<CommentData> data = new ArrayList<CommentData>();
	        			if(MapViewActivity.pubFlg){
	        				// Public rows also supply NO, NICKNAME and the coordinates.
	        				// String.valueOf on a null column string produces the text "null", not
	        				// an empty string.
	        				String no = String.valueOf(c_.getInt(c_.getColumnIndex("NO")));
	        				String nickname = String.valueOf(c_.getString(c_.getColumnIndex("NICKNAME")));
	        				String latitude = String.valueOf(c_.getString(c_.getColumnIndex("LATITUDE")));
	        				String longitude = String.valueOf(c_.getString(c_.getColumnIndex("LONGITUDE")));
	        				data.add(new CommentData("", "", no, kind, cd, nickname, comTitle, comment, comDate, latitude, longitude));
	        				CommonMethod.LogV("Log2", "★公開_kind★"+kind);
	        				CommonMethod.LogV("Log2", "★公開_comTitle★"+comTitle);
	        				CommonMethod.LogV("Log2", "★公開_latitude★"+latitude);
	        				
	        			} else {
	        				// Private rows use their rowid as the number and pass empty nickname
	        				// and coordinates.
	        				String no = c_.getString(c_.getColumnIndex("rowid"));
	        				data.add(new CommentData("", "", no, kind, cd, "", comTitle, comment, comDate, "", ""));
	        				CommonMethod.LogV("Log2", "☆非公開_kind★"+kind);
	        				CommonMethod.LogV("Log2", "☆非公開_comTitle★"+comTitle);
	        			}
	        			// Only slot 0 is replaced, so the detail screen shows exactly this one
	        			// comment.
	        			ComDetailActivity.comData.set(0, data);
	        			
			    		CommonMethod.next(context, ComDetailActivity.class, "");
					}
				//利便補助施設
    			}else if (pinOverlay.pinDataCd == cStr.getInt(cStr.getColumnIndex("MAP_GUIDES"))) {
	   				
    				//種別フラグに基づいてデータを取得
					switch (pinOverlay.usefulMapFlg) {
					//案内地域
					case 1:
						// Each usefulMapFlg from 1 to 10 selects one table pair, and the chosen
						// query is filtered by the pin's cd.
						cUsefulMap = findDataGuide(pinOverlay.cd);
						break;
					//道の駅
					case 2:
						cUsefulMap = findDataRoad(pinOverlay.cd);
						break;
					//物産施設
					case 3:
						cUsefulMap = findDataBussan(pinOverlay.cd);
						break;
					//公園・文化施設
					case 4:
						cUsefulMap = findDataPublic(pinOverlay.cd);
						break;
					//スポーツ施設
					case 5:
						cUsefulMap = findDataSports(pinOverlay.cd);
						break;
					//ゴルフ場
					case 6:
						cUsefulMap = findDataGolf(pinOverlay.cd);
						break;
					//温泉
					case 7:
						cUsefulMap = findDataHot(pinOverlay.cd);
						break;
					//レンタカー
					case 8:
						cUsefulMap = findDataRcar(pinOverlay.cd);
						break;
					//自転車
					case 9:
						cUsefulMap = findDataRbike(pinOverlay.cd);
						break;
					//レジャー施設
					case 10:
						cUsefulMap = findDataLeisure(pinOverlay.cd);
						break;
					default:
						break;
					}
					// A usefulMapFlg outside 1–10 matches no case, so cUsefulMap keeps the cursor
					// from an earlier press, or null on the first press. The cursor is handed to
					// TabSetting.activity, which then manages its lifecycle.
					TabSetting.activity.startManagingCursor(cUsefulMap);
					// Every read below, and the cursor later handed to goHere, uses this first
					// row.
					cUsefulMap.moveToFirst();
					
    				
    				// tel is a field so that the call dialog, built later in btn2's listener,
    				// reads the number loaded here.
    				tel = cUsefulMap.getString(cUsefulMap
    						.getColumnIndex("TEL"));
    				String alBtn1 = cStr.getString(cStr
    						.getColumnIndex("GO_HERE"));
    				// btn2's label is the phone number itself, not a label string.
    				String alBtn2 = tel;
    				String alBtn3= cStr.getString(cStr
    						.getColumnIndex("SITE"));
    				String alCancel=cStr.getString(cStr
    						.getColumnIndex("AL003"));
    				btn1.setText(alBtn1);
    				btn2.setText(alBtn2);
    				btn3.setText(alBtn3);
    				
    				url = cUsefulMap.getString(cUsefulMap
    						.getColumnIndex("URL"));
	    				CommonMethod.LogV("Log1", "★url:"+url);
    				// With a null URL btn3 is hidden, so the link dialog can open only when a URL
    				// exists.
    				if(url==null){
    					btn3.setVisibility(Button.GONE);
    				}
    				//デバイスIDの条件分岐
    				if(devId==null){
    					// Without a device id, btn2 stays visible with the number but cannot be
    					// pressed.
    					btn2.setEnabled(false);
    				}
    				// Hiding the message and the second row leaves only the heading and the custom
    				// buttons in the dialog.
    				alLinear.setVisibility(LinearLayout.GONE);
    				//Label
    				alMessage.setVisibility(TextView.GONE);
    				alTitle.setText(title.getText());
    				alTitle.setPadding(0, 0, 0, 20);
    				// The positive button has no listener, so the AL003 label only closes the
    				// dialog.
    				ab.setPositiveButton(alCancel,null);
    				ab.setView(x);
    				
    				// show() returns the dialog. Storing it in ad lets each button listener
    				// dismiss it before opening its own follow-up.
    				ad = ab.show();
    				//btn1 click
    				btn1.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						ad.dismiss();
    						// goHere receives the cursor still positioned on the facility row read
    						// above.
    						CommonMethod.goHere(cUsefulMap);
    					}
    				});
    				//アラートダイアログボタンクリック処理
    				btn2.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						ad.dismiss();
    						AlertDialog.Builder al = new AlertDialog.Builder(
    								TabSetting.context);
    						// Labels are read from cStr at click time, which is the cursor the
    						// latest setItem call loaded.
    						String alOk = cStr.getString(cStr
    								.getColumnIndex("AL058"));
    						String alCancel = cStr.getString(cStr
    								.getColumnIndex("AL003"));
    						String call = cStr.getString(cStr
    								.getColumnIndex("AL012"));
    						// This local x hides the field x inside the listener; the field still
    						// refers to the main dialog's view.
    						View x = TabSetting.activity.getLayoutInflater().inflate(
    								R.layout.al_def,
    								(ViewGroup) findViewById(R.layout.al_def));
    						TextView altitle = (TextView) x
    								.findViewById(R.id.textView1_al_def);
    						TextView almessage = (TextView) x
    								.findViewById(R.id.textView2_al_def);
    						altitle.setText(title.getText());
    						almessage.setText(call);

    						al.setPositiveButton(alCancel, null);
    						// The confirming action sits on the negative button labelled AL058,
    						// while the positive AL003 button only dismisses.
    						al.setNegativeButton(alOk,
    								new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface arg0,
    											int arg1) {
    										// ACTION_CALL with a tel: URI starts the call directly
    										// rather than opening the dialer.
    										Uri uri = Uri.parse("tel:" + tel);
    										Intent intent = new Intent(
    												Intent.ACTION_CALL, uri);
    										TabSetting.activity.startActivity(intent);
    									}
    								});
    						al.setView(x);
    						al.show();
    					}
    				});
    				//ホームページリンク
    				btn3.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						ad.dismiss();
    						AlertDialog.Builder al = new AlertDialog.Builder(
    								TabSetting.context);
    						String alOk = cStr.getString(cStr
    								.getColumnIndex("AL058"));
    						String alCancel = cStr.getString(cStr
    								.getColumnIndex("AL003"));
    						al.setMessage(url);
    						al.setPositiveButton(alCancel, null);
    						al.setNegativeButton(alOk,
    								new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface arg0,
    											int arg1) {
    										// WebActivity is given the balloon title and the URL
    										// through the WebTitle and WebURL extras.
    										Intent intent = new Intent(
    												TabSetting.context,
    												WebActivity.class);
    										intent.putExtra("WebTitle", title.getText());
    										intent.putExtra("WebURL", url);
    										TabSetting.activity.startActivity(intent);
    									}
    								});
    						al.show();
    					}
    				});
   				
				//モデルコース
    			} else if(pinOverlay.pinDataCd == cStr.getInt(cStr.getColumnIndex("MAP_YOKA"))) {
   				
    				//Yokaのカーソル
    				cModelCourse = findDataModelCourse(pinOverlay.cd);
    				// The cursor is tied to TabSetting.activity, so that activity manages its lifecycle.
    				TabSetting.activity.startManagingCursor(cModelCourse);
    				// The first row of the course query supplies DETAIL, NAME and DETAIL_INF for
    				// this dialog and its listeners.
    				cModelCourse.moveToFirst();
    				
    				//btn1 (共通は目的地ここ)
    				btn1.setText(cStr.getString(cStr
    						.getColumnIndex("GO_HERE")));
    				// detailStr is kept in a field because UrlData reads it later to choose its
    				// lookup table.
    				detailStr = cModelCourse.getString(cModelCourse
    						.getColumnIndex("DETAIL"));
    				
    				//アラートダイアログ設定(派生)
    				//場所を見る on case btn2
    				if(detailStr.equals("ShowPlace")||detailStr.equals("Gourmet")){
    					//btn2
	   					btn2.setText(cStr.getString(cStr
	    						.getColumnIndex("AL057")));
    				}else if(detailStr.equals("YuYu")||detailStr.equals("Guide")||
    						detailStr.equals("Road")||detailStr.equals("Bussan")){
    					//btn2
	   					btn2.setText(cStr.getString(cStr
	    						.getColumnIndex("SITE")));
    				}else {
    					// DETAIL values outside the two lists leave btn2 hidden, so the dialog
    					// offers only the go-here button.
    					btn2.setVisibility(Button.GONE);
    				}
    				//btn3
   					btn3.setText(cStr.getString(cStr
    						.getColumnIndex("AL003")));
    				// btn3 receives a label but is hidden right away, so at most two custom
    				// buttons appear here.
    				btn3.setVisibility(Button.GONE);
    				TextView altitle = (TextView) x
    						.findViewById(R.id.textView1_al_btn);
    				TextView almessage = (TextView) x
    						.findViewById(R.id.textView2_al_btn);
    				LinearLayout allinear = (LinearLayout) x
    						.findViewById(R.id.linear2_al_btn);
    				almessage.setVisibility(TextView.GONE);
    				allinear.setVisibility(LinearLayout.GONE);
    				altitle.setText(title.getText());
    				altitle.setPadding(0, 0, 0, 20);
    				ab.setPositiveButton(cStr.getString(cStr
    						.getColumnIndex("AL003")),null);
    				ab.setView(x);
    				
    				ad = ab.show();
    				//btn1 click
    				btn1.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						ad.dismiss();
    						CommonMethod.goHere(cModelCourse);
    					}
    				});
    				//アラートダイアログボタンクリック処理
    				btn2.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						ad.dismiss();
    						// This local detailStr is reread from the cursor at click time and
    						// hides the field inside this listener.
    						String detailStr = cModelCourse.getString(cModelCourse
    								.getColumnIndex("DETAIL"));
    						if(detailStr.equals("ShowPlace")){
	    						String title = cModelCourse.getString(cModelCourse
	    								.getColumnIndex("NAME"));
        						// DETAIL_INF holds the target code as text; parseInt throws
        						// NumberFormatException if it is not a plain integer.
        						int cd = Integer.parseInt(cModelCourse.getString(cModelCourse
        								.getColumnIndex("DETAIL_INF")));
        						
        						// Course links always use the u pair of DetailActivity with
        						// detailNo 1, whatever the current tab.
        						DetailActivity.detailCdu = cd;
    							DetailActivity.detailNou = 1;
	    						
    				    		CommonMethod.next(context, 
    				    				DetailActivity.class, title);
    				    		
	    					}else if(detailStr.equals("Gourmet")){
	    						String title = cModelCourse.getString(cModelCourse
	    								.getColumnIndex("NAME"));
        						int cd = Integer.parseInt(cModelCourse.getString(cModelCourse
        								.getColumnIndex("DETAIL_INF")));
	    						
        						GourmetDetailActivity.gourmetCd = cd;
    				    		CommonMethod.next(context, 
    				    				GourmetDetailActivity.class, title);
    						}else{
		        				// detailInf must be set before UrlData runs, because its Guide,
		        				// Road and Bussan queries append this field to their SQL.
		        				detailInf = cModelCourse.getString(cModelCourse
			    						.getColumnIndex("DETAIL_INF"));
			    				
			    				final String webTitle = cModelCourse.getString(cModelCourse
			    						.getColumnIndex("NAME"));
			    				String alOk = cStr.getString(cStr
			    						.getColumnIndex("AL058"));
			    				String cancel = cStr.getString(cStr
			    						.getColumnIndex("AL003"));
			    				
    				    		// YuYu rows carry the link itself in DETAIL_INF. Guide, Road and
    				    		// Bussan rows carry a code, and the URL is looked up in that
    				    		// table.
    				    		if(detailStr.equals("YuYu")){
    				    			url = detailInf;
    				    		}else{
    			    				// Reassigning the field means every later read of
    			    				// cModelCourse, including btn1's goHere, sees this lookup
    			    				// cursor rather than the course row.
    			    				cModelCourse = UrlData();
    			    				TabSetting.activity.startManagingCursor(cModelCourse);
    			    				cModelCourse.moveToFirst();

    			    				url = cModelCourse.getString(cModelCourse
    			    						.getColumnIndex("URL"));
    				    		}
    				    		
    				    		AlertDialog.Builder al = new AlertDialog.Builder(
    				    				TabSetting.context);
    				    			// The dialog shows the raw URL as its message before the user
    				    			// confirms opening it.
    				    			al.setMessage(url);
    				    			al.setPositiveButton(cancel, null);
    				    			al.setNegativeButton(alOk,
	    								new DialogInterface.OnClickListener() {
    				    					public void onClick(DialogInterface arg0,
    				    							int arg1) {
    				    						Intent intent = new Intent(
    													context,
    													WebActivity.class);
    				    						intent.putExtra("WebTitle", webTitle);
    				    						intent.putExtra("WebURL", url);
    				    						TabSetting.activity.startActivity(intent);
    				    					}
    				    				});
    				    			al.show();
    							}
    					}
    				});
    				
				//グルメ詳細    				
    			}else if(pinOverlay.pinDataCd == cStr.getInt(cStr.getColumnIndex("MAP_GOURMET"))) {
    				// Gourmet pins skip the dialog: the pin's cd becomes the detail code and the
    				// balloon title becomes the screen title.
    				GourmetDetailActivity.gourmetCd = pinOverlay.cd;
		    		CommonMethod.next(context, GourmetDetailActivity.class, 
							(String) title.getText());
				
    			//お店詳細
    			}else if(pinOverlay.pinDataCd == cStr.getInt(cStr.getColumnIndex("MAP_GOURMETSHOP"))) {

    				cGourmetShop = findDataGourmetShop(pinOverlay.cd);
    				TabSetting.activity.startManagingCursor(cGourmetShop);
    				// The first row of the shop query supplies TEL and is the row that goHere
    				// later receives.
    				cGourmetShop.moveToFirst();
    				
    				tel = cGourmetShop.getString(cGourmetShop
    						.getColumnIndex("TEL"));
    				
    				String alBtn1 = cStr.getString(cStr
    						.getColumnIndex("GO_HERE"));
    				String alBtn2 = tel;
    				String alCancel=cStr.getString(cStr
    						.getColumnIndex("AL003"));
    				btn1.setText(alBtn1);
    				// As with facilities, btn2 shows the phone number. Unlike the facility path,
    				// it is not disabled when devId is null.
    				btn2.setText(alBtn2);
    				
    				btn3.setVisibility(Button.GONE);
    				TextView altitle = (TextView) x
    						.findViewById(R.id.textView1_al_btn);
    				TextView almessage = (TextView) x
    						.findViewById(R.id.textView2_al_btn);
    				LinearLayout allinear = (LinearLayout) x
    						.findViewById(R.id.linear2_al_btn);
    				almessage.setVisibility(TextView.GONE);
    				allinear.setVisibility(LinearLayout.GONE);
    				altitle.setText(title.getText());
    				
    				altitle.setPadding(0, 0, 0, 20);
    				ab.setPositiveButton(alCancel,null);
    				ab.setView(x);
    				
    				ad = ab.show();
    				//btn1 click
    				btn1.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						ad.dismiss();
    						CommonMethod.goHere(cGourmetShop);
    					}
    				});
    				//アラートダイアログボタンクリック処理
    				btn2.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						ad.dismiss();
    						AlertDialog.Builder al = new AlertDialog.Builder(TabSetting.context);
    						String alOk = cStr.getString(cStr.getColumnIndex("AL058"));
    						String alCancel = cStr.getString(cStr.getColumnIndex("AL003"));
    						String call = cStr.getString(cStr.getColumnIndex("AL012"));
    						View x = TabSetting.activity.getLayoutInflater().inflate(R.layout.al_def,(ViewGroup) findViewById(R.layout.al_def));
    						TextView altitle = (TextView) x.findViewById(R.id.textView1_al_def);
    						TextView almessage = (TextView) x.findViewById(R.id.textView2_al_def);
    						altitle.setText(title.getText());
    						almessage.setText(call);
    						
    						al.setPositiveButton(alCancel, null);
    						al.setNegativeButton(alOk,new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface arg0,int arg1) {
    								// The number comes from the tel field, which this branch
    								// overwrote with the shop's TEL column.
    								Uri uri = Uri.parse("tel:" + tel);
    								Intent intent = new Intent(Intent.ACTION_CALL, uri);
    								TabSetting.activity.startActivity(intent);
    							}
    						});
    						al.setView(x);
    						al.show();
    					}
    				});
    				
				//場所を見る    				
    			}else if(pinOverlay.pinDataCd == cStr.getInt(cStr.getColumnIndex("MAP_SHIDEN"))) {
    				cShiden = findDataShiden(pinOverlay.cd);
    				TabSetting.activity.startManagingCursor(cShiden);
		   			// This pin type gets only the go-here button; btn2 and btn3 are hidden below.
		   			cShiden.moveToFirst();
					String alBtn1 = cStr.getString(cStr
							.getColumnIndex("GO_HERE"));
					String alCancel = cStr.getString(cStr
							.getColumnIndex("AL003"));
					btn1.setText(alBtn1);
					btn2.setVisibility(Button.GONE);
					btn3.setVisibility(Button.GONE);
					TextView altitle = (TextView) x
							.findViewById(R.id.textView1_al_btn);
					TextView almessage = (TextView) x
							.findViewById(R.id.textView2_al_btn);
					LinearLayout allinear = (LinearLayout) x
							.findViewById(R.id.linear2_al_btn);
					almessage.setVisibility(TextView.GONE);
					allinear.setVisibility(LinearLayout.GONE);
					altitle.setText(title.getText());
					
					altitle.setPadding(0, 0, 0, 20);
					ab.setPositiveButton(alCancel,null);
					ab.setView(x);
					
					ad = ab.show();
					//btn1 click
					btn1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ad.dismiss();
		    				CommonMethod.goHere(cShiden);
						}
					});
    				
				//場所を見る    				
    			}else if(pinOverlay.pinDataCd == cStr.getInt(cStr.getColumnIndex("MAP_CITYVIEW"))) {
    				cCityview = findDataCityview(pinOverlay.cd);
    				TabSetting.activity.startManagingCursor(cCityview);
		   			// The first row supplies DETAIL_ID and is the row goHere receives.
		   			cCityview.moveToFirst();
					String alBtn1 = cStr.getString(cStr
							.getColumnIndex("GO_HERE"));
					String alBtn2 = cStr.getString(cStr
							.getColumnIndex("AL057"));
					String alCancel = cStr.getString(cStr
							.getColumnIndex("AL003"));
					btn1.setText(alBtn1);
					btn2.setText(alBtn2);
					
    				//DetailID無ければボタン２消す
    				if(cCityview.getString(cCityview.getColumnIndex("DETAIL_ID"))==null){
    					// With a null DETAIL_ID, btn2 is hidden, so the detail screen is opened
    					// only for rows that have an id.
    					btn2.setVisibility(Button.GONE);
    				}
					btn3.setVisibility(Button.GONE);
					TextView altitle = (TextView) x
							.findViewById(R.id.textView1_al_btn);
					TextView almessage = (TextView) x
							.findViewById(R.id.textView2_al_btn);
					LinearLayout allinear = (LinearLayout) x
							.findViewById(R.id.linear2_al_btn);
					almessage.setVisibility(TextView.GONE);
					allinear.setVisibility(LinearLayout.GONE);
					altitle.setText(title.getText());
					
					altitle.setPadding(0, 0, 0, 20);
					ab.setPositiveButton(alCancel,null);
					ab.setView(x);
					
					ad = ab.show();
					//btn1 click
					btn1.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							ad.dismiss();
		    				CommonMethod.goHere(cCityview);
						}
					});
					//詳細を見る click
					btn2.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							ad.dismiss();
							//詳細画面遷移
		    				DetailActivity.detailCdu = cCityview.getInt(cCityview.getColumnIndex("DETAIL_ID"));
		    				// DETAIL_ID becomes the u-pair detail code with detailNo 1, and the
		    				// next screen gets an empty title.
		    				DetailActivity.detailNou = 1;
		    				
		    	    		CommonMethod.next(context, 
		    						DetailActivity.class, "");
		    				
						}
					});
					
				//高速バス    				
    			}else if(pinOverlay.pinDataCd == cStr.getInt(cStr.getColumnIndex("MAP_KOSOKUBUS"))) {

		    		// Bus pins go straight to the detail screen. The balloon title becomes the
		    		// section text, and the next screen's title is taken from the tab header
		    		// instead.
		    		ExpressBusDetailActivity.busNo = pinOverlay.cd;
		    		ExpressBusDetailActivity.ikCd = pinOverlay.ikCd;
		    		ExpressBusDetailActivity.strSection = (String) title.getText();
		    		String nextTitle = (String) TabSetting.textTitle.getText();
		    		CommonMethod.next(context, 
    						ExpressBusDetailActivity.class, nextTitle);

				//高速バス 行き先
    			}else if(pinOverlay.pinDataCd == cStr.getInt(cStr.getColumnIndex("MAP_IKISAKI"))) {
    				cIkisaki = findDataIkisaki(pinOverlay.cd);
    				TabSetting.activity.startManagingCursor(cIkisaki);
		   			// The first row supplies URL and is the row goHere receives.
		   			cIkisaki.moveToFirst();
					String alBtn1 = cStr.getString(cStr
							.getColumnIndex("GO_HERE"));
					String alBtn2 = cStr.getString(cStr
							.getColumnIndex("AL015"));
					String alCancel = cStr.getString(cStr
							.getColumnIndex("AL003"));
					btn1.setText(alBtn1);
					// Here btn2, labelled AL015, is the link button; btn3 stays hidden.
					btn2.setText(alBtn2);
					btn3.setVisibility(Button.GONE);
					TextView altitle = (TextView) x
							.findViewById(R.id.textView1_al_btn);
					TextView almessage = (TextView) x
							.findViewById(R.id.textView2_al_btn);
					LinearLayout allinear = (LinearLayout) x
							.findViewById(R.id.linear2_al_btn);
					almessage.setVisibility(TextView.GONE);
					allinear.setVisibility(LinearLayout.GONE);
					altitle.setText(title.getText());
					
					altitle.setPadding(0, 0, 0, 20);
					//url
					url = cIkisaki.getString(cIkisaki
							.getColumnIndex("URL"));
					if(url==null){
						// With a null URL btn2 is hidden, leaving only the go-here button.
						btn2.setVisibility(Button.GONE);
					}
					ab.setPositiveButton(alCancel,null);
					ab.setView(x);
					
					ad = ab.show();
					//btn1 click
					btn1.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							ad.dismiss();
		    				CommonMethod.goHere(cIkisaki);
						}
					});
					//ホームページリンク
    				btn2.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    						ad.dismiss();
    						AlertDialog.Builder al = new AlertDialog.Builder(
    								TabSetting.context);
    						String alOk = cStr.getString(cStr
    								.getColumnIndex("AL058"));
    						String alCancel = cStr.getString(cStr
    								.getColumnIndex("AL003"));
    						al.setMessage(url);
    						al.setPositiveButton(alCancel, null);
    						al.setNegativeButton(alOk,
    								new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface arg0,
    											int arg1) {
    										Intent intent = new Intent(
    												TabSetting.context,
    												WebActivity.class);
    										intent.putExtra("WebTitle", 
    												(CharSequence) title.getText());
    										intent.putExtra("WebURL", url);
    										TabSetting.activity.startActivity(intent);
    									}
    								});
    						al.show();
    					}
    				});
    			}            	
            }
        });
        
        
        //ビューSetting(layoutにカスタムビュー追加)
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // NO_GRAVITY places the inner layout at the top-left of this FrameLayout, inside the
        // padding set above.
        params.gravity = Gravity.NO_GRAVITY;
        addView(layout, params);
    }

    /**
     * Sets the view data from a given overlay item.
     * <p>
     * 
     * @param item - The overlay item containing the relevant view data (title
     * and snippet).
     */
    public void setData(Item item) {
    	// This makes the balloon visible again after the close button hid it. A null title or
    	// snippet hides that TextView but keeps its earlier text, which the dialogs would still
    	// copy.
    	layout.setVisibility(View.VISIBLE);
    	if (item.getTitle() != null) {
    		title.setVisibility(View.VISIBLE);
    		title.setText(item.getTitle());
    	} else {
    		title.setVisibility(View.GONE);
    	}
    	if (item.getSnippet() != null) {
    		snippet.setVisibility(View.VISIBLE);
    		snippet.setText(item.getSnippet());
    	} else {
    		snippet.setVisibility(View.GONE);
    	}
    }
    
    private Cursor findDataStr(){
		// The five string tables are comma-joined with no condition, so the result is their cross
		// product. Callers read only the first row, taking each label by column name.
		String strSQL = "SELECT * FROM StrList, StrAlert, StrButton, StrLabel, StrFixed_com";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}
    
    private Cursor findDataGuide(int cd){
		//案内地域
		String strSQL = "SELECT * FROM Guide, Guide_com WHERE Guide.INF_CD = Guide_com.INF_CD";
		strSQL += " AND ";
		strSQL += "Guide.INF_CD = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor findDataRoad(int cd){
    	String strSQL = "SELECT * FROM Road, Road_com WHERE Road.ROA_CD = Road_com.ROA_CD";
		strSQL += " AND ";
		strSQL += "Road.ROA_CD = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor findDataBussan(int cd){
    	String strSQL = "SELECT * FROM Bussan, Bussan_com WHERE Bussan.CD = Bussan_com.CD";
		strSQL += " AND ";
		strSQL += "Bussan.CD = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor findDataPublic(int cd){
    	String strSQL = "SELECT * FROM PublicCulturalFacilities, PublicCulturalFacilities_com WHERE PublicCulturalFacilities.CD = PublicCulturalFacilities_com.CD";
		strSQL += " AND ";
		strSQL += "PublicCulturalFacilities.CD = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor findDataSports(int cd){
    	String strSQL = "SELECT * FROM Sports_com ";
		// Three inner joins link Sports_com to location and facility tables. The NO filter is
		// appended to the last ON clause, which for inner joins restricts the rows like a WHERE
		// condition.
		strSQL += "INNER JOIN SportsLocation_com ON Sports_com.LOC_CD = SportsLocation_com.LOC_CD ";
		strSQL += "INNER JOIN SportsFacility ON Sports_com.FAC_CD = SportsFacility.FAC_CD ";
		strSQL += "INNER JOIN SportsFacility_com ON Sports_com.FAC_CD = SportsFacility_com.FAC_CD ";
		strSQL += "AND ";
		strSQL += "NO = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor findDataGolf(int cd){
    	String strSQL = "SELECT * FROM Golf, Golf_com WHERE Golf.GOL_CD = Golf_com.GOL_CD";
		strSQL += " AND ";
		strSQL += "Golf.GOL_CD = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor findDataHot(int cd){
    	String strSQL = "SELECT * FROM HotSpring, HotSpring_com WHERE HotSpring.HOT_CD = HotSpring_com.HOT_CD";
		strSQL += " AND ";
		strSQL += "HotSpring.HOT_CD = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor findDataRcar(int cd){
    	String strSQL = "SELECT * FROM RentalCar, RentalCar_com WHERE RentalCar.CD = RentalCar_com.CD";
		strSQL += " AND ";
		strSQL += "RentalCar.CD = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor findDataRbike(int cd){
    	String strSQL = "SELECT * FROM RentalBike, RentalBike_com WHERE RentalBike.CD = RentalBike_com.CD";
		strSQL += " AND ";
		strSQL += "RentalBike.CD = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor findDataLeisure(int cd){
    	String strSQL = "SELECT * FROM LeisureFacilities, LeisureFacilities_com WHERE LeisureFacilities.CD = LeisureFacilities_com.CD";
		strSQL += " AND ";
		strSQL += "LeisureFacilities.CD = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor findDataModelCourse(int cd){
    	// Course rows are matched on ID; the DETAIL and DETAIL_INF columns read above come from
    	// this join.
    	String strSQL = "SELECT * FROM YokaData, YokaData_com WHERE YokaData.ID = YokaData_com.ID";
		strSQL += " AND ";
		strSQL += "YokaData.ID = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor UrlData(){
    	//詳細種別に応じたURLデータ取得
		Cursor cursor = null;
		// The lookup table is chosen from detailStr: Guide, Road or Bussan. Any other value
		// returns null, and the caller then calls startManagingCursor and moveToFirst on that
		// null.
		if(detailStr.equals("Guide")){
			cursor = GuideUrlData();
		}else if(detailStr.equals("Road")){
			cursor = RoadUrlData();
		}else if(detailStr.equals("Bussan")){
			cursor = BussanUrlData();
		}
		
		return cursor;
    }
    
    private Cursor GuideUrlData(){
    	//案内地域
		String strSQL = "SELECT * FROM Guide, Guide_com" +
				" WHERE Guide.INF_CD = Guide_com.INF_CD";
		strSQL += " AND ";
		// detailInf is appended as text exactly as read from DETAIL_INF, so the filter expects a
		// plain number.
		strSQL += "Guide.INF_CD = " + detailInf;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor RoadUrlData(){
    	//道の駅
		String strSQL = "SELECT * FROM Road, Road_com" +
				" WHERE Road.ROA_CD = " + "Road_com.ROA_CD";
		strSQL += " AND ";
		strSQL += "Road.ROA_CD = " + detailInf;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor BussanUrlData(){
    	//物産施設
		String strSQL = "SELECT * FROM Bussan,Bussan_com" +
				" WHERE Bussan.CD = " + "Bussan_com.CD";
		strSQL += " AND ";
		strSQL += "Bussan.CD = " + detailInf;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor findDataShiden(int cd){
    	// ShidenLocation rows are joined with their _com table on CD and filtered by the pin's cd.
    	String strSQL = "SELECT * FROM ShidenLocation, ShidenLocation_com ";
		strSQL += "WHERE ";
		strSQL += "ShidenLocation.CD = ShidenLocation_com.CD ";
		strSQL += "AND ";
		strSQL += "ShidenLocation.CD = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    private Cursor findDataCityview(int cd){
    	// CityviewLocation rows are joined on CD; the branch above reads DETAIL_ID from the
    	// result.
    	String strSQL = "SELECT * FROM CityviewLocation, CityviewLocation_com ";
		strSQL += "WHERE ";
		strSQL += "CityviewLocation.CD = CityviewLocation_com.CD ";
		strSQL += "AND ";
		strSQL += "CityviewLocation.CD = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    private Cursor findDataIkisaki(int cd){
    	// IkisakiDetail rows are joined on ID; the branch above reads URL from the result.
    	String strSQL = "SELECT * FROM IkisakiDetail, IkisakiDetail_com ";
		strSQL += "WHERE ";
		strSQL += "IkisakiDetail.ID = " + "IkisakiDetail_com.ID ";
		strSQL += "AND ";
		strSQL += "IkisakiDetail.ID = " + cd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    private Cursor findDataGourmetShop(int shopCd){
    	// Shops are matched on SHOP_CD; the branch above reads TEL from the result.
    	String strSQL = "SELECT * FROM GourmetShop, GourmetShop_com ";
		strSQL += "WHERE ";
		strSQL += "GourmetShop.SHOP_CD = GourmetShop_com.SHOP_CD ";
		strSQL += "AND ";
		strSQL += "GourmetShop.SHOP_CD = " + shopCd;
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
    }
    
    /**
     * This loads the label cursor, ties it to TabSetting.activity so that activity manages it, and moves
     * to the first row that callers read.
     */
    public void setItem(){
    	cStr = findDataStr();
		TabSetting.activity.startManagingCursor(cStr);
		cStr.moveToFirst();
    }
}
