/*
 * Shows dialect words beside their standard equivalents in a non-clickable list topped by one
 * section header. onCreate opens the database and calls setList inside the try. setItem runs after
 * the try, so the title bar is set even when loading fails. setList puts a "-" marker row first,
 * then one row per Dialect record ordered by NAME_KANA. The adapter queries the string tables to
 * label the section row.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class DialectActivity extends CommonMethod {

	private Cursor cDialect, cStr;
	private SQLiteDatabase db;
	private ListView listView;
	private ArrayList<RowData> data;
	private String title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		listView = (ListView) findViewById(R.id.listView1_listview);

		try {
			db = setDatabase(this, 0);
			setList();

		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
			} else {
				Cursor cursor = findDataStr();
				cursor.moveToFirst();
				// アラートを遷移元と同じ文にする。
				String error = cursor.getString(cursor.getColumnIndex("AL055"));
				cursor.close();
				Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			}
		}

		// This runs whether or not the try succeeded, because the title comes from the intent
		// rather than the database.
		setItem();

	}

	private void setList() {
		cDialect = findDataDialect();
		startManagingCursor(cDialect);
		boolean isEof = cDialect.moveToFirst();

		data = new ArrayList<RowData>();

		// The marker row takes position 0, so the first dialect sits at position 1.
		data.add(new RowData("", "", "", "", "-"));

		while (isEof) {
			// CD, NAME and STANDARD fill the code, the dialect word shown on the left and the
			// standard word shown on the right.
			data.add(new RowData(cDialect.getString(cDialect
					.getColumnIndex("CD")), cDialect.getString(cDialect
					.getColumnIndex("NAME")), cDialect.getString(cDialect
					.getColumnIndex("STANDARD")), "", ""));

			isEof = cDialect.moveToNext();
		}

		CustomAdapter adapter = new CustomAdapter(this,
				R.layout.row_sub, data);

		listView.setAdapter(adapter);
	}

	private void setItem(){
		Intent in = getIntent();
		// getStringExtra returns null when the "TITLE" extra is absent.
		title = in.getStringExtra("TITLE");
		TabSetting.textTitle.setText(title);
		TabSetting.btn_left.setVisibility(View.GONE);
		TabSetting.btn_right.setVisibility(View.GONE);
	}

	private Cursor findDataDialect() {
		String strSQL = "SELECT * FROM Dialect ORDER BY NAME_KANA";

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

			LogV(LOG_TAG,"Dialect"+"戻るボタン");

			tabBack();

		}

	//戻った際に呼ばれるメソッド
	 @Override
	 public void resume(){
			// No database check is needed here, because setItem reads only the intent.
			LogV(LOG_TAG,"Dialect："+"resumeメソッド");
				//表示更新
				setItem();
		}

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

			// A recycled view is kept only when its id equals the row_section layout constant;
			// otherwise a new row_dialect is inflated.
			if (convertView == null || convertView.getId() != R.layout.row_section) {
				convertView = inflater.inflate(R.layout.row_dialect, null);
			}

			RowData data = items.get(position);
			TextView txtLeft = (TextView) convertView
					.findViewById(R.id.textView1_row_dialect);
			TextView txtRight = (TextView) convertView
					.findViewById(R.id.textView2_row_dialect);

			if (data != null) {
				if (data.sectionName.startsWith("-")) {

					// Each time the section row is drawn, a new managed cursor is opened to read
					// the DIALECT label.
					cStr = findDataStr();
					startManagingCursor(cStr);
					cStr.moveToFirst();

					convertView = inflater.inflate(R.layout.row_section, null);
					TextView txtsec = (TextView) convertView
							.findViewById(R.id.textView1_row_section);
					txtsec.setText(cStr.getString(cStr
							.getColumnIndex("DIALECT")));
				} else {

					txtLeft.setText(data.title);
					txtRight.setText(data.subTitle);

					// Odd positions are painted white, and even ones keep the layout background:
					// positions 1, 3 and 5 come out white.
					if (position % 2 != 0) {
						convertView.setBackgroundColor(Color.WHITE);
					}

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
