/*
 * Lists regular course titles from the joined title tables and opens the detail screen for the
 * tapped one. Before next() starts that screen, the tapped position is written to the static
 * RegularDetailActivity.rowNo. The detail screen uses that value as its course code, so course
 * codes must count from 0 in the same ID order as this list. The list and the navigation bar are
 * rebuilt on each resume() once the database is open.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class RegularListActivity extends CommonMethod  {
	private ArrayList<RowData> data;
	private ListView listView;
	private Cursor cReg;
	private SQLiteDatabase db;
	private String title;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		context = this;
		listView = (ListView)findViewById(R.id.listView1_listview);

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

		setNaviBarItem();
	}

	/**
	 * Each row takes the ID and TITLE columns and leaves its other fields empty; an empty result
	 * gives an empty list.
	 */
	private void setList() {
		// 定期タイトルDBから情報を取得
		cReg = findDataReg();
		startManagingCursor(cReg);
		boolean isEof = cReg.moveToFirst();

		// データ作成
		data = new ArrayList<RowData>();

		for (boolean hasItem = isEof; hasItem; hasItem = cReg.moveToNext()) {
			data.add(new RowData(
					cReg.getString(cReg.getColumnIndex("ID")),
					cReg.getString(cReg.getColumnIndex("TITLE")),"","",""));
		}

		// CustomAdapterをセット
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RowData item = (RowData) parent.getItemAtPosition(position);
				String nextTitle = item.title;
				// Example: the third title, at position 2, makes the detail screen query COURSE_CD
				// = 2.
				RegularDetailActivity.rowNo = position;

				next(context, RegularDetailActivity.class, nextTitle);
			}
		});
	}

	private void setNaviBarItem() {
		// Shows the TITLE extra of this screen's intent in the shared tab bar and hides both side
		// buttons.
		title = this.getIntent().getStringExtra("TITLE");
		TabSetting.textTitle.setText(title);
		TabSetting.btn_left.setVisibility(View.GONE);
		TabSetting.btn_right.setVisibility(View.GONE);
	}

	private Cursor findDataReg() {
		// Ordering by ID fixes each title's position, and that position becomes the course code
		// passed on.
		String strSQL = "SELECT * FROM RegularTitle, RegularTitle_com ";
		strSQL += "WHERE RegularTitle.ID = RegularTitle_com.ID ";
		strSQL += "ORDER BY ID";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	/**
	 * Used only on the error path in onCreate, to read the AL055 message.
	 */
	private Cursor findDataStr() {
		String strSQL = "SELECT * FROM StrAlert";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	@Override
	public void onBackPressed() {
		LogV(LOG_TAG, "Regularlist戻るボタン");
		tabBack();
	}

	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		LogV(LOG_TAG, "RegularList：resumeメソッド");

		setList();
		setNaviBarItem();
	}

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
			// Every row uses the single row_regulardef layout, so any recycled view can be reused;
			// a null item keeps the recycled view's old text.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_regulardef, null);
			}

			RowData item = items.get(position);
			TextView txtTitle = (TextView) convertView.findViewById(R.id.textView1_row_regulardef);

			if (item != null) {
				txtTitle.setText(item.title);
			}

			return convertView;
		}
	}
}
