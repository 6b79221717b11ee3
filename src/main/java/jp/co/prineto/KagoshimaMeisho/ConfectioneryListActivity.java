/*
 * Lists every confectionery in an order read from the database, and opens the detail screen when a
 * row is tapped. onCreate opens the database, setItem reads the screen title from the string
 * tables into the shared tab bar, and setList runs the joined query ordered by getSortColumn. Each
 * result row becomes one RowData holding its id, name and thumbnail. A tap parses the row's id
 * into ConfectioneryDetailActivity.confectCd before calling next, so the detail screen's onCreate
 * finds it already set. Errors are shown as a toast from AL055, or LOAD_ERROR when the database
 * never opened.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ConfectioneryListActivity extends CommonMethod {

	private Cursor cList, cStr;
	private SQLiteDatabase db;
	private ListView listView;
	/**
	 * Kept so the click listener, where this means the listener, can pass the activity to next.
	 */
	private Context context;
	private ArrayList<RowData> data;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		context = this;
		listView = (ListView) findViewById(R.id.listView1_listview);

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
			Cursor cursor = findDataStr();
			cursor.moveToFirst();
			// アラートを遷移元と同じ文にする。
			String error = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}

	}

	private void setList() {
		cList = findDataConfect();
		startManagingCursor(cList);
		// moveToFirst returns false for an empty result, so the loop adds nothing and the list
		// stays empty.
		boolean isEof = cList.moveToFirst();

		data = new ArrayList<RowData>();

		while (isEof) {
			// CAK_ID, NAME and THUMBNAIL go into the positions that the listener and adapter later
			// read back as cd, title and imageName.
			data.add(new RowData(cList.getString(cList
					.getColumnIndex("CAK_ID")), cList.getString(cList
					.getColumnIndex("NAME")), "", cList.getString(cList
					.getColumnIndex("THUMBNAIL")), ""));

			isEof = cList.moveToNext();
		}

		CustomAdapter adapter = new CustomAdapter(this,
				R.layout.row_sub, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				RowData item = (RowData) parent
						.getItemAtPosition(position);
				final String str = item.cd;
				final String nextTitle = item.title;

				// parseInt throws NumberFormatException if CAK_ID is not integer text. The static
				// must be set before next starts the detail screen.
				ConfectioneryDetailActivity.confectCd = Integer.parseInt(str);
				next(context, ConfectioneryDetailActivity.class, nextTitle);
			}
		});
	}

	private void setItem() {

		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();


		// 表示するデータを所得
		title = cStr.getString(cStr.getColumnIndex("SNACK"));

		TabSetting.textTitle.setText(title);

		TabSetting.btn_left.setVisibility(View.GONE);
		TabSetting.btn_right.setVisibility(View.GONE);
	}

	private Cursor findDataConfect() {

		String sortColumn = getSortColumn();

		String strSQL = "SELECT * FROM Confectionery, Confectionery_com ";
		strSQL += "WHERE Confectionery.CAK_ID = Confectionery_com.CAK_ID ";
		// The sort text is spliced in as is, so it must name a column or expression of the joined
		// tables. For example, "NAME_KANA" gives ORDER BY NAME_KANA.
		strSQL += "ORDER BY " + sortColumn;

		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;

	}

	/**
	 * setItem reads SNACK and the error path reads AL055 from the first row of this cross join.
	 */
	private Cursor findDataStr() {
		String strSQL = "SELECT * FROM StrTitle, StrAlert";

		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;

	}

	/**
	 * The SORT value comes from the first row of StrKey joined with StrFixed_com. The cursor is
	 * not managed by the activity, so it is closed here once the value is read.
	 */
	private String getSortColumn() {

		String strSQL = "SELECT * FROM StrKey, StrFixed_com";

		Cursor cSort = db.rawQuery(strSQL, null);
		cSort.moveToFirst();
		String sortColumn = cSort.getString(cSort.getColumnIndex("SORT"));
		cSort.close();
		return sortColumn;

	}

	private int getResourceID(String fileName) {
		int resID = getResources().getIdentifier(fileName, "drawable",
				getPackageName());
		return resID;
	}


	/**
	 * イメージファイルの拡張子を削除.
	 */
	private String deleteExtension(String imageName) {

		// Cuts four characters, a dot and a three-letter extension: "mochi.jpg" becomes "mochi".
		String result = imageName.substring(0, imageName.length() - 4);
		return result;
	}

	@Override
	public void onBackPressed() {

			LogV(LOG_TAG,"ConfectioneryList"+"戻るボタン");

			tabBack();

		}

	//戻った際に呼ばれるメソッド
	 @Override
	 public void resume(){
			// A screen whose database did not open has nothing to show.
			if (db == null) {
				return;
			}
			// Only the title bar is refreshed; the list built in onCreate stays as is.
			LogV(LOG_TAG,"ConfectioneryListActivity："+"resumeメソッド");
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

			// There is only one row layout, so any recycled view can be reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_sub, null);
			}

			RowData data = items.get(position);

			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.textView1_row_sub);
			TextView txtSubTitle = (TextView) convertView
					.findViewById(R.id.textView2_row_sub);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageView1_row_sub);

			// Long names are kept to one line.
			txtTitle.setSingleLine(true);

			if (data != null) {

				txtTitle.setText(data.title);
				txtSubTitle.setVisibility(View.GONE);

				// The drawable is looked up by name each time a row is drawn; a missing name gives
				// resource id 0.
				String imageName = deleteExtension(data.imageName);
				imageView.setImageResource(getResourceID(imageName));
			}
			return convertView;
		}

	}

}
