/*
 * Lets the user edit a comment and post it as a status update through the Twitter API, then return
 * to the input screen. onCreate opens the database, attaches Userdata and fills the screen from
 * the string tables. tweet starts updateStatus, which shows a blocking connect overlay driven by a
 * Timer, signs and sends the request on a worker thread, and hands the response back to the main
 * thread through comHandler. networkCancel tears down the timer, the request and the overlay, and
 * then doneAlert or loadFail runs. The shared fields httpPost, timer, connectView and cancelFlg
 * tie the cancel button to the failure dialog.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extends CommonMethod, which supplies the setDatabase, LogV and resume members used below.
 */
public class ComEditTwitterActivity extends CommonMethod {

	private SQLiteDatabase db;
	private Context context;
	private FrameLayout frameLayout;
	private View connectView;
	private Timer timer;
	private long time;
	/**
	 * Cursor over the string tables shared by networkDisp and loadFail, which both register it
	 * with startManagingCursor so the activity closes it.
	 */
	private Cursor cStr;
	/**
	 * Set by the overlay's cancel button so that the failure path following the abort skips the
	 * error dialog; loadFail clears it again.
	 */
	private boolean cancelFlg;
	private EditText edit;
	
	/**
	 * Static, so it must be assigned before this activity is created; setItem reads it once to
	 * prefill the edit box.
	 */
	public static String strComment;
		
	/**
	 * Created with the activity on the main thread, so Runnables posted from the worker thread and
	 * the Timer thread run where views may be touched.
	 */
	final Handler comHandler = new Handler();
	
	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	
	/**
	 * Names both the preferences file and the key of the access token inside it.
	 */
	private static final String PREF_TOKEN = "token";
	private static final String PREF_SECRET = "tokenSecret";
	
	OAuthProvider provider;
	CommonsHttpOAuthConsumer consumer;
	
	/**
	 * Shared between the worker thread that builds and sends the request and networkCancel on the
	 * main thread, which aborts it.
	 */
	private static HttpPost httpPost;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 画面描画
		frameLayout = new FrameLayout(this);
		View inflate = getLayoutInflater().inflate(
				R.layout.comedittwitteractvity, null);
		// 画面セット
		frameLayout.addView(inflate);
		setContentView(frameLayout);
		context = this;
		
		// データベース接続
		try {
			db = setDatabase(this, 0);
			// Attaches the Userdata database file under the alias Userdata so its tables are
			// reachable through the same connection; setItem runs inside the try so its SQLite
			// errors also land in the catch.
			db.execSQL("ATTACH DATABASE '" + DataBaseHelper.DB_PATH
					+ "Userdata' AS Userdata");
			setItem();

		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// データベースを扱えない場合は、エラーメッセージを表示する。
			// ボタンID・文言ID
			Cursor cStr = findDataStr();
			cStr.moveToFirst();
			String alError = cStr.getString(cStr.getColumnIndex("AL055"));
			cStr.close();

			Toast toast = Toast.makeText(this, alError, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	// 文言テーブルを取得。
	private Cursor findDataStr() {

		// Cross join of six string tables: with one row in each, the single result row holds every
		// label as its own column, found by name with getColumnIndex; if any table is empty the
		// result has no rows and moveToFirst returns false.
		String strSQL = "SELECT * FROM StrLabel, StrButton, StrAlert, StrTitle, StrFixed_com, StrList";

		Cursor c = db.rawQuery(strSQL, null);

		return c;

	}
	
	private void setItem() {
		
		edit = (EditText) findViewById(R.id.editText1_comtwitter);
		// The text is set before editTextSetting installs the filter and watcher, so neither sees
		// this prefill and the post button keeps its layout visibility until the first edit.
		edit.setText(strComment);		
		
		Cursor c = findDataStr();
		c.moveToFirst();
		
		String title = c.getString(c.getColumnIndex("TWEET"));
		String str = c.getString(c.getColumnIndex("TWITTER"));

		Button btn = (Button) findViewById(R.id.button2_comtwitter);
		btn.setText(title);
		TextView txt = (TextView) findViewById(R.id.textView1_comtwitter);
		txt.setText(str);
		
		editTextSetting();
		
	}
	
	/**
	 * Has the public void method with a View parameter that Android needs for an onClick handler
	 * named in a layout.
	 */
	public void tweet(View v) {
		
		updateStatus();
		
	}
	
	private void updateStatus() {
		
		
		// コネクト画面
		networkDisp();
		// つぶやき文字取得
        final String status = edit.getText().toString();

        // A missing token or secret reads as an empty string and is still used to sign.
        final SharedPreferences preferences = getSharedPreferences(PREF_TOKEN, MODE_PRIVATE);
        String token = preferences.getString(PREF_TOKEN, "");
        String tokenSecret = preferences.getString(PREF_SECRET, "");

        // これで OAuth が可能になった。
        consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        // The consumer is rebuilt for every post with the stored token; consumer.sign on the
        // worker thread adds the OAuth authorization to the request.
        consumer.setTokenWithSecret(token, tokenSecret);
		
        // Network work runs off the main thread; every view change it causes is posted back
        // through comHandler.
        new Thread(new Runnable() {
        	public void run() {
                try {
                    // Create a request that requires authentication
                    httpPost = new HttpPost("https://api.twitter.com/1.1/statuses/update.json");
                    final List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("status", status));
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    // Turns off Expect: 100-continue so the form body is sent with the headers
                    // instead of waiting for an interim reply.
                    httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
                    consumer.sign(httpPost);

                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    final HttpResponse res = httpClient.execute(httpPost);
                    comHandler.post(new Runnable() {
                        public void run() {
                        	// Only 200 counts as success; 404, 408 and every other code take the
                        	// same cancel-then-failure path.
                        	int stCode = res.getStatusLine().getStatusCode();
                        	if( stCode != 200 ) {
                        		if (stCode == 404) {
                        			networkCancel();
                        			loadFail();
                        		} else if (stCode == 408) {
                        			networkCancel();
                        			loadFail();
                        		} else {
                        			networkCancel();
                            	    loadFail();
                        		}
                        	} else {
                        		networkCancel();
                                // 結果OKアラート
                        		doneAlert();
                        	}
                        }
                    });

                } catch (Exception e) {
                    // Any exception, including one caused by an aborted request, runs
                    // networkCancel and then loadFail, which shows nothing if the user pressed
                    // cancel.
                    comHandler.post(new Runnable() {
                        public void run() {
                    		networkCancel();
                    	    // ネットワーク接続失敗アラート
                    	    loadFail();
                        }
                    });
                }
        	}
        }).start();
		
	}
	
    /**
     * Shows a title-only al_def dialog titled with the AL010 text and with an AL058 button; OK
     * sets ComInputActivity.twitterFlg and closes this screen.
     */
    private void doneAlert() {
    	
    	// ダイアログ生成
    	AlertDialog.Builder alBuilder = new AlertDialog.Builder(context);
    	// XMLファイルの読み込み
    	View alView = getLayoutInflater().inflate(R.layout.al_def,
					(ViewGroup) findViewById(R.layout.al_def));

    	TextView alTitle = (TextView) alView.findViewById(R.id.textView1_al_def);
    	TextView alMessage = (TextView) alView.findViewById(R.id.textView2_al_def);
    	LinearLayout alLinear = (LinearLayout) alView.findViewById(R.id.linear2_al_def);

    	// 文言DB取得
    	Cursor cStr = findDataStr();
    	cStr.moveToFirst();
    	
		// ボタンID・文言ID
		String alOk = cStr.getString(cStr.getColumnIndex("AL058"));
		String alDone = cStr.getString(cStr.getColumnIndex("AL010"));
		
		// 文言設置
		alTitle.setText(alDone);

		// 線を消す
		alLinear.setVisibility(View.GONE);
		// メッセージは消す
		alMessage.setVisibility(View.GONE);
		
		// OKボタン押下
		alBuilder.setPositiveButton(alOk, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				// twitterに行ったという意味で切り替え
				ComInputActivity.twitterFlg = true;
				
				finish();
				
			}

		});
		
		// XMLファイルをセット
		alBuilder.setView(alView);
		// AlertDialog表示
		alBuilder.show();
    	
    }
    
	/**
	 * Installs the length filter and a watcher that shows the post button only while the box holds
	 * at least one character, so deleting the last character hides it.
	 */
	private void editTextSetting() {
		
		// カスタムフィルターを適用
		InputFilter[] filter = new InputFilter[1];
		filter[0] = new MyFilter();
		edit.setFilters(filter);

		// EditTextの監視
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				// 投稿ボタン押下可否
				Button btn = (Button) findViewById(R.id.button2_comtwitter);
				String str = edit.getText().toString();

				// ボタン活性化
				if (str.length() > 0) {
					btn.setVisibility(View.VISIBLE);
				} else {
					btn.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
	}

	// カスタムフィルター
	class MyFilter implements InputFilter {

		/**
		 * Builds the text as it would be after the edit, with dest's range dstart..dend replaced
		 * by source: inserting "xy" at position 3 of "abc" gives "abcxy", length 5. Past 140
		 * characters the whole insertion is rejected by returning an empty string rather than
		 * trimmed to fit; otherwise source is returned and accepted unchanged.
		 */
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			String str = dest.toString();
			
			String str2 = str.substring(0, dstart)
							+ source
							+ str.substring(dend);

			// 最大入力文字数
			int maxSize = 140;
			
			// 文言DB取得
	    	Cursor cStr = findDataStr();
	    	cStr.moveToFirst();
	    	
			// ボタンID・文言ID
			String alOk = cStr.getString(cStr.getColumnIndex("AL058"));
			String alCount = cStr.getString(cStr.getColumnIndex("AL041"));
			cStr.close();
	    	
			// 入力可能文字数をオーバーした場合アラートを出し、入力させない
			if (str2.length() > maxSize) {

		    	// ダイアログ生成
		    	AlertDialog.Builder alBuilder = new AlertDialog.Builder(context);
				
				// メッセージセット
		    	alBuilder.setMessage(alCount);
		    	alBuilder.setPositiveButton(alOk, null);
		    	// AlertDialog表示
				alBuilder.show();
				
				source = "";

			}

			return source;
		}

    }
	
	@Override
	public void onBackPressed() {
		
        // Sets the same flag as the OK button in doneAlert, so leaving by back and leaving after a
        // post both mark ComInputActivity.twitterFlg.
        ComInputActivity.twitterFlg = true;
		
		super.finish();
		
		// ログ
		LogV("Log3","＠twitter:onBackPressed:t_ "+ComInputActivity.twitterFlg);

	}

	/**
	 * Override of the CommonMethod hook; here it only writes a log line.
	 */
	@Override
	public void resume() {

		// ログ
		LogV("Log3","＠twitter:resume ");
		
	}
	
    
    /**
     * Timer(true) runs on a daemon thread, firing at once and then every 1000 ms; each tick is
     * posted to the main thread, and only the tick that sees time == 0 inflates and adds the
     * connect overlay, so it is added once and later ticks only advance time.
     */
    private void networkDisp() {
    	
		// タイマースタート、コネクト画面出力
		timer = new Timer(true);
		time = 0;

		// 文言DB取得
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		
		// ボタンID・文言ID
		final String alCancel = cStr.getString(cStr.getColumnIndex("AL003"));
    	
        timer.schedule(new TimerTask() { // 間隔はミリ秒
			public void run() {
				comHandler.post(new Runnable() {
					public void run() {
						if (time == 0) {
							// 移動表示
							connectView = getLayoutInflater().inflate(
									R.layout.connect, null);
							// ボタンセット
				    		Button btnCan = (Button) connectView.findViewById(R.id.button1_connect);
				    		btnCan.setText(alCancel);
				    		// cancelFlg is set before networkCancel aborts the request, so the
				    		// failure the abort causes is reported silently.
				    		btnCan.setOnClickListener(new View.OnClickListener() {
    							@Override
    							public void onClick(View v) {
    								// キャンセル押下フラグ
    								cancelFlg = true;
				    				// ネットワーク処理キャンセル
                                    networkCancel();
					    		}
				    		});		
							
							// コネクト画面出力
							frameLayout.addView(connectView);
							connectView.setOnTouchListener(new View.OnTouchListener() {
								public boolean onTouch(View v, MotionEvent event) {
									// タッチを消費して下の画面を操作不可とする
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
	
	/**
	 * Runs from the cancel button and from every result path, so one post can reach it twice;
	 * nulling timer makes a second call skip the timer, and the isAborted check keeps abort from
	 * repeating.
	 */
	private void networkCancel() {
		
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		
		// ネット接続キャンセル
		if (!httpPost.isAborted()) {
			httpPost.abort();
		}
		
		// コネクト画面を消す
    	frameLayout.removeView(connectView);		

	}
	
	/**
	 * When cancelFlg is set, the failure came from the user's cancel, so the flag is cleared and
	 * no dialog appears; otherwise a message-only al_def dialog shows the AL054 text with an AL058
	 * button.
	 */
	private void loadFail() {
		
    	// 文言DB取得
    	cStr = findDataStr();
    	startManagingCursor(cStr);
    	cStr.moveToFirst();
    	
		// ボタンID・文言ID
		String alError = cStr.getString(cStr.getColumnIndex("AL054"));
		String alOk = cStr.getString(cStr.getColumnIndex("AL058"));
		
		if (cancelFlg) {
		
			// キャンセルフラグリセット
			cancelFlg = false;
		
		} else {
		
	    	// ダイアログ生成
	    	AlertDialog.Builder alBuilder = new AlertDialog.Builder(context);
	    	
	    	// XMLファイルの読み込み
	    	View alView = getLayoutInflater().inflate(R.layout.al_def,
						(ViewGroup) findViewById(R.layout.al_def));
	
	    	TextView alTitle = (TextView) alView.findViewById(R.id.textView1_al_def);
	    	TextView alMessage = (TextView) alView.findViewById(R.id.textView2_al_def);
	    	LinearLayout alLinear = (LinearLayout) alView.findViewById(R.id.linear2_al_def);		
			
			// 線を消す
			alLinear.setVisibility(View.GONE);
			// タイトルは消す
			alTitle.setVisibility(View.GONE);
			// メッセージセット
			alMessage.setText(alError);
			
			// 閉じるボタン押下
			alBuilder.setPositiveButton(alOk, null);
			
			// XMLファイルをセット
			alBuilder.setView(alView);
			// AlertDialog表示
			alBuilder.show();
		
		}
	}
}
