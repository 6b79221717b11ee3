/*
 * Shows the detail screen for the one sightseeing train whose code is in the static trainCd.
 * onCreate opens the database, then setItem loads the string cursor and the stop stations and
 * wires the tab bar's map button, then setList builds the rows (outline, phone, site, nearby
 * places and events) for CustomAdapter. Nearby places come from a latitude/longitude box around
 * the stop stations, widened by a fixed margin. List clicks are dispatched by position to a dial
 * dialog, a web screen or a detail screen. setItem must run before setList, because
 * getPeripheralData scans cStopStation.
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
import android.util.Log;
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

//観光列車の詳細画面
public class SightseeingTrainActivity extends CommonMethod{
	//電話で使う変数
	private TelephonyManager telManager;
	private String devId;
	private String telNum;//電話番号
	private String telName;//電話の相手先名
	private String url;//ホームページへ飛ぶURL
	private Cursor cStr;//文章データ用Cursor
	private static Cursor cTrain;//交通データ用Cursor
	/**
	 * Not handed to startManagingCursor; the map button passes this same cursor to
	 * MapViewActivity, and the min/max scans move its position.
	 */
	private static Cursor cStopStation;//停車駅データ用Cursor
	/**
	 * Joins a data type and a code into one cd string, e.g. 1 and 25 give "1/_/25"; the click
	 * handler splits on it to get them back.
	 */
	static final String CD_DELIMITER = "/_/";//CDをくっつけるために間に/_/を挟む
	private ListView listView;
	static final double BASE_ANGLE = 0.00027778;
	// 距離の補正係数
	static final double DISTANCE_COEFFICIENT = 135.0;
	private String title;
	private SQLiteDatabase db;
	
	private Context context;
	
	/**
	 * Set by the train list screen before it opens this one, and concatenated into both the train
	 * query and the station query.
	 */
	public static int trainCd;//trainのID
	
	/**
	 * Row order is fixed because the adapter and the click handler test hard-coded positions.
	 */
	private ArrayList<RowData> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// レイアウトの切り替え
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		
		context = this;
		
		// リストビュー
		listView = (ListView) findViewById(R.id.listView1_listview);

		// Any SQLiteException during setup ends in a toast instead of a crash; the rest of
		// onCreate still runs.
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
		//電話用
		telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A null devId makes the adapter draw the phone row without its icon and makes isEnabled
		// refuse clicks on it.
		devId = telManager.getDeviceId();
	}

	private void setList(){
		cTrain = findDataTrain();
		startManagingCursor(cTrain);
		cTrain.moveToFirst();
		
		cStr = findDataStr();
		startManagingCursor(cStr);
		// Phone and site labels are read from the second row of the string result; setItem's
		// cursor uses the first row. This cursor replaces the field, so later reads of cStr see
		// row 1.
		cStr.moveToPosition(1);
		
		// Data indexes: 0 section, 1 outline, 2 phone, 3 site, then an optional section at 4 and
		// nearby items from 5.
		data = new ArrayList<RowData>();
		// 電話番号TEXTを設定
		String tel = cStr.getString(cStr.getColumnIndex("TEL"));
		String site = cStr.getString(cStr.getColumnIndex("AL015"));
		
		String outlineAll = cTrain.getString(cTrain.getColumnIndex("OUTLINE"));
		
		telNum = cTrain.getString(cTrain.getColumnIndex("TEL"));
		url = cTrain.getString(cTrain.getColumnIndex("URL"));
		telName = cTrain.getString(cTrain.getColumnIndex("TEL_NAME"));
		
		
		
		//公告文
		data.add(new RowData("", "", "", "", "-"));
		// The outline text goes in the title slot; only section rows carry "-" in the last
		// argument.
		data.add(new RowData("", outlineAll, "", "", ""));
		//電話、ＨＰ
		data.add(new RowData("", tel, telNum, "", ""));
		data.add(new RowData("", site, "", "", ""));
		
		//周辺情報
		Cursor cMeisho = getPeripheralData(0);
		Cursor cPevent = getPeripheralData(1);
		// The nearby section header is added only when at least one place or event falls in the
		// box; otherwise the list ends at the site row.
		if ((cMeisho.getCount() > 0) || (cPevent.getCount() > 0)) {
			data.add(new RowData("", "", "", "", "-"));
			if (cMeisho.getCount() > 0) {
				for (boolean isEof = cMeisho.moveToFirst(); isEof; isEof = cMeisho.moveToNext()){
					String type = cMeisho.getString(cMeisho.getColumnIndex("DATA_TYPE"));
					String cd = cMeisho.getString(cMeisho.getColumnIndex("SHW_CD"));
					// DATA_TYPE is the literal 1 or 2 put into the SELECT, so the detail screen
					// can tell places from events.
					data.add(new RowData(type + CD_DELIMITER + cd,
									cMeisho.getString(cMeisho.getColumnIndex("NAME")),
									"", "", ""));
				}
			}
			
			if (cPevent.getCount() > 0) {
				for (boolean isEof = cPevent.moveToFirst(); isEof; isEof = cPevent.moveToNext()){
					String type = cPevent.getString(cPevent.getColumnIndex("DATA_TYPE"));
					String cd = cPevent.getString(cPevent.getColumnIndex("PEV_CD"));
					data.add(new RowData(type + CD_DELIMITER + cd,
									cPevent.getString(cPevent.getColumnIndex("NAME")),
									"", "", ""));
				}
			}
		}
		
		
		
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_detail,data);
		View v = View.inflate(this, R.layout.header_gourmet, null);
		// The header is added before setAdapter, which older Android versions require; it also
		// shifts every click position by one relative to the data index.
		listView.addHeaderView(v);
		listView.setAdapter(adapter);
	
		//クリックするとその情報へジャンプ
		onClickListItem();
		
		//ヘッダーの画像
		// 画像を設定
		String detailImage = cTrain.getString(cTrain.getColumnIndex("IMAGE_ID"));
		ImageView imageView = (ImageView) findViewById(R.id.imageView1_header_gourmet);
		// 拡張子を削除
		String imageName = deleteExtension(detailImage);
		// getIdentifier returns 0 when no drawable has that name.
		imageView.setImageResource(getResourceID(imageName));;
	}
	private void onClickListItem(){
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
				String cancelBtn = cStr.getString(cStr.getColumnIndex("AL003"));
				String ok = cStr.getString(cStr.getColumnIndex("AL058"));		

				// The dialog is built on TabSetting.context, not on this activity.
				AlertDialog.Builder al = new AlertDialog.Builder(TabSetting.context);
				
				// Position 3 counts the header view, so it is the phone row at data index 2.
				if(position==3){//電話
					LayoutInflater inflater = TabSetting.activity.getLayoutInflater();
				 	View x = inflater.inflate(R.layout.al_def, (ViewGroup)TabSetting.activity.findViewById(R.layout.al_def) );
					 
					TextView alTitle = (TextView) x.findViewById(R.id.textView1_al_def);
					TextView alMessage = (TextView) x.findViewById(R.id.textView2_al_def);
					
					//確認ダイアログの設定
					
					String call = cStr.getString(cStr.getColumnIndex("AL012"));
				
					//ダイアログのタイトル
					alTitle.setText(telName);
					//アラートダイアログのテキスト
					alMessage.setText(call);
					
					// The positive button carries the cancel label and does nothing; the negative
					// button carries the OK label and does the action.
					al.setPositiveButton(cancelBtn, null);
					al.setNegativeButton(ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//電話をかける
							Uri uri = Uri.parse("tel:" + telNum);
							// ACTION_DIAL only opens the dialer with the number filled in; the
							// user places the call.
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent);
						}});
					//レイアウト	
					al.setView(x);					
					al.show();
					
				}else if(position==4){//HP
					//インテントを使う前にダイアログで確認して、そこからインテント使う
					al.setMessage(url);					
					al.setPositiveButton(cancelBtn, null);
					al.setNegativeButton(ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(SightseeingTrainActivity.this,WebActivity.class);
							intent.putExtra("WebTitle",title);
							intent.putExtra("WebURL",url);
							startActivity(intent);
						}});
					
					al.show();
				} else if (position >= 6) {// 周辺情報の詳細へ飛ぶ
					// idを表すクラス
					RowData item = (RowData) parent.getItemAtPosition(position);
					if (item.cd != "") {
						Log.v("WW", "NAME" + item.cd);
						// E.g. "2/_/14" splits into "2" (data type) and "14" (code).
						String[] type_cd = item.cd.split(CD_DELIMITER);
						Log.v("WW", "type:" + type_cd[0] + " cd:" + type_cd[1]);
						//表示したい詳細のidをDetailActivityに渡す
						//Detail画面
						DetailActivity.detailCdu = Integer.parseInt(type_cd[1]);
						DetailActivity.detailNou = Integer.parseInt(type_cd[0]);
						next(context, DetailActivity.class, item.title);
					}
				}
			}
		});
	}
	// 文章のデータを項目設定
	public void setItem(){
		
		// This cursor is positioned on the first row; setList later replaces the field with one on
		// the second row.
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		
		cStopStation = findDataStation();
		cStopStation.moveToFirst();
		
		// The title from the "TITLE" extra is reused for the web screen and the map screen.
		title = getIntent().getStringExtra("TITLE");
		// タルタブのタイトルを設定
		TabSetting.textTitle.setText(title);
		
		// 左ボタンを設定
		TabSetting.btn_left.setVisibility(View.INVISIBLE);
		
		// 右ボタンを設定 地図ボタン
		
		TabSetting.btn_right.setVisibility(View.VISIBLE);
		TabSetting.btn_right.setBackgroundResource(R.drawable.button);
		String mapBtn = cStr.getString(cStr.getColumnIndex("MAP"));
		TabSetting.btn_right.setText(mapBtn);
		TabSetting.btn_right.setTextColor(Color.WHITE);
		// 右ボタンのイベントを設定
		TabSetting.btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapViewActivity.cPurple = cStopStation;
				// Reads the field cStr when clicked, so the row used depends on whether setList or
				// a later resume() assigned it last.
				MapViewActivity.pinDataCd = cStr.getInt(cStr.getColumnIndex("MAP_GUIDES"));
				MapViewActivity.subTitleKey = "";
				// 停車駅の真ん中の駅を地図の中心にする
				int centerPointIndex = cStopStation.getCount() / 2;
				cStopStation.moveToPosition(centerPointIndex);
				MapViewActivity.latiCenter = cStopStation.getDouble(cStopStation.getColumnIndex("LATITUDE"));
				MapViewActivity.longiCenter = cStopStation.getDouble(cStopStation.getColumnIndex("LONGITUDE"));
				MapViewActivity.fromDetail = true;
				
				MapViewActivity.cdKey = "STATION_CD";
				MapViewActivity.scale = cStr.getInt(cStr.getColumnIndex("SCALE11"));
				
				//引数 進む先のクラス名、MapViewのタイトル
				next(context, MapViewActivity.class,title);
				
			
			}
		});
		
	
	} // setItem()

	//Trainデータを探す関数
	private Cursor findDataTrain(){
		
		// Joins the train to its common data and to both reference tables through TEL_CD, for the
		// single trainCd.
		String strSQL = "SELECT * FROM SightseeingTrain, SightseeingTrain_com, Reference, Reference_com ";
		strSQL += "WHERE SightseeingTrain.TRAIN_CD = SightseeingTrain_com.TRAIN_CD ";
		strSQL += "AND SightseeingTrain_com.TEL_CD = Reference.TEL_CD ";
		strSQL += "AND SightseeingTrain_com.TEL_CD = Reference_com.TEL_CD ";
		strSQL += "AND SightseeingTrain.TRAIN_CD = " + trainCd;
		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;
	}
	
	private Cursor findDataStation(){
		
		// Lists the stop stations of trainCd with their coordinates.
		String strSQL = "SELECT * FROM SightseeingTrainStation, SightseeingTrainStation_com ";
		strSQL += "WHERE SightseeingTrainStation.STATION_CD = SightseeingTrainStation_com.STATION_CD ";
		strSQL += "AND SightseeingTrainStation_com.TRAIN_CD = " + trainCd;
		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;
	}
	

	
	
	private Cursor findDataStr() {

		// Puts every column of the listed string tables into one result; the TEL, AL015, MAP and
		// other columns read elsewhere come from it.
		String strSQL = "SELECT * FROM StrButton, StrList, StrAlert, TopList, StrFixed_com";

		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;
	}
	private Cursor getPeripheralData(int flg) {
		
		// 停車駅の範囲の外側に広げる幅(度)
		double baseDistance = 0.0375003;
		// E.g. stops between latitudes 31.5 and 31.6 give a box from 31.4624997 to 31.6375003.
		double maxLati = getMaxMinLatitude(0) + baseDistance;
		double minLati = getMaxMinLatitude(1) - baseDistance;
		double maxLongi = getMaxMinLongitude(0) + baseDistance;
		double minLongi = getMaxMinLongitude(1) - baseDistance;

		String strSQL = "";
		if (flg == 0) {
			// Show places are tagged with DATA_TYPE 1 and ordered by code, so they appear in the
			// list before events.
			strSQL = "SELECT 1 as DATA_TYPE, * FROM ShowPlace, ShowPlace_com ";
			strSQL += "WHERE " + minLati + " <= ShowPlace_com.LATITUDE ";
			strSQL += "AND ShowPlace_com.LATITUDE <= " + maxLati + " ";
			strSQL += "AND " + minLongi + " <= ShowPlace_com.LONGITUDE ";
			strSQL += "AND ShowPlace_com.LONGITUDE <= " + maxLongi + " ";
			strSQL += "AND ShowPlace.SHW_CD = ShowPlace_com.SHW_CD ";
            strSQL += "ORDER BY ShowPlace_com.SHW_CD";
		} else {
			strSQL = "SELECT 2 as DATA_TYPE, * FROM Pevent, Pevent_com ";
			strSQL += "WHERE " + minLati + " <= Pevent_com.LATITUDE ";
			strSQL += "AND Pevent_com.LATITUDE <= " + maxLati + " ";
			strSQL += "AND " + minLongi + " <= Pevent_com.LONGITUDE ";
			strSQL += "AND Pevent_com.LONGITUDE <= " + maxLongi + " ";
			strSQL += "AND Pevent.PEV_CD = Pevent_com.PEV_CD ";
            strSQL += "ORDER BY Pevent_com.PEV_CD";
		}
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}
	private double getMaxMinLatitude(int valueType) {
		// valueType 0 returns the maximum, starting from 0; any other value returns the minimum,
		// starting from 90. With no stations the max stays 0 and the min 90, so the widened box
		// has min above max and matches nothing.
		double retValue = (valueType == 0 ? 0 : 90);

		// The loop leaves cStopStation past its last row; the map button repositions it before
		// reading.
		for (boolean isEof = cStopStation.moveToFirst(); isEof; isEof = cStopStation.moveToNext()) {
			double getLati = cStopStation.getDouble(cStopStation.getColumnIndex("LATITUDE"));
			if (valueType == 0) {
				if (retValue < getLati) {
					retValue = getLati;
				}
			} else {
				if (retValue > getLati) {
					retValue = getLati;
				}
			}
		}
		return retValue;
	}
	private double getMaxMinLongitude(int valueType) {
		// Same scan for longitude, with 180 as the starting minimum.
		double retValue = (valueType == 0 ? 0 : 180);

		for (boolean isEof = cStopStation.moveToFirst(); isEof; isEof = cStopStation.moveToNext()) {
			double getLongi = cStopStation.getDouble(cStopStation.getColumnIndex("LONGITUDE"));
			if (valueType == 0) {
				if (retValue < getLongi) {
					retValue = getLongi;
				}
			} else {
				if (retValue > getLongi) {
					retValue = getLongi;
				}
			}
		}
		return retValue;
	}
	
	private int getResourceID(String fileName) {
		int resID = getResources().getIdentifier(fileName, "drawable", getPackageName());
		return resID;
	}

	private String deleteExtension(String imageName) {
		// Assumes a four-character extension such as ".png"; names shorter than four characters
		// throw StringIndexOutOfBoundsException.
		String result = imageName.substring(0, (imageName.length() - 4));
		return result;
	}
    @Override
    public void onBackPressed() {
        LogV(LOG_TAG, "GourmetDetail戻るボタン");
        // The hardware back button goes to tabBack().
        tabBack();
    }

    @Override
    public void resume() {
        // A screen whose database did not open has nothing to show.
        if (db == null) {
            return;
        }
        // Only setItem runs again, refreshing the tab bar title and buttons; the list is not
        // rebuilt.
        LogV(LOG_TAG, "GourmetDetail：resumeメソッド");
        //項目設定
        setItem();
    }

	public class CustomAdapter extends ArrayAdapter<RowData> {

		private ArrayList<RowData> items;
		private LayoutInflater inflater;

		//コンストラクタ
		public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is kept only when its id equals R.layout.row_detailsection;
			// otherwise a fresh row_detail is inflated.
			View v = convertView;
			
			boolean bSwitchRow = false;//trueなら切り替え実施
			if(v==null){//最初のviewオブジェクトを作成する時だけ
				bSwitchRow = true;
			}else{//一回目以降はIDがセクションレイアウトでない時に入る
				switch(v.getId()){
					case R.layout.row_detailsection://セクションレイアウト
						break;
					default://通常のレイアウト
						bSwitchRow = true;
						break;
				}
			}
			if(bSwitchRow){
				v = inflater.inflate(R.layout.row_detail, null);
			}
							
			RowData item = items.get(position);
			TextView txtLeft = (TextView)v.findViewById(R.id.textView1_row_detail);
			TextView txtRight = (TextView)v.findViewById(R.id.textView2_row_detail);
			if (item != null) {
				if(item.sectionName.startsWith("-")){//セクションならば
					// Data index 4 is the nearby section and gets a heading with the NEAR_STATION
					// text; the section at index 0 gets a plain row_detailsection.
					if(position==4){
						v = inflater.inflate(R.layout.row_section, null);
						TextView sectionName = (TextView)v.findViewById(R.id.textView1_row_section);
						sectionName.setText(cStr.getString(cStr.getColumnIndex("NEAR_STATION")));
					}else {
						v = inflater.inflate(R.layout.row_detailsection, null);
					}
				}else{
					txtLeft.setText(item.title);
					txtRight.setText(item.subTitle);
					// 公告文の処理
					if (position == 1) {
						ImageView img = (ImageView) v.findViewById(R.id.imageView1_row_detail);
						img.setVisibility(ImageView.GONE);
						txtLeft.setTextColor(Color.BLACK);
						txtLeft.setTextSize(17f);
					}
					// 項目色の処理
					if (position >= 5)
						txtLeft.setTextColor(Color.BLACK);
					// 項目色の処理
					if (position == 2) {
						if (devId == null) {// 対象機種じゃないとき
							ImageView img = (ImageView) v.findViewById(R.id.imageView1_row_detail);
							img.setVisibility(ImageView.GONE);
							txtLeft.setTextColor(Color.BLACK);
						}
					}
				}
			}
			return v;
		}
		//セクションじゃない時にクリックを許可
		@Override
		public boolean isEnabled(int position) {
		  RowData item = getItem(position);
		  // Returns false for the section rows, the outline at index 1, and the phone row at index
		  // 2 when devId is null, so these rows ignore taps.
		  if(item.sectionName!="-" && position != 0 && position != 1 
				  && !(position==2&&devId==null)){//セクションじゃなくて、公告文でも対象外の電話でもない
		    return true;
		  }else{
		    return false;
		  }
		}

	}
}
