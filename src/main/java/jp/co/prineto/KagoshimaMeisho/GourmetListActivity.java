/*
 * Lists every gourmet entry, sorted by a column name taken from the string tables. onCreate opens
 * the database, then setItem loads the string cursor and sets up the title bar before setList
 * builds the rows, because findDataGourmet reads the SORT value from that cursor. Tapping a row
 * stores its GRM_ID in GourmetDetailActivity.gourmetCd and opens the detail screen; the map button
 * passes a cursor over all entries to MapViewActivity.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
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

public class GourmetListActivity extends CommonMethod{

	private Context context;
	private Cursor cStr;						//各国語用共通カーソル
	private static Cursor cList;				//リスト用カーソル
	private ArrayList<RowData> data;			//行データ
	private SQLiteDatabase db;					//データベース用変数
	private String title;						//画面上部のタイトル
	private ListView listView;					//ListView

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		context = this;
		listView = (ListView)findViewById(R.id.listView1_listview);
		// データベースのオープン
		try {
			// On failure, db stays null, so the catch block shows the fixed load error and resume
			// returns early.
			db = CommonMethod.setDatabase(this, 0);
			setItem();
			// This must follow setItem, because findDataGourmet reads cStr, which setItem assigns.
			setList();
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			Cursor cursor = findDataStr();
			cursor.moveToFirst();
			String error = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	// 使いまわしのListView作成メソッド
	private void setList() {
		cList = findDataGourmet();
		startManagingCursor(cList);
		// On an empty result, moveToFirst returns false, the loop never runs, and the list is
		// empty.
		boolean list = cList.moveToFirst();
		data = new ArrayList<RowData>();
		// cListを元にListViewを作成する
		while(list) {
			// RowDataの空白部分の文字列があるところを変更する
			data.add(new RowData(
					cList.getString(cList.getColumnIndex("GRM_ID")),
					cList.getString(cList.getColumnIndex("NAME")),
					"",
					cList.getString(cList.getColumnIndex("THUMBNAIL")),
					""
					));
			list = cList.moveToNext();
		}
		// アダプタのセット
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_sub, data);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RowData item = (RowData) parent.getItemAtPosition(position);
				// 文字列として取り出す
				String str = item.cd;
				String nextTitle = item.title;
				// There is no header here, so the clicked position maps straight to the item. cd
				// holds GRM_ID text, which is parsed back to an int for the detail query.
				GourmetDetailActivity.gourmetCd = Integer.parseInt(str);
				next(context, GourmetDetailActivity.class, nextTitle);
			}
		});
	}

	// 画面上部のバーのセットアップ
	private void setItem() {
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		// The bar title comes from the GOURMET column of the string row, and the map screen also
		// receives it.
		title = cStr.getString(cStr.getColumnIndex("GOURMET"));
		TabSetting.textTitle.setText(title);
		TabSetting.btn_left.setVisibility(View.INVISIBLE);
		TabSetting.btn_right.setVisibility(View.VISIBLE);
		TabSetting.btn_right.setBackgroundResource(R.drawable.button);
		String mapBtn = cStr.getString(cStr.getColumnIndex("MAP"));
		TabSetting.btn_right.setText(mapBtn);
		TabSetting.btn_right.setTextColor(Color.WHITE);
		TabSetting.btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All entries become pins. The map is centred on the CHUOEKI_LATI and
				// CHUOEKI_LONGI values and uses the SCALE10 zoom value.
				MapViewActivity.cPurple = findDataGourmet();
				MapViewActivity.pinDataCd = cStr.getInt(cStr.getColumnIndex("MAP_GOURMET"));
				MapViewActivity.subTitleKey = "AREA";
				MapViewActivity.latiCenter = cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LATI"));
				MapViewActivity.longiCenter = cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LONGI"));
				MapViewActivity.fromDetail = false;
				MapViewActivity.cdKey = "GRM_ID";
				MapViewActivity.scale = cStr.getInt(cStr.getColumnIndex("SCALE10"));
				next(context, MapViewActivity.class, title);
			}
		});
	}

	// データベースからGOURMETのカーソル入手
	private Cursor findDataGourmet() {
		// The SORT value is inserted as text after ORDER BY, so it must name a valid column of the
		// joined tables.
		String sortColumn = cStr.getString(cStr.getColumnIndex("SORT"));		//SORT文字列取得
		String strSQL = "SELECT * FROM Gourmet, Gourmet_com ";
		strSQL += "WHERE Gourmet.GRM_ID = Gourmet_com.GRM_ID ";
		strSQL += "ORDER BY " + sortColumn;
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// 共通「文字列」用のカーソル
	private Cursor findDataStr() {
		// These string tables differ from the detail screen's; they provide GOURMET, MAP, SORT,
		// MAP_GOURMET, the map centre and scale, and AL055.
		String strSQL =  "SELECT * FROM StrButton, StrTitle, StrFixed_com, StrAlert, StrKey";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// 画像用リソースID
	private int getResourceID(String fileName) {
		int resID = this.getResources().getIdentifier(
				fileName, "drawable", this.getPackageName());
		return resID;
	}

	// 画像の拡張子削除メソッド
	private String deleteExtension(String imageName) {
		// For example, "ramen.png" becomes "ramen". This needs a name of at least four characters.
		String result = imageName.substring(0, imageName.length() - 4);
		return result;
	}

	// 戻るボタン押下時の処理
	@Override
	public void onBackPressed() {
		LogV(LOG_TAG, "GourmetList戻るボタン");
		tabBack();
	}

	// ｓｔｏｐ後、復活時のメソッド
	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		LogV(LOG_TAG, "GourmetList：resumeメソッド");
		// Only the shared title bar is restored; the list rows and sort order stay as first built.
		setItem();
	}

	// 使いまわし用のcustomのアダプタ
	public class CustomAdapter extends ArrayAdapter<RowData> {

		private LayoutInflater inflater;
		private ArrayList<RowData> items;

		// 引数を変数に格納
		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<RowData> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// 行ごとのビュー作成
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused unless its id equals the section layout id; otherwise
			// row_sub is inflated.
			if ((convertView == null) || (convertView.getId() != R.layout.row_section)) {
				// サマリのレイアウトを使用する
				convertView = inflater.inflate(R.layout.row_sub, null);
			}
			// positionの位置にあるデータ参照
			RowData item = items.get(position);

			TextView txtTitle =  (TextView)convertView.findViewById(R.id.textView1_row_sub);
			TextView txtSubTitle = (TextView)convertView.findViewById(R.id.textView2_row_sub);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1_row_sub);

			// Long names stay on one line and end with an ellipsis; the subtitle view is hidden,
			// so only the name and thumbnail show.
			txtTitle.setSingleLine(true);
			if (item != null) {
				// 共通項目
				txtTitle.setText(item.title);
				txtTitle.setEllipsize(TextUtils.TruncateAt.END);
				txtSubTitle.setVisibility(View.GONE);
				String imageName = deleteExtension(item.imageName);
				imageView.setImageResource(getResourceID(imageName));
			}
			return convertView;
		}
	}
}
