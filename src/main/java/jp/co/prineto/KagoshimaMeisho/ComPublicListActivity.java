/*
 * Loads bulletin-board comments for the selected kind from a PHP service on a background thread
 * and shows them in a list, with buttons that lead to genre narrowing or a map of the commented
 * places. onCreate opens the database and reads the UI strings through setItem, then setList
 * starts the load. While the request runs, networkDisp places a blocking overlay with a cancel
 * button, and networkCancel removes it. xmlParse fills the shared data list and replaces the
 * PubComment_com cache, which the map queries read back later. Static fields carry the selection
 * into ComDetailActivity, MapViewActivity and ComSelectGenreActivity, and resume decides whether
 * to reload or just refresh the title.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//掲示板 リスト画面
public class ComPublicListActivity extends CommonMethod{
	/**
	 * cMeisho and cPevent hold every joined place and event row, and the adapter looks rows up in
	 * them by position; cGenre is opened and closed per row; cStr is the single row of UI strings.
	 */
	Cursor cMeisho, cPevent, cGenre ,cStr;
	int comCount, tabNo;
	/**
	 * Parse state: each com field holds the text of the most recent tag of that name, and the
	 * fields are read together when a result element ends.
	 */
	String title, mName, pName, gName, endTagName, tagName, strUrl, comKind, comCd,
		comNickName, comCommentTitle, comComment, comDate, comLati, comLongi,
		comDataCount, comNo, SERVER_RETURN, alTitle1, alCancel, alOk;
	boolean deleteFlg;
	/**
	 * genreKind selects what is loaded and shown: 0 places, 1 events, 99 everything, and any other
	 * value a kind of public comment.
	 */
	public static int rowNo, genreKind;
	public static boolean genreFlg;
	/**
	 * True from networkDisp until networkCancel; the UI-thread post binds results only while it is
	 * still true, and keyevent reports it.
	 */
	private boolean connectFlg;
	private ListView listView;
	Context context;
	View connectView;
	/**
	 * Static so networkCancel on the UI thread can abort the request that the loader thread is
	 * executing.
	 */
	private static HttpPost httpPost;
	private Timer timer;
	/**
	 * Milliseconds since the overlay timer started; the overlay is built only on the tick where
	 * this is still 0.
	 */
	private long time;
	private SQLiteDatabase db;
	private ArrayList<CommentData> data;
	/**
	 * cancelFlg makes httpData and the parse loop throw and stops the error dialog; cancelBackFlg
	 * stops loadFail calling tabBack a second time.
	 */
	private boolean cancelFlg, cancelBackFlg;
	final Handler comHandler = new Handler();//ハンドラの作成
	private Thread thread;
	public static int [] detailCd = new int[3];
	public static int [] detailNo = new int[3];
	public int radioId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compubliclistactivity);
		context = this;

		listView = (ListView)findViewById(R.id.listView1_compubliclist);

		deleteFlg = false;
		genreFlg = false;
		connectFlg = false;
		// resume reloads the list when listPub is 2, so it is cleared here and after each resume.
		listPub = 0;

		try {
			//データベースの取得
			db = setDatabase(this, 1);
			// Attached on the same connection so the Userdata tables can be used alongside the
			// main ones.
			db.execSQL("ATTACH DATABASE '" + DataBaseHelper.DB_PATH + "Userdata' AS Userdata");
			// setItem must run first: the load uses SERVER_RETURN while parsing and alCancel for
			// the overlay, and both come from getStrWidget.
			setItem();
			setList();
			LogV("tag","スレッド数:"+Thread.activeCount());
		}catch(SQLiteException e){
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// The AL055 column of the string row holds the error message that is shown.
			Cursor cursor = findDataStr();
			cursor.moveToFirst();
			String error = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	//リストセット
	private void setList(){
		// A new list for each load; the adapter and ComDetailActivity receive this same object.
		data = new ArrayList<CommentData>();
		cMeisho = findDataMeisho();
		cPevent = findDataPevent();

		//通信中接続メッセージ
		networkDisp();

		// Network and parsing run off the UI thread, and every view change is posted back through
		// comHandler.
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					findDataPublic();
					// A missing count gives 0; a non-numeric count throws and goes to the failure
					// branch.
					if(comDataCount != null && comDataCount != ""){
						comCount = Integer.valueOf(comDataCount);	
					}else{
						comCount = 0;
					}
					comHandler.post(new Runnable() {
						public void run() {
							// connectFlg is already false when the user cancelled or pressed back,
							// and then the results are not bound.
							if(connectFlg){
								setCustomAdapter();
								//掲示板
								TabSetting.textTitle.setText(title+"("+comCount+")");
								setButton();
							}
							networkCancel();
						}
					});
				} catch (Exception e) {
					// Any failure, including a cancel, ends here; loadFail then decides between
					// the dialog and a silent return.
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
		// The listener can be attached before the thread finishes because no rows exist until the
		// adapter is set.
		onClickListItem();
	}

	/*
	 * カスタムアダプター(リスト)
	 */
	private void setCustomAdapter(){
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_comlist, data);
		listView.setAdapter(adapter);
	}

	/*
	 * リスト選択イベント
	 */
	private void onClickListItem(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
				//リストの選択した項目を変数に格納
				CommentData item = (CommentData)parent.getItemAtPosition(position);
				String strKind = item.kind;

				// These detail-screen fields are indexed by the current tab, so the detail screen
				// knows it came from this public list and which row was clicked.
				ComDetailActivity.publicFlg[tabNo] = true;
				ComDetailActivity.topFlg[tabNo] = true;
				ComDetailActivity.dSelectNo = 1; 
				// The kind of the clicked comment becomes the genre number; a non-numeric kind
				// throws here.
				ComDetailActivity.genreNo = Integer.parseInt(strKind);
				ComDetailActivity.genreNo = Integer.parseInt(strKind);
				ComDetailActivity.rowId[tabNo] = position;
				ComInputActivity.pubClassFlg = true;
				ComDetailActivity.mapFlg = false;

				// Three empty slots are created once so that set(tabNo) has a slot for tab indices
				// 0 to 2.
				if(ComDetailActivity.comData.isEmpty()){
					for (int i = 0; i < 3; i++) {
						ComDetailActivity.comData.add(i, new ArrayList<CommentData>());	
					}
				}
				// The detail screen shares the list object that the adapter shows.
				ComDetailActivity.comData.set(tabNo, data);

				genreFlg = false;
				next(context, ComDetailActivity.class, "");
			}
		});
	}

	/*
	 * 文字列データベース接続
	 */
	private Cursor findDataStr(){
		// Cross join of the six string tables; the labels are read from the first row of the
		// result.
		String strSQL = "SELECT * " +
				"FROM StrLabel, StrButton, StrAlert, StrTitle, StrFixed_com, StrList ";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	/*
	 * 観光名所データベース
	 */
	private Cursor findDataMeisho(){
		// getView moves this cursor to the position given by a comment's cd, so the row order of
		// this join decides which place a comment shows.
		String strSQL = "SELECT * ";
		strSQL += "FROM ShowPlace, ShowPlace_com ";
		strSQL += "WHERE ShowPlace.SHW_CD = ShowPlace_com.SHW_CD ";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	/*
	 * イベント・祭りデータベース
	 */
	private Cursor findDataPevent(){
		String strSQL = "SELECT * ";
		strSQL += "FROM Pevent, Pevent_com ";
		strSQL += "WHERE Pevent.PEV_CD = Pevent_com.PEV_CD ";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	/*
	 *カテゴリーデータベース
	 */
	private Cursor findDataGenre(int genreCd){
		// Filtered to the one genre code passed in; the adapter reads the first row and closes the
		// cursor.
		String strSQL = "SELECT * ";
		strSQL += "FROM Genre, Genre_com ";
		strSQL += "WHERE Genre.CD = Genre_com.CD ";
		strSQL += "AND Genre.CD = "+genreCd;
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	/*
	 * ＰＨＰ接続
	 */
	public void findDataPublic() throws Exception{

		// Kind 99 requests every comment with only the kind parameter; other kinds also send an
		// empty cd, block 0 and os 1.
		if(genreKind == 99){
			strUrl = "http://www.board-list.example/SelectCommentList.php?kind="+genreKind;//全件取得set
		}else{
			strUrl = "http://www.board-list.example/SelectCommentList.php?kind="+genreKind;
			strUrl += "&cd=";
			strUrl += "&block=0";
			strUrl += "&os=" + 1;
		}
		try {
			String response = new String(httpData(strUrl));//PHPへの接続
			xmlParse(response);//PHPの接続結果をパース
		}catch (Exception e) {
			// Every failure becomes a plain exception, and setList treats any exception as a
			// failed load.
			throw new Exception("");
		}
	}

	/*
	 * 掲示板観光名所データベース
	 */
	private Cursor findDataComShowPlace(){
		String mSQL;
		Cursor c=null;

		int []cd;
		// Collects the CDs of cached place comments, then selects their places with an OR chain;
		// for cached CDs 3 and 7 the condition is (ShowPlace.SHW_CD = 3 OR ShowPlace.SHW_CD = 7).
		mSQL = "SELECT rowid, * FROM PubComment_com WHERE KIND = 0 ";

		c = db.rawQuery(mSQL, null);
		// A managed cursor is tied to the activity lifecycle.
		startManagingCursor(c);
		c.moveToFirst();

		if(c.getCount() > 0){
			cd = new int [c.getCount()];
			for(int i=0;i<c.getCount();i++){
				cd[i] = c.getInt(c.getColumnIndex("CD"));
				c.moveToNext();
			}

			String strSQL = "SELECT * ";
			strSQL += "FROM ShowPlace, ShowPlace_com ";
			strSQL += "WHERE ShowPlace.SHW_CD = ShowPlace_com.SHW_CD ";
			strSQL += "AND ";
			strSQL += "(";
			strSQL += "ShowPlace.SHW_CD = "+cd[0]+" ";
			// Runs count − 1 times and appends cd[1] through cd[n−1] after cd[0]; a duplicate CD
			// only repeats a condition.
			for(int i = 0;i < c.getCount() - 1;i++){
				strSQL += "OR ShowPlace.SHW_CD = "+cd[i + 1]+" ";
			}
			strSQL += ")";
			return db.rawQuery(strSQL, null);
		}else{
			// With no cached comments of this kind, the map receives null instead of a cursor.
			return null;
		}

	}

	/*
	 * 掲示板イベント・祭りデータベース
	 */
	private Cursor findDataComPevent(){
		String mSQL;
		Cursor c=null;
		int[] cd;
		// Same scheme as findDataComShowPlace, but for cached event comments (KIND 1) joined to
		// Pevent.
		mSQL = "SELECT rowid, * FROM PubComment_com WHERE KIND = 1 ";
		c = db.rawQuery(mSQL, null);
		startManagingCursor(c);
		c.moveToFirst();

		if(c.getCount() > 0){
			cd = new int [c.getCount()];

			for(int i=0;i<c.getCount();i++){
				cd[i] = c.getInt(c.getColumnIndex("CD"));
				c.moveToNext();
			}

			String strSQL = "SELECT * ";
			strSQL += "FROM Pevent, Pevent_com ";
			strSQL +="WHERE Pevent.PEV_CD = Pevent_com.PEV_CD ";
			strSQL += "AND ";
			strSQL += "(";
			strSQL += "Pevent.PEV_CD  = "+cd[0]+" ";
			for(int i = 0;i < c.getCount() - 1;i++){
				strSQL += "OR Pevent.PEV_CD = "+cd[i + 1] +" ";
			}
			strSQL += ")";

			return db.rawQuery(strSQL, null);
		}else{
			return null;	
		}
	}

	/*
	 * 掲示板公共データベース
	 */
	private Cursor findDataComPublic(){
		String strSQL;

		// rowid is selected along with the columns; kind 99 applies no filter.
		strSQL = "SELECT rowid, * FROM PubComment_com ";
		if(genreKind != 99){
			strSQL += "WHERE ";
			strSQL += "KIND = "+genreKind + " ";	
		}

		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	/*
	 * 画像設定
	 */
	private int getResourceID(String fileName) {
		// getIdentifier returns 0 when no drawable has that name.
		int resID = getResources().getIdentifier(fileName, "drawable", getPackageName());
		return resID;
	}

	/*
	 * 拡張子とる
	 */
	private String deleteExtension(String imageName){
		// Drops the last four characters, so "abc.png" becomes "abc"; a name shorter than four
		// characters throws StringIndexOutOfBoundsException.
		String result = imageName.substring(0, imageName.length() - 4);

		return result;
	}


	/*
	 * ウィジット設定
	 */
	private void setItem(){
		// getStrWidget, this method and clickButton each open a string cursor; cStr ends up
		// pointing at the one from clickButton, which setButton and the map button read.
		getStrWidget();
		// The current tab index of the shared tab host, used to index the detail-screen arrays.
		tabNo = TabSetting.tabHost.getCurrentTab();

		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		title = cStr.getString(cStr.getColumnIndex("PUBLIC_COMMENT"));
		// Clears any earlier cancel so the next load is not aborted straight away.
		cancelFlg = false;

		//ボタンクリック
		clickButton();
	}

	/*
	 * 文字列データセット
	 */
	private void getStrWidget(){
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		// RETURN_MARK is the line-break marker in server text that xmlParse replaces with "\n".
		SERVER_RETURN = cStr.getString(cStr.getColumnIndex("RETURN_MARK"));
		alTitle1 = cStr.getString(cStr.getColumnIndex("AL054"));
		alCancel = cStr.getString(cStr.getColumnIndex("AL003"));
		alOk = cStr.getString(cStr.getColumnIndex("AL058"));
	}

	/*
	 * ボタンクリック
	 */
	private void clickButton(){
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		// The header buttons belong to TabSetting and are shared, so their listeners are reset
		// each time this screen runs setItem.
		TabSetting.btn_left.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(context, ComSelectGenreActivity.class);
				ComSelectGenreActivity.gSelectNo = 1;
				ComSelectGenreActivity.rowNo = rowNo;
				// genreFlg makes resume reload the list when the user returns from genre
				// selection.
				genreFlg = true;
				startActivity(intent);
			}
		});

		TabSetting.btn_right.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String nextTitle;
				// Chooses the marker cursors for the map: kind 0 red places, 1 green events, 99
				// all three, and any other kind purple public comments with TITLE as the subtitle.
				if(genreKind == 0){
					MapViewActivity.cRed = findDataComShowPlace();
					MapViewActivity.subTitleKey = "NAME_KANA";
				}else if(genreKind == 1){
					MapViewActivity.cGreen = findDataComPevent();
					MapViewActivity.subTitleKey = "NAME_KANA";
				}else if(genreKind == 99){
					MapViewActivity.cRed = findDataComShowPlace();
					MapViewActivity.cGreen = findDataComPevent();
					MapViewActivity.cPurple = findDataComPublic();
					MapViewActivity.subTitleKey = "NAME_KANA";
				}else{
					MapViewActivity.cPurple = findDataComPublic();
					MapViewActivity.subTitleKey = "TITLE";
				}
				MapViewActivity.pinDataCd = 5;//make pin color
				// The map title and centre coordinates come from the string row.
				nextTitle = cStr.getString(cStr.getColumnIndex("PUBLIC_COMMENT"));
				MapViewActivity.latiCenter = cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LATI"));
				MapViewActivity.longiCenter = cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LONGI"));
				MapViewActivity.fromDetail = false;
				MapViewActivity.scale = 10;
				MapViewActivity.pubFlg = true;
				MapViewActivity.dSelectNo = 1;
				genreFlg = false;
				next(context, MapViewActivity.class, nextTitle);
			}
		});
	}
	/*
	 * ボタンセット
	 */
	private void setButton(){
		// Reads the MAP and NARROW labels from cStr, which setItem has already positioned.
		TabSetting.btn_right.setVisibility(View.VISIBLE);
		TabSetting.btn_right.setBackgroundResource(R.drawable.button);
		String edit = cStr.getString(cStr.getColumnIndex("MAP"));
		TabSetting.btn_right.setText(edit);

		String sort = cStr.getString(cStr.getColumnIndex("NARROW"));
		TabSetting.btn_left.setText(sort);
		TabSetting.btn_left.setVisibility(View.VISIBLE);
		TabSetting.btn_left.setBackgroundResource(R.drawable.button);
	}

	/*
	 * ページ読み込み失敗
	 */
	private void loadFail(){
		//アラートダイアログ
		if(cancelFlg){
			cancelFlg = false;
		}else{
			//アラートビルダー
			AlertDialog.Builder alBuilder = new AlertDialog.Builder(TabSetting.context);
			View alView = getLayoutInflater().inflate(R.layout.al_def, (ViewGroup)findViewById(R.layout.al_def));
			TextView txtAlTitle = (TextView)alView.findViewById(R.id.textView1_al_def);
			TextView txtAlMessage = (TextView)alView.findViewById(R.id.textView2_al_def);
			LinearLayout linear =(LinearLayout)alView.findViewById(R.id.linear2_al_def);
			// Hides the title and the second layout, leaving the AL054 message and one AL058
			// button.
			linear.setVisibility(View.GONE);
			txtAlTitle.setVisibility(View.GONE);
			txtAlMessage.setText(alTitle1);
			alBuilder.setPositiveButton(alOk, null);
			alBuilder.setView(alView);
			alBuilder.show();	
		}
		// cancelBackFlg is set only by the cancel button, which has already called tabBack.
		if(!cancelBackFlg){
			tabBack();
		}
	}

	/*
	 * PHP接続
	 */
	private String httpData (String path) throws Exception{
		try {
			// Stored before execute so that abort from networkCancel can interrupt the blocking
			// call, which then throws.
			httpPost = new HttpPost(path);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// 30-second limits for both connecting and waiting for data.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			HttpResponse res = client.execute(httpPost);
			int status = res.getStatusLine().getStatusCode();

			// ページが表示できないフラグ
			if (status != HttpStatus.SC_OK) {
				throw new Exception("");
			}else if(status == HttpStatus.SC_NOT_FOUND){ // 404
				throw new Exception("");
			}else if(status == HttpStatus.SC_REQUEST_TIMEOUT){
				throw new Exception("");
			}else if(cancelFlg){
				throw new Exception("");
			}
			// The body is decoded as UTF-8.
			return EntityUtils.toString(res.getEntity(), "UTF-8");	
		}catch (Exception e){
			throw new Exception("");
		}
	}

	/*
	 * PHPデータパース
	 */
	private void xmlParse(String xml) throws Exception{
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			throw new Exception("");
		}
		
		//掲示板キャッシュ削除
		db.delete("PubComment_com",null ,null);

		try {
			int eventType = xmlPullParser.getEventType();
			// START_TAG remembers the tag name, TEXT stores its text in the matching field, and
			// END_TAG of result emits one record.
			while(eventType != XmlPullParser.END_DOCUMENT){
				// Checked on every event so a cancel stops parsing between events.
				if(cancelFlg){
					throw new Exception("");
				}
				switch(eventType){ 
				case XmlPullParser.START_TAG:
					tagName = xmlPullParser.getName();
					break;
				case XmlPullParser.TEXT:
					if(tagName.equals("totalcount")){
						comDataCount = xmlPullParser.getText();
					}else if(tagName.equals("count")){
						comDataCount = xmlPullParser.getText();
					}else if(tagName.equals("no")){
						comNo = xmlPullParser.getText();
					}else if(tagName.equals("kind")){
						comKind = xmlPullParser.getText();
					}else if(tagName.equals("cd")){
						comCd = xmlPullParser.getText();
					}else if(tagName.equals("nickname")){
						comNickName = xmlPullParser.getText();
					}else if(tagName.equals("comtitle")){
						comCommentTitle = xmlPullParser.getText();
					}else if(tagName.equals("comment")){
						comComment = xmlPullParser.getText();
						comComment = comComment.replace(SERVER_RETURN, "\n");//サーバーの改行記号を改行に置換
					}else if(tagName.equals("date")){
						comDate = xmlPullParser.getText();
					}else if(tagName.equals("latitude")){
						comLati = xmlPullParser.getText();
					}else if(tagName.equals("longitude")){
						comLongi = xmlPullParser.getText();
					}
					// Cleared so the whitespace text after an end tag is not stored under the
					// previous tag.
					tagName = "";
					break;
				case XmlPullParser.END_TAG:
					endTagName = xmlPullParser.getName();
					if(endTagName.equals("result")){
						if(!deleteFlg){
							// A reported count of "0" means the server returned no comments, so
							// nothing is added.
							if(!comDataCount.equals("0")){
								data.add(new CommentData(
										"",
										"",
										comNo,
										comKind,
										comCd,
										comNickName,
										comCommentTitle,
										comComment,
										comDate,
										comLati,
										comLongi
										));
								
								ContentValues cv = new ContentValues();
								// CD, KIND and NO are parsed as integers; a non-numeric value
								// throws and fails the whole load.
								cv.put("CD", Integer.parseInt(comCd));//CD
								cv.put("COMMENT", comComment);//コメント
								cv.put("REG_DATE", comDate);//登録日
								cv.put("NICKNAME", comNickName);//ニックネーム
								cv.put("KIND", Integer.parseInt(comKind));//KIND
								cv.put("TITLE", comCommentTitle);//掲示板のタイトル情報
								cv.put("LATITUDE", comLati); //緯度
								cv.put("LONGITUDE", comLongi); //経度
								cv.put("NO", Integer.parseInt(comNo)); 

								db.insert("PubComment_com", null, cv);//帰ってきた値挿入
							}
						}		
					}
					endTagName = "";
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			throw new Exception("");
		}
	}

	/*
	 * 通信中接続メッセージ
	 */
	private void networkDisp(){
		connectFlg = true;
		// A daemon timer fires immediately and then every 1000 ms, and each tick posts its work to
		// the UI thread.
		timer = new Timer(true);
		time = 0;
		timer.schedule(new TimerTask() {
			public void run() {
				comHandler.post(new Runnable() {
					@Override
					public void run() {
						if(time == 0){
							connectView = getLayoutInflater().inflate(R.layout.connect, null);
							Button btnCancel = (Button)connectView.findViewById(R.id.button1_connect);
							btnCancel.setText(alCancel);
							TabSetting.btn_right.setEnabled(false);
							TabSetting.btn_left.setEnabled(false);
							btnCancel.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Both flags are set before networkCancel so that loadFail,
									// reached when the aborted request throws, neither shows the
									// dialog nor calls tabBack again.
									cancelFlg = true;
									cancelBackFlg = true;
									networkCancel();
									tabBack();
								}
							});
							//通信中は他画面の操作をブロックする
							TabSetting.tabHost.addView(connectView);
							// Consuming every touch on the overlay keeps the screens behind it
							// from reacting during the load.
							connectView.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									return true;
								}
							});
						}
						time += 1000;
					}
				});
			}
		}, 0, 1000);
	}

	/*
	 * 通信キャンセル
	 */
	private void networkCancel(){
		//通信中接続
		connectFlg = false;

		// The null checks let networkCancel run again after an earlier call, as happens after a
		// cancel followed by the loader's post.
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer = null;	
		}
		if(httpPost != null){
			if(!httpPost.isAborted()){
				httpPost.abort();	
			}
		}
		if(thread != null){
			// Clearing the reference does not stop the thread; only the aborted request or
			// cancelFlg ends its work early.
			thread = null;
		}
		TabSetting.tabHost.removeView(connectView);
		TabSetting.btn_right.setEnabled(true);
		TabSetting.btn_left.setEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// Back cancels any load in progress and then leaves the tab.
		networkCancel();
		tabBack();
	}

	@Override
	public void resume(){
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		setItem();
		setButton();
		// Reloads only after genre selection or when listPub is 2; otherwise the title is redrawn
		// with the count already stored.
		if(listPub != 2 && !genreFlg){
			TabSetting.textTitle.setText(title+"("+comCount+")");
		}else{
			setList();
		}
		listPub = 0;
	}

	@Override
	public boolean keyevent(){
		// True while a load is in progress.
		return connectFlg;
	}

	/*
	 * カスタムアダプタークラス
	 */
	public class CustomAdapter extends ArrayAdapter<CommentData>{

		private LayoutInflater inflater;
		private ArrayList<CommentData> items;
		/**
		 * Keeps its own reference to the list so getView reads the rows directly.
		 */
		public CustomAdapter(Context context, int textViewResourceId, ArrayList<CommentData> items){
			super(context, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// A recycled row view is reused, and only a missing one is inflated.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.row_comlist, null);
			}

			CommentData item = items.get(position);
			TextView txtTitle = (TextView)convertView.findViewById(R.id.textView1_row_comlist);
			TextView txtSubTitle = (TextView)convertView.findViewById(R.id.textView2_row_comlist);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1_row_comlist);
			// A recycled row may have had its icon hidden below.
			imageView.setVisibility(View.VISIBLE);

			if (item != null){
				// Keeps the first ten characters of the date; a shorter string throws.
				String strDate = item.comDate.substring(0,10);//日付部分のみ表示
				txtTitle.setText(item.comTitle);
				int cd = Integer.parseInt(item.cd);
				int kindCd = Integer.parseInt(item.kind);

				// The kind picks the subtitle and icon: 0 a place row, 1 an event row, 11 to 14 a
				// genre record, and any other kind the date alone with the icon hidden.
				if(kindCd == 0){
					// cd is used as a row position rather than matched against SHW_CD, so cd 5
					// reads the sixth row; a position outside the cursor makes getString throw.
					cMeisho.moveToPosition(cd);
					mName = cMeisho.getString(cMeisho.getColumnIndex("NAME"));
					txtSubTitle.setText(strDate+" "+mName);
					String mIcon = cMeisho.getString(cMeisho.getColumnIndex("THUMBNAIL"));
					String mImageName = deleteExtension(mIcon);
					imageView.setImageResource(getResourceID(mImageName));
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}else if(kindCd == 1){
					cPevent.moveToPosition(cd);
					pName = cPevent.getString(cPevent.getColumnIndex("NAME"));
					txtSubTitle.setText(strDate+" "+pName);
					String pIcon = cPevent.getString(cPevent.getColumnIndex("THUMBNAIL"));
					String pImageName = deleteExtension(pIcon);
					imageView.setImageResource(getResourceID(pImageName));
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}else if(kindCd >= 11 && kindCd <= 14){
					cGenre = findDataGenre(kindCd);
					cGenre.moveToFirst();
					gName = cGenre.getString(cGenre.getColumnIndex("NAME"));
					txtSubTitle.setText(strDate+" "+gName);
					String gIcon = cGenre.getString(cGenre.getColumnIndex("ICON"));
					cGenre.close();
					String imageName = deleteExtension(gIcon);
					imageView.setImageResource(getResourceID(imageName));
					imageView.setScaleType(ImageView.ScaleType.CENTER);
				}else{
					txtSubTitle.setText(strDate+" "); 
					imageView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
}
