/*
 * Registers a comment nickname: it loads its strings from the database, checks the name with a
 * server, and stores the name on the device once the server accepts it. onCreate opens the
 * database and calls setItem, which reads the strings and the stored nickname, shows a dialog that
 * depends on whether a nickname is stored, and wires the input field. Pressing Enter sends an
 * existence check on a worker thread, parses the XML reply and posts the result to the UI thread
 * through comHandler. A count of "0" leads to a confirmation dialog and then a second registration
 * request. networkDisp and networkCancel bracket each request with a busy overlay, its timer and
 * the shared request object.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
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

//
//	概要：ユーザ登録
//	詳細：コメントユーザ登録を行う。
//
public class ComUserRegistActivity extends CommonMethod{
	
	/**
	 * Preferences file "COM_NICKNAME", which holds the registered nickname under the same key;
	 * getStrWidget reads it and a successful registration writes it.
	 */
	private SharedPreferences pref;
	/**
	 * Busy overlay inflated by the first timer tick of networkDisp and removed from frameLayout by
	 * networkCancel.
	 */
	private View connectView;
	private TextView txtTitle, txtAttention;
	/**
	 * Timer started by networkDisp; networkCancel cancels it and sets it to null.
	 */
	private Timer timer;
	/**
	 * Milliseconds since networkDisp began; 0 marks the first tick, the one that adds the overlay.
	 */
	private long time;
	/**
	 * dataCount and resultvalue are filled by xmlParse from the text of the count and resultvalue
	 * tags, and tagName holds the last start tag seen. None of them is cleared between requests.
	 */
	private String dataCount, resultvalue, tagName;
	/**
	 * URL-encoded form of strName; the existence check sets it and the registration request reuses
	 * it.
	 */
	private String inputName;
	private String strName, strNickname, banWord;
	private String alTitle1, alMessage1, alTitle2, alMessage2, alCancel, alTitle3, alTitle5, alTitle6, alTitle7, alTitle8, strHint, strAttention1, strAttention2;
	/**
	 * resultvalue is compared with these two column values to tell registration success from
	 * failure.
	 */
	private String SERVER_FAILURE, SERVER_SUCCESS;//サーバーからの返信
	private FrameLayout frameLayout;
	/**
	 * Filled from column USER_REG each time getStrWidget runs.
	 */
	public static String title;
	/**
	 * Static so that the static showDialog can use it as its button label.
	 */
	private static String alOk;
	/**
	 * The latest request, kept static so that networkCancel can abort it from the UI thread while
	 * a worker thread is still waiting on it.
	 */
	private static HttpPost httpPost;
	private EditText edTxtName;
	/**
	 * Set by the overlay's cancel button so that the next loadFail shows no dialog, then resets.
	 */
	private boolean cancelFlg;
	private SQLiteDatabase db;
	private Context context;
	/**
	 * Both cursors are handed to startManagingCursor, so the activity manages their lifecycle.
	 */
	private Cursor cStr, cBanWord;
	
	/**
	 * Created on the UI thread when the activity is built; worker threads post every view change
	 * through it.
	 */
	final Handler comHandler = new Handler();
	
	//生成
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//　タイトルバーを登録用画面では非表示にする。
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content layout is wrapped in a FrameLayout so that networkDisp can stack the busy
		// overlay on top of the form.
		frameLayout = new FrameLayout(this);
		frameLayout.addView(getLayoutInflater().inflate(R.layout.comuserregistactivity, null));
		setContentView(frameLayout);
		// Kept for the dialog builders inside the anonymous listeners, where this would be the
		// listener object.
		context = this;
		// Any SQLiteException from opening, attaching or reading the strings lands in the catch.
		try{
			//ＤＢ生成
			db = setDatabase(this, 1);
			//管理データ
			db.execSQL("ATTACH DATABASE '"+DataBaseHelper.DB_PATH+"Userdata' AS Userdata");
			setItem();
		}catch(SQLiteException e){
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				// With no database there are no strings to read, so a fixed message is shown and
				// the screen is left unfilled.
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			//取得
			Cursor cursor = findDataStr();
			//取得開始
			cursor.moveToFirst();
			//文字列取得
			String error = cursor.getString(cursor.getColumnIndex("AL055"));
			// This cursor is not managed by the activity, so it is closed here.
			cursor.close();
			//Toast表示
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}
	
	//文字列セット
	private Cursor findDataStr(){
		//ＳＱＬ文
		String strSQL = "SELECT * FROM StrButton, StrTitle," +
								" StrFixed_com, StrLabel," +
								" StrAlert";
		// The tables are listed without a join condition, so the result is their cross product.
		// Callers read only the first row, which takes each column from the first row of its
		// table.
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}
	
	//各項目にセット
	private void setItem(){
		//文字列取得
		cStr = findDataStr();
		//取得開始
		startManagingCursor(cStr);
		//先頭に持っていく。
		cStr.moveToFirst();
		//文字列取得
		getStrWidget();
		//タイトルセット
		txtTitle.setText(title);
		//編集テキスト
		edTxtName.setHint(strHint);
		//注意書き
		String attention = strAttention1 + "\n" + strAttention2;
		// The two notice strings are shown as two lines.
		txtAttention.setText(attention);
		//ニックネーム登録済みかのチェック、Trueの場合
		if(strNickname != null){
			//ビルダー
			AlertDialog.Builder ab=new AlertDialog.Builder(context);
			//タイトル
			ab.setTitle(alTitle2);	
			//メッセージ
			ab.setMessage(alMessage2);	
			//続ける
			ab.setPositiveButton(alOk, new DialogInterface.OnClickListener() {
				//スレッド
				public void onClick(DialogInterface dialog, int which) {
					//編集エディタカーソル
					showKeyboard();
				}
			});
			//キャンセル
			ab.setNegativeButton(alCancel, new DialogInterface.OnClickListener() {
				//スレッド
				public void onClick(DialogInterface dialog, int which) {
					//Activity終了
					finish();
				}
			});
			//表示
			ab.show();
			//ニックネーム未登録の場合
		} else{
			//ビルダー
			AlertDialog.Builder ab=new AlertDialog.Builder(context);
			//タイトル
			ab.setTitle(alTitle1);
			//メッセージ
			ab.setMessage(alMessage1);
			//OK
			ab.setPositiveButton(alOk, new DialogInterface.OnClickListener() {
				//スレッド
				public void onClick(DialogInterface dialog, int which) {
					//編集エディタキーボード表示
					showKeyboard();
				}
			});
			//表示
			ab.show();
		}
		//各種エディット
		editTextSetting();
	}
	
	//文字列取得
	private void getStrWidget(){
		//ＤＢ
		cStr = findDataStr();
		//取得開始
		startManagingCursor(cStr);
		//先頭に持ってくる。
		cStr.moveToFirst();
		//SharedPreferences参照
		pref = getSharedPreferences("COM_NICKNAME", MODE_PRIVATE);
		//登録済みのニックネームを取得する。
		strNickname = pref.getString("COM_NICKNAME", null);
		//サーバーからの返答
		SERVER_SUCCESS = cStr.getString(cStr.getColumnIndex("SUCCESS"));
		// These values mark success or failure in the registration reply.
		SERVER_FAILURE = cStr.getString(cStr.getColumnIndex("FAILURE"));
		//タイトル
		title = cStr.getString(cStr.getColumnIndex("USER_REG"));
		//注意書き
		strAttention1 = cStr.getString(cStr.getColumnIndex("COM_ATTENTION01"));
		strAttention2 = cStr.getString(cStr.getColumnIndex("COM_ATTENTION02"));
		//編集エディット
		strHint = cStr.getString(cStr.getColumnIndex("NICKNAME"));
		//アラート
		alTitle1 = cStr.getString(cStr.getColumnIndex("AL037"));
		// AL037 and AL038 fill the dialog shown when no nickname is stored, and AL039 and AL040
		// the one shown when a nickname is already stored.
		alMessage1 = cStr.getString(cStr.getColumnIndex("AL038"));
		alTitle2 = cStr.getString(cStr.getColumnIndex("AL039"));
		alMessage2 = cStr.getString(cStr.getColumnIndex("AL040"));
		//キャンセル
		alCancel = cStr.getString(cStr.getColumnIndex("AL003"));
		//ニックネームが使用されています。
		alTitle3 = cStr.getString(cStr.getColumnIndex("AL047"));
		//ニックネームが登録されました。
		alTitle5 = cStr.getString(cStr.getColumnIndex("AL010"));
		//ニックネーム登録前の確認
		alTitle6 = cStr.getString(cStr.getColumnIndex("AL048"));
		//入力可能文字数を超えています。
		alTitle7 = cStr.getString(cStr.getColumnIndex("AL049"));
		// AL054 is the message loadFail shows.
		alTitle8 = cStr.getString(cStr.getColumnIndex("AL054"));
		//続ける
		alOk = cStr.getString(cStr.getColumnIndex("AL058"));
		//widgetセット
		txtTitle = (TextView)findViewById(R.id.textView1_comuserregistactivity);
		// The views are looked up here, and setItem uses them only after this method returns.
		txtAttention = (TextView)findViewById(R.id.textView2_comuserregistactivity);
		edTxtName = (EditText) findViewById(R.id.editText1_comuserregistactivity);
	}
	
	//各種エディット
	private void editTextSetting(){
		//禁止文字をセット
		setBanWords();
		//エディット配列
		InputFilter[] filters = new InputFilter[1];
		//フィルターセット
		filters[0] = new MyFilter();
		// setFilters replaces any filters the layout gave the field, so MyFilter is the only one.
		edTxtName.setFilters(filters);
		//エディットリスナー
		edTxtName.setOnKeyListener(
			new View.OnKeyListener() {
				//内容
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter key-down is consumed (true) even when the field is empty. Every other
					// key event is passed on.
					boolean retVal = false;
					// ENTERキーが押された場合。
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_ENTER) {
						// null以外場合。
						if (edTxtName != null && edTxtName.length() != 0) {
							// 入力メソッド取得
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							// キーボード非表示
							inputMethodManager.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(),
										0);
							//通信中表示
							networkDisp();
							//文字列取得
							strName = edTxtName.getText().toString();
							//文字列変換
							inputName = URLEncoder.encode(strName);
							//通信先
							final String strUrl = "http://www.comment-server.example/UserExistCheck.php?name=" + inputName;
							//別のスレッドを作成
							new Thread(new Runnable() {
								public void run() {
									// Any exception in the request or the parse goes to the catch,
									// which removes the overlay and shows the failure dialog.
									try {
										// XML解析のためドキュメントを取得
										String str = new String(httpData(strUrl));
										//xML解析
										xmlParse(str);
									    // UIスレッドにPostする。
										comHandler.post(new Runnable() {
											// Runs on the UI thread, where the overlay and dialogs
											// may be touched.
											public void run() {
												//通信中表示キャンセル
												networkCancel();
												//解析した値がcount=0の場合
												if(dataCount.equals("0")){
													// A count of "0" passes true, which opens the
													// registration confirmation.
													nickNameResult(true);
													//count=1の場合
												} else if(dataCount.equals("1")){
													// A count of "1" passes false, which shows the
													// name-in-use dialog. Any other count only removes
													// the overlay.
													nickNameResult(false);
												}
											}
										});
									} catch (Exception e) {
										// UIスレッドにPostする。
										comHandler.post(new Runnable() {
											//内容
											public void run() {
												//通信中キャンセル
												networkCancel();
												//読み込み失敗
												loadFail();
											}
										});
									}
								}
							}).start();
						}
						retVal = true;
					}
					return retVal;
				}
			});
	}
	
	//文字列取得
	private Cursor findDataBanWord(){
		//ＤＢ
		String strSQL = "SELECT * FROM BanWord_com";
		// Each row's NAME column is appended to banWord by setBanWords.
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}
	
	//禁止文字セット
	private void setBanWords(){
		//文字列
		cBanWord = findDataBanWord();
		//カーソル管理
		startManagingCursor(cBanWord);
		//先頭にする
		boolean isEof = cBanWord.moveToFirst();
		//文字列
		banWord = "";
		//有効文字数繰り返す。
		while (isEof) {
			//連結
			banWord += cBanWord.getString(cBanWord.getColumnIndex("NAME"));
			//カーソル
			isEof = cBanWord.moveToNext();
		}
		//スペース追加
		banWord += "\u3000";
	}
	
	//データ取得
	public static String httpData(String getStrUrl) throws Exception{
    	//初期値
    	String httpData = null;
    	// Every exception in the request is caught here, so the method returns null on any
    	// failure.
    	try{
    		//POST取得
			httpPost = new HttpPost(getStrUrl);
			//データ
			DefaultHttpClient httpClient = new DefaultHttpClient();
	        // Both the connect and the read timeout are set to 10000 ms.
	        HttpParams httpParams = httpClient.getParams();
	        //接続タイムアウト
	        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
	        //通信タイムアウト
	        HttpConnectionParams.setSoTimeout(httpParams, 10000);
	        //取得
			HttpResponse res = httpClient.execute(httpPost);
			//getCodeに入れる。
			final int getCode = res.getStatusLine().getStatusCode();
			//正常以外
			if (getCode != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 throws, and the catch below turns this into a null
				// return. For example, a 500 reply yields null.
				throw new Exception("");
			}
			if (getCode == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("");
			}
			if (getCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
				throw new Exception("");
			}
			//正常の場合
			httpData = EntityUtils.toString(res.getEntity(), "UTF-8");
		}catch(Exception e){
		}
		// On failure this is null, and the caller's new String(null) then throws
		// NullPointerException, which sends it down its own error path.
		return httpData;
    }
	
	//xmlParser
	private void xmlParse(String getString) throws Exception{ 
		//解析
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			//指定
			xmlPullParser.setInput(new StringReader(getString));
		} catch (XmlPullParserException e1) {
			// A failure to set the input becomes a plain Exception for the caller's catch.
			throw new Exception("");
		}
		try{
			// イベントタイプを取得
			int eventType = xmlPullParser.getEventType();
			// 終了まで繰り返す。
			while(eventType != XmlPullParser.END_DOCUMENT){
				//タイプ判断
				switch(eventType){
					//開始
					case XmlPullParser.START_TAG:        // 開始タグ
						//読み込み先のタグ名から情報を取得
						tagName = xmlPullParser.getName();
						// The tag name is kept until the next TEXT event so that the text can be
						// matched to its element.
						break;
					//内容
					case XmlPullParser.TEXT:          // テキスト
						//カウント
						if (tagName.equals("count")) {
							//count
							dataCount = xmlPullParser.getText();
						}else if (tagName.equals("resultvalue")) {
							//resultValue
							resultvalue = xmlPullParser.getText();
						}
						//終わる
						tagName = "";
						// Cleared after each text so that later text under other elements is not
						// stored as count or resultvalue.
						break;
				}
				//イベントタイプ更新。
				eventType = xmlPullParser.next();            // イベントタイプを取得
			}
			//エラー発生の場合
		} catch(Exception e){
			// Any parse error is rethrown as a plain Exception.
			throw new Exception("");
		}
	}
	
	//ニックネーム結果
	private void nickNameResult(boolean result){
		//trueの場合
		if(result == true){
			//ビルダー
			AlertDialog.Builder ab=new AlertDialog.Builder(context);
			//ニックネーム登録前の確認
			ab.setMessage(alTitle6);		
			//キャンセル
			ab.setPositiveButton(alCancel, null);
			//続ける
			ab.setNegativeButton(alOk,new DialogInterface.OnClickListener()  {
				//内容
				public void onClick(DialogInterface dialog, int which) {
					//通信先
					final String strUrl = "http://www.comment-server.example/RegistUser.php?name=" + inputName;
					//通信中表示
					networkDisp();
					//別のスレッドを作成する。
					new Thread(new Runnable() {
						public void run() {
							// Same failure handling as the existence check: any exception removes
							// the overlay and shows the failure dialog.
							try {
								// XML解析のためドキュメントを取得
								String str = new String(httpData(strUrl));
								//xML解析
								xmlParse(str);
							    // UIスレッドにPostする。
								comHandler.post(new Runnable() {
									public void run() {
										//通信中捨てる。
										networkCancel();
										//登録成功の場合
										if(resultvalue.equals(SERVER_SUCCESS)){
											//SharedPreferencesに登録。
											SharedPreferences.Editor editor = pref.edit();
											// commit writes the nickname at once, so the next
											// getStrWidget finds it and setItem shows the
											// already-registered dialog.
											editor.putString("COM_NICKNAME", strName);
											editor.commit();
											//ビルダー
											AlertDialog.Builder alBuilder=new AlertDialog.Builder(context);	
											//ビューの生成
											View x =getLayoutInflater().inflate(R.layout.al_def,(ViewGroup)findViewById(R.layout.al_def));
											//文言
											TextView txtAlTitle = (TextView)x.findViewById(R.id.textView1_al_def);
											// The message text and the second button row are
											// hidden, so only the title text AL010 and the OK
											// button show.
											TextView txtAlMessage = (TextView)x.findViewById(R.id.textView2_al_def);
											LinearLayout linear = (LinearLayout)x.findViewById(R.id.linear2_al_def);
											//非表示
											linear.setVisibility(View.GONE);
											//非表示
											txtAlMessage.setVisibility(View.GONE);
											//文言
											txtAlTitle.setText(alTitle5);
											//Positive
											alBuilder.setPositiveButton(alOk,new DialogInterface.OnClickListener()  {
												//内容
												public void onClick(DialogInterface dialog, int which) {
													//Activityを終了
													finish();
												}
											});
											//View
											alBuilder.setView(x);
											//表示
											alBuilder.show();
											//登録失敗の場合
										} else if(resultvalue.equals(SERVER_FAILURE)){
											//UIスレッドに戻す。
											comHandler.post(new Runnable() {
												//内容
												public void run() {
													//読み込み失敗
													loadFail();
												}
											});
										}
									}
								});
							} catch (Exception e) {
								// UIスレッドにPostする。
								comHandler.post(new Runnable() {
									//内容
									public void run() {
										//通信中キャンセル
										networkCancel();
										//エラー表示
										loadFail();
									}
								});
							}
						}
					}).start();
				}
			});
			//表示
			ab.show();
		//成功以外の場合(一旦キーボード非表示)
		} else{
			//ダイアログ表示
			showDialog(context, "", alTitle3);
			//再度ユーザに入力させるため、キーボードを表示
			showKeyboard();
		}
	}
	
	//接続失敗
	private void loadFail(){
		//キャンセル
		if(cancelFlg == true){
			// After a user cancel, the aborted request fails into loadFail, so the dialog is
			// skipped once and the flag is reset.
			cancelFlg = false;
		}else{
			//ビルダー
			AlertDialog.Builder alBuilder=new AlertDialog.Builder(context);	
			//ビューの生成
			View x =getLayoutInflater().inflate(R.layout.al_def,(ViewGroup)findViewById(R.layout.al_def));
			//文言
			TextView txtAlTitle = (TextView)x.findViewById(R.id.textView1_al_def);
			// In this dialog the title text and the second button row are hidden, so only the
			// AL054 message shows.
			TextView txtAlMessage = (TextView)x.findViewById(R.id.textView2_al_def);
			LinearLayout linear = (LinearLayout)x.findViewById(R.id.linear2_al_def);
			//非表示
			linear.setVisibility(View.GONE);
			//非表示
			txtAlTitle.setVisibility(View.GONE);
			//文言
			txtAlMessage.setText(alTitle8);
			//Positive
			alBuilder.setPositiveButton(alOk, null);
			//View
			alBuilder.setView(x);
			//表示
			alBuilder.show();
		}
	}
	
	//ダイアログ表示
	private static void showDialog(Context context, String title, String message) {
		//ビルダー
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		//タイトル
		ab.setTitle(title);
		//メッセージ
		ab.setMessage(message);
		//OK
		ab.setPositiveButton(alOk, null);
		//表示
		ab.show();
	}
	
	//通信中
	private void networkDisp(){
		//インスタンス
		timer = new Timer(true); 
		//初期化
        time = 0;
        //スケジュール
		timer.schedule(new TimerTask() {    
			  // Runs on the timer's thread every 1000 ms from the start, so the work is posted to
			  // the UI thread.
			  public void run() {
                  comHandler.post(new Runnable() {
               	   	public void run() {
               	   		//１回のみ表示
               	   		if(time == 0){
               	   			// Only the first tick (time 0) inflates and adds the overlay. Later
               	   			// ticks only add 1000, so after three ticks time is 3000 and one
               	   			// overlay exists.
               	   			connectView = getLayoutInflater().inflate(R.layout.connect, null);
               	   			Button btnCancel = (Button) connectView.findViewById(R.id.button1_connect);
               	   			btnCancel.setText(alCancel);
               	   			// Cancel sets cancelFlg, aborts the request and removes the overlay,
               	   			// then shows the keyboard again for a new entry.
               	   			btnCancel.setOnClickListener(new View.OnClickListener() {
               	   				public void onClick(View v) {
               	   					//キャンセル
               	   					cancelFlg = true;
               	   					//ネットワークキャンセル
               	   					networkCancel();
               	   					//キーボード表示
               	   					showKeyboard();
               	   				}
               	   			});
               	   			//追加
               	   			frameLayout.addView(connectView);
               	   			//タッチリスナー
               	   			connectView.setOnTouchListener(new View.OnTouchListener() {
               	   				// Returning true consumes every touch, so the form under the
               	   				// overlay cannot be used while a request runs.
               	   				public boolean onTouch(View v, MotionEvent event) {
               	   					//イベント終了
               	   					return true;
               	   				}
               	   			});
               	   		}
               	   		//時間秒
               	   		time = time + 1000;
                   	}
                });
			}
		},0 ,1000);
	}

	//通信キャンセル
	private void networkCancel(){
		//タイマー
		if(timer != null){
			// The timer is stopped and cleared so that no tick adds the overlay again and
			// networkDisp can start a new one.
			timer.cancel();
			timer.purge();
			timer = null;
		}
    	// Aborting makes a still-running execute throw on the worker thread, and that failure then
    	// reaches loadFail.
    	if(!httpPost.isAborted()){
    		httpPost.abort();
    	}
    	//Viewを捨てる。
    	frameLayout.removeView(connectView);
     }
	
	//クリアボタン押下時
	public void textClear(View view){
		//空欄にする。
		edTxtName.setText("");
	}
	
	//キーボード
	private void showKeyboard(){
		//ハンドラ
		final Handler handler = new Handler();
		//時間を空けて実行(Keyboard表示がロードされるまで)
		handler.postDelayed(new Runnable() {
			public void run() {
				//入力メソッド
				InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				//編集エディット
				inputMethodManager.showSoftInput(edTxtName, 0);
			}
	    }, 100);
	}
	
	//レジューム
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			// When onCreate could not open the database there are no strings, so nothing is
			// refreshed.
			return;
		}
		//各項目にセット
		setItem();
	}
	
	//back押下時
	public void onBackPressed() {
		//Activityを終了
		finish();
	}
	
	//filter
	class MyFilter implements InputFilter{
		//filter
		public CharSequence filter(CharSequence source,int start,int end,Spanned dest,int dstart,int dend){
			// Returning source unchanged accepts the edit, and returning "" rejects it.
			CharSequence value = source;
			//編集中の文字列取得
			String destStr = dest.toString();
			//元の文字列
			String str1 = destStr.substring(0, dstart);
			// The text as it would read after the edit. For dest "abc" with dstart 1, dend 2 and
			// source "X", strValue is "aXc". Text longer than 15 characters is rejected with the
			// AL049 alert, so a 16th character never goes in.
			String str2 = destStr.substring(dend);
			//挿入後の文字列作成
			String strValue = str1 + source + str2;
			//最大文字数
			int maxLength = 15;
			//ポインタ
			int p = 0;
			//文字列長
			int strLength = strValue.length();
			//文字取得
			for (int i = 0; i < strLength; i++){
				//一文字
				String str = strValue.substring(p, p + 1);
				// Every character of the resulting text, not only the inserted part, is tested
				// against banWord, and the first match rejects the whole edit. setBanWords always
				// appends a full-width space, so that character is always refused.
				if(banWord.contains(str)){
					//セットする。
					value = "";
					return value;
				}
				//更新
				p++;
			}
			//最大文字数を超える場合
			if(strValue.length() > maxLength){
				//ビルダー
				AlertDialog.Builder alBuilder=new AlertDialog.Builder(context);
				//入力可能文字数を超えています。
				alBuilder.setMessage(alTitle7);
				//OK
				alBuilder.setPositiveButton(alOk, null);
				//表示
				alBuilder.show();
				//入力に制限
				value = "";
			}
			//戻り値
			return value;
		}
	}
	
}
