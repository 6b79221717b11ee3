/*
 * Lists the map categories of the useful-information tab and starts the map or list screen for the
 * tapped row. onCreate opens the database, fills the list from the joined OptionList tables and
 * sets the navigation bar; later resume() calls only reset the bar, because the list is built
 * once. A click passes data through static fields: a map category stores a fresh query cursor in
 * MapViewActivity.cPurple (and cGreen for roads), sets usefulMapFlg, calls mapData() for the
 * shared start values, then calls next().
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.LocalActivityManager;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 役立ち情報の地図一覧のアクティビティ.
 */
public class UsefulMapListActivity extends CommonMethod {

	/** カスタムレイアウトを使用したListView */
	private ListView listView;
	/** テーブルからとったデータの配列 */
	private ArrayList<RowData> data;
	/** DB */
	private SQLiteDatabase db;
	/** カーソル */
	private Cursor cOption;
	/**
	 * Public and static; each setNaviBarItem() call replaces it with a new managed cursor.
	 */
	public static Cursor cStr;
	/** タブ内のフレーム */
	public static FrameLayout container ;
	/** LocalActivityManager */
	public static LocalActivityManager lam;
	/** タイトルの文字列 */
	private String title ;
	
	/** コンテキストを受け取る */
	public static Context context ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タブ内のレイアウトをセット(レイアウトは他のタブと同じものを使う)
		// 次画面へ遷移の際はここを変更する。
		setContentView(R.layout.usefulactivity);
		// タブ内のフレーム
		container = (FrameLayout)findViewById(R.id.frame1_usefulactivity);

		//Contetxtの取得
		context = (Context)this;
		
		// LocalActivityManagerの取得
		lam = getLocalActivityManager();
		
		// CustomRowを参照するListView
		listView = (ListView) findViewById(R.id.listView1_usefulactivity);

		// setList runs only if the database opened. On failure the list stays empty, but
		// setNaviBarItem below still runs.
		try{
			// DBオープン
			db = setDatabase(this, 0);

			// When setDatabase itself throws, db stays null and the early return in the catch also
			// skips setNaviBarItem; only an SQLiteException raised from setList reaches the AL055
			// toast and then the navigation bar set-up.
			setList();
		}
		// データベースが見つからなかった場合
		catch(SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}

			// 表示用データの前処理
			// エラーメッセージの表示
			Cursor cReSet = findDataStr();
			cReSet.moveToFirst();
			String m_error = cReSet.getString(cReSet.getColumnIndex("AL055"));
			cReSet.close();

			Toast toast = Toast.makeText(this, m_error, Toast.LENGTH_LONG);
			toast.show();

		}

		setNaviBarItem();

	}

	/**
	 *  リストセット
	 */
	private void setList() {

		// OptionListテーブルの取得
		cOption = findData();
		// setList runs only from onCreate, so this one managed cursor backs the list for the
		// activity's life.
		startManagingCursor(cOption);
		boolean c_selectall = cOption.moveToFirst();

		// data初期化
		data = new ArrayList<RowData>();

		// ArrayListにデータを入れていく
		for( ; c_selectall; c_selectall = cOption.moveToNext()) {
			data.add(new RowData(
					cOption.getString(cOption.getColumnIndex("MAP_CD")),
					cOption.getString(cOption.getColumnIndex("NAME")),
					"",
					cOption.getString(cOption.getColumnIndex("ICON")),
					""

			));
		}

		// CustomListAdapterを生成
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);

		// listにadapterをセット
		listView.setAdapter(adapter);

		// ListViewの要素がクリックされた時に呼び出されるリスナーを登録
		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent/*クリックされたlistViewを特定する*/,
							View view/*クリックされたviewそのものを特定する*/, int position/*クリックされたアイテムの位置を特定する*/, long id/*クリックされたアイテムのIDを特定する*/) {

						final RowData item = (RowData)parent.getItemAtPosition(position);
						final String nextTitle = item.title;

						// The switch uses the item id, and ArrayAdapter reports an item's position
						// as its id, so cases are list positions in MAP_CD order, not MAP_CD
						// values: with codes 10, 20 and 30 the third row is case 2.
						switch((int)id) {

						// ガイド案内
						case 0:
						{
							// 再利用のためのデータ格納
							MapViewActivity.cPurple = findDataGuide();

							MapViewActivity.usefulMapFlg = 1;
							// 地図の初期値をセット
							mapData();
							next(context, MapViewActivity.class, nextTitle);
							break;
						}
						// 道路情報
						case 1:
						{
							// 再利用のためのデータ格納
							MapViewActivity.cPurple = findDataRoad();
							// 再利用のためのデータ格納
							MapViewActivity.cGreen = findDataRoadUmi();

							MapViewActivity.usefulMapFlg = 2;
							// 地図の初期値をセット
							mapData();
							next(context, MapViewActivity.class, nextTitle);
							break;
						}
						// 物産館
						case 2:
						{
							// 再利用のためのデータ格納
							MapViewActivity.cPurple = findDataBussan();

							MapViewActivity.usefulMapFlg = 3;
							// 地図の初期値をセット
							mapData();
							next(context, MapViewActivity.class, nextTitle);
							break;
						}
						// 公共施設
						case 3:
						{
							// 再利用のためのデータ格納
							MapViewActivity.cPurple = findDataPublic();

							MapViewActivity.usefulMapFlg = 4;
							// 地図の初期値をセット
							mapData();
							next(context, MapViewActivity.class, nextTitle);
							break;
						}
						// 娯楽施設
						case 4:
						{
							// 再利用のためのデータ格納
							MapViewActivity.cPurple = findDataLeisure();

							// The flag values are fixed per case rather than derived from
							// position: 1, 2, 3, 4 and 10 for the first five cases, then 7, 8 and
							// 9.
							MapViewActivity.usefulMapFlg = 10;
							// 地図の初期値をセット
							mapData();
							next(context, MapViewActivity.class, nextTitle);
							break;
						}
						// スポーツ施設
						case 5:
						// 地図ではなくカテゴリ一覧へ遷移
							ListdataActivity.listNou = 3;
							// This case and the next open list screens rather than the map, after
							// setting ListdataActivity.listNou; sports passes an empty title, case
							// 6 the row's title.
							next(context, SportsCategoryActivity.class, "");
							break;
						case 6:
							ListdataActivity.listNou = 2;
							next(context, ListdataActivity.class, nextTitle);
							break;
						// 温泉
						case 7:
						{
							// 再利用のためのデータ格納
							MapViewActivity.cPurple = findDataHot();

							MapViewActivity.usefulMapFlg = 7;
							// 地図の初期値をセット
							mapData();
							next(context, MapViewActivity.class, nextTitle);
							break;
						}
						// レンタカー
						case 8:
						{
							// 再利用のためのデータ格納
							MapViewActivity.cPurple = findDataRcar();

							MapViewActivity.usefulMapFlg = 8;
							// 地図の初期値をセット
							mapData();

							next(context, MapViewActivity.class, nextTitle);
							break;
						}
						// レンタルバイク
						case 9:
						{
							// 再利用のためのデータ格納
							MapViewActivity.cPurple = findDataRbike();

							MapViewActivity.usefulMapFlg = 9;
							// 地図の初期値をセット
							mapData();
							next(context, MapViewActivity.class, nextTitle);
							break;
						}
						default:
							break;
						}
					}
				}
		);
	}

	/*
	 * 地図表示に必要な値の格納
	 */
	public static void mapData() {

		// 値セット
		MapViewActivity.pinDataCd = 1;
		// Every map case passes these same values: pin code 1, the ADDRESS key for the subtitle,
		// the fixed centre coordinates, fromDetail false and scale 10.
		MapViewActivity.subTitleKey = "ADDRESS";

		MapViewActivity.latiCenter = 31.58353;
		MapViewActivity.longiCenter = 130.542539;

		MapViewActivity.fromDetail = false;
		// 縮尺
		MapViewActivity.scale = 10;
	}

	/**
	 *  ナビゲーションバーのタイトル部分をセットする
	 */
	private void setNaviBarItem() {

		// 該当データを変更可能なカーソルに格納
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		// タイトルをセット
		title = cStr.getString(cStr.getColumnIndex("USEFULMAP"));
		// The TabSetting title and buttons are static and also set by other screens, so resume()
		// re-applies them whenever this screen returns.
		TabSetting.textTitle.setText(title);

		// ボタンは両方とも消す
		TabSetting.btn_left.setVisibility(View.INVISIBLE);
		// INVISIBLE hides the buttons but keeps their space in the bar, unlike the GONE used in
		// UsefulActivity.
		TabSetting.btn_right.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * OptionList表とOptionList_com表を結合して取得する
	 * @return カーソル
	 */
	private Cursor findData() {

		// Inner join on MAP_CD: a category without an OptionList_com row is not listed.
		String strSQL = "SELECT * FROM OptionList, OptionList_com ";
		strSQL += "WHERE OptionList.MAP_CD = OptionList_com.MAP_CD ";
		strSQL += "ORDER BY OptionList.MAP_CD";

		// SQLの実行
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	/**
	 * 表示用データを取得
	 * @return カーソル
	 */
	private Cursor findDataStr() {
		// There is no join condition, so the result is every combination of rows from the three
		// tables; callers read only the first, expecting USEFULMAP and AL055 among its columns.
		String strSQL = "SELECT * FROM StrTitle, StrFixed_com, StrAlert";
		// SQLの実行
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}  

	/**
	 * MapViewActvityで表示させるGuideの要素を参照する。
	 * @return カーソル
	 */
	private Cursor findDataGuide() {

		String strSQL = "SELECT * FROM Guide, Guide_com";
		strSQL += " WHERE ";
		strSQL += "Guide.INF_CD = Guide_com.INF_CD";
		// SQLの実行
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	/**
	 * MapViewActivityで表示させるRoadの要素を参照する。
	 * ここではROA_CDが50未満のものを参照する
	 * @return カーソル
	 */
	private Cursor findDataRoad() {

		String strSQL = "SELECT * FROM Road, Road_com";
		strSQL += " WHERE ";
		strSQL += "Road.ROA_CD = Road_com.ROA_CD";
		strSQL += " AND ";
		// The bound matches findDataRoadUmi's ROA_CD >= 50, so each joined road row lands in
		// exactly one of the two cursors: 49 in this one, 50 in the other.
		strSQL += " Road.ROA_CD < 50 ";
		// SQLの実行
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	/**
	 * MapViewActivityで表示させるRoadの要素を参照する。
	 * ここではROA_CDが50以上のものを参照する
	 * @return カーソル
	 */
	private Cursor findDataRoadUmi() {

		String strSQL = "SELECT * FROM Road, Road_com";
		strSQL += " WHERE ";
		strSQL += "Road.ROA_CD = Road_com.ROA_CD";
		strSQL += " AND ";
		strSQL += " Road.ROA_CD >= 50 ";
		// SQLの実行
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	/**
	 * MapViewActivityで表示させるBussanの要素を参照する。
	 * @return カーソル
	 */
	private Cursor findDataBussan() {

		String strSQL = "SELECT * FROM Bussan, Bussan_com";
		strSQL += " WHERE ";
		strSQL += "Bussan.CD = Bussan_com.CD";
		// SQLの実行
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	/**
	 * MapViewActivityで表示させるPublicCulturalFacilitiesの要素を参照する。
	 * @return カーソル
	 */
	private Cursor findDataPublic() {

		String strSQL = "SELECT * FROM PublicCulturalFacilities, PublicCulturalFacilities_com";
		strSQL += " WHERE ";
		strSQL += "PublicCulturalFacilities.CD = PublicCulturalFacilities_com.CD";
		// SQLの実行
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	/**
	 * MapViewActivityで表示させるLeisureFacilitiesの要素を参照する。
	 * @return カーソル
	 */
	private Cursor findDataLeisure() {

		String strSQL = "SELECT * FROM LeisureFacilities, LeisureFacilities_com";
		strSQL += " WHERE ";
		strSQL += "LeisureFacilities.CD = LeisureFacilities_com.CD";
		// SQLの実行
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	/**
	 * MapViewActivityで表示させるHotSpringの要素を参照する。
	 * @return カーソル
	 */
	private Cursor findDataHot() {

		String strSQL = "SELECT * FROM HotSpring, HotSpring_com";
		strSQL += " WHERE ";
		strSQL += "HotSpring.HOT_CD = HotSpring_com.HOT_CD";
		// SQLの実行
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	/**
	 * MapViewActivityで表示させるRentalCarの要素を参照する。
	 * @return カーソル
	 */
	private Cursor findDataRcar() {

		String strSQL = "SELECT * FROM RentalCar, RentalCar_com";
		strSQL += " WHERE ";
		strSQL += "RentalCar.CD = RentalCar_com.CD";
		// SQLの実行
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	/**
	 * MapViewActivityで表示させるRentalBikeの要素を参照する。
	 * @return カーソル
	 */
	private Cursor findDataRbike() {

		String strSQL = "SELECT * FROM RentalBike, RentalBike_com";
		strSQL += " WHERE ";
		strSQL += "RentalBike.CD = RentalBike_com.CD";
		// SQLの実行
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	/**
	 * 拡張子を除いたリソースIDを返すメソッド
	 * @param fileName 拡張子なしの文字列
	 * @return リソースID
	 */
	private int getResourceID( String fileName) {

		int resID;

		resID = getResources().getIdentifier(fileName, "drawable", getPackageName());

		return resID;

	}

	/**
	 * 末尾4文字の拡張子(".png"など)を削除する
	 * @param imageName 拡張子つきの文字列
	 * @return 拡張子を取り除いた文字列
	 */
	private String deleteExtension( String imageName ){

		// Drops exactly four characters: "spa.png" becomes "spa", "spa.jpeg" would become "spa.",
		// and a name shorter than four characters throws StringIndexOutOfBoundsException.
		String result = imageName.substring(0, imageName.length() - 4);

		return result;

	}

	// カスタムレイアウトを読み込むためのクラス
	public class CustomAdapter extends ArrayAdapter<RowData> {

		private LayoutInflater inflater;
		private ArrayList<RowData> items;

		// コンストラクタ
		public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if(view == null) {

				// langNo picks the row layout: 0 uses row_def, any other value row_usefulmap. A
				// recycled view is reused without checking its layout, so the id lookup below
				// repeats the same test.
				if(langNo == 0) {
					view = inflater.inflate(R.layout.row_def, null);
				}
				else{
					view = inflater.inflate(R.layout.row_usefulmap, null);
				}
			}

			// position:リストの何番目か
			RowData item = items.get(position);
			TextView txtTitle;
			ImageView imageView;

			if ( item != null ){

				// The ids must come from the layout inflated above; the other layout's ids would
				// give null and setText would throw.
				if(langNo == 0) {
					txtTitle = (TextView) view.findViewById(R.id.textView1_row_def);
					imageView = (ImageView) view.findViewById(R.id.imageView1_row_def);
				}
				else{
					txtTitle = (TextView) view.findViewById(R.id.textView1_row_usefulmap);
					imageView = (ImageView) view.findViewById(R.id.imageView1_row_usefulmap);
				}

				txtTitle.setText(item.title);
				String imageName = deleteExtension( item.imageName );
				imageView.setImageResource(getResourceID(imageName));
			}
			return view;
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.prineto.KagoshimaMeisho.CommonMethod#resume()
	 * スーパークラスのメソッドのオーバーライド
	 * resumeイベントに伴って呼ばれ、ナビゲーションバーを再設定する
	 */
	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			// Only the navigation bar is re-applied; the list built in onCreate is kept as it is.
			return;
		}
		LogV(LOG_TAG,"Useful：resumeメソッド");
		setNaviBarItem();
	}

	@Override
	public void onBackPressed() {
		// Back always goes to tabBack(), without the child-count check that UsefulActivity makes.
		tabBack();
	}
}
