/*
 * Shows a list of areas from a join of Area and Area_com, each row with a name, a CITIES subtitle
 * and an image. Tapping a row opens ListdataActivity centred on that area's own SCALE, LATITUDE
 * and LONGITUDE. onCreate opens the database, then setItem fills the shared title bar and map
 * button from a string-table row, then setList builds the rows. Both cursors stay open as fields
 * because the click listeners read them later. A SQLiteException shows the AL055 alert text, or
 * the fixed load-error text when the database never opened.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AreaActivity extends CommonMethod {

	private ListView listView;
	private ArrayList<RowData> data;
	private String title;

	/**
	 * Area rows stay open after setList, because the row click listener reads SCALE, LATITUDE and
	 * LONGITUDE from them at the tapped position.
	 */
	private Cursor cArea;
	//DBファイル
	private SQLiteDatabase db;
	//オブジェクト管理
	private Context context;
	int index;
	/**
	 * String-table row from setItem; the map button listener reads this field at click time, so it
	 * uses whichever cursor setItem assigned last.
	 */
	private Cursor cStr;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		this.context=this;

		//リストビューのID取得
		listView = (ListView) findViewById(R.id.listView1_listview);

		try {
			// db stays null if this call throws, and the catch block tests exactly that to choose
			// its message.
			db=this.setDatabase(this, 0);

			//アイテム設定
    		setItem();

			//リスト表示
    		setList();

		}catch(SQLiteException e){
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			Cursor cursor;
			//データ取り出し
			cursor = findDataStr();
			// The alert text is read from column AL055 of the first row of the string query.
			cursor.moveToFirst();

			//アラート・メッセージ
			String error;
			error = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();

			//アラート・メッセージ表示
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	//リストビューインフレータ（一覧表示）
	private void setList(){
		cArea =findData();
		// startManagingCursor ties the cursor to this activity's lifecycle, which is why setList
		// does not close it.
		startManagingCursor(cArea);

		// An empty join leaves hasRow false and gives an empty list, not an error.
		boolean hasRow = cArea.moveToFirst();

		data = new ArrayList<RowData>();
		while (hasRow) {
			// One RowData per joined row: code, name, CITIES as subtitle, image file name and an
			// empty last field.
			data.add(new RowData(
					cArea.getString(cArea.getColumnIndex("AREA_CD")),
					cArea.getString(cArea.getColumnIndex("NAME")),
					cArea.getString(cArea.getColumnIndex("CITIES")),
					cArea.getString(cArea.getColumnIndex("IMAGE_ID")),
					""
			));

			hasRow = cArea.moveToNext();
		}

		//アダプタクラス
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_area, data);

		// The listener hands the selection to ListdataActivity through its static fields: listNo 1
		// (the category list uses 0), then the area code, whose text must parse as an integer,
		// then scale and centre read from cArea.
		listView.setAdapter(adapter);
		//リスナ登録
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// リストメニューが選択された時の処理
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//選択肢の取り出し
				RowData item = (RowData) parent.getItemAtPosition(position);
				//選択肢の種番号
				int cd =  Integer.valueOf(item.cd);
				//選択肢の名称
				String nextTitle = item.title;
				//リストメニュー判別用フラグ
				ListdataActivity.listNo=1;
				//選択肢の種(地区・カテゴリ)番号
				ListdataActivity.cd=cd;
				//選択肢選択後に現れるインターフェース（地図）のセンターにおけるscale
				// The list holds one row per cursor row in the same order, so the tapped position
				// is the area's cursor row, whatever its code.
				cArea.moveToPosition(position);
				ListdataActivity.scale =cArea.getInt(cArea.getColumnIndex("SCALE"));

				//選択肢選択後に現れるインターフェース（地図）のセンターにおける緯度・経度
				ListdataActivity.latiCenter= cArea.getDouble(cArea.getColumnIndex("LATITUDE"));
				ListdataActivity.longiCenter= cArea.getDouble(cArea.getColumnIndex("LONGITUDE"));


				// Every static field above is set before next is called, and the tapped row's name
				// goes to next as the title.
				next(context,ListdataActivity.class,nextTitle);
			}
		});
	}
	//配列にデータを格納
	public class CustomAdapter extends ArrayAdapter<RowData> {

		private LayoutInflater inflater;
		private ArrayList<RowData> items;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<RowData> items) {
			super(context, textViewResourceId, items);
			// 引数　this, R.xxxx, ArrayList
			this.items = items;
			// LayoutInflaterを生成
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Inflates row_area only when no recycled view is passed in, then fills title, subtitle
		 * and image from the RowData at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 特定の行(position)のデータを得る
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_area, null);
			}
			RowData item = items.get(position);
			// CV上のTextView1
			TextView txtTitle = (TextView)convertView.findViewById(R.id.textView1_row_area);
			// CV上のTextView2
			TextView txtSubTitle =(TextView)convertView.findViewById(R.id.textView2_row_area);
			// CV上のImageView
			ImageView imageView =(ImageView)convertView.findViewById(R.id.imageView1_row_area);

			LinearLayout linear=(LinearLayout)convertView.findViewById(R.id.linear1_row_area);

			if(item != null) {

				// タイトルのセット
				txtTitle.setText(item.title);
				// サブタイトルのセット
				txtSubTitle.setText(item.subTitle);
				// 画像のセット
				String imageName = deleteExtension(item.imageName);
				// The image name loses its extension first, so area01.png is looked up as area01;
				// getIdentifier returns 0 when no drawable has that name.
				imageView.setImageResource(getResourceID(imageName));

			}

			// The minimum height sits outside the item check, so every row gets it, recycled or
			// new.
			linear.setMinimumHeight(150);
			return convertView;
		}
	}


	//アイテム設定
	private void setItem(){
		Intent intent = getIntent();
		title = intent.getStringExtra("TITLE");
		// textTitle, btn_right and btn_left are static views on TabSetting, so each run of setItem
		// overwrites their text, visibility and listener.
		TabSetting.textTitle.setText(title);

		cStr =findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		//右ボタン・テキストセット
		TabSetting.btn_right.setVisibility(View.VISIBLE);
		TabSetting.btn_right.setBackgroundResource(R.drawable.button);
		String mapBtn= cStr.getString(cStr.getColumnIndex("MAP"));
		TabSetting.btn_right.setText(mapBtn);
		TabSetting.btn_right.setTextColor(Color.WHITE);
		// On click, builds the sights map: a fresh ShowPlace cursor, plus pin code, centre and
		// scale from the string row, all put into MapViewActivity's static fields before next
		// starts it. This activity neither manages nor closes that ShowPlace cursor.
		TabSetting.btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 選択肢の名称
				String nextTitle = cStr.getString(cStr.getColumnIndex("SIGHTS"));
				// 観光地データ
				MapViewActivity.cRed = findDataShowPlace();
				// 落ちピンの画像・名称・補足セット
				MapViewActivity.pinDataCd = cStr.getInt(cStr.getColumnIndex("MAP_SIGHTS"));

				//　subTitleの名称
				MapViewActivity.subTitleKey = "NAME_KANA";

				// センター位置・スケールの取り出し（DB）
				MapViewActivity.latiCenter= cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LATI"));
				MapViewActivity.longiCenter= cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LONGI"));

				//　方向指示ができないことを意味する
				MapViewActivity.fromDetail=false;
				MapViewActivity.scale = cStr.getInt(cStr.getColumnIndex("SCALE10"));

				// 地図画面へ遷移
				next(context, MapViewActivity.class, nextTitle);
			}
		});
		//左ボタン・不可視設定
		TabSetting.btn_left.setVisibility(View.INVISIBLE);
	}
	//全ステータスを取得（文字列リソース）
	private Cursor findDataStr(){
		// Four tables with no WHERE form a cross join; every caller reads only the first row,
		// which carries columns from all four tables.
		String strSQL ="";
		//クエリー

		strSQL = "SELECT * FROM StrButton, StrTitle, StrFixed_com, StrAlert";
		//実行
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	//全ステータスを取得（配列）
	private Cursor findData(){
		// Inner join on AREA_CD, ordered by code, so the list position and the cursor position of
		// each area match.
		String strSQL ="";
		//クエリー
		strSQL = "SELECT * FROM Area, Area_com ";
		strSQL = strSQL + "WHERE Area.AREA_CD = Area_com.AREA_CD ";
		strSQL = strSQL + "ORDER BY Area.AREA_CD";
		//実行
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	//地図センターマーカーデータ
	private Cursor findDataShowPlace(){
		// Each ShowPlace row joined with its ShowPlace_com row on SHW_CD.
		String strSQL ="";

		//SQL
		strSQL = "SELECT * FROM ShowPlace, ShowPlace_com ";
		strSQL = strSQL + "WHERE ";
		strSQL = strSQL + "ShowPlace.SHW_CD = ShowPlace_com.SHW_CD";

		//実行
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;

	}

	// 画像ＩＤ取得
	private int getResourceID(String fileName) {
		int resID = getResources().getIdentifier(fileName, "drawable", getPackageName());
		return resID;
	}
	//拡張子削除
	private String deleteExtension(String imageName){
		// Drops the last four characters, which fits a three-letter extension with its dot; a name
		// shorter than four characters throws StringIndexOutOfBoundsException.
		String result= imageName.substring(0, imageName.length() - 4);
		return result;
	}

	//BACKボタン押下時
	@Override
	public void onBackPressed(){
		LogV("tag","area_onBackPressed");
		tabBack();
	}
	//レジューム時
	public void resume(){
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			// findDataStr would dereference the null db, so resume returns without touching the
			// shared views.
			return;
		}
		setItem();
	}

}
