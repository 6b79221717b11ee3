/*
 * Shows the comments for one place on the current tab, from either the local Comment table
 * (private) or a web service that returns XML (public). onCreate opens the database and calls
 * setItem, which reads label strings through findDataStr, wires the radio group and the right
 * header button, and must run before setList builds the shared data list. Public requests run on a
 * worker thread while networkDisp shows a blocking overlay; results come back through comHandler,
 * and networkCancel removes the overlay and aborts the shared HttpPost. xmlParse writes into
 * instance fields and appends rows to data, so setList creates a new list before each fetch. In
 * edit mode each row gets a delete button: private rows are flagged in the table, public rows are
 * removed through the delete service.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.FrameLayout;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ComListActivity extends CommonMethod {

	private Context context;
	private SQLiteDatabase db;
	private Cursor cPrivateComment;
	private Cursor cStr;

	public static boolean topFlg;
	/**
	 * One slot per tab index 0 to 2; detailNo holds the kind plus one, since every reader
	 * subtracts one.
	 */
	public static int[] detailCd = new int[3];
	public static int[] detailNo = new int[3];
	private int tabNo;
	public static boolean mapFlg;

	/**
	 * Checked radio button id, compared with radioBtn1 for the private list and radioBtn2 for the
	 * public list.
	 */
	public int radioId;
	private String title;

	private RadioGroup radioGroup;
	private RadioButton radioBtn1;
	private RadioButton radioBtn2;

	private ArrayList<CommentData> data;
	private ListView listView;

	private SharedPreferences pref;
	private String strNickname;

	private boolean editFlg;

	/**
	 * Read from the string tables; responses are compared with these, and SERVER_RETURN marks line
	 * breaks in comment text.
	 */
	private String SERVER_SUCCESS;
	private String SERVER_FAILURE;
	private String SERVER_RETURN;
	private String strUrl;
	/**
	 * Parser state shared across TEXT events: each field keeps the last value seen for its tag
	 * until a closing result tag turns them into a row.
	 */
	private String endTagName, tagName;
	private String resultvalue;
	private String comDataCount;
	private String comNo, comKind, comCd, comNickName;
	private String comComment, comCommentTitle, comDate;
	private int comCount;
	/**
	 * While true, xmlParse appends no rows, so a delete response leaves data untouched.
	 */
	private boolean deleteFlg;
	/**
	 * Set by the overlay's cancel button; it makes httpData and xmlParse throw, and makes loadFail
	 * skip its dialog once.
	 */
	private boolean cancelFlg;

	/**
	 * True from networkDisp until networkCancel; a public result is shown only if it is still
	 * true, so a cancelled fetch is dropped.
	 */
	private boolean connectFlg;
	private long time;
	private Timer timer;
	private View connectView;
	private Thread thread;
	/**
	 * Holds the latest request so networkCancel can abort it from the UI thread.
	 */
	private static HttpPost httpPost;

	private String alTitle1;
	private String alCancel;
	private String alOk;
	private String alError;

	/**
	 * Created on the UI thread with the activity, so worker threads post their UI updates through
	 * it.
	 */
	final Handler comHandler = new Handler();

	public class CustomAdapter extends ArrayAdapter<CommentData> {

		private ArrayList<CommentData> items;
		private LayoutInflater inflater;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<CommentData> items) {
			super(context, textViewResourceId, items);

			this.items = items;
			this.inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused; only the views set below are refreshed.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_comlist, null);
			}

			final CommentData item = items.get(position);

			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.textView1_row_comlist);
			TextView txtSubTitle = (TextView) convertView
					.findViewById(R.id.textView2_row_comlist);
			Button imgBtn = (Button) convertView
					.findViewById(R.id.button1_row_comlist);
			ImageView imgForward = (ImageView) convertView
					.findViewById(R.id.imageView1_row_comlist);
			imgForward.setVisibility(View.GONE);

			if (item != null) {
				// Needs comDate to have at least ten characters, or substring throws; only the
				// first ten are shown.
				String strDate = item.comDate.substring(0, 10);
				
				txtTitle.setText(item.comTitle);

				// Private rows show only the date, public rows the date followed by the nickname.
				if (radioId == radioBtn1.getId()) {
					txtSubTitle.setText(strDate);
				} else if (radioId == radioBtn2.getId()) {
					txtSubTitle.setText(strDate + " " + item.nickName);
				}

				if (editFlg == true) {
					// The row's own cursor, closed below; the screen's cStr stays as it is.
					Cursor cStr = findDataStr();
					startManagingCursor(cStr);
					cStr.moveToFirst();
					if (radioId == radioBtn1.getId()) {
						imgBtn.setBackgroundResource(R.drawable.button_delete);
						imgBtn.setText(cStr.getString(cStr
								.getColumnIndex("DEL")));
						imgBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// For private rows item.no is the rowid string taken from
								// findDataPrivate.
								int rowid = Integer.parseInt(item.no);
								// If deleteData throws, endTransaction runs without
								// setTransactionSuccessful, so the change is rolled back and
								// errorDialog shows alError.
								db.beginTransaction();
								try {
									deleteData(rowid);
									db.setTransactionSuccessful();
								} catch (Exception e) {
									errorDialog();
								} finally {
									db.endTransaction();
								}
							}
						});
					} else if (radioId == radioBtn2.getId()) {

						// Only comments whose nickname equals the one saved in preferences get a
						// delete button; with no saved nickname strNickname is null and equals
						// returns false.
						if (item.nickName.equals(strNickname) == true) {
							imgBtn.setEnabled(true);
							imgBtn.setBackgroundResource(R.drawable.button_delete);
							imgBtn.setText(cStr.getString(cStr
									.getColumnIndex("DEL")));
							imgBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									networkDisp();
									// Set before the request so the service's reply adds no rows
									// to data.
									deleteFlg = true;
									String pNo = item.no;
									String pKind = item.kind;
									String pCd = item.cd;
									String pName = URLEncoder
											.encode(item.nickName);
									// Query carries the comment's no, kind, cd, encoded nickname
									// and os=1.
									strUrl = "http://www.app-server.example/DeleteComment.php?";
									strUrl += "no=" + pNo;
									strUrl += "&kind=" + pKind;
									strUrl += "&cd=" + pCd;
									strUrl += "&name=" + pName;
									strUrl += "&os=" + 1;

									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												String getString = new String(
														httpData(strUrl));
												xmlParse(getString);

												comHandler
														.post(new Runnable() {
															@Override
															public void run() {
																networkCancel();

																// On success the public list is fetched again; any
																// other value leaves the list as it was.
																if (resultvalue
																		.equals(SERVER_SUCCESS)) {
																	deleteFlg = false;
																	setList();
																} else if (resultvalue
																		.equals(SERVER_FAILURE)) {
																	loadFail();
																}
															}
														});
											} catch (Exception e) {
												comHandler.post(new Runnable() {
													@Override
													public void run() {
														networkCancel();
														loadFail();
													}
												});
											} finally {
												// Runs on the worker thread whatever the outcome, so
												// later fetches append rows again.
												deleteFlg = false;
											}
										}
									}).start();
								}
							});
						} else {
							imgBtn.setBackgroundResource(R.drawable.list_arrow);
							imgBtn.setText("");
							imgBtn.setEnabled(false);
						}
					}
					stopManagingCursor(cStr);
					cStr.close();
				}
			}
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comlistactivity);

		context = this;

		listView = (ListView) findViewById(R.id.listView1_comlistactivity);

		editFlg = false;
		deleteFlg = false;
		connectFlg = false;
		// Zero makes resume only restore the title, without switching lists or reloading.
		listPub = 0;

		try {
			db = setDatabase(this, 1);
			// Attaches the Userdata file under that name, so its tables can be used through the
			// same connection.
			db.execSQL("ATTACH DATABASE '" + DataBaseHelper.DB_PATH
					+ "Userdata' AS Userdata");

			// setItem must come first: it finds the radio buttons and sets radioId, which setList
			// reads.
			setItem();
			setList();
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			Cursor cStrError = findDataStr();
			cStrError.moveToFirst();
			String alOk = cStrError.getString(cStrError
					.getColumnIndex("AL055"));
			cStrError.close();
			Toast.makeText(this, alOk, Toast.LENGTH_LONG).show();
		}
	}

	private void setList() {
		// A fresh list each call; the adapter and xmlParse both fill or read this field.
		data = new ArrayList<CommentData>();

		if (radioId == radioBtn1.getId()) {
			// Skipped while a network request is running.
			if (connectFlg == false) {
				cPrivateComment = findDataPrivate();
				startManagingCursor(cPrivateComment);

				boolean isEof = cPrivateComment.moveToFirst();

				// Kind is detailNo minus one: detailNo 3 gives kind "2".
				String kind = String.valueOf(detailNo[tabNo] - 1);
				String cd = String.valueOf(detailCd[tabNo]);

				comCount = cPrivateComment.getCount();
				// The header shows the title and row count, e.g. four rows give title + "(4)".
				TabSetting.textTitle.setText(title + "(" + comCount + ")");

				while (isEof) {
					String no = cPrivateComment.getString(cPrivateComment
							.getColumnIndex("rowid"));
					String comTitle = cPrivateComment.getString(cPrivateComment
							.getColumnIndex("TITLE"));

					String comment = cPrivateComment.getString(cPrivateComment
							.getColumnIndex("COMMENT"));
					String comDate = cPrivateComment.getString(cPrivateComment
							.getColumnIndex("REG_DATE"));

					// Private rows have no nickname; unused fields get empty strings.
					data.add(new CommentData("", "", no, kind, cd, "",
							comTitle, comment, comDate, "", ""));

					isEof = cPrivateComment.moveToNext();
				}

				setCustomAdapter();
			}
		} else if (radioId == radioBtn2.getId()) {
			networkDisp();
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						findDataPublic();

						// With no count the list is empty; non-numeric text makes Integer.valueOf
						// throw, which goes to the catch and loadFail.
						if (comDataCount == null || comDataCount == "") {
							comCount = 0;
						} else {
							comCount = Integer.valueOf(comDataCount);
						}

						comHandler.post(new Runnable() {
							@Override
							public void run() {
								if (connectFlg == true) {
									setCustomAdapter();
									TabSetting.textTitle.setText(title + "("
											+ comCount + ")");
								}

								networkCancel();
							}
						});
					} catch (Exception e) {
						comHandler.post(new Runnable() {
							@Override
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

		// The item listener is set again on every reload.
		onClickListItem();
	}

	private void setCustomAdapter() {
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_comlist, data);
		listView.setAdapter(adapter);
	}

	private void onClickListItem() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final CommentData item = (CommentData) parent.getItemAtPosition(position);
				if (editFlg == false) {
					// These ids are the same buttons as radioBtn1 and radioBtn2.
					if (radioId == R.id.radio0_comlistactivity) {
						ComDetailActivity.publicFlg[tabNo] = false;
					} else if (radioId == R.id.radio1_comlistactivity) {
						ComDetailActivity.publicFlg[tabNo] = true;
					}
					
					ComDetailActivity.topFlg[tabNo] = topFlg;
					ComDetailActivity.detailCd[tabNo] = detailCd[tabNo];
					ComDetailActivity.detailNo[tabNo] = detailNo[tabNo];
					ComDetailActivity.genreNo = detailNo[tabNo] - 1;
					// The position passed is an index into data, not a database rowid.
					ComDetailActivity.rowId[tabNo] = position;
					ComDetailActivity.nick = item.nickName;
					ComDetailActivity.mapFlg = false;

					// On first use the shared list gets three per-tab slots, so set(tabNo) has a
					// slot to replace.
					if (ComDetailActivity.comData.isEmpty()) {
						for (int i = 0; i < 3; i++) {
							ComDetailActivity.comData.add(i, new ArrayList<CommentData>());
						}
					}
					ComDetailActivity.comData.set(tabNo, data);

					next(context, ComDetailActivity.class, "");
				} else {
					// In edit mode a tap does not open the detail screen.
					listView.setClickable(false);
				}
			}
		});
	}

	private Cursor findDataStr() {
		String strSQL;
		Cursor str;
		// Cross join of the five label tables; callers move to the first row and read columns by
		// name.
		strSQL = "SELECT * FROM StrLabel, StrButton, StrAlert, StrTitle, StrFixed_com";
		str = db.rawQuery(strSQL, null);
		return str;
	}

	private Cursor findDataPrivate() {
		String strSQL;
		Cursor com;

		int kind = detailNo[tabNo] - 1;

		// Rows for the current place that are not flagged deleted, highest rowid first.
		strSQL = "SELECT rowid, * FROM Comment ";
		strSQL += "WHERE ";
		strSQL += "CD = " + detailCd[tabNo] + " ";
		strSQL += "AND ";
		strSQL += "KIND = " + kind + " ";
		strSQL += "AND ";
		strSQL += "DEL_FLG = 0 ";
		strSQL += "ORDER BY rowid DESC";
		com = db.rawQuery(strSQL, null);
		return com;
	}

	public void findDataPublic() throws Exception {
		int pKind = detailNo[tabNo] - 1;
		int pCd = detailCd[tabNo];
		strUrl = "http://www.app-server.example/SelectComment.php?kind="
				+ pKind;
		strUrl += "&cd=" + pCd;
		strUrl += "&block=" + 0;
		strUrl += "&os=" + 1;

		try {
			String getString = new String(httpData(strUrl));
			xmlParse(getString);
		} catch (Exception e) {
			// Any failure reaches the caller as a plain Exception, which its catch turns into
			// loadFail.
			throw new Exception("");
		}
	}

	private void deleteData(int rowid) {
		String strSQL;
		strSQL = "UPDATE Comment ";
		// Soft delete: DEL_FLG 1 hides the row from findDataPrivate, and setList then reloads.
		strSQL += "SET DEL_FLG = 1 ";
		strSQL += "WHERE rowid = " + rowid;
		db.execSQL(strSQL);

		setList();
	}

	private void setItem() {
		// Sets cStr, already on its first row, and the radio fields used below.
		getStrWidget();

		tabNo = TabSetting.tabHost.getCurrentTab();
		title = getIntent().getStringExtra("TITLE");

		pref = getSharedPreferences("COM_NICKNAME", MODE_PRIVATE);
		strNickname = pref.getString("COM_NICKNAME", null);

		TabSetting.btn_right.setVisibility(View.VISIBLE);
		TabSetting.btn_right.setBackgroundResource(R.drawable.button);
		if (editFlg == true) {
			String editEnd = cStr.getString(cStr.getColumnIndex("EDIT_END"));
			TabSetting.btn_right.setText(editEnd);
		} else {
			String edit = cStr.getString(cStr.getColumnIndex("EDIT"));
			TabSetting.btn_right.setText(edit);
		}
		TabSetting.btn_left.setVisibility(View.INVISIBLE);

		cancelFlg = false;

		radioBtn1.setText(cStr.getString(cStr.getColumnIndex("COM_PRIVATE")));
		radioBtn2.setText(cStr.getString(cStr.getColumnIndex("COM_PUBLIC")));

		// Taken from the layout's current check; the listener below keeps it in step and reloads.
		radioId = radioGroup.getCheckedRadioButtonId();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				radioId = checkedId;
				setList();
			}
		});

		// clickButton replaces cStr with a new cursor that its listener keeps reading.
		clickButton();
	}

	private void getStrWidget() {
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		SERVER_SUCCESS = cStr.getString(cStr.getColumnIndex("SUCCESS"));
		SERVER_FAILURE = cStr.getString(cStr.getColumnIndex("FAILURE"));
		SERVER_RETURN = cStr.getString(cStr.getColumnIndex("RETURN_MARK"));

		alTitle1 = cStr.getString(cStr.getColumnIndex("AL054"));
		alCancel = cStr.getString(cStr.getColumnIndex("AL003"));
		alOk = cStr.getString(cStr.getColumnIndex("AL058"));
		alError = cStr.getString(cStr.getColumnIndex("AL055"));

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1_comlistactivity);
		radioBtn1 = (RadioButton) findViewById(R.id.radio0_comlistactivity);
		radioBtn2 = (RadioButton) findViewById(R.id.radio1_comlistactivity);

	}

	// ボタン
	private void clickButton() {
		// Stays open and managed because the button listener reads EDIT and EDIT_END from it on
		// every tap.
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		TabSetting.btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editFlg == false) {
					String editEnd = cStr.getString(cStr
							.getColumnIndex("EDIT_END"));
					TabSetting.btn_right
							.setBackgroundResource(R.drawable.button);
					TabSetting.btn_right.setText(editEnd);
					editFlg = true;
				} else {
					String edit = cStr.getString(cStr.getColumnIndex("EDIT"));
					TabSetting.btn_right
							.setBackgroundResource(R.drawable.button);
					TabSetting.btn_right.setText(edit);
					editFlg = false;
				}
				// Only rebuilds the rows so delete buttons appear or disappear; nothing is fetched
				// again.
				setCustomAdapter();
			}
		});
	}

	private void loadFail() {
		// After a user cancel the dialog is skipped once and the flag is cleared.
		if (cancelFlg == true) {
			cancelFlg = false;
		} else {

			AlertDialog.Builder alBuilder = new AlertDialog.Builder(
					TabSetting.context);
			View x = (View) getLayoutInflater().inflate(
					R.layout.al_def,
					(ViewGroup) findViewById(R.layout.al_def));

			TextView txtAlTitle = (TextView) x
					.findViewById(R.id.textView1_al_def);
			TextView txtAlMessage = (TextView) x
					.findViewById(R.id.textView2_al_def);
			LinearLayout linear = (LinearLayout) x
					.findViewById(R.id.linear2_al_def);
			linear.setVisibility(View.GONE);
			txtAlTitle.setVisibility(View.GONE);
			txtAlMessage.setText(alTitle1);

			alBuilder.setPositiveButton(alOk, null);
			alBuilder.setView(x);
			alBuilder.show();
		}

		// Going back to the private list fires the radio listener, which reloads it, when public
		// was checked.
		radioBtn1.setChecked(true);
	}

	// 通信開始
	private String httpData(String strUrl) throws Exception {
		try {
			String getString;

			// A POST with 30 second connect and read timeouts; the request is kept in httpPost so
			// it can be aborted.
			httpPost = new HttpPost(strUrl);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					30000);
			HttpConnectionParams.setSoTimeout(httpParams,
					30000);

			HttpResponse response = httpClient.execute(httpPost);
			int serverResponse = response.getStatusLine().getStatusCode();

			if (serverResponse != HttpStatus.SC_OK) {
				throw new Exception("");
			}
			if (serverResponse == HttpStatus.SC_NOT_FOUND) {
				throw new Exception("");
			}
			if (serverResponse == HttpStatus.SC_REQUEST_TIMEOUT) {
				throw new Exception("");
			}

			// Checked after the response arrives and before the body is read.
			if (cancelFlg == true) {
				throw new Exception("");
			}

			HttpEntity entity = response.getEntity();
			getString = EntityUtils.toString(entity, "UTF-8");

			return getString;
		} catch (Exception e) {
			throw new Exception("");
		}
	}

	private void xmlParse(String strData) throws Exception {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(new StringReader(strData));
		} catch (XmlPullParserException e) {
			throw new Exception("");
		}
		try {
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Checked on every parser event, so a cancel stops parsing within one event.
				if (cancelFlg == true) {
					throw new Exception("");
				}

				switch (eventType) {
				case XmlPullParser.START_TAG:
					// The name is kept so the next TEXT event can be routed to its field.
					tagName = xmlPullParser.getName();

					break;

				case XmlPullParser.TEXT:
					// Text arriving before any start tag finds tagName null, and the exception is
					// rethrown as a plain Exception.
					if (tagName.equals("resultvalue")) {
						resultvalue = xmlPullParser.getText();
					} else if (tagName.equals("totalcount")) {
						comDataCount = xmlPullParser.getText();
					} else if (tagName.equals("count")) {
						comDataCount = xmlPullParser.getText();
					} else if (tagName.equals("no")) {
						comNo = xmlPullParser.getText();
					} else if (tagName.equals("kind")) {
						comKind = xmlPullParser.getText();
					} else if (tagName.equals("cd")) {
						comCd = xmlPullParser.getText();
					} else if (tagName.equals("nickname")) {
						comNickName = xmlPullParser.getText();
					} else if (tagName.equals("comtitle")) {
						comCommentTitle = xmlPullParser.getText();
					} else if (tagName.equals("comment")) {
						comComment = xmlPullParser.getText();
						// Turns the service's line-break marker into real newlines.
						comComment = comComment.replace(SERVER_RETURN, "\n");
					} else if (tagName.equals("date")) {
						comDate = xmlPullParser.getText();
					}

					// Cleared so whitespace between tags is not stored in the previous field.
					tagName = "";

					break;

				case XmlPullParser.END_TAG:
					endTagName = xmlPullParser.getName();

					// Each closing result tag adds one row from the latest field values, except
					// for delete replies or when the count is "0".
					if (endTagName.equals("result")) {
						if (deleteFlg == false) {
							if (comDataCount.equals("0") == false) {
								data.add(new CommentData("", "", comNo,
										comKind, comCd, comNickName,
										comCommentTitle, comComment, comDate,
										"", ""));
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

	// 通信中
	private void networkDisp() {
		connectFlg = true;
		// Daemon timer: first tick at once, then every second.
		timer = new Timer(true);
		time = 0;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				comHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only the first tick adds the overlay; later ticks only add 1000 to time.
						if (time == 0) {
							connectView = getLayoutInflater().inflate(
									R.layout.connect, null);
							Button btnCancel = (Button) connectView
									.findViewById(R.id.button1_connect);
							btnCancel.setText(alCancel);
							// The header button stays disabled until networkCancel enables it
							// again.
							TabSetting.btn_right.setEnabled(false);

							btnCancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// cancelFlg is set first so the worker throws at its next
									// check and loadFail shows no dialog.
									cancelFlg = true;
									networkCancel();
									radioBtn1.setChecked(true);
								}
							});

							TabSetting.tabHost.addView(connectView);
							// Taking every touch blocks the views beneath the overlay.
							connectView.setOnTouchListener(new View.OnTouchListener() {//背面無効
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

	/**
	 * Can run more than once: the timer is checked for null and the request is aborted only once.
	 */
	private void networkCancel() {
		connectFlg = false;
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (httpPost != null) {
			if (httpPost.isAborted() == false) {
				httpPost.abort();
			}
		}
		if (thread != null) {
			// Drops the reference only; the worker thread keeps running until its next cancel
			// check or until the abort makes it fail.
			thread = null;
		}
		TabSetting.tabHost.removeView(connectView);
		TabSetting.btn_right.setEnabled(true);
	}

	// アラート
	private void errorDialog() {
		AlertDialog.Builder alBuilder = new AlertDialog.Builder(TabSetting.context);
		View x = (View) getLayoutInflater().inflate(
				R.layout.al_def,
				(ViewGroup) findViewById(R.layout.al_def));

		TextView txtAlTitle = (TextView) x.findViewById(R.id.textView1_al_def);
		TextView txtAlMessage = (TextView) x
				.findViewById(R.id.textView2_al_def);
		LinearLayout linear = (LinearLayout) x
				.findViewById(R.id.linear2_al_def);
		linear.setVisibility(View.GONE);
		txtAlTitle.setVisibility(View.GONE);
		txtAlMessage.setText(alError);

		alBuilder.setPositiveButton(alOk, null);
		alBuilder.setView(x);
		alBuilder.show();
	}

	@Override
	public void onBackPressed() {
		// Stops any running request before going back.
		networkCancel();
		tabBack();
	}

	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		setItem();
		// Coming back to this screen means the detail tab starts at its top again.
		ComDetailActivity.topFlg[tabNo] = true;

		// After returning from the map once input is done, children past the first three are
		// removed and the last remaining one is shown and resumed, e.g. five children leave three
		// and show the third.
		if (mapFlg == true && ComInputActivity.doneFlg == true) {
			FrameLayout container = RootActivity.container;
			container.removeViews(3, container.getChildCount() - 3);

			View view = container.getChildAt(container.getChildCount() - 1);
			view.setVisibility(View.VISIBLE);

			CommonInterface ci = (CommonInterface) view.getContext();
			ci.resume();

			mapFlg = false;
		} else {
			// A listPub of 1 reloads the private list, 2 the public one; checking a button that
			// was not checked reloads through the radio listener.
			if (listPub == 1) {
				if (radioBtn1.isChecked() == true) {
					setList();
				} else {
					radioBtn1.setChecked(true);
				}
			} else if (listPub == 2) {
				if (radioBtn2.isChecked() == true) {
					setList();
				} else {
					radioBtn2.setChecked(true);
				}
			} else {
				TabSetting.textTitle.setText(title + "(" + comCount + ")");
			}
		}

		listPub = 0;
	}

	@Override
	public boolean keyevent() {
		// Reports whether a request is running, with the overlay shown.
		if (connectFlg == true) {
			return true;
		} else {
			return false;
		}
	}
}
