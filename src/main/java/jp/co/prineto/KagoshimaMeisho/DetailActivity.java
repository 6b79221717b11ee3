/*
 * Shows the detail screen for one sightseeing place (kind 1) or one event (kind 2), with its text
 * rows, header image, route, favorite and map buttons. onCreate opens the database and attaches
 * the user database. setData then picks the code and kind for the current tab, setList fills the
 * list from joined queries, and setItem wires the header buttons. The row order is fixed per kind,
 * and getView, isEnabled and the click listener all test the same positions, so changing the rows
 * in setList means changing all three. The string-table cursor cStr, dKind, dCd, url, title and
 * telNum are shared by the listeners after setup.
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
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

//詳細
public class DetailActivity extends CommonMethod {

	private Context context;
	/**
	 * "0" for a place and "1" for an event, written as the third value of a Favorite row;
	 * findDataFavShw and findDataFavPev look these up with KIND = 0 and KIND = 1.
	 */
	private String kind;
	/**
	 * SHW_CD or PEV_CD of the shown item, spliced unquoted into the Favorite insert.
	 */
	private String sp_cd;
	private SQLiteDatabase db;
	private Cursor cFavorite;
	private String title;
	private Button btn;
	private Button btn2;
	/**
	 * Single cursor over the UI string tables; click handlers read it long after setItem
	 * positioned it on its first row.
	 */
	private Cursor cStr;
	/**
	 * Tab index used to pick the slot in the ComListActivity and ComDetailActivity arrays.
	 */
	private int tabNo;
	private Cursor cMonth;
	private String devId;
	private ListView listView;
	private ArrayList<RowData> data;
	private String url;
	private Cursor cDetail;
	private Cursor cPevent;
	private TelephonyManager telManager;
	private Cursor cFavShw;
	private Cursor cFavPev;
	/**
	 * The plain, f and u variants hold the kind and code for tabs 0, 1 and 2; callers set them
	 * before this screen starts, and setData copies the pair for the current tab into dKind and
	 * dCd.
	 */
	public static int detailNo;
	public static int detailNof;
	public static int detailNou;
	public static int detailCd;
	public static int detailCdf;
	public static int detailCdu;
	/**
	 * Code placed in every WHERE clause of the find methods.
	 */
	private int dCd;
	/**
	 * 1 for a place, 2 for an event; any other value leaves the list empty and the route button
	 * without a listener.
	 */
	private int dKind;
	public static boolean favFlg;
	private String telNum;
	/**
	 * Drawable name without its extension, handed to the full-screen image view.
	 */
	private String imageId;
	private String telName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		context = this;

		listView = (ListView) findViewById(R.id.listView1_listview);

		try {
			db = setDatabase(this, 0);
			// Attaching lets the user database's tables be queried on this same connection.
			db.execSQL("ATTACH DATABASE '" + DataBaseHelper.DB_PATH
					+ "Userdata' AS Userdata");
			// setData must run before setList, because every query and row layout depends on dCd
			// and dKind.
			setData();
			setList();
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// The error text comes from column AL055 of the string tables.
			Cursor cursor = findDataStr();
			cursor.close();
			cursor.moveToFirst();
			String error = cursor
					.getString(cursor.getColumnIndex("AL055"));
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();

		}

		btn = (Button) findViewById(R.id.button1_header);
		btn2 = (Button) findViewById(R.id.button2_header);

		// デバイスID取得
		telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getDeviceId returns null on devices without telephony; isEnabled reads this field to
		// disable the phone row then.
		devId = telManager.getDeviceId();

		// setItem uses btn and btn2, so it has to follow their lookups.
		setItem();

	}

	private void setData() {
		// A tab index other than 0 to 2 leaves dCd and dKind at their previous values.
		switch (TabSetting.tabHost.getCurrentTab()) {
		case 0:
			dCd = detailCd;
			dKind = detailNo;
			break;
		case 1:
			dCd = detailCdf;
			dKind = detailNof;
			break;
		case 2:
			dCd = detailCdu;
			dKind = detailNou;
			break;
		}
	}

	/**
	 * Builds the adapter rows. For a place the indexes are 0 '-', 1 outline, 2 '-', 3 address, 4
	 * phone, 5 site, 6 '-', 7 read, 8 write, 9 nickname, 10 '-'. An event adds a date row at 1, so
	 * everything after it sits one further down. Without a URL the site row is dropped.
	 */
	private void setList() {

		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		String holTime = cStr.getString(cStr.getColumnIndex("HOL_TIME"));
		String holPlace = cStr.getString(cStr.getColumnIndex("HOL_PLACE"));
		String address = cStr.getString(cStr.getColumnIndex("ADDRESS"));
		String tel = cStr.getString(cStr.getColumnIndex("TEL"));
		String site = cStr.getString(cStr.getColumnIndex("SITE"));
		String read = cStr.getString(cStr.getColumnIndex("COM_READ"));
		String write = cStr.getString(cStr.getColumnIndex("COM_WRITE"));
		String nickname = cStr.getString(cStr.getColumnIndex("COM_NAME_REG"));
		String detailImageList = null;

		data = new ArrayList<RowData>();

		if (dKind == 1) {
			cDetail = findData();
			startManagingCursor(cDetail);
			cDetail.moveToFirst();

			Cursor cTel = findDataTel();
			startManagingCursor(cTel);
			cTel.moveToFirst();

			detailImageList = cDetail.getString(cDetail
					.getColumnIndex("IMAGE_ID01"));

			telName = cTel.getString(cTel.getColumnIndex("TEL_NAME"));
			url = cDetail.getString(cDetail.getColumnIndex("URL"));
			sp_cd = cDetail.getString(cDetail
					.getColumnIndex("SHW_CD"));
			kind = "0";

			title = cDetail.getString(cDetail
					.getColumnIndex("NAME"));
			String nameKana = cDetail.getString(cDetail
					.getColumnIndex("NAME_KANA"));
			String outlineIF = cDetail.getString(cDetail
					.getColumnIndex("OUTLINE"));
			String outline;

			// Languages 0 to 2 get a reading line after the name; for example title "A", kana "B"
			// and outline "C" give "A\nB\n\nC", while other languages give "A\n\nC".
			if (langNo == 0 || langNo == 1 || langNo == 2) {
				outline = title + "\n" + nameKana + "\n\n" + outlineIF;
			} else {
				outline = title + "\n\n" + outlineIF;
			}

			String addressIF = cDetail.getString(cDetail
					.getColumnIndex("ADDRESS"));
			telNum = cTel.getString(cTel.getColumnIndex("TEL"));

			data.add(new RowData("", "", "", "", "-"));

			data.add(new RowData("", outline, "", "", ""));
			data.add(new RowData("", "", "", "", "-"));

			data.add(new RowData("", address, addressIF, "", ""));

			data.add(new RowData("", tel, telNum, "", ""));

			// The site row is added only when a URL is present. Without it, the click handler
			// counts the rows below the phone row one further down.
			if (url == null || url.length() == 0) {
			} else {
				data.add(new RowData("", site, "", "", ""));
			}

			data.add(new RowData("", "", "", "", "-"));

			data.add(new RowData("", read, "", "", ""));
			data.add(new RowData("", write, "", "", ""));
			data.add(new RowData("", nickname, "", "", ""));

			data.add(new RowData("", "", "", "", "-"));

		} else if (dKind == 2) {
			cPevent = findDataPevent();
			startManagingCursor(cPevent);
			cPevent.moveToFirst();

			// The event's month number selects the localized month name from MonthIndex.
			int monthNo = cPevent.getInt(cPevent.getColumnIndex("MONTH"));
			cMonth = findDataMonth(monthNo);
			startManagingCursor(cMonth);
			cMonth.moveToFirst();

			Cursor cTel = findDataPTel();
			startManagingCursor(cTel);
			cTel.moveToFirst();

			detailImageList = cPevent.getString(cPevent
					.getColumnIndex("IMAGE_ID01"));

			telName = cTel.getString(cTel.getColumnIndex("TEL_NAME"));
			url = cPevent.getString(cPevent.getColumnIndex("URL"));
			sp_cd = cPevent
					.getString(cPevent.getColumnIndex("PEV_CD"));
			kind = "1";

			String month = cMonth.getString(cMonth.getColumnIndex("MONTHNAME"));
			String period = cPevent.getString(cPevent.getColumnIndex("PERIOD"));
			title = cPevent.getString(cPevent.getColumnIndex("NAME"));
			String nameKana = cPevent.getString(cPevent
					.getColumnIndex("NAME_KANA"));
			String outlineIF = cPevent.getString(cPevent
					.getColumnIndex("OUTLINE"));
			String outline;

			if (langNo == 0 || langNo == 1 || langNo == 2) {
				outline = title + "\n" + nameKana + "\n\n" + outlineIF;
			} else {
				outline = title + "\n\n" + outlineIF;
			}

			String addressIF = cPevent.getString(cPevent
					.getColumnIndex("ADDRESS"));
			telNum = cTel.getString(cTel.getColumnIndex("TEL"));

			data.add(new RowData("", "", "", "", "-"));

			// Language 0 joins month and period directly; others put a space between them.
			if (langNo == 0) {
				data.add(new RowData("", holTime, month + period, "", ""));
			} else {
				data.add(new RowData("", holTime, month + " " + period, "", ""));
			}
			data.add(new RowData("", outline, "", "", ""));
			data.add(new RowData("", "", "", "", "-"));

			data.add(new RowData("", holPlace, addressIF, "", ""));

			data.add(new RowData("", tel, telNum, "", ""));

			if (url != null && !url.equals("")) {
				data.add(new RowData("", site, "", "", ""));
			}

			data.add(new RowData("", "", "", "", "-"));

			data.add(new RowData("", read, "", "", ""));
			data.add(new RowData("", write, "", "", ""));
			data.add(new RowData("", nickname, "", "", ""));

			data.add(new RowData("", "", "", "", "-"));

		}

		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_detail,
				data);

		// The header view takes ListView position 0, so click positions are one higher than the
		// adapter positions used in getView and isEnabled.
		View v = View.inflate(this, R.layout.header_detail, null);
		listView.addHeaderView(v);
		listView.setAdapter(adapter);

		onClickListItem();

		ImageView imageView = (ImageView) findViewById(R.id.imageView1_header);
		// deleteExtension drops the last four characters, so "abc.png" becomes "abc"; a null name
		// or one shorter than four characters throws.
		String imageName = deleteExtension(detailImageList);
		imageId = imageName;
		// getIdentifier returns 0 when no drawable of that name exists.
		imageView.setImageResource(getResourceID(imageName));

		imageView.setOnClickListener(new ImageViewOnClick());

	}

	/**
	 * Opens the full-screen image view with the header image's name and the item title.
	 */
	public class ImageViewOnClick implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent(DetailActivity.this,
					ImageFullScreenActivity.class);
			intent.putExtra("ImageID", imageId);
			intent.putExtra("ImageName", title);
			startActivity(intent);
		}
	}

	/**
	 * Renders rows by adapter position (no header offset) and decides which positions respond to
	 * taps.
	 */
	public class CustomAdapter extends ArrayAdapter<RowData> {
		private ArrayList<RowData> items;
		private LayoutInflater inflater;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<RowData> items) {
			super(context, textViewResourceId, items);

			this.items = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Recycled views are reused only when their id matches the section layout id;
			// otherwise a fresh detail row is inflated.
			if ((convertView == null)
					|| (convertView.getId() != R.layout.row_detailsection)) {
				convertView = inflater.inflate(R.layout.row_detail, null);
			}

			RowData item = items.get(position);
			TextView txtLeft = (TextView) convertView
					.findViewById(R.id.textView1_row_detail);
			TextView txtRight = (TextView) convertView
					.findViewById(R.id.textView2_row_detail);
			if (item != null) {
				// '-' rows get a newly inflated section view with no text, which replaces the one
				// whose text views were looked up above.
				if (item.sectionName.startsWith("-")) {

					convertView = inflater.inflate(R.layout.row_detailsection,
							null);

				} else {
					txtLeft.setText(item.title);
					txtRight.setText(item.subTitle);
					// The outline row (place 1, event 2) is drawn black at size 17 with its image
					// hidden.
					if ((dKind == 1) && (position == 1)
							|| (dKind == 2) && (position == 2)) {
						txtLeft.setTextColor(android.graphics.Color.BLACK);
						txtLeft.setTextSize(17);
						ImageView imageView = (ImageView) convertView
								.findViewById(R.id.imageView1_row_detail);
						imageView.setVisibility(View.GONE);
					} else if ((dKind == 1) && (position == 3)
							|| (dKind == 2) && (position == 1)
							|| (dKind == 2) && (position == 4)) {
						ImageView imageView = (ImageView) convertView
								.findViewById(R.id.imageView1_row_detail);
						imageView.setVisibility(View.GONE);
					} else if ((dKind == 1) && (position == 4)
							|| (dKind == 2) && (position == 5)) {

						TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						String devId = telManager.getDeviceId();
						if (devId == null) {
							ImageView imageView = (ImageView) convertView
									.findViewById(R.id.imageView1_row_detail);
							imageView.setVisibility(View.GONE);
						}
					}
				}
			}
			return (convertView);
		}

		/**
		 * Keeps '-' rows, the outline, address, date and place rows disabled, and the phone row
		 * when devId is null; only phone, site, read, write and nickname rows stay tappable. These
		 * positions must match the checks in getView.
		 */
		public boolean isEnabled(int position) {

			return (getItem(position).sectionName != "-")
					&& !((dKind == 1) && (position == 1))
					&& !((dKind == 1) && (position == 3))
					&& !((dKind == 2) && (position == 1))
					&& !((dKind == 2) && (position == 2))
					&& !((dKind == 2) && (position == 4))
					&& !((dKind == 1) && (position == 4) && (devId == null))
					&& !((dKind == 2) && (position == 5) && (devId == null));
		}

	}

	private void onClickListItem() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, // 親ビュー
			View view, // タップされたView
			int position, // listの位置
			long id // ID（何番目）
			) {

				// AL003 is the label for the button that just closes each dialog.
				String cancel = cStr
						.getString(cStr.getColumnIndex("AL003"));
				// With no site row, the rows after the phone row sit one higher.
				if ((url == null || url.length() == 0) && position > dKind + 4) {
					position++;
				}

				// 各種アラートの設定
				AlertDialog.Builder al = new AlertDialog.Builder(TabSetting.context);

				// Phone row: the dialog shows telName and a confirmation, and the AL058 button
				// opens the dialer with telNum filled in; ACTION_DIAL does not place the call
				// itself.
				if ((dKind == 1) && (position == 5)
						|| (dKind == 2) && (position == 6)) {

					String confirm = cStr.getString(cStr
							.getColumnIndex("AL012"));
					String done = cStr
							.getString(cStr.getColumnIndex("AL058"));

					LayoutInflater inflater = getLayoutInflater();
					View x = inflater
							.inflate(R.layout.al_def,
									(ViewGroup) findViewById(R.layout.al_def));
					TextView title = (TextView) x
							.findViewById(R.id.textView1_al_def);
					TextView message = (TextView) x
							.findViewById(R.id.textView2_al_def);

					title.setText(telName);
					message.setText(confirm);

					al.setPositiveButton(cancel, null);
					al.setNegativeButton(done, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							Uri uri = Uri.parse("tel:" + telNum);
							Intent intent = new Intent(
									Intent.ACTION_DIAL, uri);
							startActivity(intent);
						}
					});

					al.setView(x);

					al.show();

				} else if ((dKind == 1) && (position == 6)
						|| (dKind == 2) && (position == 7)) {

					String done = cStr
							.getString(cStr.getColumnIndex("AL058"));

					al.setMessage(url);

					al.setPositiveButton(cancel, null);
					al.setNegativeButton(done, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(DetailActivity.this,
									WebActivity.class);
							intent.putExtra("WebTitle", title);
							intent.putExtra("WebURL", url);
							startActivity(intent);
						}
					});

					al.show();

				} else if ((dKind == 1) && (position == 8)
						|| (dKind == 2) && (position == 9)) {

					String screen = cStr
							.getString(cStr.getColumnIndex("COMMENT"));

					ComListActivity.detailCd[tabNo] = dCd;
					ComListActivity.detailNo[tabNo] = dKind;
					ComDetailActivity.title[tabNo] = title;
					ComDetailActivity.dSelectNo = 0;
					ComListActivity.topFlg = false;
					ComListActivity.mapFlg = false;

					next(context, ComListActivity.class, screen);
				} else if ((dKind == 1) && (position == 9)
						|| (dKind == 2) && (position == 10)) {
					ComInputActivity.newFlg = true;
					ComInputActivity.topFlg = false;
					ComInputActivity.detailCd = dCd;
					ComInputActivity.detailNo = dKind;
					// genreNo becomes 0 for a place and 1 for an event; the location statics are
					// zeroed before the input screen opens.
					ComInputActivity.genreNo = (dKind - 1);
					ComInputActivity.latiSV = 0;
					ComInputActivity.longiSV = 0;
					ComInputActivity.pubLati = "0";
					ComInputActivity.pubLongi = "0";
					Intent intent = new Intent(context, ComInputActivity.class);
					intent.putExtra("TITLE", title);
					startActivity(intent);
				} else if ((dKind == 1) && (position == 10)
						|| (dKind == 2) && (position == 11)) {
					Intent intent = new Intent(context,
							ComUserRegistActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Refreshes the header for the current item: title, route button, favorite button state and
	 * the map button in the tab bar. favRegistration calls it again after inserting, so the
	 * favorite button then shows as added and disabled.
	 */
	public void setItem() {
		tabNo = TabSetting.tabHost.getCurrentTab();

		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		// An item is a favorite when Favorite has a row with its code and kind.
		if (dKind == 1) {
			cFavShw = findDataFavShw();
			startManagingCursor(cFavShw);
			cFavShw.moveToFirst();
			if (cFavShw.getCount() == 0) {
				favFlg = false;
			} else {
				favFlg = true;
			}
		} else if (dKind == 2) {
			cFavPev = findDataFavPev();
			startManagingCursor(cFavPev);
			cFavPev.moveToFirst();
			if (cFavPev.getCount() == 0) {
				favFlg = false;
			} else {
				favFlg = true;
			}
		}

		// タイトル
		TabSetting.textTitle.setText(title);

		// ボタン左
		String btnLeft = cStr.getString(cStr.getColumnIndex("GO_HERE"));
		btn.setText(btnLeft);
		// Each route tap re-queries the item and passes the cursor, positioned on its first row,
		// to goHere.
		switch (dKind) {
		case 1:
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cDetail = findData();
					startManagingCursor(cDetail);
					cDetail.moveToFirst();
					goHere(cDetail);
				}
			});
			break;
		case 2:
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cPevent = findDataPevent();
					startManagingCursor(cPevent);
					cPevent.moveToFirst();
					goHere(cPevent);

				}
			});
			break;
		}

		{

			String btnRight;
			// An existing favorite disables the button so the same item cannot be added twice from
			// here.
			if (favFlg) {
				btnRight = cStr.getString(cStr.getColumnIndex("ADDED_FAV"));

				btn2.setBackgroundResource(R.drawable.button3_detail);
				btn2.setEnabled(false);

			} else {
				btnRight = cStr.getString(cStr.getColumnIndex("ADD_FAV"));
				btn2.setBackgroundResource(R.drawable.button2_detail);
				btn2.setEnabled(true);
			}
			// ボタン右
			btn2.setText(btnRight);
			btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The insert runs before the dialog, and the dialog's only button just closes
					// it.
					favRegistration();

					String add = cStr
							.getString(cStr.getColumnIndex("AL010"));
					String comp = cStr
							.getString(cStr.getColumnIndex("AL011"));
					String yes = cStr
							.getString(cStr.getColumnIndex("AL058"));

					AlertDialog.Builder al = new AlertDialog.Builder(TabSetting.context);
					LayoutInflater inflater = getLayoutInflater();
					View x = inflater
							.inflate(R.layout.al_def,
									(ViewGroup) findViewById(R.layout.al_def));
					TextView title = (TextView) x
							.findViewById(R.id.textView1_al_def);
					TextView message = (TextView) x
							.findViewById(R.id.textView2_al_def);

					title.setText(add);
					message.setText(comp);

					al.setPositiveButton(yes, null);

					al.setView(x);

					al.show();
				}
			});
		}
		{
			// MAPボタン
			TabSetting.btn_right.setVisibility(View.VISIBLE);
			TabSetting.btn_right.setBackgroundResource(R.drawable.button);
			String btnMap = cStr.getString(cStr.getColumnIndex("MAP"));
			TabSetting.btn_right.setText(btnMap);
			TabSetting.btn_right.setTextColor(android.graphics.Color.WHITE);

			TabSetting.btn_right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The map centres on the item's latitude and longitude; the map screen also
					// gets a fresh cursor for the item, in cRed for places or cGreen for events.
					switch (dKind) {
					case 1:
						cDetail = findData();
						startManagingCursor(cDetail);
						cDetail.moveToFirst();
						MapViewActivity.cRed = findData();
						MapViewActivity.latiCenter = cDetail
								.getDouble(cDetail.getColumnIndex("LATITUDE"));
						MapViewActivity.longiCenter = cDetail
								.getDouble(cDetail.getColumnIndex("LONGITUDE"));
						break;
					case 2:
						cPevent = findDataPevent();
						startManagingCursor(cPevent);
						cPevent.moveToFirst();
						MapViewActivity.cGreen = findDataPevent();
						MapViewActivity.latiCenter = cPevent
								.getDouble(cPevent.getColumnIndex("LATITUDE"));
						MapViewActivity.longiCenter = cPevent
								.getDouble(cPevent.getColumnIndex("LONGITUDE"));
						break;
					}
					// 表示基準
					MapViewActivity.pinDataCd = cStr.getInt(cStr
							.getColumnIndex("MAP_SIGHTS"));
					MapViewActivity.subTitleKey = "NAME_KANA";

					MapViewActivity.fromDetail = true;

					MapViewActivity.scale = cStr.getInt(cStr
							.getColumnIndex("SCALE10"));
					next(context, MapViewActivity.class, title);

				}
			});
		}
		// 左ボタン
		TabSetting.btn_left.setVisibility(View.INVISIBLE);
	}

	// お気に入り登録ボタン押下時
	private void favRegistration() {

		String sql;
		cFavorite = findDataFavorite();
		startManagingCursor(cFavorite);
		cFavorite.moveToFirst();
		int fav_cd = 0;

		if (cFavorite.getCount() == 0) {
			fav_cd = 0;

		} else {
			String query = "SELECT MAX(FAV_CD) AS FAV_MAX FROM Favorite";
			Cursor ca = db.rawQuery(query, null);
			ca.moveToFirst();
			fav_cd = ca.getInt(ca.getColumnIndex("FAV_MAX")) + 1;
		}
		// Values go in by column position: code, item code, then kind.
		sql = "INSERT INTO Favorite VALUES(" + fav_cd + "," + sp_cd + ","
				+ kind + ");";

		db.execSQL(sql);

		favFlg = true;
		setItem();
	}

	/**
	 * Joins a place with its per-language ShowPlace_com row; setList reads only the first row.
	 */
	private Cursor findData() {
		String strSQL = "SELECT * FROM ShowPlace, ShowPlace_com ";
		strSQL += "WHERE ShowPlace.SHW_CD = ShowPlace_com.SHW_CD ";
		// 検索条件文字列
		strSQL += "AND ShowPlace.SHW_CD = " + dCd;

		Cursor ca = db.rawQuery(strSQL, null);

		return ca;
	}

	private Cursor findDataTel() {
		// No WHERE clause is used: the SHW_CD filter is joined onto the second ON clause, which
		// for inner joins limits rows the same way.
		String strSQL = "SELECT * FROM ShowPlace_com INNER JOIN Reference_com ON ShowPlace_com.TEL_CD = Reference_com.TEL_CD ";
		strSQL += "INNER JOIN Reference ON ShowPlace_com.TEL_CD = Reference.TEL_CD ";
		// 検索条件文字列
		strSQL += "AND SHW_CD = " + dCd;

		Cursor ca = db.rawQuery(strSQL, null);

		return ca;
	}

	private Cursor findDataPevent() {
		String strSQL = "SELECT * FROM Pevent, Pevent_com ";
		strSQL += "WHERE Pevent.PEV_CD = Pevent_com.PEV_CD ";
		// 検索条件文字列
		strSQL += "AND Pevent.PEV_CD = " + dCd;

		Cursor ca = db.rawQuery(strSQL, null);

		return ca;
	}

	private Cursor findDataPTel() {
		// Same shape as findDataTel, but for the event's PEV_CD.
		String strSQL = "SELECT * FROM Pevent_com INNER JOIN Reference_com ON Pevent_com.TEL_CD = Reference_com.TEL_CD ";
		strSQL += "INNER JOIN Reference ON Pevent_com.TEL_CD = Reference.TEL_CD ";
		// 検索条件文字列
		strSQL += "AND PEV_CD  = " + dCd;

		Cursor ca = db.rawQuery(strSQL, null);

		return ca;
	}

	private Cursor findDataStr() {
		// Cross join of the five string tables; callers read only its first row.
		String strSQL = "SELECT * FROM StrButton, StrList, StrAlert, StrFixed_com, StrLabel";

		Cursor ca = db.rawQuery(strSQL, null);

		return ca;
	}

	private Cursor findDataFavorite() {
		String strSQL = "SELECT * FROM Favorite";

		Cursor ca = db.rawQuery(strSQL, null);

		return ca;
	}

	private Cursor findDataFavShw() {
		String strSQL = "SELECT * FROM Favorite ";
		// Favorite rows for places use KIND 0, matching the kind value "0" written in
		// favRegistration.
		strSQL += "WHERE Favorite.SP_CD = " + dCd;
		strSQL += " AND Favorite.KIND = 0;";

		Cursor ca = db.rawQuery(strSQL, null);

		return ca;
	}

	private Cursor findDataFavPev() {
		String strSQL = "SELECT * FROM Favorite ";
		strSQL += "WHERE Favorite.SP_CD = " + dCd;
		// Favorite rows for events use KIND 1.
		strSQL += " AND Favorite.KIND = 1;";

		Cursor ca = db.rawQuery(strSQL, null);

		return ca;
	}

	private Cursor findDataMonth(int monthNo) {
		String strSQL = "SELECT * FROM MonthIndex ";
		strSQL += "WHERE MONTH = " + monthNo;

		Cursor ca = db.rawQuery(strSQL, null);

		return ca;
	}

	/**
	 * Looks up a drawable by name in this package, giving 0 when none matches.
	 */
	private int getResourceID(String fileName) {
		int resID = getResources().getIdentifier(fileName, "drawable",
				getPackageName());
		return resID;
	}

	private String deleteExtension(String imageName) {
		String result = imageName.substring(0, imageName.length() - 4);
		return result;
	}

	@Override
	public void onBackPressed() {
		// Back navigation is handed to tabBack instead of finishing this activity.
		tabBack();
	}

	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		// Recomputes dKind and dCd for the current tab and refreshes the header and favorite
		// state; the list rows built in onCreate are not rebuilt.
		setData();
		setItem();
	}

}
