/*
 * Shows the route entries of one regular course and its contact phone numbers in one list, with
 * separator rows before, between and after the two groups. The course is picked by the static
 * rowNo, which RegularListActivity sets before starting this screen, and both the route and the
 * phone query match it against COURSE_CD. Tapping a route row stores its code and index on
 * RegularRouteActivity and moves there. Tapping a phone row opens a confirm dialog, labelled from
 * the string tables, that can open the dialer. The list and the navigation bar are rebuilt on each
 * resume().
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class RegularDetailActivity extends CommonMethod {
	private ArrayList<RowData> data;
	/**
	 * Course code used by both queries; RegularListActivity writes the tapped row's position here
	 * before this screen starts, so it must be set first.
	 */
	public static int rowNo;
	private Cursor cReg;
	private Cursor cRegTel;
	/**
	 * Left open after setList because the click handler reads the dialog texts from its current
	 * first row.
	 */
	private Cursor cStr;
	private String title;
	private SQLiteDatabase db;
	private ListView listView;
	private TelephonyManager telManager;
	/**
	 * Null when the telephony service gives no device ID; then phone icons are hidden and phone
	 * rows cannot be selected.
	 */
	private String devId;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_bg);
		context = this;
		listView = (ListView)findViewById(R.id.listView1_listview_bg);

		try {
			db = CommonMethod.setDatabase(this, 0);
			setList();
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
			} else {
				// データベースない場合はエラー表示
				Cursor cursor = findDataStr();
				cursor.moveToFirst();
				String error = cursor.getString(cursor.getColumnIndex("AL055"));
				cursor.close();
				Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			}
		}

		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE) ;
		// The adapter reads devId only while drawing rows, which happens after onCreate returns,
		// so setting it after setList still takes effect.
		devId = telManager.getDeviceId();
		setNaviBarItem();

	}

	/**
	 * Builds data as: separator, one "0" row per route entry, separator, one "1" row per phone
	 * entry, separator. Because data starts with a separator, list positions are one ahead of
	 * route indexes.
	 */
	private void setList() {
		// 定期ルートDBから情報とタイトルを取得
		cReg = findDataReg();
		startManagingCursor(cReg);
		boolean isEof = cReg.moveToFirst();

		// 定期電話DBから情報を取得
		cRegTel = findDataRegTel();
		startManagingCursor(cRegTel);
		boolean isEofTel = cRegTel.moveToFirst();

		// 定型文DBから情報を取得
		cStr = findDataStr();
		startManagingCursor(cStr);
		// Only the first row of the string tables is used, for the phone label and the dialog
		// texts.
		cStr.moveToFirst();

		// データ作成
		data = new ArrayList<RowData>();
		data.add(new RowData("", "", "", "", "-"));

		// When moveToFirst returns false the loop body never runs, so an empty course leaves only
		// the separators.
		for (boolean hasItem = isEof; hasItem; hasItem = cReg.moveToNext()) {
			data.add(new RowData(
					cReg.getString(cReg.getColumnIndex("ID")),
					cReg.getString(cReg.getColumnIndex("COURSENAME")),
					cReg.getString(cReg.getColumnIndex("COURSETITLE")),
					cReg.getString(cReg.getColumnIndex("COURSE_CD")),
					"0"));
		}

		data.add(new RowData("", "", "", "", "-"));

		for (boolean hasItem = isEofTel; hasItem; hasItem = cRegTel.moveToNext()) {
			data.add(new RowData(
					cRegTel.getString(cRegTel.getColumnIndex("CD")),
					cStr.getString(cStr.getColumnIndex("TEL")),
					cRegTel.getString(cRegTel.getColumnIndex("NAME")),
					cRegTel.getString(cRegTel.getColumnIndex("TEL")),"1"));
		}

		data.add(new RowData("", "", "", "", "-"));
		// CustomAdapterをセット
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final RowData  item = (RowData) parent.getItemAtPosition(position);
				if (item.sectionName.equals("0")) {
					String nextTitle = item.subTitle;
					// For route rows imageName holds COURSE_CD, which parseInt turns into the code
					// for the next screen.
					int cd = Integer.parseInt(item.imageName);
					RegularRouteActivity.courseCd = cd;
					// Removes the leading separator's offset: position 1, the first route, gives
					// rowNo 0.
					RegularRouteActivity.rowNo = position - 1;

					next(context, RegularRouteActivity.class, nextTitle);
				} else {
					// The dialog body is inflated through the tab host activity, and the dialog is
					// built with its context.
					View x = TabSetting.activity.getLayoutInflater().inflate(R.layout.al_def,
							(ViewGroup) TabSetting.activity.findViewById(R.layout.al_def));
					TextView alTitle = (TextView)x.findViewById(R.id.textView1_al_def);
					TextView alMessage = (TextView)x.findViewById(R.id.textView2_al_def);

					String message = cStr.getString(cStr.getColumnIndex("AL012"));
					String cancel = cStr.getString(cStr.getColumnIndex("AL003"));
					String ok = cStr.getString(cStr.getColumnIndex("AL058"));
					alTitle.setText(item.subTitle);
					alMessage.setText(message);

					AlertDialog.Builder builder = new AlertDialog.Builder(TabSetting.context);
			        // The button with a null listener only dismisses the dialog; the one labelled
			        // from AL058 opens the dialer.
			        builder.setPositiveButton(cancel, null);
			        builder.setNegativeButton(ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_DIAL fills in the number from imageName without placing the
							// call, so no call permission is needed.
							Uri uri = Uri.parse ( "tel:" + item.imageName );
							Intent intent = new Intent ( Intent.ACTION_DIAL, uri );
							startActivity (intent);
						}
					});
			        builder.setView(x);
			        builder.show();
				}
			}
		});
	}

	private void setNaviBarItem() {
		// Reads the title from the launching intent's TITLE extra, shows it in the shared tab bar
		// and hides both side buttons.
		title = this.getIntent().getStringExtra("TITLE");
		TabSetting.textTitle.setText(title);
		TabSetting.btn_left.setVisibility(View.GONE);
		TabSetting.btn_right.setVisibility(View.GONE);
	}

	private Cursor findDataReg() {
		// Joins the detail tables on ID and keeps only the rows of course rowNo; the int is
		// concatenated, so the SQL always gets a number.
		String strSQL = "SELECT * FROM RegularDetail, RegularDetail_com ";
		strSQL += "WHERE RegularDetail.ID = RegularDetail_com.ID ";
		strSQL += "AND COURSE_CD = " + rowNo + " ";
		strSQL += "ORDER BY ID";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	private Cursor findDataRegTel() {
		// Same join and filter for phone entries, keyed and ordered by CD.
		String strSQL = "SELECT * FROM RegularTel, RegularTel_com ";
		strSQL += "WHERE RegularTel.CD = RegularTel_com.CD ";
		strSQL += "AND COURSE_CD = " + rowNo + " ";
		strSQL += "ORDER BY CD";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	private Cursor findDataStr() {
		String strSQL = "SELECT * FROM StrList, StrAlert";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	@Override
	public void onBackPressed() {
		LogV(LOG_TAG, "Regulardetail戻るボタン");
		tabBack();
	}

	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		LogV(LOG_TAG, "RegularDetail：resumeメソッド");

		setList();
		setNaviBarItem();
	}

	/**
	 * Chooses the look by row kind: separators become a section view, route rows a wrapping black
	 * title, and phone rows a label with the number beside it.
	 */
	public class CustomAdapter extends ArrayAdapter<RowData> {
		private ArrayList<RowData> items;
		private LayoutInflater inflater;

		public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null || convertView.getId() != R.layout.row_detailsection) {
				convertView = inflater.inflate(R.layout.row_detail, null);
			}

			RowData item = this.items.get(position);
			TextView txtTitle = (TextView) convertView.findViewById(R.id.textView1_row_detail);
			TextView txtSubTitle = (TextView) convertView.findViewById(R.id.textView2_row_detail);

			if (item != null) {
				if (item.sectionName.startsWith("-")) {
					// The section view replaces the row view, so the text views found above are
					// not used for separator rows.
					convertView = inflater.inflate(R.layout.row_detailsection, null);
				} else {
					txtTitle.setText(item.title);

					if (item.sectionName.equals("0")) {
						txtTitle.setTextSize(18);
						txtTitle.setTextColor(Color.BLACK);
						txtTitle.setSingleLine(false);
						txtTitle.setPadding(5, 25, 0, 25);
					} else {
						txtTitle.setTextSize(19);
						txtSubTitle.setTextSize(19);
						txtSubTitle.setText(item.imageName);
						// Hiding the phone icon here matches isEnabled, which turns phone rows off
						// when there is no device ID.
						if (devId == null) {
							ImageView imageView1 = (ImageView)convertView.findViewById(R.id.imageView1_row_detail);
							imageView1.setVisibility(View.GONE);
						}
					}
				}
			}
			return convertView;
		}

		// 選択無効化
		@Override
		public boolean isEnabled(int position) {
			// Separator rows are never selectable; phone rows are selectable only when a device ID
			// exists.
			return getItem(position).sectionName != "-"
					&& (getItem(position).sectionName != "1" || devId != null);
		}
	}
}
