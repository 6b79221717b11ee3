/*
 * Shows one confectionery's details as a non-clickable list under a header image. onCreate opens
 * the database and then calls setItem. setItem loads the string-table cursor and sets the shared
 * tab title bar. setList then reads the confectionery chosen by the static confectCd and builds
 * two rows: a section marker and one text block. setList reads language columns from cStr, so
 * setItem must run first. On an SQLiteException a toast shows the AL055 text from the string
 * tables, or DataBaseHelper.LOAD_ERROR when the database never opened.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ConfectioneryDetailActivity extends CommonMethod {

	/**
	 * cConfect holds the joined confectionery row, and cStr the single joined string row that
	 * setList reads for its LANG_ columns.
	 */
	private Cursor cConfect, cStr;
	private SQLiteDatabase db;
	private ListView listView;
	/**
	 * Static so the list screen can set it before starting this screen, and findDataConfect
	 * concatenates it straight into its WHERE clause.
	 */
	public static int confectCd;
	private ArrayList<RowData> data;
	private String title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);

		listView = (ListView) findViewById(R.id.listView1_listview);

		Intent in = getIntent();
		title = in.getStringExtra("TITLE");

		try {
			// setItem has to come before setList, because setList reads cStr, which only setItem
			// fills.
			db = setDatabase(this, 0);
			setItem();
			setList();

		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// A fresh cursor sits before its first row, so moveToFirst must run before AL055 can
			// be read.
			Cursor cursor = findDataStr();
			cursor.moveToFirst();
			// アラートを遷移元と同じ文にする。
			String error = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	private void setList() {
		cConfect = findDataConfect();
		startManagingCursor(cConfect);
		// The query filters on a single CAK_ID, so only the first joined row is read.
		cConfect.moveToFirst();

		data = new ArrayList<RowData>();

		String kana = cConfect.getString(cConfect.getColumnIndex("NAME_KANA"));
		String outline = cConfect.getString(cConfect
				.getColumnIndex("OUTLINE"));
		// When langNo matches any of the three LANG_ columns, the kana line is included: title
		// "A", kana "k" and outline "o" give "A\nk\n\no". Otherwise the result is "A\n\no".
		String outlineAll;
		// 多言語対応
		if (langNo == cStr.getInt(cStr.getColumnIndex("LANG_JP"))
				|| langNo == cStr.getInt(cStr.getColumnIndex("LANG_EN"))
				|| langNo == cStr.getInt(cStr.getColumnIndex("LANG_KO"))){
			outlineAll = title + "\n" + kana + "\n\n" + outline;
		} else {
			outlineAll = title + "\n\n" + outline;
		}

		String detailImage = cConfect.getString(cConfect
				.getColumnIndex("IMAGE_ID"));

		// The "-" sectionName makes the adapter draw the section layout. The second row carries
		// the text block as its title, shown in the left text view.
		data.add(new RowData("", "", "", "", "-"));
		data.add(new RowData("", outlineAll, "", "", ""));

		CustomAdapter adapter = new CustomAdapter(this,
				R.layout.row_detail, data);

		View v = View.inflate(this, R.layout.header_gourmet, null);

		// addHeaderView is called before setAdapter, which older Android versions require.
		listView.addHeaderView(v);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);

		ImageView imageView = (ImageView) findViewById(R.id.imageView1_header_gourmet);
		// IMAGE_ID holds a file name. Its extension is cut off and the rest is looked up as a
		// drawable name.
		String imageName = deleteExtension(detailImage);
		imageView.setImageResource(getResourceID(imageName));

	}

	/**
	 * Public because resume calls it again to restore this screen's title and hidden buttons in
	 * the shared tab bar.
	 */
	public void setItem() {

		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		TabSetting.textTitle.setText(title);

		TabSetting.btn_left.setVisibility(View.GONE);
		TabSetting.btn_right.setVisibility(View.GONE);

	}

	/**
	 * Joins Confectionery with Confectionery_com on CAK_ID and keeps only the row whose CAK_ID
	 * equals confectCd.
	 */
	private Cursor findDataConfect() {
		String strSQL = "SELECT * FROM Confectionery, Confectionery_com ";
		strSQL += "WHERE Confectionery.CAK_ID = Confectionery_com.CAK_ID ";
		strSQL += "AND Confectionery.CAK_ID = " + confectCd;

		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;

	}

	/**
	 * The cross join yields one row that carries both alert and fixed strings, so AL055 and the
	 * LANG_ columns come from the same cursor.
	 */
	private Cursor findDataStr() {
		String strSQL = "SELECT * FROM StrAlert, StrFixed_com";

		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;

	}

	private int getResourceID(String fileName) {
		// getIdentifier returns 0 when no drawable has that name.
		int resID = getResources().getIdentifier(fileName, "drawable",
				getPackageName());
		return resID;
	}


	/**
	 * イメージファイルの拡張子を削除.
	 */
	private String deleteExtension(String imageName) {

		// Drops the last four characters, which fits a dot plus a three-letter extension:
		// "cake.png" becomes "cake". A name shorter than four characters throws
		// StringIndexOutOfBoundsException.
		String result = imageName.substring(0, imageName.length() - 4);
		return result;
	}


	@Override
	public void onBackPressed() {

			LogV(LOG_TAG,"ConfectioneryDetail"+"戻るボタン");

			tabBack();

		}
	//戻った際に呼ばれるメソッド
	 @Override
	 public void resume(){
			// A screen whose database did not open has nothing to show.
			if (db == null) {
				return;
			}
			// Only the title bar and cStr are refreshed; the rows built in onCreate are left as
			// they are.
			LogV(LOG_TAG,"ConfectioneryDetail："+"resumeメソッド");
				//表示更新
				setItem();
		}

	/**
	 * Draws two row kinds from RowData: a section divider for a sectionName starting with "-", and
	 * a text row otherwise.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled view is kept only when its id equals the row_detailsection layout
			// constant; otherwise a new row_detail is inflated.
			if (convertView == null
					|| convertView.getId() != R.layout.row_detailsection) {
				convertView = inflater.inflate(R.layout.row_detail, null);
			}

			RowData data = items.get(position);

			TextView txtLeft = (TextView) convertView
					.findViewById(R.id.textView1_row_detail);
			TextView txtRight = (TextView) convertView
					.findViewById(R.id.textView2_row_detail);

			if (data != null) {
				// The section case replaces the view with a new row_detailsection and sets no
				// text, so the text views found above go unused.
				if (data.sectionName.startsWith("-")) {
					convertView = inflater.inflate(R.layout.row_detailsection, null);

				} else {

					txtLeft.setText(data.title);
					txtRight.setText(data.subTitle);
					txtLeft.setTextColor(Color.BLACK);
					// setTextSize with a plain float uses scaled pixels, so this is 17sp.
					txtLeft.setTextSize(17);

					ImageView imageView = (ImageView) convertView
							.findViewById(R.id.imageView1_row_detail);
					imageView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		 @Override
		 public boolean isEnabled(int position) {
			 return false;
		 }

	}


}
