/*
 * Builds the app's top screen: a menu list read from SQLite, with a header that shows a four-image
 * slideshow. onResume makes the topmost child of the shared container visible, clears any map
 * location overlay, then calls resume() on that child's context. For this activity resume() opens
 * the database with setData, then fills the list with setList and the tab-bar buttons with
 * setButton. That order matters because every query reads the db field. setButton also leaves cStr
 * on the string cursor that the list's case 6 reads later.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class RootActivity extends CommonMethod {

	/** アラートダイアログの生成・設定オブジェクト */
	private AlertDialog.Builder alertDialogBuilder;
	/** アラートダイアログ */
	private AlertDialog alertDialog;
	/** 各ボタン名を格納したデータベースとのカーソル */
	private Cursor cStr;
	/** リスト表示用カーソル */
	private Cursor cHome;
	/** Slideshow用の画像数 */
	private static final int IMG_NUM = 4;
	/** 画像切替の間隔 */
	private static final int REPEAT_INTERVAL = 3500;
	/** Slideshow用の画像ID */
	int img_id[] = new int[IMG_NUM];

	private ListView listview;
	private ArrayList<RowData> data;
	/**
	 * These are static, so each onCreate overwrites them; onResume, onBackPressed and
	 * dispatchKeyEvent treat the container's last child as the current screen.
	 */
	public static Context context;
	public static LocalActivityManager lam;
	public static FrameLayout container;
	private String title;
	private SQLiteDatabase db;
	private Handler handler = new Handler();
	private Runnable runnable;
	ImageView img;
	/**
	 * Index into img_id of the next image the slideshow runnable will show; it stays within 0 to
	 * 3.
	 */
	int index;

	/**
	 * onCreate処理
	 * レイアウト・リストのヘッダ・スライドショーの設定
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rootactivity);
		container = (FrameLayout) findViewById(R.id.frame_rootactivity);
		context = this;
		lam = getLocalActivityManager();

		listview = (ListView) findViewById(R.id.listView1_rootactivity);
		View v = View.inflate(this, R.layout.slideshow, null);

		// ListView にヘッダを設定
		listview.addHeaderView(v);
		imgSlideShow();
	}

	private void setData() {
		try {
			db = CommonMethod.setDatabase(this, 0);
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// Reached only when setDatabase threw but db still holds an earlier handle; the
			// message comes from column AL055 of the string tables' first row.
			Cursor cAlert = findDataStr();
			cAlert.moveToFirst();
			String wMsg = cAlert.getString(cAlert
					.getColumnIndex("AL055"));
			cAlert.close();
			Toast.makeText(this, wMsg, Toast.LENGTH_LONG).show();
		}
	}

	private void setList() {
		cHome = findData();
		startManagingCursor(cHome);
		// moveToFirst returns false on an empty result, so the loop is skipped and the list stays
		// empty.
		boolean isEof = cHome.moveToFirst();

		data = new ArrayList<RowData>();

		RowData r;

		while (isEof) {
			/*
			 * リスト項目(RowData)をコレクションに格納
			 */
			r = new RowData(cHome.getString(cHome
					.getColumnIndex("TOP_CD")), cHome
					.getString(cHome.getColumnIndex("NAME")),
					"", cHome.getString(cHome
							.getColumnIndex("ICON")), "");
			data.add(r);
			isEof = cHome.moveToNext();
		}

		CustomAdapter adapter = new CustomAdapter(this,
				R.layout.row_def, data);
		listview.setAdapter(adapter);

		alertDialogBuilder = new AlertDialog.Builder(this);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RowData item = (RowData) parent.getItemAtPosition(position);
				String nextTitle = item.title;
				// Cases are keyed on id, not position; position counts the slideshow header. With
				// an ArrayAdapter under the header wrapper, id is the row's index in data, so 0 is
				// the lowest TOP_CD.
				switch ((int) id) {
				case 0:
					// カテゴリから探す
					next(RootActivity.context, CategoryActivity.class, nextTitle);
					break;
				case 1:
					// エリアから探す
					next(RootActivity.context, AreaActivity.class, nextTitle);
					break;
				case 2:
					// イベントから探す
					next(RootActivity.context, PeventActivity.class, nextTitle);
					break;
				case 3:
					// Case 3 asks for confirmation before opening a web page. The positive button,
					// labelled from AL003, does nothing; the negative one, labelled from AL058,
					// opens WebActivity.
					cStr = findDataAlert();
					startManagingCursor(cStr);
					cStr.moveToFirst();
					// アラートメッセージの構成
					String al_cancel = cStr
							.getString(cStr
									.getColumnIndex("AL003"));
					String al_ok = cStr
							.getString(cStr
									.getColumnIndex("AL058"));
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.setPositiveButton(al_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 何もしない
								}
							});
					alertDialogBuilder.setNegativeButton(al_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// "OK"ボタン
									cStr.move(3);
									String wbTitle = cStr
											.getString(cStr
													.getColumnIndex("EVENT"));
									// Only the first row's URL is used.
									String sql = "SELECT URL FROM SightseeingInformation";
									Cursor c = db.rawQuery(sql, null);
									c.moveToFirst();
									String wbUrl = c
											.getString(c
													.getColumnIndex("URL"));
									c.close();
									Intent intent = new Intent(RootActivity.this,
											WebActivity.class);
									intent.putExtra("WebTitle", wbTitle);
									intent.putExtra("WebURL", wbUrl);
									intent.putExtra("RootNo", 0);
									startActivity(intent);
								}
							});
					RootActivity.this.alertDialog = RootActivity.this.alertDialogBuilder
							.create();
					String al_str = cStr
							.getString(cStr
									.getColumnIndex("AL032"));
					alertDialog.setMessage(al_str);
					RootActivity.this.alertDialog.show();
					break;
				case 4:
					next(RootActivity.context, ComCategoryActivity.class, nextTitle);
					break;
				case 5:
					next(RootActivity.context, LanguageSettingActivity.class, nextTitle);
					break;
				case 6:
					// cStr is whichever cursor was assigned last, either setButton's string cursor
					// or case 3's alert cursor. If startActivity throws, for example because the
					// package is not installed, the market page for that package opens instead.
					String pkg = cStr.getString(cStr
							.getColumnIndex("PHOTO_PKG"));
					try {
						Intent intent = new Intent();
						intent.setClassName(pkg, pkg
								+ ".KagoshimaMeishoPhotoActivity");
						startActivity(intent);
					} catch (Exception e) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + pkg));
						startActivity(intent);
					}
					break;
				}

			}
		});
	}

	private void setButton() {
		// The query has no WHERE clause, so this is a cross join; only its first row is read here
		// and in the click listeners.
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		TabSetting.btn_left.setVisibility(View.VISIBLE);
		TabSetting.btn_left.setBackgroundResource(R.drawable.info);
		TabSetting.btn_left.setText("");
		TabSetting.btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RootActivity.this, InfoActivity.class);
				startActivity(intent);

			}
		});

		TabSetting.btn_right.setVisibility(View.VISIBLE);
		TabSetting.btn_right.setBackgroundResource(R.drawable.button);
		String btn_map = cStr
				.getString(cStr.getColumnIndex("MAP"));
		TabSetting.btn_right.setText(btn_map);
		TabSetting.btn_right.setTextColor(Color.WHITE);
		TabSetting.btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map screen is set up entirely through static fields of MapViewActivity, so
				// each one must be assigned before next() starts it. cRed holds sightseeing places
				// and cGreen holds events.
				String webTitle2 = cStr.getString(cStr
						.getColumnIndex("SHOW_POETIC"));

				// 地図の表示
				MapViewActivity.cRed = findDataShowPlace();
				MapViewActivity.cGreen = findDataPevent();
				MapViewActivity.pinDataCd = cStr.getInt(cStr
						.getColumnIndex("MAP_SIGHTS"));

				MapViewActivity.subTitleKey = "NAME_KANA";
				MapViewActivity.latiCenter = cStr.getDouble(cStr
						.getColumnIndex("CHUOEKI_LATI"));
				MapViewActivity.longiCenter = cStr.getDouble(cStr
						.getColumnIndex("CHUOEKI_LONGI"));

				MapViewActivity.fromDetail = false;
				MapViewActivity.scale = cStr.getInt(cStr
						.getColumnIndex("SCALE10"));
				next(RootActivity.context, MapViewActivity.class , webTitle2);
			}
		});
		title = cStr
				.getString(cStr.getColumnIndex("TITLE"));
		TabSetting.textTitle.setText(title);
	}

	// トップリストをデータベースより取得
	private Cursor findData() {
		// The inner join on TOP_CD, ordered by TOP_CD, fixes the row order that the click switch's
		// ids depend on.
		String strSQL = "SELECT * FROM TopList, TopList_com ";
		strSQL += "WHERE TopList.TOP_CD = TopList_com.TOP_CD ";
		strSQL += "ORDER BY TopList.TOP_CD";
		Cursor cHome = db.rawQuery(strSQL, null);
		return cHome;
	}

	private Cursor findDataStr() {
		String strSQL = "SELECT * FROM StrButton, StrTitle, StrFixed_com";
		strSQL += ", StrAlert";
		Cursor cHome = db.rawQuery(strSQL, null);
		return cHome;
	}

	private Cursor findDataAlert() {
		String strSQL = "SELECT * FROM StrAlert, StrTitle, TopList, StrFixed_com";
		Cursor cHome = db.rawQuery(strSQL, null);
		return cHome;
	}

	// 観光地をデータベースより取得
	private Cursor findDataShowPlace() {
		String strSQL = "SELECT * FROM ShowPlace, ShowPlace_com ";
		strSQL += "WHERE ";
		strSQL += "ShowPlace.SHW_CD = ShowPlace_com.SHW_CD";
		Cursor cShowEvent = db.rawQuery(strSQL, null);
		return cShowEvent;
	}

	// イベントをデータベースより取得
	private Cursor findDataPevent() {
		String strSQL = "SELECT * FROM Pevent, Pevent_com ";
		strSQL += "WHERE ";
		strSQL += "Pevent.PEV_CD = Pevent_com.PEV_CD";
		Cursor cShowPevent = db.rawQuery(strSQL, null);
		return cShowPevent;
	}

	// Slideshow
	private void imgSlideShow() {
		// 画像IDの取得
		for (int i = 0; i < IMG_NUM; i++) {
			// Each image's resource is looked up by its name, top1 to top4, rather than by a fixed
			// R constant.
			img_id[i] = getResources().getIdentifier("top" + (i + 1),
					"drawable", getPackageName());
		}
		// 画像の取得
		img = (ImageView) findViewById(R.id.imageView1_slideshow);
		// 一度ずつ順番に切り替える
		index = 0;
		runnable = new Runnable() {
			@Override
			public void run() {
				img.setImageResource(img_id[index]);
				// After the image at index 3 is shown, index wraps to 0. Trace: setup shows 0 and
				// sets index to 1; 3.5 s later image 1 shows and index becomes 2; then images 2
				// and 3 show, and index returns to 0.
				if (index == 3) {
					index = 0;
				} else {
					index++;
				}
				// The runnable reposts itself on every run, so the images keep cycling on the main
				// thread.
				handler.postDelayed(this, REPEAT_INTERVAL);
			}
		};
		img.setImageResource(img_id[index]);
		index++;
		// The first image is shown at once and index is advanced here, so the first timed run
		// shows image 1.
		handler.postDelayed(runnable, REPEAT_INTERVAL);
		img.setOnClickListener(null);
	}

	private int getResourceID(String str) {
		int resId = getResources().getIdentifier(str, "drawable",
				getPackageName());
		return resId;
	}

	private String deleteExtension(String str) {
		// Drops the last four characters, so "home.png" becomes "home"; a string shorter than four
		// characters throws.
		return str.substring(0, str.length() - 4);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonInterface mCommonViewInterface;
		View v;
		// Assumes the container has at least one child; the last one is the screen on top.
		v = container.getChildAt(container.getChildCount() - 1);
		v.setVisibility(View.VISIBLE);
		// GPS
		if (MapViewActivity.curFlg == 1) {
			// When curFlg is 1, the current-location overlay is removed from the map and its
			// location updates are stopped. resume() repeats this when this activity is the top
			// screen.
			List<Overlay> overlayList = MapViewActivity.mapView
					.getOverlays();
			overlayList.remove(MapViewActivity.curOverlay);
			MapViewActivity.locationManager
					.removeUpdates(MapViewActivity.curOverlay);
		}
		mCommonViewInterface = (CommonInterface) v.getContext();
		mCommonViewInterface.resume();
	}

	@Override
	public void resume() {
		// If setData leaves db null, for example when the first open fails, the list and buttons
		// are not built.
		setData();
		if (db == null) {
			return;
		}
		setList();
		setButton();

		// 現在地表示の解除
		if (MapViewActivity.curFlg == 1) {
			List<Overlay> overlayList = MapViewActivity.mapView.getOverlays();
			overlayList.remove(MapViewActivity.curOverlay);
			MapViewActivity.locationManager
					.removeUpdates(MapViewActivity.curOverlay);
		}
	}

	@Override
	public void onBackPressed() {
		// Having more than one child means a pushed screen is showing, so tabBack pops it;
		// otherwise the activity finishes.
		if (container.getChildCount() != 1) {
			tabBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean res;
		// Only the key-down of Back is routed to the top screen's keyevent(), and its return value
		// becomes the result; every other event goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			View v = container.getChildAt(container.getChildCount() - 1);
			CommonInterface mCommonViewInterface = (CommonInterface) v
					.getContext();
			res = mCommonViewInterface.keyevent();
		} else {
			res = super.dispatchKeyEvent(event);
		}
		return res;
	}

	/**
	 * Draws each row from RowData, reusing convertView when the list passes one in.
	 */
	public class CustomAdapter extends ArrayAdapter<RowData> {
		private ArrayList<RowData> items;
		private LayoutInflater inflater;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<RowData> objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String imgName;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_def, null);
			}

			RowData item = items.get(position);
			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.textView1_row_def);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageView1_row_def);

			if (item != null) {
				txtTitle.setText(item.title);
				// 6番目の項目は文字サイズを小さくする
				if (position == 5) {
					txtTitle.setTextSize(18); 
				}
				// The ICON value's extension is stripped to get a drawable name; a missing
				// drawable gives id 0.
				imgName = deleteExtension(item.imageName);
				imageView.setImageResource(getResourceID(imgName));
			}
			return convertView;
		}
	}
}
