/*
 * Writes or edits one comment, either on a place or event or, when detailCd is -1, a genre comment
 * that chooses its own genre and location; callers set the public static fields before starting
 * it. onCreate opens the database with Userdata attached and reads one row of UI strings, setItem
 * fills the form, confirm validates the input and asks about public and Twitter, and save either
 * writes Userdata's Comment table or sends a GET to the comment server on a worker thread. On
 * success done sets doneFlg and listPub so the caller can reload its list. The static text views
 * let the genre and location screens push their choices back while this screen lives.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

//
//	概要：コメント入力
//	詳細：名所・イベントへのコメント、ジャンル別のコメントを新規作成・編集し、
//		  非公開ならUserdataのComment、公開ならコメントサーバーに保存する。
//
public class ComInputActivity extends CommonMethod {

	/** 呼び出し元が設定する値 */
	public static boolean newFlg, topFlg, pubFlg, locationEditFlg, doneFlg, twitterFlg, pubClassFlg;
	/**
	 * detailCd -1 marks a genre comment; genreNo is stored as the comment's KIND and sent as kind.
	 */
	public static int detailCd, detailNo, genreNo, rowNo;
	public static String genreName, dTitle, pubLati, pubLongi;
	/**
	 * Coordinates 0, 0 mean no location: they are shown as strNoLocation and saved or sent as
	 * zeros.
	 */
	public static double latiSV, longiSV;
	/**
	 * Read only when editing (newFlg false); its no is the Userdata rowid for a private comment
	 * and the server's number for a public one.
	 */
	public static CommentData commentData;

	/**
	 * These are static so setGenre and setLocation can reach the live screen; onDestroy clears
	 * them so later calls do nothing.
	 */
	private static TextView txtGenre, txtLocation;
	private static String strNoLocation;
	private SQLiteDatabase db;
	private Cursor cStr;
	private EditText edTitle, edComment;
	private FrameLayout frameLayout;
	private View connectView;
	private Context context;
	/** Twitter投稿の後に保存を続ける */
	private boolean twitterWait, savePub;
	/**
	 * Set by xmlParse on the worker thread from the server's answer.
	 */
	private String resultvalue, tagName;
	/**
	 * Created on the main thread, so posting to it brings the server result back to the UI thread.
	 */
	final Handler comHandler = new Handler();

	//生成
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		frameLayout = new FrameLayout(this);
		frameLayout.addView(getLayoutInflater().inflate(R.layout.cominputactivity, null));
		setContentView(frameLayout);
		context = this;
		// Cleared here so the caller sees true only after this instance has saved.
		doneFlg = false;
		try {
			db = setDatabase(this, 1);
			// Attaching lets this one connection reach the Userdata tables as well.
			db.execSQL("ATTACH DATABASE '" + DataBaseHelper.DB_PATH + "Userdata' AS Userdata");
		} catch (SQLiteException e) {
			Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
			// Finishing and returning skips setItem, which needs both the database and the string
			// cursor.
			finish();
			return;
		}
		// Joining the string tables puts all their columns into one result row; only the first row
		// is read, and str looks values up in it by column name.
		cStr = db.rawQuery("SELECT * FROM StrButton, StrList, StrAlert", null);
		startManagingCursor(cStr);
		cStr.moveToFirst();
		setItem();
	}

	private String str(String column) {
		return cStr.getString(cStr.getColumnIndex(column));
	}

	//各項目にセット
	private void setItem() {
		TextView txtTitle = (TextView) findViewById(R.id.textView1_cominputactivity);
		String title = getIntent().getStringExtra("TITLE");
		// Title precedence: the TITLE extra, then COM_WRITE for a new comment, otherwise dTitle.
		txtTitle.setText(title != null ? title : newFlg ? str("COM_WRITE") : dTitle);
		Button btnCancel = (Button) findViewById(R.id.button1_cominputactivity);
		btnCancel.setText(str("AL003"));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button btnDone = (Button) findViewById(R.id.button2_cominputactivity);
		btnDone.setText(str("DONE"));
		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm();
			}
		});
		edTitle = (EditText) findViewById(R.id.editText1_cominputactivity);
		edComment = (EditText) findViewById(R.id.editText2_cominputactivity);
		edTitle.setHint(str("AL051"));
		edComment.setHint(str("AL052"));

		// ジャンルと位置はジャンル別のコメント(コードなし)だけが選べる。名所・イベントのコメントは場所の位置で地図に出る
		Button btnGenre = (Button) findViewById(R.id.button_genre);
		txtGenre = (TextView) findViewById(R.id.text_genre);
		btnGenre.setText(str("GENRE"));
		if (detailCd == -1) {
			// If no Genre row matches genreNo, genreName keeps whatever value it already had.
			Cursor g = db.rawQuery("SELECT NAME FROM Genre WHERE CD = CAST(? AS INTEGER)", new String[] { String.valueOf(genreNo) });
			if (g.moveToFirst()) {
				genreName = g.getString(0);
			}
			g.close();
			setGenre();
			btnGenre.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ComSelectGenreActivity.gSelectNo = 0;
					ComSelectGenreActivity.rowNo = rowNo;
					startActivity(new Intent(context, ComSelectGenreActivity.class));
				}
			});
		} else {
			btnGenre.setVisibility(View.GONE);
			txtGenre.setVisibility(View.GONE);
			findViewById(R.id.button_location).setVisibility(View.GONE);
			findViewById(R.id.textView2_cominputactivity).setVisibility(View.GONE);
		}

		// 編集なら保存済みの内容と位置
		if (!newFlg) {
			edTitle.setText(commentData.comTitle);
			edComment.setText(commentData.comment);
			// Reset first, so a missing row or unparsable text leaves 0, 0, meaning no location.
			latiSV = 0;
			longiSV = 0;
			if (pubFlg) {
				// Public coordinates arrive as strings; parse turns null or bad text such as "abc"
				// into 0.
				latiSV = parse(pubLati);
				longiSV = parse(pubLongi);
			} else {
				// A private comment's position is read from its Userdata row, found by rowid.
				Cursor c = db.rawQuery("SELECT LATITUDE, LONGITUDE FROM Comment WHERE rowid = ?", new String[] { commentData.no });
				if (c.moveToFirst()) {
					latiSV = c.getDouble(0);
					longiSV = c.getDouble(1);
				}
				c.close();
			}
		}
		Button btnLocation = (Button) findViewById(R.id.button_location);
		txtLocation = (TextView) findViewById(R.id.textView2_cominputactivity);
		btnLocation.setText(str("ADD_LOCATION"));
		strNoLocation = str("AL053");
		setLocation();
		btnLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ComAddLocationActivity.newFlg = newFlg;
				ComAddLocationActivity.pubFlg = pubFlg;
				// An unset coordinate is passed as "0" rather than "0.0".
				ComAddLocationActivity.beforeLati = latiSV == 0 ? "0" : String.valueOf(latiSV);
				ComAddLocationActivity.beforeLongi = longiSV == 0 ? "0" : String.valueOf(longiSV);
				startActivity(new Intent(context, ComAddLocationActivity.class));
			}
		});
	}

	/**
	 * Any exception, including one caused by a null string, yields 0.
	 */
	private static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** ジャンル選択画面から呼ばれる */
	public static void setGenre() {
		if (txtGenre != null) {
			txtGenre.setText(genreName);
		}
	}

	/** 位置選択画面から呼ばれる */
	public static void setLocation() {
		if (txtLocation != null) {
			// Both coordinates must be 0 to count as unset; otherwise both are shown, for example
			// "0.0, 130.5".
			txtLocation.setText(latiSV == 0 && longiSV == 0 ? strNoLocation : latiSV + ", " + longiSV);
		}
	}

	//保存前の確認（公開・Twitter）
	private void confirm() {
		// Title and comment are both required; the first empty one shows its alert and stops
		// before the dialog.
		if (edTitle.getText().length() == 0) {
			alert(str("AL042"));
			return;
		}
		if (edComment.getText().length() == 0) {
			alert(str("AL043"));
			return;
		}
		View x = getLayoutInflater().inflate(R.layout.al_com, null);
		((TextView) x.findViewById(R.id.textView1_al_com)).setText(str("AL044"));
		((TextView) x.findViewById(R.id.textView2_al_com)).setText(edTitle.getText());
		((TextView) x.findViewById(R.id.textView3_al_com)).setText(str("AL045"));
		((TextView) x.findViewById(R.id.textView4_al_com)).setText(str("AL046"));
		final ToggleButton tglPublic = (ToggleButton) x.findViewById(R.id.toggleButton1_al_com);
		final ToggleButton tglTwitter = (ToggleButton) x.findViewById(R.id.toggleButton2_al_com);
		// 編集では公開・非公開を変えられない
		tglPublic.setChecked(!newFlg && pubFlg);
		// For a new comment the public toggle starts unchecked, so the comment is private unless
		// the user turns it on.
		tglPublic.setEnabled(newFlg);
		final AlertDialog ad = new AlertDialog.Builder(context).setView(x).show();
		Button btnCancel = (Button) x.findViewById(R.id.button1_al_com);
		btnCancel.setText(str("AL003"));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		Button btnOk = (Button) x.findViewById(R.id.button2_al_com);
		btnOk.setText(str("AL058"));
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ad.dismiss();
				// savePub is recorded before any Twitter step so that it outlives the trip to the
				// Twitter screen.
				savePub = tglPublic.isChecked();
				if (tglTwitter.isChecked()) {
					// twitterFlg is cleared here so that onResume saves only if the Twitter screen
					// set it back to true; otherwise nothing is saved and twitterWait stays set.
					twitterFlg = false;
					twitterWait = true;
					ComEditTwitterActivity.strComment = edTitle.getText() + "\n" + edComment.getText();
					startActivity(new Intent(context, ComEditTwitterActivity.class));
				} else {
					save();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on first start, when twitterWait is still false.
		if (twitterWait && twitterFlg) {
			twitterWait = false;
			save();
		}
	}

	//保存
	private void save() {
		String title = edTitle.getText().toString();
		String comment = edComment.getText().toString();
		if (!savePub) {
			// REG_DATE is local time in this format, for example "2012/05/01 10:00:00"; new rows
			// start with DEL_FLG 0.
			String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
			if (newFlg) {
				db.execSQL("INSERT INTO Comment (CD, KIND, TITLE, COMMENT, REG_DATE, DEL_FLG, LATITUDE, LONGITUDE) VALUES (?, ?, ?, ?, ?, 0, ?, ?)",
						new Object[] { detailCd, genreNo, title, comment, date, latiSV, longiSV });
			} else {
				// An edit rewrites the row found by rowid and keeps its REG_DATE.
				db.execSQL("UPDATE Comment SET KIND = ?, TITLE = ?, COMMENT = ?, LATITUDE = ?, LONGITUDE = ? WHERE rowid = ?",
						new Object[] { genreNo, title, comment, latiSV, longiSV, commentData.no });
			}
			done(1);
			return;
		}
		String name = getSharedPreferences("COM_NICKNAME", MODE_PRIVATE).getString("COM_NICKNAME", null);
		// Without a nickname, the registration screen opens and nothing is saved; the user has to
		// press done again afterwards.
		if (name == null) {
			// 公開にはニックネームが必要
			startActivity(new Intent(context, ComUserRegistActivity.class));
			return;
		}
		// A new comment uses SERVER_REGIST_COMMENT, while an edit adds "no=…&" after
		// SERVER_UPDATE_COMMENT. Newlines in the comment become RETURN_MARK before encoding, and
		// the coordinates are sent as Double.toString, for example 0.0.
		String url = (newFlg ? SERVER_REGIST_COMMENT : SERVER_UPDATE_COMMENT + "no=" + commentData.no + "&")
				+ "kind=" + genreNo + "&cd=" + detailCd + "&name=" + encode(name) + "&os=1"
				+ "&comtitle=" + encode(title) + "&comment=" + encode(comment.replace("\n", str("RETURN_MARK")))
				+ "&latitude=" + latiSV + "&longitude=" + longiSV;
		send(url);
	}

	/**
	 * If encoding fails, the raw text is returned.
	 */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	//サーバーへ送信
	private void send(final String url) {
		// The connect view covers the form while the request runs; its cancel button only removes
		// the view.
		connectView = getLayoutInflater().inflate(R.layout.connect, null);
		Button btnCancel = (Button) connectView.findViewById(R.id.button1_connect);
		btnCancel.setText(str("AL003"));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				frameLayout.removeView(connectView);
			}
		});
		frameLayout.addView(connectView);
		final String success = str("SUCCESS");
		new Thread(new Runnable() {
			public void run() {
				boolean ok;
				try {
					// httpData runs on this worker thread; the answer counts as success only when
					// resultvalue equals the SUCCESS string.
					xmlParse(new String(ComUserRegistActivity.httpData(url)));
					ok = success.equals(resultvalue);
				} catch (Exception e) {
					ok = false;
				}
				final boolean result = ok;
				comHandler.post(new Runnable() {
					public void run() {
						// A detached view means the user cancelled, so the result is dropped; the
						// request itself is not stopped.
						if (connectView.getParent() == null) {
							return;
						}
						frameLayout.removeView(connectView);
						if (result) {
							done(2);
						} else {
							alert(str("AL054"));
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Remembers the name of the latest start tag, and stores a text event into resultvalue while
	 * that name is resultvalue.
	 */
	private void xmlParse(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				tagName = parser.getName();
			} else if (type == XmlPullParser.TEXT && "resultvalue".equals(tagName)) {
				resultvalue = parser.getText();
			}
		}
	}

	//保存後は一覧を読み直して閉じる
	private void done(int pub) {
		// done(1) follows a private save and done(2) a public one.
		listPub = pub;
		doneFlg = true;
		finish();
	}

	private void alert(String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(str("AL058"), null).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static views stops setGenre and setLocation from writing to a destroyed
		// screen.
		txtGenre = null;
		txtLocation = null;
	}
}
