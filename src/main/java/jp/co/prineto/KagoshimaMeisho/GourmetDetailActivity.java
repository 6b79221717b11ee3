/*
 * Shows the detail screen for the gourmet entry chosen by the static gourmetCd, which
 * GourmetListActivity sets before starting it. onCreate opens the database, then setItem fills the
 * shared TabSetting title bar and wires its right button to the map, then setList reads the joined
 * Gourmet row and the string-table row to build a fixed list of RowData under an image header.
 * Tapping the phone or URL row opens a dialog that either dials or opens WebActivity. Row
 * positions are hard-coded in setList, getView, isEnabled and the click listener, so they must be
 * changed together.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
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

/*
 * グルメ詳細のアクティビティ
 */

public class GourmetDetailActivity extends CommonMethod {

	/**
	 * Inserted as a number into the SQL of findDataGourmet and findDataGourmetShop, so it must be
	 * set before this activity is created or before the map button is pressed.
	 */
	public static int gourmetCd;			//グルメのコード用

	private Context context;
	private Cursor cStr;					//文字列取得用カーソル
	private ArrayList<RowData> data;		//行データ用
	private SQLiteDatabase db;				//データベース用変数
	private static Cursor cGourmet;			//グルメ詳細取得用カーソル
	private String title;					//画面上部のタイトル
	private String devId;					//電話機のデバイスID
	private TelephonyManager telManager;	//ＴＥＬ情報管理オブジェクト
	private String telNum;					//電話番号
	private String telName;					//電話帳参照時の施設名用
	private String url;						//Web用のURL格納
	private ListView listView;				//ListView

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		context = this;
		listView = (ListView)findViewById(R.id.listView1_listview);
		// データベースのオープン
		try {
			// If this throws, db stays null, which both the catch block and resume test for.
			db = CommonMethod.setDatabase(this, 0);
			setItem();
			setList();
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// The message is read from the AL055 column of the string tables, so this only works
			// once db is open.
			Cursor cursor = findDataStr();
			cursor.moveToFirst();
			
			String error = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
		// 電話帳用のデバイスID
		telManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// Can be null; a null devId hides the phone icon in getView and disables the phone row in
		// isEnabled.
		devId = telManager.getDeviceId();
	}

	// 使いまわしのListView作成メソッド
	private void setList() {
		cGourmet = findDataGourmet();
		startManagingCursor(cGourmet);
		cGourmet.moveToFirst();
		cStr = findDataStr();
		startManagingCursor(cStr);
		// The area label (NAME) comes from the second row of the string cursor, and every other
		// label comes from the first row after moveToFirst below.
		cStr.moveToPosition(1);
		data = new ArrayList<RowData>();

		// ListViewのsectionNameの部分
		String area = cStr.getString(cStr.getColumnIndex("NAME"));
		cStr.moveToFirst();
		String ref = cStr.getString(cStr.getColumnIndex("AL028"));
		String tel = cStr.getString(cStr.getColumnIndex("TEL"));
		String site = cStr.getString(cStr.getColumnIndex("AL015"));
		// ListViewの各項目右部分
		title = cGourmet.getString(cGourmet.getColumnIndex("NAME"));
		String areaData = cGourmet.getString(cGourmet.getColumnIndex("AREA"));
		String kana = cGourmet.getString(cGourmet.getColumnIndex("NAME_KANA"));
		String outlineData = cGourmet.getString(cGourmet.getColumnIndex("OUTLINE"));

		// 	概要部分組み立て
		String outlineAll;
		// The kana reading line is added only when langNo equals one of the LANG_JP, LANG_EN or
		// LANG_KO values. For example, a match gives "title\nkana\n\noutline", and no match gives
		// "title\n\noutline".
		if ((langNo != cStr.getInt(cStr.getColumnIndex("LANG_JP"))) && (langNo != cStr.getInt(cStr.getColumnIndex("LANG_EN"))) && (langNo != cStr.getInt(cStr.getColumnIndex("LANG_KO")))) {
            outlineAll = title + "\n\n" + outlineData;
        } else {
			String readMe = kana;
			outlineAll = title + "\n" + readMe + "\n\n" + outlineData;
		}

		String refData = cGourmet.getString(cGourmet.getColumnIndex("REFERENCE"));
		telNum = cGourmet.getString(cGourmet.getColumnIndex("TEL"));
		String detailImage = cGourmet.getString(cGourmet.getColumnIndex("IMAGE_ID"));
		// REFERENCE is read twice: refData is shown in the row, and telName becomes the phone
		// dialog's title.
		telName = cGourmet.getString(cGourmet.getColumnIndex("REFERENCE"));
		url = cGourmet.getString(cGourmet.getColumnIndex("URL"));

		// datalistへデータ受け渡し
		data.add(new RowData("", "", "", "", "-"));
		data.add(new RowData("", area, areaData, "", ""));
		data.add(new RowData("", outlineAll, "", "", ""));
		data.add(new RowData("", "", "", "", "-"));
		data.add(new RowData("", ref, refData, "", ""));
		data.add(new RowData("", tel, telNum, "", ""));
		//URLが登録されていなければ表示しない
		if(url != null && url.length() != 0){
			data.add(new RowData("",site,"","",""));
		}
		data.add(new RowData("", "", "", "", "-"));
		
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_detail, data);
		View v = View.inflate(this, R.layout.header_gourmet, null);
		// The header is added before setAdapter and takes list position 0, so click positions run
		// one higher than adapter indexes.
		listView.addHeaderView(v);
		listView.setAdapter(adapter); // アダプタをセットする。

		// ListViewの上部画像
		onClickListItem();
		ImageView imageView = (ImageView)findViewById(R.id.imageView1_header_gourmet);
		// For example, "shop.jpg" becomes "shop", which is then looked up as a drawable.
		// getIdentifier returns 0 when no drawable has that name.
		String imageName = deleteExtension(detailImage);
		imageView.setImageResource(getResourceID(imageName));
	}

	// 各項目をクリックした時の処理
	private void  onClickListItem() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// cStr is read at click time, so it uses whichever cursor setItem or setList last
				// assigned.
				String cancelBtn = cStr.getString(cStr.getColumnIndex("AL003"));
				String ok = cStr.getString(cStr.getColumnIndex("AL058"));
				AlertDialog.Builder al = new AlertDialog.Builder(TabSetting.context);
				// Positions include the header: 6 is the phone row (adapter 5) and 7 is the site
				// row (adapter 6). Without a URL, 7 is the closing section, which isEnabled
				// disables.
				if (position == 6) {
					LayoutInflater inflater = TabSetting.activity.getLayoutInflater();
					View root = inflater.inflate(R.layout.al_def, (ViewGroup)TabSetting.activity.findViewById(R.layout.al_def));
					TextView alTitle = (TextView)root.findViewById(R.id.textView1_al_def);
					TextView alMessage = (TextView)root.findViewById(R.id.textView2_al_def);
					String call = cStr.getString(cStr.getColumnIndex("AL012"));
					
					alTitle.setText(telName);
					alMessage.setText(call);
					// 各国語ボタンを実装
					al.setPositiveButton(cancelBtn, null);
					// 電話に移行
					al.setNegativeButton(ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_DIAL opens the dialer with the number filled in; it does not
							// place the call.
							Uri uri = Uri.parse("tel:" + telNum);
							Intent intent = new Intent(
									Intent.ACTION_DIAL, uri);
							startActivity(intent);
						}
					});
					al.setView(root);
					al.show();
				} else if(position == 7) {    //URLがタップされた場合
					al.setMessage(url);
					al.setPositiveButton(cancelBtn, null);
					al.setNegativeButton(ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// WebActivity receives the page title and address under the extras
							// "WebTitle" and "WebURL".
							Intent intent = new Intent(GourmetDetailActivity.this, WebActivity.class);
							intent.putExtra("WebTitle", title);
							intent.putExtra("WebURL", url);
							startActivity(intent);
						}
					});
					al.show();
				}
			}
		});
	}

	// 画面上部のバーのセットアップ
	public void setItem() {
		// This replaces cStr with a new managed cursor. onCreate calls setItem before setList, and
		// resume calls it again.
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		Intent intent = getIntent();
		// The intent's "TITLE" extra is shown first; setList then overwrites title with the NAME
		// column, which the map button and web dialog use.
		title = intent.getStringExtra("TITLE");
		TabSetting.textTitle.setText(title);
		TabSetting.btn_left.setVisibility(View.INVISIBLE);
		TabSetting.btn_right.setVisibility(View.VISIBLE);
		TabSetting.btn_right.setBackgroundResource(R.drawable.button);
		String mapBtn = cStr.getString(cStr.getColumnIndex("MAP"));
		TabSetting.btn_right.setText(mapBtn);
		TabSetting.btn_right.setTextColor(Color.WHITE);
		TabSetting.btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The entry is queried again on each click, so the map centres on this entry's
				// LATITUDE and LONGITUDE.
				cGourmet = findDataGourmet();
				startManagingCursor(cGourmet);
				cGourmet.moveToFirst();
				// マップに渡すピンデータ
				MapViewActivity.cPurple = findDataGourmetShop();
				MapViewActivity.pinDataCd = cStr.getInt(cStr.getColumnIndex("MAP_GOURMETSHOP"));
				MapViewActivity.subTitleKey = "ADDRESS";
				MapViewActivity.latiCenter = cGourmet.getDouble(cGourmet.getColumnIndex("LATITUDE"));
				MapViewActivity.longiCenter = cGourmet.getDouble(cGourmet.getColumnIndex("LONGITUDE"));
				MapViewActivity.fromDetail = false;
				MapViewActivity.cdKey = "SHOP_CD";
				MapViewActivity.scale = cStr.getInt(cStr.getColumnIndex("SCALE11"));
				next(context, MapViewActivity.class, title);
			}
		});
	}

	// データベースからGOURMETのカーソル入手
	private Cursor findDataGourmet() {
		String strSQL = "SELECT * FROM Gourmet, Gourmet_com ";
		strSQL += "WHERE Gourmet.GRM_ID = Gourmet_com.GRM_ID ";
		strSQL += "AND Gourmet.GRM_ID = " + gourmetCd;
		// setList reads the first row without checking moveToFirst, so a gourmetCd with no
		// matching row makes those reads throw.
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// データベースからGOURMETSHOPのカーソル入手
	private Cursor findDataGourmetShop() {
		String strSQL = "SELECT * FROM GourmetShop, GourmetShop_com ";
		strSQL += "WHERE GourmetShop.SHOP_CD = GourmetShop_com.SHOP_CD ";
		// GRM_ID is left unqualified, so it selects the shops that belong to this gourmet entry.
		strSQL += "AND GRM_ID = " + gourmetCd;
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// 共通「文字列」用のカーソル
	private Cursor findDataStr() {
		// This is a cross join of five tables with no WHERE clause. Callers read label columns
		// from its first row, and NAME from its second.
		String strSQL =  "SELECT * FROM StrButton, StrList, StrAlert, TopList, StrFixed_com";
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
		// This assumes a four-character extension such as ".png"; a null name or one shorter than
		// four characters throws.
		String result = imageName.substring(0, imageName.length() - 4);
		return result;
	}

	// 戻るボタン押下時の処理
	@Override
	public void onBackPressed() {
		LogV(LOG_TAG, "GourmetDetail戻るボタン");
		tabBack();
	}

	// ｓｔｏｐ後、復活時のメソッド
	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		LogV(LOG_TAG, "GourmetDetail：resumeメソッド");
		// Only the shared title bar is rebuilt here, because another tab's screen may have changed
		// it; the list built in setList stays as it was.
		setItem();
	}

	// 使いまわし用のcustomのアダプタ
	public class CustomAdapter extends ArrayAdapter<RowData> {

		private LayoutInflater inflater;
		private ArrayList<RowData> items;

		// 引数を変数に格納
		public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// 行ごとのビュー作成
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only when its id is not the section layout id; otherwise
			// row_detail is inflated fresh.
			if (convertView == null || convertView.getId() != R.layout.row_detailsection) {
				// setContentViewのレイアウトを使用する
				convertView = inflater.inflate(R.layout.row_detail, null);
			}
			// positionの位置にあるデータ参照
			RowData item = items.get(position);
			TextView txtLeft = (TextView)convertView.findViewById(R.id.textView1_row_detail);
			TextView txtRight =	(TextView)convertView.findViewById(R.id.textView2_row_detail);

			if (item != null) {
				// Section rows replace convertView with a new section layout, so the row_detail
				// view and its text views looked up above are dropped.
				if (item.sectionName.startsWith("-")) {
					// セクションの時の表示
					convertView = inflater.inflate(R.layout.row_detailsection, null);
					
				} else {
					txtLeft.setText(item.title);
					txtRight.setText(item.subTitle);
					// These are adapter indexes, without the header: 1 is area and 4 is reference,
					// and both hide their icon.
					if ( (position == 1) ||
						 (position == 4) ) {
						// 所在地・参照の行は画像を非表示
						ImageView img = (ImageView)convertView.findViewById(R.id.imageView1_row_detail);
						img.setVisibility(View.GONE);
					} else if (position == 2) {
						txtLeft.setTextColor(Color.BLACK);
						txtLeft.setTextSize(17);
						// 「概要」の時の処理
						ImageView img = (ImageView)convertView.findViewById(R.id.imageView1_row_detail);
						img.setVisibility(View.GONE);
					} else if (position == 5) {
						// デバイスIDがない場合、電話番号行の画像を非表示
						if (devId == null) {
							ImageView img = (ImageView)convertView.findViewById(R.id.imageView1_row_detail);
							img.setVisibility(View.GONE);
						}
					}
				}
			}
			return convertView;
		}

		// 全ての項目クリックを一旦無効にして後で必要な項目だけを有効にする
		@Override
		public boolean isEnabled(int position) {
			// sectionName is compared by reference with the literal "-" passed in setList; because
			// string literals are shared, the section rows built there are disabled. Area, outline
			// and reference rows are also disabled, and so is the phone row when devId is null.
			return ((getItem(position).sectionName != "-") &&
					(position != 1) &&
					(position != 2) &&
					(position != 4)) &&
					(!((position == 5) && (devId == null)))
					;
		}
	}
}
