/*
 * Shows a four-row menu whose labels come from the first row of the StrList table. Tapping a row
 * sets static fields on the target screen and then opens it. onCreate opens the database and then
 * calls setItem and setList in that order. setItem puts the "TITLE" extra on the shared tab bar,
 * and setList builds the rows. resume runs both again, but only when the database opened. An
 * SQLite failure shows the StrAlert AL055 text, or a fixed load-error text when the database never
 * opened.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
import android.content.Intent;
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

public class ComCategoryActivity extends CommonMethod {
	
	/** コンテキスト */
	private Context context;
	
	/** データベース */
	private SQLiteDatabase db;
	
	/** リストビュー */
	private ListView listView;
	
	/** ListView用データ */
	private ArrayList<RowData> data;
	
	/** タイトル */
	private String title;
	
	/**
	 * Replaced on every setList call; each cursor is handed to startManagingCursor rather than
	 * closed here.
	 */
	private Cursor cList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// レイアウト表示
		setContentView(R.layout.listview);
        
        // リストビューをインスタンス化
		listView = (ListView)findViewById(R.id.listView1_listview);
		
		context = this;

		try {
			// db stays null if this throws, which the catch block and resume both test.
			db = setDatabase(this, 0);
			setItem();
			setList();
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// Only the first StrAlert row is read, and AL055 is the column holding the message.
			Cursor cStr = findDataStr();
			cStr.moveToFirst();
					
			String errStr = cStr.getString(cStr.getColumnIndex("AL055"));
			cStr.close();
			
			Toast toast = Toast.makeText(this, errStr, Toast.LENGTH_LONG);
			toast.show();
		} 
	}
	
	
	/**
	 * ★リストをセットする
	 */
	private void setList() {

		cList = findDataList();
		startManagingCursor(cList);
		// All four labels are columns of this single first row; later rows are never read.
		cList.moveToFirst();
		
		data = new ArrayList<RowData>();
		// The adapter shows only the second argument, as item.title. The order of these adds fixes
		// the positions that onItemClick branches on: 0 public list, 1 private list, 2 write, 3
		// settings.
		data.add(new RowData(
				""
				, cList.getString(cList.getColumnIndex("PUBLIC_COM_READ"))
				, "", "", ""
				));
		data.add(new RowData(
				""
				, cList.getString(cList.getColumnIndex("PRIVATE_COM_READ"))
				, "", "", ""
				));
		data.add(new RowData(
				""
				, cList.getString(cList.getColumnIndex("COM_WRITE"))
				, "", "", ""
				));
		data.add(new RowData(
				""
				, cList.getString(cList.getColumnIndex("CONFIG"))
				, "", "", ""
				));
		
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// クリックされたアイテムを取得します。(ID)
				RowData item = (RowData) parent.getItemAtPosition(position);
				String title = item.title;

				// Static fields on the target class are set before it is launched; the numbers are
				// passed as they stand.
				if (position == 0) {
					// みんなの名所
					ComPublicListActivity.genreKind = 99;
					ComPublicListActivity.rowNo = 6;
					next(context, ComPublicListActivity.class, "");
				} else if (position == 1) {
					ComPrivateListActivity.genreKind = 99;
					ComPrivateListActivity.rowNo = 6;
					next(context, ComPrivateListActivity.class, "");
				} else if (position == 2) {
					// 名所/記事情報を登録
					ComInputActivity.topFlg = true;
					// This screen is started with its own Intent rather than next(), so no title
					// goes with it.
					ComInputActivity.newFlg = true;
					ComInputActivity.rowNo = 3;	
					ComInputActivity.detailNo = 15;
					ComInputActivity.detailCd = -1;
					ComInputActivity.genreNo = 14;

					// 位置情報を初期化
					ComInputActivity.latiSV = 0.0;
					ComInputActivity.longiSV = 0.0;
					ComInputActivity.pubLati = "0";
					ComInputActivity.pubLongi = "0";
					
					ComAddLocationActivity.beforeLati = "0";
					ComAddLocationActivity.beforeLongi = "0";

					Intent newIntent = new Intent(context, ComInputActivity.class);
					startActivity(newIntent);
					
				} else if (position == 3) {
					// 設定
					next(context, ComConfigActivity.class, title);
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
		// This is null when the starting intent carries no "TITLE" extra.
		title = intent.getStringExtra("TITLE");

		// タイトルを表示
		TabSetting.textTitle.setText(title);
		
		// Both tab bar buttons are hidden on this screen.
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
	
	
	@Override
	public void onBackPressed() {
		// Back is routed through the base class's tabBack instead of the default finish.
		tabBack();
	}


	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		LogV("Log3","ComCate れじゅーむ");
		// Each resume re-reads the title and builds a fresh list and adapter.
		setItem();
		setList();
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
			
			if (null == convertView) {
				// Every row uses row_def, so any recycled view can be reused as is.
				convertView = inflater.inflate(R.layout.row_def, null);
			}
			
			RowData item = items.get(position);
			
			// タイトル
			TextView txtTitle = (TextView)convertView.findViewById(R.id.textView1_row_def);			
			
			// 画像
			ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1_row_def);
			
			if (item != null) {
				txtTitle.setText(item.title);
			}
			// The image is always hidden, so each row shows text only.
			imageView.setVisibility(View.GONE);
			
			return convertView;
		}
		
	}

	
}
