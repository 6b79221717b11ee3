/*
 * Shows a list of categories from a join of Category and Category_com, each with a name and an
 * image, and opens ListdataActivity for the tapped category. onCreate opens the database, then
 * setItem fills the shared title bar and map button from a string-table row, then setList builds
 * the rows. A SQLiteException shows the AL055 alert text, or the fixed load-error text when the
 * database never opened. Unlike the area list, every category opens on one scale and centre taken
 * from the string row, not from per-row values.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CategoryActivity extends CommonMethod {

	private ListView listView;
	private ArrayList<RowData> data;
	private String title;

	/**
	 * Category rows, managed by the activity; setList reads them once to build the list.
	 */
	private Cursor cCategory;
	//DBファイル
	private SQLiteDatabase db;
	//オブジェクト管理
	private Context context;
	//文字列リソース用のCursor型オブジェクト
	private Cursor cStr;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);

		context=this;

		//リストビューのID取得
		listView = (ListView) findViewById(R.id.listView1_listview);

		try {
			// db stays null if this call throws, which decides the message in the catch block.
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
			cursor.moveToFirst();

			//アラート・メッセージ
			String error;
			// The alert text comes from column AL055 of the first string row.
			error = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();

			//アラート・メッセージ表示
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}

	}

	//リストビューインフレータ（一覧表示）
	private void setList(){

		cCategory =findData();
		startManagingCursor(cCategory);

		// moveToFirst returns false on an empty join, so the loop adds nothing and the list shows
		// no rows.
		boolean hasRow = cCategory.moveToFirst();

		data = new ArrayList<RowData>();
		while (hasRow) {
			// Categories have no subtitle, so the third RowData field is an empty string.
			data.add(new RowData(
					cCategory.getString(cCategory.getColumnIndex("CAT_CD")),
					cCategory.getString(cCategory.getColumnIndex("NAME")),
					"",
					cCategory.getString(cCategory.getColumnIndex("IMAGE_ID")),
					""
			));

			hasRow = cCategory.moveToNext();
		}

		//アダプタ（CustomAdapter）
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);

		// The click listener passes the selection through ListdataActivity's static fields: listNo
		// 0 (the area list uses 1) and the category code, whose text must parse as an integer.
		listView.setAdapter(adapter);

		//リスナ登録
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// リストメニューが選択された時の処理
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//選択肢の取り出し
				RowData item = (RowData) parent.getItemAtPosition(position);
				//選択肢の種番号
				int cd =  Integer.valueOf(item.cd);
				//選択肢の名称
				String nextTitle = item.title;
				//リストメニュー判別用フラグ
				ListdataActivity.listNo=0;
				//選択肢の種(地区・カテゴリ)番号
				ListdataActivity.cd=cd;

				//選択肢選択後に現れるインターフェース（地図）のセンターにおけるscale
				ListdataActivity.scale = cStr.getInt(cStr.getColumnIndex("SCALE10"));

				//選択肢選択後に現れるインターフェース（地図）のセンターにおける緯度・経度
				ListdataActivity.latiCenter= cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LATI"));
				// Like the scale above, the centre comes from the string row in cStr, not from the
				// category, so every category opens on the same map view.
				ListdataActivity.longiCenter= cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LONGI"));

				// The tapped row's name goes to next as the title, after all static fields are
				// set.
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
		 * Reuses convertView when one is passed in and inflates row_def otherwise. When langNo is
		 * 1 the title size is set to 20; otherwise the layout's own size stays.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 特定の行(position)のデータを得る
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_def, null);
				}
			RowData item = items.get(position);

			// CV上のTextView1
			TextView txtTitle = (TextView)convertView.findViewById(R.id.textView1_row_def);

			// CV上のImageView
			ImageView imageView =(ImageView)convertView.findViewById(R.id.imageView1_row_def);

			if(item != null) {
				// タイトルのセット
				if(langNo==1){
					txtTitle.setTextSize(20f);
				}
				txtTitle.setText(item.title);

				// 画像のセット
				String imageName = deleteExtension(item.imageName);
				// The image name without its extension is resolved to a drawable ID; getIdentifier
				// gives 0 when nothing matches.
				imageView.setImageResource(getResourceID(imageName));
			}
			return convertView;
		}
	}


	//アイテム設定
	private void setItem(){


		Intent intent = getIntent();
		title = intent.getStringExtra("TITLE");
		// The title and both buttons are static views on TabSetting, shared with other screens, so
		// each setItem run overwrites them.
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
		// On click, fills MapViewActivity's static fields with a fresh ShowPlace cursor and the
		// pin code, centre and scale from cStr, then starts it. The ShowPlace cursor is neither
		// managed nor closed here.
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

		// A cross join of four string tables with no WHERE; only the first row is ever read.
		String strSQL ="";
		//クエリー

		strSQL = "SELECT * FROM StrButton, StrTitle, StrFixed_com, StrAlert";
		//実行
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	//全ステータスを取得（配列）
	private Cursor findData(){

		// Inner join on CAT_CD, ordered by code, so the list keeps the code order.
		String strSQL ="";
		//クエリー
		strSQL = "SELECT * FROM Category, Category_com ";
		strSQL = strSQL + "WHERE Category.CAT_CD = Category_com.CAT_CD ";
		strSQL = strSQL + "ORDER BY Category.CAT_CD";
		//実行
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	//地図センターマーカーデータ
	private Cursor findDataShowPlace(){

		// Each ShowPlace row paired with its ShowPlace_com row by SHW_CD.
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
		// Cuts the last four characters, for example icon.png to icon; a shorter name throws
		// StringIndexOutOfBoundsException.
		String result= imageName.substring(0, imageName.length() - 4);
		return result;
	}

	//BACKボタン押下時
	@Override
	public void onBackPressed(){
		tabBack();
	}
	//レジューム時
	public void resume(){
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			// With a null db, findDataStr would fail, so resume leaves the shared views alone.
			return;
		}
		setItem();
	}

}
