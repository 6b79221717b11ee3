/*
 * Shows a two-row settings list: a Twitter link toggle and a user registration entry. Turning the
 * toggle on fetches a request token with signpost on a background thread, then opens the browser
 * at the authorize address. resume acts on the static doOAuthFlg and redirectIntent, which this
 * class only reads and clears. It swaps the verifier for an access token and stores the token and
 * secret in SharedPreferences. Turning the toggle off clears that file. Network results return to
 * the main thread through comHandler, which redraws the list or resets the toggle.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class ComConfigActivity extends CommonMethod {
	
	/**
	 * Used both as the preferences file name and as the key for the token inside it.
	 */
	private static final String PREF_TOKEN = "token";
	private static final String PREF_SECRET = "tokenSecret";
	
	/** コンシューマキー */
	private final static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	
	/** コンシューマシークレット */
	private final static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	/**
	 * The browser returns to the app through this scheme once authorization ends.
	 */
	private final static String CALLBACK_URL = "kagoshimameisho1://mainactivity1";

	
	/** コンテキスト */
	private Context context;
	
	/** Hands the network thread's results back to the main thread. */
	final Handler comHandler = new Handler();
	
	/** データベース */
	private SQLiteDatabase db;
	
	/** リストビュー */
	private ListView listView;
	
	/** ListView用データ */
	private ArrayList<RowData> data;
	
	/** タイトル */
	private String title;
	
	private Cursor cList;

	/**
	 * setList fills sp, token and tokenSecret, and getView and the toggle listener read them.
	 * setList must therefore run before any row is drawn.
	 */
	private SharedPreferences sp;
	
	private String token;
	private String tokenSecret;
	
	private ToggleButton tglTwitter;
	
	/**
	 * While true, the next resume runs the access-token exchange once and then resets it to false.
	 */
	public static boolean doOAuthFlg;
	public static Intent redirectIntent;
	
	/**
	 * Built in doOAuthLogin and reused in resume, where they must still hold the request token.
	 * Both are null until doOAuthLogin runs.
	 */
	CommonsHttpOAuthConsumer consumer;
	
	OAuthProvider provider;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// レイアウト表示
		setContentView(R.layout.listview);
        
        // リストビューをインスタンス化
		listView = (ListView)findViewById(R.id.listView1_listview);
		
		context = this;
		
		LogV("Log3","おんくり");

		try {
			db = setDatabase(this, 0);
			setItem();
			setList();
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			Cursor cStr = findDataStr();
			cStr.moveToFirst();
						
			String errStr = cStr.getString(cStr.getColumnIndex("AL055"));
			cStr.close();
			
			Toast toast = Toast.makeText(this, errStr, Toast.LENGTH_LONG);
			toast.show();
		} 
				
		// If the database failed, setList never ran, so these log null values.
		LogV("Log3", "★SharedPreferences: " + sp);
		LogV("Log3", "★トークン: " + mask(token));
		LogV("Log3", "★シークレット: " + mask(tokenSecret));
	}
	
	/**
	 * ログ出力用に秘密の値を伏せる
	 */
	private static String mask(String value) {
		// Any non-empty value becomes "****" and null or empty becomes "", so the log also hides
		// the length.
		return (value == null || value.length() == 0) ? "" : "****";
	}
	
	/**
	 * ★リストをセットする
	 */
	private void setList() {

		// Reloaded on every setList so the rows reflect the last commit; an empty default means
		// not linked.
		sp = getSharedPreferences(PREF_TOKEN, MODE_PRIVATE);
		token = sp.getString(PREF_TOKEN, "");
		tokenSecret = sp.getString(PREF_SECRET, "");
		
		data = new ArrayList<RowData>();
		// sectionNameが"-"の行はTwitter連携の行
		data.add(new RowData(
				""
				, ""
				, "", "", "-"
				));
		// The second row is the registration entry, reached by a click at position 1.
		data.add(new RowData(
				""
				, ""
				, "", "", ""
				));
		
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is the toggle row, and its changes are handled by the button's own
				// listener.
				if (position == 1) {
					// ユーザ登録
					Intent newIntent = new Intent(context, ComUserRegistActivity.class);
					startActivity(newIntent);
				}
			}
		});
	}


	/**
	 * ★アイテムをセットする
	 */
	private void setItem() {
		// 前画面のインテントを受け取る
		Intent intent = getIntent();
		title = intent.getStringExtra("TITLE");

		// タイトルを表示
		TabSetting.textTitle.setText(title);
		
		TabSetting.btn_right.setVisibility(View.INVISIBLE);
		TabSetting.btn_left.setVisibility(View.INVISIBLE);
	}
	

	/**
	 * ★データ取得 Str
	 * @return
	 */
	private Cursor findDataStr() {
		String strSQL = "SELECT * FROM StrAlert";
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}
		
	
	/**
	 * ★データ取得 List
	 * @return
	 */
	private Cursor findDataList() {
		String strSQL = "SELECT * FROM StrList";
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}
	
	/**
	 * doOAuthLogin
	 */
	protected void doOAuthLogin() {

		try {

			consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
			
			provider = new DefaultOAuthProvider(
					"https://twitter.com/oauth/request_token",
					"https://twitter.com/oauth/access_token", 
					"https://twitter.com/oauth/authorize"
					);

			// These locals shadow the fields and read the stored pair afresh.
			SharedPreferences sp = getSharedPreferences(PREF_TOKEN, MODE_PRIVATE);
		    String token = sp.getString(PREF_TOKEN, "");
		    String tokenSecret = sp.getString(PREF_SECRET, "");
		    
		    // A stored pair is reused with no network call; otherwise a new request token is
		    // fetched.
		    if(token.length() > 0 && tokenSecret.length() > 0) {
		        consumer.setTokenWithSecret(token, tokenSecret);
		    }else {
				// The request token comes over the network, which runs off the main thread; the
				// browser opens, or the toggle goes off, back on it.
				new Thread(new Runnable() {
					public void run() {
						try {
							// This is a network call that returns the authorize address carrying
							// the request token.
							String authUrl = provider.retrieveRequestToken(consumer, CALLBACK_URL);
											
							final Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
							comHandler.post(new Runnable() {
								public void run() {
									startActivity(newIntent);
								}
							});
						} catch (Exception e) {
							// Any failure turns the toggle off on the main thread. Because the
							// listener is attached, that change also runs deleteToken.
							comHandler.post(new Runnable() {
								public void run() {
									ToggleButton tglTwitter = (ToggleButton)findViewById(R.id.toggleButton1);
									tglTwitter.setChecked(false);
								}
							});
						}
					}
				}).start();
		    }

		 } catch (Exception e) {
			 // This covers failures on the calling thread, such as building the consumer or
			 // provider.
			 ToggleButton tglTwitter = (ToggleButton)findViewById(R.id.toggleButton1);
			 tglTwitter.setChecked(false);
		 }
	}	
	
	/**
	 * deleteToken
	 */
	private void deleteToken(){

		SharedPreferences sp = getSharedPreferences(PREF_TOKEN, MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		// clear removes every key in this file, token and secret alike, and commit writes it
		// before returning.
		editor.clear();
		editor.commit();

		
	}
	
	@Override
	public void onBackPressed() {
		tabBack();

		LogV("Log3","端末の戻る");

	}
	
	
	/**
	 * 認証画面から戻ったときにアクセストークンを保存する
	 */
	@Override
	public void resume(){
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}

		setItem();
		
		if(doOAuthFlg){
			// The redirect's data URI carries the oauth_verifier query parameter.
			super.onNewIntent(redirectIntent);
			final Uri uri = redirectIntent.getData();
			// The exchange goes over the network, off the main thread, and the list is set again
			// once the new pair is stored.
			new Thread(new Runnable() {
				public void run() {
					try {
						// Any failure in the exchange is only logged, and the list is still
						// rebuilt from whatever is stored.
						String verifier = uri.getQueryParameter("oauth_verifier");
						provider.retrieveAccessToken(consumer, verifier);
						sp = getSharedPreferences(PREF_TOKEN, MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(PREF_TOKEN, consumer.getToken());
						editor.putString(PREF_SECRET, consumer.getTokenSecret());
						editor.commit();

					} catch (Exception e) {
						LogV("Log3","◉エラー:(認証画面中のキャンセルボタン押した時通る) ");
					} 
					comHandler.post(new Runnable() {
						public void run() {
							setList();
						}
					});
				}
			}).start();
			// Cleared on the main thread right after the thread starts, so a later resume does not
			// repeat the exchange.
			doOAuthFlg = false;
		}
		
		// Shows the stored pair; a new one is shown once the exchange above has stored it.
		setList();
		
		LogV("Log3","◉設定れじゅーむトークン:" + mask(token));

	}
	
	/**
	 * 独自アダプタクラス
	 *
	 */
	public class CustomAdapter extends ArrayAdapter<RowData> {
		
		private LayoutInflater inflater;
		
		private ArrayList<RowData> items;
		
		public CustomAdapter (Context context, int textViewResourceId, ArrayList<RowData> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled view is kept only when its id equals the row_config layout id; otherwise
			// row_def is inflated.
			if (null == convertView || convertView.getId() != R.layout.row_config) {
				convertView = inflater.inflate(R.layout.row_def, null);
			}

			RowData item = items.get(position);

			// データリスト
			cList = findDataList();
			startManagingCursor(cList);
			cList.moveToFirst();
			
			if (item != null) {
				// Twitter連携の行か
				if (item.sectionName.startsWith("-")) {
					// The toggle row always gets a fresh row_config view, replacing any view
					// chosen above.
					convertView = inflater.inflate(R.layout.row_config, null);
					
					// CONNECT_TWITTER
					TextView txt1 = (TextView)convertView.findViewById(R.id.textView1_row_config);
					txt1.setText(cList.getString(cList.getColumnIndex("CONNECT_TWITTER")));
					
					// The field always points at the most recently drawn toggle, and the listener
					// reads it.
					tglTwitter = (ToggleButton)convertView.findViewById(R.id.toggleButton1);
					
					// This is checked before the listener is attached, so showing a linked state
					// does not start a login.
					if(token.length() > 0 && tokenSecret.length() > 0) {
						tglTwitter.setChecked(true);
						LogV("Log3","最初にトグルをONにする");
					}
					
					tglTwitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
							LogV("Log3", "▲:getView ");
							LogV("Log3", "▲SharedPreferences: " + sp);
							LogV("Log3", "▲トークン: " + mask(token));
							LogV("Log3", "▲シークレット: " + mask(tokenSecret));
							// After doOAuthLogin, the fields loaded by setList decide the outcome.
							// If both are empty, the toggle is set off, which runs this listener
							// again, unchecked, and calls deleteToken. The browser started on the
							// other thread still opens. If only one field is empty,
							// setChecked(true) changes nothing.
							if(tglTwitter.isChecked()){
								doOAuthLogin();
								if(token.length() == 0 && tokenSecret.length() == 0) 
									tglTwitter.setChecked(false);
								else
									tglTwitter.setChecked(true);
							}else {
								deleteToken();
							}
					    }
					});
					
				}else{
					
					// COM_NAME_REG
					TextView txt2 = (TextView)convertView.findViewById(R.id.textView1_row_def);
					// The non-toggle row takes its label from COM_NAME_REG and hides its image.
					txt2.setText(cList.getString(cList.getColumnIndex("COM_NAME_REG")));
					
					// 画像
					ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1_row_def);
					imageView.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
		
	}
	
}
