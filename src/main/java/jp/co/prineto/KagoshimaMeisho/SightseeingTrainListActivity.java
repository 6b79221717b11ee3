/*
 * Lists every sightseeing train, ordered by a column name read from the string tables, and opens
 * SightseeingTrainActivity for the tapped train. onCreate opens the database, then setItem loads
 * the string cursor and sets up the tab bar, then setList queries the trains and fills
 * CustomAdapter with rows of name and thumbnail. setItem must come first because findDataTrain
 * reads the sort column from cStr. A tap copies the row's train code into the static
 * SightseeingTrainActivity.trainCd before next() opens the detail screen.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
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

public class SightseeingTrainListActivity extends CommonMethod {

	private Cursor cStr;
	
	private static Cursor cList;
	private Context context;

	private ListView listView;
	
	private SQLiteDatabase db;
	
	private ArrayList<RowData> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		
		this.context = this;
		
		// リストビュー
		this.listView = (ListView) findViewById(R.id.listView1_listview);
		// Any SQLiteException during setup is shown as a toast instead of a crash.
		try {
			// データベースへ接続
			db = CommonMethod.setDatabase(this, 0);
			// 項目を設定する
			setItem();
			// ListViewを表示
			setList();
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				// With no open database the string tables can't be read, so a fixed load-error
				// message is shown.
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// The error text is the AL055 column of the first row of the string tables.
			Cursor cursor = this.findDataStr();
			cursor.moveToFirst();
			String error = cursor.getString(cursor
					.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	// リストビューを表示
	private void setList() {
		cList = findDataTrain();
		startManagingCursor(cList);
		boolean isEof = cList.moveToFirst();
		
		data = new ArrayList<RowData>();
		// リスト設定
		for (; isEof; isEof = cList.moveToNext()) {
			// Each row holds the train code, its name and the thumbnail file name; the adapter
			// strips the thumbnail's extension.
			data.add(new RowData(cList.getString(cList.getColumnIndex("TRAIN_CD")),
							cList.getString(cList.getColumnIndex("NAME")), "",
							cList.getString(cList.getColumnIndex("THUMBNAIL")), ""));
		}
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_sub, data);
		this.listView.setAdapter(adapter);
		// onItemClickListenerを設定
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				
				// idを表すクラス
				RowData item = (RowData) parent.getItemAtPosition(position);
				String str = item.cd;
				String nextTitle = item.title;
				// Integer.parseInt throws NumberFormatException if the code is not numeric; the
				// detail screen reads this static field in its queries.
				SightseeingTrainActivity.trainCd = Integer.parseInt(str);
				next(context, SightseeingTrainActivity.class, nextTitle);
			}
		});
	}

	// 項目を設定
	private void setItem() {
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		Intent intent = this.getIntent();
		// When no intent is present, the tab title keeps its previous text.
		if (intent != null) {
			String title = intent.getStringExtra("TITLE");
			TabSetting.textTitle.setText(title);
		}

		// 左ボタンを設定
		TabSetting.btn_left.setVisibility(View.INVISIBLE);//戻るボタン削除
		// Both tab bar buttons are hidden, so the list shows no back or map button.
		TabSetting.btn_right.setVisibility(View.INVISIBLE);
	}

	// 列車データを探す
	private Cursor findDataTrain() {
		
		// Needs cStr on its first row, which setItem sets.
		String sortColumn = cStr.getString(cStr.getColumnIndex("SORT"));
		
		String strSQL = "SELECT st.TRAIN_CD, st.NAME, stc.THUMBNAIL FROM  SightseeingTrain as st, SightseeingTrain_com as stc ";
		strSQL += "WHERE st.TRAIN_CD = stc.TRAIN_CD ";
		// The SORT value is used verbatim as the ORDER BY clause, so it must name a column or
		// expression over the st and stc aliases.
		strSQL += "ORDER BY " + sortColumn;

		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;
	}

	// StrのSQL文in to cursor
	private Cursor findDataStr() {

		// Puts every column of these string tables into one result, from which SORT and AL055 are
		// read.
		String strSQL = "SELECT * FROM StrButton, StrTitle, StrFixed_com, StrAlert, StrKey";

		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;
	}
	
    private int getResourceID(String fileName) {
        int resID = getResources().getIdentifier(fileName, "drawable", getPackageName());
        return resID;
    }

    private String deleteExtension(String imageName) {
        // E.g. "train01.png" becomes "train01"; names shorter than four characters throw
        // StringIndexOutOfBoundsException.
        String result = imageName.substring(0, (imageName.length() - 4));
        return result;
    }
	
    // ハードウェアのバックボタン押下
    @Override
    public void onBackPressed() {
        LogV(LOG_TAG, "観光列車の一覧 戻るボタン");
        tabBack();
    }

    @Override
    public void resume() {
        // A screen whose database did not open has nothing to show.
        if (db == null) {
            return;
        }
        // Only the tab bar is refreshed; the train list stays as built in onCreate.
        LogV(LOG_TAG, "観光列車の一覧 ：resumeメソッド");
        //項目設定
        setItem();
    }
    
	// 内部クラス
	public class CustomAdapter extends ArrayAdapter<RowData> {

		private ArrayList<RowData> items;
		private LayoutInflater inflater;

		// コンストラクタ
		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<RowData> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// リスト
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			boolean bSwitchRow = false;
			// A recycled view is kept only when its id equals R.layout.row_section; otherwise a
			// fresh row_sub is inflated.
			if (v == null) { // 最初のviewオブジェクトを作成する時だけ
				bSwitchRow = true;
			} else { // 一回目以降はIDがセクションレイアウトでない時に入る
				switch (v.getId()) {
				case R.layout.row_section: // セクションレイアウト
					break;
				default: // 通常のレイアウト
					bSwitchRow = true;
					break;
				}
			}
			// 各リストの表示
			if (bSwitchRow) {
				v = inflater.inflate(R.layout.row_sub, null);
			}
			RowData item = items.get(position);
			TextView txtTitle = (TextView) v.findViewById(R.id.textView1_row_sub);
			TextView txtSubTitle = (TextView) v.findViewById(R.id.textView2_row_sub);
			
			ImageView imageView = (ImageView)v.findViewById(R.id.imageView1_row_sub);
			// Long names are cut to one line ending in an ellipsis, and the subtitle is hidden.
			txtTitle.setSingleLine(true);
			if (item != null) {
				txtTitle.setText(item.title);
				txtTitle.setEllipsize(TextUtils.TruncateAt.END);
				txtSubTitle.setVisibility(View.GONE);
				String imageName = deleteExtension(item.imageName);
				// getIdentifier gives 0 when no drawable has the stripped thumbnail name.
				imageView.setImageResource(getResourceID(imageName));
			}
			return v;
		}
	}
}
