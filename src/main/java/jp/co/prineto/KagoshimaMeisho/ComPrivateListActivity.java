/*
 * Shows the user's comments as a list in one of two modes chosen by a radio group: saved rows read
 * from the local Comment table, or the user's public comments fetched from a server and copied
 * into PubComment_com. setItem must run before setList, because it reads the label strings and
 * finds the radio buttons that setList and the queries compare against. The public fetch runs on a
 * worker thread and posts its results to comHandler, while a timer-driven overlay blocks the tabs
 * until networkCancel removes it. Much of the state is shared through static fields of this class
 * and of ComDetailActivity, MapViewActivity and TabSetting.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//コメント一覧画面（個人用）を表示するアクティビティ
public class ComPrivateListActivity extends CommonMethod {
	
	/**
	 * Id of the checked radio button; every mode decision compares it with radioBtn1 or radioBtn2.
	 */
	public static int radioId;
	/**
	 * Set true when the narrowing screen is opened, so resume reloads the list for the genre
	 * chosen there.
	 */
	public static boolean genreFlg;
	public static RadioGroup radioGroup;
	
	private Context context;
	private Cursor cStr;
	private Cursor cMeisho;
	private Cursor cPevent;
	private Cursor cGenre;
	private String pName;
	private String mName;
	private String gName;
	/**
	 * Rows of the current list; onClickListItem hands this same list object to
	 * ComDetailActivity.comData for the current tab.
	 */
	private ArrayList<CommentData> data;
	private ListView listView;
	private String title;
	private RadioButton radioBtn1;
	private RadioButton radioBtn2;
	private boolean deleteFlg;
	private Cursor cPrivateComment;
	private String tagName;
	private String endTagName;
	private String comDataCount;
	private int comCount;
	private String comCd;
	private String comKind;
	private String comComment;
	private String comNickName;
	private String comDate;
	private String comLati;
	private String comLongi;
	private String comCommentTitle;
	private SharedPreferences pref;
	private String strNickname;
	private SQLiteDatabase db;
	private String strUrl;
	/**
	 * Index of the current tab, used to pick the per-tab slots in ComDetailActivity's arrays and
	 * comData.
	 */
	private int tabNo;
	private String comNo;
	private View connectView;
	/**
	 * Marker text that server comments use in place of line breaks; xmlParse swaps each occurrence
	 * for a newline.
	 */
	private String SERVER_RETURN;
	private String alTitle1;
	private String alCancel;
	private String alOk;
	/**
	 * Set by the overlay's cancel button; httpData and each parse step check it and throw, and
	 * loadFail clears it instead of showing the failure alert.
	 */
	private boolean cancelFlg;
	private boolean cFlg;
	/**
	 * True from networkDisp until networkCancel; while it is true keyevent returns true and the
	 * private list is not rebuilt, and a finished fetch is shown only if it is still true.
	 */
	private boolean connectFlg;
	/**
	 * Static so networkCancel on the UI thread can abort the request that the worker thread is
	 * executing.
	 */
	private static HttpPost httpPost;
	private Timer timer;
	/**
	 * Counts timer ticks in milliseconds; the overlay is added only on the first tick, when it is
	 * still 0.
	 */
	private long time;
	private Thread thread;
	/**
	 * Selected genre: 0 and 1 pick the place and event tables for the map, and 99 drops the KIND
	 * filter from the comment queries.
	 */
	public static int genreKind;
	public static int rowNo;
	public static int[] detailCd = new int[3];
	public static int[] detailNo = new int[3];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comprivatelistactivity);
		
		//コンテキストを取得
		context = this;
		//リストビューを取得
        listView = (ListView)findViewById(R.id.listView1_comprivatelist);
		// Reset the flags so a new screen starts idle, with no narrowing pending and no public
		// fetch running.
		deleteFlg = false;
		genreFlg = false;
        connectFlg = false;
        CommonMethod.listPub = 0;
        
        try {
			db = CommonMethod.setDatabase(this, 1);
			
        	// Attaches the Userdata file under that name, so that queries on this one connection
        	// can also read its tables.
        	String strSQL = "ATTACH DATABASE '"+DataBaseHelper.DB_PATH+"Userdata' AS Userdata";
            db.execSQL(strSQL);
        	        	
        	// setItem finds the radio buttons and reads the title before setList uses them.
        	setItem();
        	setList();
        }catch(SQLiteException e){
        	// A database that did not open has no string tables to read the message from.
        	if (db == null) {
        		Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
        		return;
        	}
        	// The database opened but a later step failed, so the message is read from the AL055
        	// column of the string tables.
        	Cursor cStr = findDataStr();
        	cStr.moveToFirst();
        	String error = cStr.getString(cStr.getColumnIndex("AL055"));
        	cStr.close();
        	Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
	}//end onCreate()
	
	//リスト設定 
	private void setList() {
		// A fresh list on each call, so a list already passed to ComDetailActivity is not changed
		// by the reload.
		data = new ArrayList<CommentData>();
		// Both cursors are kept open for CustomAdapter, which looks up a row's place or event name
		// by moving to the row position given by its CD.
		cMeisho = findDataMeisho();
        cPevent = findDataPevent();
        
        pref = getSharedPreferences("COM_NICKNAME", MODE_PRIVATE);
        strNickname = pref.getString("COM_NICKNAME", null);
        
        // Private mode reads rows straight from the Comment table, newest first; it is skipped
        // while a fetch is running, so the two modes never fill the list together.
        if (radioId == radioBtn1.getId()) {
        	if (!connectFlg) {
    			cPrivateComment = findDataPrivate();
    			startManagingCursor(cPrivateComment);
    			boolean isEof = cPrivateComment.moveToFirst();
    			comCount = cPrivateComment.getCount();
    			// The heading shows the row count, for example the title followed by "(3)" for
    			// three comments.
    			TabSetting.textTitle.setText(title + "(" + comCount + ")");
    			
    			while (isEof) {
    				String no = cPrivateComment.getString(cPrivateComment.getColumnIndex("rowid"));
    				String comTitle = cPrivateComment.getString(cPrivateComment.getColumnIndex("TITLE"));
    				String comment = cPrivateComment.getString(cPrivateComment.getColumnIndex("COMMENT"));
    				String comDate = cPrivateComment.getString(cPrivateComment.getColumnIndex("REG_DATE"));
    				String kind = String.valueOf(cPrivateComment.getInt(cPrivateComment.getColumnIndex("KIND")));
    				String cd = String.valueOf(cPrivateComment.getInt(cPrivateComment.getColumnIndex("CD")));
    				
    				// Local rows have no nickname or coordinates, so those fields are passed as
    				// empty strings.
    				data.add(new CommentData("", "", no, kind, cd, "", comTitle, comment, comDate, "", ""));
    				isEof = cPrivateComment.moveToNext();
    			}
    			setCustomAdapter();
        	}
        }
        else if (radioId == radioBtn2.getId()) {
        	// Public mode shows the blocking overlay first, then fetches on a worker thread,
        	// because the request may take up to the 30-second timeouts.
        	networkDisp();
        	thread = new Thread(new Runnable() {
    			public void run() {
    				try {
    			    	findDataPublic();
    			    	if (comDataCount != null && comDataCount != "") {
    			    		// The count comes from the last count or totalcount tag seen; if none
    			    		// was seen it stays null and the heading shows 0.
    			    		comCount = Integer.valueOf(comDataCount);
    			    	} else {
    			    		comCount = 0;
    			    	}
    			    	comHandler.post(new Runnable() {
    			    		public void run() {
        			    		// A cancel during the fetch has already cleared connectFlg, so a
        			    		// late result neither replaces the list nor the heading.
        			    		if(connectFlg){
        			    			setCustomAdapter();
                					TabSetting.textTitle.setText(title + "(" + comCount + ")");
        			    		}
        			    		networkCancel();
    			    		}
    			    	});
    				} catch (Exception e) {
    					// Every failure, including an abort caused by cancel, removes the overlay
    					// and lets loadFail decide whether to alert.
    					comHandler.post(new Runnable() {
    						public void run() {
    							networkCancel();
        			    	    loadFail(); 
    						}
    					});
			    	}
    			}
        	});
        	thread.start();
        }
        
        // The click listener is set again on every reload; each time it replaces the one set
        // before.
        onClickListItem();
	}//end setList()
	
	private void setCustomAdapter() {
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_comlist, data);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Built when the activity is built on the main thread, so runnables posted from the worker and
	 * the timer run on the UI thread.
	 */
	final Handler comHandler = new Handler();
	
	//リストアイテムをクリックした時の動作を定義
    private void onClickListItem() {
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			CommentData item = (CommentData)parent.getItemAtPosition(position);
    			String strKind = item.kind;
    			
    			if (radioId == radioBtn1.getId()) {
    				// Tells the detail screen whether this tab's rows came from the local table or
    				// from the server.
    				ComDetailActivity.publicFlg[tabNo] = false;
    			}
    			else if (radioId == radioBtn2.getId()) {
    				ComDetailActivity.publicFlg[tabNo] = true;
    			}

    			ComDetailActivity.topFlg[tabNo] = true;
    		    //次画面で使用
    		    ComDetailActivity.dSelectNo = 2;
    			ComDetailActivity.genreNo = Integer.parseInt(strKind);
    			// The detail screen finds the tapped comment by its position in the shared list
    			// rather than by a key.
    			ComDetailActivity.rowId[tabNo] = position;
    			ComInputActivity.pubClassFlg = false;
    			ComDetailActivity.mapFlg = false;
    			
    			// The three per-tab slots are created once, the first time any list item is
    			// tapped.
    			if(ComDetailActivity.comData.isEmpty()){
        			for(int i = 0; i < 3 ; i++){
        				ComDetailActivity.comData.add(i, new ArrayList<CommentData>());
        			}
        		}
        		ComDetailActivity.comData.set(tabNo, data);
    		    
    		    genreFlg = false;
    			next(context, ComDetailActivity.class, "");
    		}
    	});
    }//end onClickListItem()
    
    //StrLabel, StrButton, StrAlert, StrTitle, StrList, StrFixed_com テーブルのデータを取得
    private Cursor findDataStr() {
    	// Cross join of the six string tables; callers read only the first row, which holds every
    	// label column at once when each table has a single row.
    	String strSQL = "SELECT * FROM StrLabel, StrButton, StrAlert, StrTitle, StrList, StrFixed_com";
    	Cursor c = db.rawQuery(strSQL, null);
    	return c;
    }//end findDataStr()
    
    //ShowPlace, ShowPlace_com テーブルのデータを取得
    private Cursor findDataMeisho(){
    	String strSQL = "SELECT * FROM ShowPlace, ShowPlace_com ";
    	strSQL += "WHERE ShowPlace.SHW_CD = ShowPlace_com.SHW_CD ";    	
    	Cursor c = db.rawQuery(strSQL, null);
    	return c;
    }//end findDataMeisho
    
    //Pevent, Pevent_com テーブルのデータを取得
    private Cursor findDataPevent(){
    	String strSQL = "SELECT * FROM Pevent, Pevent_com ";
    	strSQL += "WHERE Pevent.PEV_CD = Pevent_com.PEV_CD ";    	
    	Cursor c = db.rawQuery(strSQL, null);
    	return c;
    }//end findDataPevent
    
    //Genre, Genre_com テーブルのデータを取得
    private Cursor findDataGenre(int genreCd){
    	String strSQL = "SELECT * FROM Genre, Genre_com ";
    	strSQL += "WHERE Genre.CD = Genre_com.CD ";
    	// genreCd is an int, so it is appended without quotes.
    	strSQL += "AND Genre.CD = " + genreCd;
    	Cursor c = db.rawQuery(strSQL, null);
    	return c;
    }//end findDataGenre
    
	//コメントがついてる名所を取得（該当なしの場合はnull）
	private Cursor findDataComShowPlace(){
		Cursor c = null;
		String mSQL = null;
		
		if (radioId == radioBtn1.getId()) {
			mSQL = "SELECT rowid, * FROM Comment WHERE DEL_FLG = 0 AND KIND = 0 ";
			
		}
		else if (radioId == radioBtn2.getId()) {
			pref = getSharedPreferences("COM_NICKNAME", MODE_PRIVATE);
	        strNickname = pref.getString("COM_NICKNAME", null);
	        // With no saved nickname, String.valueOf turns null into the text "null", which
	        // sqlEscapeString then quotes.
	        mSQL = "SELECT rowid, * FROM PubComment_com WHERE KIND = 0 AND NICKNAME = " + DatabaseUtils.sqlEscapeString(String.valueOf(strNickname)) + " ";
		}
		
		c = db.rawQuery(mSQL, null);
		startManagingCursor(c);
		c.moveToFirst();
		
		if(c.getCount() > 0){
			int[] cd = new int[c.getCount()];
			
			for(int i = 0; i < c.getCount(); i++){
				cd[i] = c.getInt(c.getColumnIndex("CD"));
				c.moveToNext();
			}
			
			String strSQL = "SELECT * FROM ShowPlace, ShowPlace_com ";
	    	strSQL += "WHERE ShowPlace.SHW_CD = ShowPlace_com.SHW_CD ";
	    	strSQL += "AND ";
	    	strSQL += "(";
	    	strSQL += "ShowPlace.SHW_CD = " + cd[0] + " ";
	    	
	    	// The first code was written before the loop, so the loop adds the remaining count
	    	// minus one codes, each prefixed with OR.
	    	for(int i = 0; i < c.getCount() - 1; i++){
	    		strSQL += "OR ShowPlace.SHW_CD = " + cd[i+1] + " ";
	    	}
	    	
	    	strSQL += ")";
	    	
	    	return db.rawQuery(strSQL, null);
		}
		else{
			// Callers pass this null on to MapViewActivity when there are no matching comments.
			return null;
		}
    }//end findDataComShowPlace
	
	//コメントがついてる季節行事を取得（該当なしの場合はnull）
	private Cursor findDataComPevent(){
		Cursor c = null;
		String pSQL = null;
		
		if (radioId == radioBtn1.getId()) {
			pSQL = "SELECT rowid, * FROM Comment WHERE DEL_FLG = 0 AND KIND = 1 ";
		}
		else if (radioId == radioBtn2.getId()) {
			pref = getSharedPreferences("COM_NICKNAME", MODE_PRIVATE);
	        strNickname = pref.getString("COM_NICKNAME", null);
	        pSQL = "SELECT rowid, * FROM PubComment_com WHERE KIND = 1 AND NICKNAME = " + DatabaseUtils.sqlEscapeString(String.valueOf(strNickname)) + " ";
		}
		
		c = db.rawQuery(pSQL, null);
		startManagingCursor(c);
		c.moveToFirst();
		
		if(c.getCount() > 0){
			int[] cd = new int[c.getCount()];
			
			for(int i = 0; i < c.getCount(); i++){
				cd[i] = c.getInt(c.getColumnIndex("CD"));
				c.moveToNext();
			}
			
			String strSQL = "SELECT * FROM Pevent, Pevent_com ";
			strSQL += "WHERE Pevent.PEV_CD = Pevent_com.PEV_CD ";
			strSQL += "AND ";
			strSQL += "(";
			strSQL += "Pevent.PEV_CD  = " + cd[0] + " ";
			
	    	for(int i = 0; i < c.getCount() - 1; i++){
	    		strSQL += "OR Pevent.PEV_CD = " + cd[i+1] + " ";
	    	}
	    	
	    	strSQL += ")";
	    	    	
			return db.rawQuery(strSQL, null);
		}
		else{
			return null;
		}
    }//end findDataComPevent()
	
	//選択中のジャンルのコメント一覧を取得
	private Cursor findDataPrivate(){
		pref = getSharedPreferences("COM_NICKNAME", MODE_PRIVATE);
        strNickname = pref.getString("COM_NICKNAME", null);
		
		String strSQL = null;
		
		if (radioId == radioBtn1.getId()) {
			strSQL = "SELECT rowid, * FROM Comment ";
	    	strSQL += "WHERE ";
	    	// Genre 99 leaves KIND out, so all kinds match; for example genreKind 1 gives "WHERE
	    	// KIND = 1 AND DEL_FLG = 0 ORDER BY rowid DESC".
	    	if (genreKind != 99)	{
	    		strSQL += "KIND = " + genreKind + " ";
	    		strSQL += "AND ";
	    	}
			strSQL += "DEL_FLG = 0 ";
			strSQL += "ORDER BY rowid DESC";
		}
		else if (radioId == radioBtn2.getId()) {
			strSQL = "SELECT rowid, * FROM PubComment_com ";
	    	strSQL += "WHERE ";
	    	if (genreKind != 99)	{
	    		strSQL += "KIND = " + genreKind + " ";
	    		strSQL += "AND ";
	    	}
			// Public rows are filtered by the saved nickname rather than by DEL_FLG, and come back
			// in table order.
			strSQL += "NICKNAME = " + DatabaseUtils.sqlEscapeString(String.valueOf(strNickname)) + " ";
		}
		Cursor c = db.rawQuery(strSQL, null);
		return c;
    }//end findDataPrivate()
    
    //個人用のコメント情報を取得
    public void findDataPublic() throws Exception{
    	pref = getSharedPreferences("COM_NICKNAME", MODE_PRIVATE);
        strNickname = pref.getString("COM_NICKNAME", null);
    	
    	// The query string carries the genre and the nickname URL-encoded as UTF-8, and the
    	// request itself is sent by httpData.
    	strUrl = "http://www.comment-server.example/SelectCommentList.php?kind=" + genreKind;
    	strUrl += "&name=" + URLEncoder.encode(String.valueOf(strNickname), "UTF-8");
    	
		try {
			String ret = httpData(strUrl);

			String str = new String(ret);
			
			xmlParse(str);
			
		} catch (Exception e) {
			// Any network or parse failure reaches the caller as the same empty-message exception,
			// so the cause is not told apart.
			throw new Exception("");
		}
    }//end findDataPublic
    
  //ネットワーク処理
	private String httpData(String strUrl) throws Exception {
		try {
			// Stored in the static field before execute, so a cancel from the UI thread can abort
			// the request while it is blocked.
			httpPost = new HttpPost(strUrl);
			
			// HTTP接続のインスタンス生成
			DefaultHttpClient defaultHttp = new DefaultHttpClient();
			HttpParams httpParams = defaultHttp.getParams();
			// Both the connect timeout and the read timeout are 30000 ms, so a stalled server
			// fails after at most 30 seconds on each step.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			
			// HTTP POST実行
			HttpResponse res = defaultHttp.execute(httpPost);
			
			int status = res.getStatusLine().getStatusCode();
			
			// Any status other than 200 is treated as failure.
			if (status != 200) {
				throw new Exception("");
			} else if(status == 404){
				throw new Exception("");
			}
			else if(status == 408){
				throw new Exception("");
			}
			else if(cancelFlg){
				throw new Exception("");
			}
			else{
				// The body is decoded as UTF-8 and handed to xmlParse.
				String strData = EntityUtils.toString(res.getEntity(), "UTF-8");
	
				return strData;
			}
			} catch (Exception e) {
				throw new Exception("");//ネットワークに接続できませんでした。
			}
	}//end httpData	
    
    //XmlPullParserで解析
    private void xmlParse(String getString) throws Exception {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		
		try {
			xmlPullParser.setInput(new StringReader(	getString));
		} catch (XmlPullParserException e1) {
			throw new Exception("");
		}
		
    	// The public table is emptied before parsing, so afterwards it holds only rows from the
    	// latest response.
    	db.delete("PubComment_com", null, null);

		try {
			// Each step checks cancelFlg first, so a cancel stops parsing at the next XML event.
			for (int et = xmlPullParser.getEventType(); et != XmlPullParser.END_DOCUMENT; et = xmlPullParser
					.next()) {
				if(cancelFlg){
					throw new Exception("");
				}
				else{
					switch (et) {
					case XmlPullParser.START_TAG://タグの開始
						//タグ名の取得
						tagName = xmlPullParser.getName();
						break;
	
					case XmlPullParser.END_TAG://タグの終了
						endTagName = xmlPullParser.getName();
	
						// The end of a result element commits one record, built from the last
						// value seen for each field, both to the list and to PubComment_com.
						if (endTagName.equals("result")) {
							if(!deleteFlg){
								// A count of "0" means the response has no comments, so nothing is
								// added.
								if(!comDataCount.equals("0")){
									data.add(new CommentData("", "", comNo, comKind, comCd, comNickName, comCommentTitle, comComment, comDate, comLati, comLongi));
									
									ContentValues cv = new ContentValues();
									// cd, kind and no must be numeric; parseInt throws on anything
									// else, and the outer catch turns that into a parse failure.
									cv.put("CD", Integer.parseInt(comCd));
									cv.put("COMMENT", comComment);
									cv.put("REG_DATE", comDate);
									cv.put("NICKNAME", comNickName);
									cv.put("KIND", Integer.parseInt(comKind));
									cv.put("TITLE", comCommentTitle);
									cv.put("LATITUDE", comLati);
									cv.put("LONGITUDE", comLongi);
									cv.put("NO", Integer.parseInt(comNo));
									
									db.insert("PubComment_com", null, cv);
								}
							}
						}
		
						endTagName = "";
						break;
	
					case XmlPullParser.TEXT://タグのテキスト
						// PHPで設定したタグ名で分岐
						if (tagName.equals("totalcount")) {
							comDataCount = xmlPullParser.getText();
						}
						else if (tagName.equals("count")) {
							comDataCount = xmlPullParser.getText();
						}
						else if (tagName.equals("no")) {
							comNo = xmlPullParser.getText();
						} 
						else if (tagName.equals("kind")) {
							comKind = xmlPullParser.getText();
						}
						else if (tagName.equals("cd")) {
							comCd = xmlPullParser.getText();
						}
						else if (tagName.equals("nickname")) {
							comNickName = xmlPullParser.getText();
						}
						else if (tagName.equals("comtitle")) {
							comCommentTitle = xmlPullParser.getText();
						}
						else if (tagName.equals("comment")) {
							comComment = xmlPullParser.getText();
							comComment = comComment.replace(SERVER_RETURN, "\n");
						}						
						else if (tagName.equals("date")) {
							comDate = xmlPullParser.getText();
						}
						else if (tagName.equals("latitude")) {
							comLati = xmlPullParser.getText();
						}
						else if (tagName.equals("longitude")) {
							comLongi = xmlPullParser.getText();
						}
						// Clearing the tag name means whitespace text between elements does not
						// overwrite the field just filled.
						tagName = "";
						break;
					default:
						break;
					}
				}
			}
		
		} catch (Exception e) {
			/*** パース失敗時の例外処理 ***/
			throw new Exception("");
		}
	}//end xmlParse
    
    //ジャンル詳細&地図表示ボタンを押した時ビューのアイテムの設定
    private void setItem(){
    	getStrWidget();
    	
    	// The tab index is read on every setItem, so resume picks up the tab that is current at
    	// that time.
    	tabNo = TabSetting.tabHost.getCurrentTab();
    	
    	cStr = findDataStr();
		
		startManagingCursor(cStr);
    	
    	cStr.moveToFirst(); 

    	title = cStr.getString(cStr.getColumnIndex("PRIVATE_COMMENT"));
    	
    	String strSQL = "SELECT * FROM Comment ";
    	Cursor cCom = db.rawQuery(strSQL, null);
    	cCom.moveToFirst();
    	// The map button is shown only when the Comment table has at least seven columns;
    	// otherwise it is hidden.
    	if(cCom.getColumnCount() < 7){
  			TabSetting.btn_right.setVisibility(View.GONE);
  		}
  		else{
  			TabSetting.btn_right.setVisibility(View.VISIBLE);	
  			TabSetting.btn_right.setBackgroundResource(R.drawable.button);
  	    	String editEnd = cStr.getString(cStr.getColumnIndex("MAP"));
  	    	TabSetting.btn_right.setText(editEnd);
  		}

    	String sort = cStr.getString(cStr.getColumnIndex("NARROW"));
    	TabSetting.btn_left.setText(sort);
		TabSetting.btn_left.setVisibility(View.VISIBLE);
		TabSetting.btn_left.setBackgroundResource(R.drawable.button);

    	cancelFlg = false;
    	
    	radioBtn1.setText(cStr.getString(cStr.getColumnIndex("COM_PRIVATE")));
    	radioBtn2.setText(cStr.getString(cStr.getColumnIndex("COM_PUBLIC")));
    	
    	// The mode is read from the group on every setItem, so the button checked last is kept.
    	radioId = radioGroup.getCheckedRadioButtonId();
        
        // Checking the other button updates radioId and reloads the list; setChecked on a button
        // that is already checked does not call this.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			radioId = checkedId; 
    			setList();
    		}
    	});
    	clickButton();
    }//end setItem()
    
    //固定文字テーブルから文字列とウィジェットを取得
    private void getStrWidget() {
    	// Reads the server line-break marker, the alert texts and the cancel text, and finds the
    	// radio widgets that the rest of the class depends on.
    	cStr = findDataStr();

    	startManagingCursor(cStr);
    	
    	cStr.moveToFirst();
    	
    	SERVER_RETURN = cStr.getString(cStr.getColumnIndex("RETURN_MARK"));
    	alTitle1 = cStr.getString(cStr.getColumnIndex("AL054"));
    	alCancel = cStr.getString(cStr.getColumnIndex("AL003"));
    	alOk = cStr.getString(cStr.getColumnIndex("AL058"));
    	
    	radioGroup = (RadioGroup)findViewById(R.id.radioGroup1_comprivatelistactivity);
    	radioBtn1 = (RadioButton)findViewById(R.id.radio0_comprivatelistactivity);
    	radioBtn2 = (RadioButton)findViewById(R.id.radio1_comprivatelistactivity);
    }//end getStrWidget()
    
    //ボタンを押した時の動作を定義  
    private void clickButton() {
    	cStr = findDataStr();
    	
    	startManagingCursor(cStr);
    	
    	cStr.moveToFirst(); 
    	
    	//絞り込みボタン
    	TabSetting.btn_left.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			Intent intent = new Intent(context, ComSelectGenreActivity.class);
    			ComSelectGenreActivity.gSelectNo = 2;
    			ComSelectGenreActivity.rowNo = rowNo;

    			// Flags the return from the narrowing screen, so that resume reloads the list with
    			// the new genreKind.
    			genreFlg = true;
    			
    			startActivity(intent);
    		}
    	});
    	
    	//地図表示ボタン
    	TabSetting.btn_right.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			// Fills the map's cursor slots by genre: places in cRed, events in cGreen, 99
    			// fills all three, and any other genre shows only the comment rows in cPurple,
    			// titled by TITLE.
    			if (genreKind == 0) {
    				MapViewActivity.cRed = findDataComShowPlace();
        			MapViewActivity.subTitleKey = "NAME_KANA";
    			}
    			else if (genreKind == 1) {
    				MapViewActivity.cGreen = findDataComPevent();
        			MapViewActivity.subTitleKey = "NAME_KANA";
    			}
    			else if (genreKind == 99) {
    				MapViewActivity.cRed = findDataComShowPlace();
    				MapViewActivity.cGreen = findDataComPevent();
    				MapViewActivity.cPurple = findDataPrivate();
        			MapViewActivity.subTitleKey = "NAME_KANA";

    			}
    			else {
    				MapViewActivity.cPurple = findDataPrivate();
        			MapViewActivity.subTitleKey = "TITLE";
    			}
    			
    			MapViewActivity.pinDataCd = 5;


    			// Reads the cStr field at click time, so it uses whichever string cursor was
    			// stored there last.
    			String nextTitle = cStr.getString(cStr.getColumnIndex("PRIVATE_COMMENT"));

    			// The map is centred on the CHUOEKI_LATI and CHUOEKI_LONGI values, at scale 10.
    			MapViewActivity.latiCenter = cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LATI"));
    			MapViewActivity.longiCenter = cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LONGI"));
    			MapViewActivity.fromDetail = false;
    			MapViewActivity.scale = 10;
    			MapViewActivity.dSelectNo = 2;
    			if (radioId == radioBtn1.getId()) {
    				MapViewActivity.pubFlg = false;
    			}
    			else if (radioId == radioBtn2.getId()) {
    				MapViewActivity.pubFlg = true;
    			}
    			
    			genreFlg = false;
    			
    			next(context, MapViewActivity.class, nextTitle);
    		}
    	});
    }//end clickButton

    /**
     * Runs after a failed or cancelled fetch and always returns the screen to the private list.
     */
    private void loadFail() {
    	// A cancel by the user already explains the stop, so the flag is only cleared and no alert
    	// is shown.
    	if(cancelFlg){
    		cancelFlg = false;
    	}
    	else{
    	   	// The dialog is built on TabSetting.context, with the layout's title and button row
    	   	// hidden so that only the AL054 message and OK button show.
    	   	AlertDialog.Builder alBuilder = new AlertDialog.Builder(TabSetting.context);
    		LayoutInflater factory = getLayoutInflater();
    		final View x =
    			    factory.inflate(R.layout.al_def,
    			    	(ViewGroup)findViewById(R.layout.al_def));

    		TextView txtAlTitle = (TextView)x.findViewById(R.id.textView1_al_def);
    		TextView txtAlMessage = (TextView)x.findViewById(R.id.textView2_al_def);
    		LinearLayout linear = (LinearLayout)x.findViewById(R.id.linear2_al_def);
    		linear.setVisibility(View.GONE);
    		txtAlTitle.setVisibility(View.GONE);
    		txtAlMessage.setText(alTitle1);

    		alBuilder.setPositiveButton(alOk, null);
    		alBuilder.setView(x);
    		alBuilder.show();
    	}
    	if (!cFlg) {
    		radioBtn1.setChecked(true);
    	}
    	// Checking the first button fires the group listener when public mode was selected, which
    	// reloads the local list.
    	radioBtn1.setChecked(true);
    }
    
    //ネットワーク接続中に異なる画面へ異動できないようにする処理
    private void networkDisp() {
		connectFlg = true;
		// A daemon timer that ticks every 1000 ms, starting at once, until networkCancel stops it.
		timer = new Timer(true);
		
		time = 0;
		
		timer.schedule(new TimerTask() {
			public void run() {
				comHandler.post( new Runnable() {
					public void run() {
						if (time == 0) {
							//接続中の画像に置き換え
							connectView = (View)getLayoutInflater().inflate(R.layout.connect, null);
							Button btnCancel = (Button)connectView.findViewById(R.id.button1_connect);
							btnCancel.setText(alCancel);
							TabSetting.btn_right.setEnabled(false);
							btnCancel.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Cancel sets cancelFlg and cFlg, aborts the request through
									// networkCancel, and switches back to private mode.
									cancelFlg = true;
									cFlg = true;
									networkCancel();
									radioBtn1.setChecked(true);
								}
							});
							TabSetting.tabHost.addView(connectView);
							connectView.setOnTouchListener(new View.OnTouchListener() {
						    	public boolean onTouch(View v, MotionEvent e) {
						    		return true;
						    	}
						    });
						}
						time = time + 1000;
					}
				});
			}
		}, 0, 1000);
	}//end networkDisp
    
    //ネットワーク接続中に処理中断処理
	private void networkCancel() {
		// Safe to call more than once: after a cancel the worker's failure callback calls it
		// again, and the null and isAborted checks make the second call do nothing.
		connectFlg = false;
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
			
		if (httpPost != null && !httpPost.isAborted()) {
			// Aborting makes execute throw on the worker, which ends in loadFail with cancelFlg
			// still set.
			httpPost.abort();
		}
		
		if (thread != null) {
			// Only the reference is dropped; a worker that is still running goes on until its
			// request returns or throws.
			thread = null;
		}
		TabSetting.tabHost.removeView(connectView);
		TabSetting.btn_right.setEnabled(true);
	}
	
	public void onBackPressed() {
		// Stops any fetch and removes the overlay before leaving the tab.
		networkCancel();
		tabBack();
	}
	
	//onResume時処理
    public void resume() {
    	// A screen whose database did not open has nothing to show.
    	if (db == null) {
    		// onCreate returned early without a database, so there is nothing to read or list.
    		return;
    	}
    	setItem();
		// listPub 1 or 2 asks for the private or public mode; if that button is already checked
		// the list is reloaded directly, because setChecked would not fire the listener.
		if(listPub == 1){
			if (radioBtn1.isChecked()) {
    			setList();
			}
			else {
				radioBtn1.setChecked(true);
			}
		}
		else if (listPub == 2){
			if (radioBtn2.isChecked()) {
    			setList();
			}
			else {
				radioBtn2.setChecked(true);
			}
		}
		else if(genreFlg) {
			setList();
		}
		else {
			// Otherwise only the heading is restored, using the count from the last load.
			TabSetting.textTitle.setText(title + "(" + comCount + ")");
		}
        // Cleared so the mode request is acted on only once.
        listPub = 0;
    }//end resume
    
    public boolean keyevent() {
    	// True only while a public fetch is in progress, between networkDisp and networkCancel.
    	if (connectFlg) {
    		return true;
    	}
		return false;
	}
    
  //カスタムアダプタクラス
	public class CustomAdapter extends ArrayAdapter<CommentData> {
		private LayoutInflater inflater;
		private ArrayList<CommentData> items;

		//コンストラクタ
		public CustomAdapter(Context context, int textViewResourceId, ArrayList<CommentData> items) {
			super(context, textViewResourceId, items);
			this.items = items;

			//getViewで使用
			inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//開いている行のビューを取得
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_comlist, null);
			}

			CommentData item = items.get(position);

			TextView txtTitle = (TextView)convertView.findViewById(R.id.textView1_row_comlist);
			TextView txtSubTitle = (TextView)convertView.findViewById(R.id.textView2_row_comlist);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1_row_comlist);
			//再利用された行で非表示のままにならないよう戻す
			imageView.setVisibility(View.VISIBLE);

			if (item != null) {
				//日付を日付のみ表示
		    	String strDate = item.comDate == null ? "" : item.comDate;
		    	// Longer timestamps are cut to the first ten characters; shorter or null dates are
		    	// shown as they are.
		    	if (strDate.length() > 10) {
		    		strDate = strDate.substring(0, 10);
		    	}
		    	
		    	//タイトル設定
				txtTitle.setText(item.comTitle);

				int cd = Integer.parseInt(item.cd);
				int kindCd = Integer.parseInt(item.kind);

				// The CD value is used as a row position in the joined place cursor, for example
				// CD 5 reads the sixth row; if there is no such row, the last branch shows the
				// date only.
				if(kindCd == 0 && cMeisho.moveToPosition(cd)){
				    mName = cMeisho.getString(cMeisho.getColumnIndex("NAME"));
				    txtSubTitle.setText(strDate + " " + mName);
				    
				    String mIcon = cMeisho.getString(cMeisho.getColumnIndex("THUMBNAIL"));
				    String mImageName = deleteExtension(mIcon);
				    imageView.setImageResource(getResourceID(mImageName));
				    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				else if(kindCd == 1 && cPevent.moveToPosition(cd)){
				    pName = cPevent.getString(cPevent.getColumnIndex("NAME"));
				    txtSubTitle.setText(strDate + " " + pName);
				    
				    String pIcon = cPevent.getString(cPevent.getColumnIndex("THUMBNAIL"));
				    String pImageName = deleteExtension(pIcon);
				    imageView.setImageResource(getResourceID(pImageName));
				    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				else if (kindCd >= 11 && kindCd <= 14) {
					cGenre = findDataGenre(kindCd);
					cGenre.moveToFirst();
					gName = cGenre.getString(cGenre.getColumnIndex("NAME"));
					txtSubTitle.setText(strDate + " " + gName);
					
					String gIcon = cGenre.getString(cGenre.getColumnIndex("ICON"));
					cGenre.close();
				    String imageName = deleteExtension(gIcon);			    	
				    imageView.setImageResource(getResourceID(imageName));		    	
				    imageView.setScaleType(ImageView.ScaleType.CENTER);
				}
				else{//それ以外（DBに登録の無いモノなので日付のみ表示）
					txtSubTitle.setText(strDate + " ");
					imageView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}//end getView
	}//end CustomAdapter
	
	//drawableリソースIDを取得
	private int getResourceID(String fileName) {
		// Looks up a drawable of this package by its name without an extension.
		int resID = getResources().getIdentifier(fileName, "drawable", getPackageName());
		return resID;
	}
	
	//ファイル名から拡張子（4文字）を除去
	private String deleteExtension(String imageName) {
		// Always removes the last four characters, for example "abc.png" becomes "abc"; a name
		// shorter than four characters throws StringIndexOutOfBoundsException.
		String result = imageName.substring(0, imageName.length() - 4);
		return result;
	}
}
