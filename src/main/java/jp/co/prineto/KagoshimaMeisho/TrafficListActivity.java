/*
 * Shows one of two transport guides, chosen by the public static trafficNo (0 or 1), as a fixed
 * list built from database rows. onCreate opens the database, setItem loads the string row into
 * cStr and sets the shared TabSetting header, and setList reads the first joined row of the
 * ShidenData or CityviewData tables into section, course, timetable and outline rows. Tapping a
 * course row fills MapViewActivity's static fields from a location query and opens the map.
 * Tapping a row that carries a URL asks in a dialog before opening WebActivity.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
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

public class TrafficListActivity extends CommonMethod{
	
	private Cursor cTrafficList;
	private SQLiteDatabase db;
	private Cursor cStr;
	private ListView listView;
	private String title;
	private Context context;
	private ArrayList<RowData> data;
	/**
	 * url and nextTitle are fields rather than locals so that the dialog's OK listener can read
	 * them when it is pressed.
	 */
	private String url;
	private String nextTitle;
	/**
	 * setList, the click handler and the adapter all read this value, and each hard-codes row
	 * positions for it, so it must not change while the screen is shown.
	 */
	public static int trafficNo;// 0:市電, 1:シティビュー
	
	/****************************************************
	 ****************************************************
	 * 　onCreate
	 * 
	 ****************************************************
	 ***************************************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		context = this;
        listView = (ListView)findViewById(R.id.listView1_listview);
        
        try{
        	// setItem must run before setList, because setList reads the TIMETABLE column from the
        	// cStr cursor that setItem opens.
        	db = setDatabase(this, 0);
            setItem();
            setList();
        }catch(SQLiteException e){
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// Here the database is open, so the catch looks up its message text in column AL055 of
			// the string tables.
			Cursor cursor = findDataStr();
			cursor.moveToFirst();
			String alert = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(this, alert, Toast.LENGTH_LONG).show();
        }
	}
	
	
	/****************************************************
	 ****************************************************
	 * 　setList（リストビューセッティング）
	 * 
	 ****************************************************
	 ***************************************************/
	
	private void setList(){
		cTrafficList = findData();
		startManagingCursor(cTrafficList);
		// Only the first row of the join is read; the per-course columns on it carry suffixes 0, 1
		// and 2 (COURSE_NAME0, TIME_TABLE1 and so on).
		cTrafficList.moveToFirst();
		
		data = new ArrayList<RowData>();
		int courseCout = 0;
		
//		タイムテーブル取得
		String timeTable = cStr.getString(cStr.getColumnIndex("TIMETABLE"));
		
		String outline = cTrafficList.getString(cTrafficList.getColumnIndex("OUTLINE"));
		String url = "";
		String courseName = "";
		String course = "";
		
		
		
		switch(trafficNo){

		// Rows come out as: 0 section, 1 and 2 course rows with cd "0" and "1", 3 the timetable
		// row carrying TIME_TABLE_URL, 4 section, 5 outline, 6 section. The click handler and the
		// adapter depend on positions 1, 2 and 5.
		case(0)://市電

			courseCout = 2;
			
			url = cTrafficList.getString(cTrafficList.getColumnIndex("TIME_TABLE_URL"));
			
			data.add(new RowData("" , "", "", "", "-"));
			for(int i = 0; i < courseCout; i++){
				courseName = cTrafficList.getString(cTrafficList.getColumnIndex("COURSE_NAME" + i));
				data.add(new RowData(String.valueOf(i), courseName, "", "", ""));
			}
			data.add(new RowData("", timeTable, "", url, ""));
			data.add(new RowData("" , "", "", "", "-"));
			data.add(new RowData("", outline, "", "", ""));
			data.add(new RowData("" , "", "", "", "-"));
			
			break;

		case(1)://シティビュー
			
			courseCout = 3;
			
			data.add(new RowData("" , "", "", "", "-"));
			
			// Each course adds two rows, so course i lands at 1+2i and its timetable at 2+2i. That
			// gives courses at 1, 3 and 5, timetables at 2, 4 and 6, then section 7, outline 8 and
			// section 9; the click handler uses 1, 3 and 5, and the adapter uses 8.
			for(int i = 0; i < courseCout; i++){
				courseName = cTrafficList.getString(cTrafficList.getColumnIndex("COURSE_NAME" + i));
				course = cTrafficList.getString(cTrafficList.getColumnIndex("COURSE" + i));
				url = cTrafficList.getString(cTrafficList.getColumnIndex("TIME_TABLE" + i));
						
				data.add(new RowData(String.valueOf(i), courseName, course, "", ""));
				// The timetable row stores the course name in its cd slot, and the dialog later
				// uses it as the web page title along with this course's own TIME_TABLEi URL.
				data.add(new RowData(courseName, "  " + timeTable, "", url, ""));
			}
			data.add(new RowData("", "", "", "", "-"));
			data.add(new RowData("", outline, "", "", ""));
			data.add(new RowData("" , "", "", "", "-"));
			
			

			
			break;	
		}			
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_traffic, data);
		listView.setAdapter(adapter);
		
		onClickListItem();
	}
	
	
	/****************************************************
	 ****************************************************
	 * 　onClickListItem（リストアイテムのクリック処理）
	 * 
	 ****************************************************
	 ***************************************************/
	
	private void onClickListItem(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				RowData item = (RowData)parent.getItemAtPosition(position);
				
				String str = cStr.getString(cStr.getColumnIndex("AL003"));
				
				AlertDialog.Builder al = new AlertDialog.Builder(TabSetting.context);
				int cd;
				
				// The join is queried again on every tap, and the new managed cursor replaces the
				// one setList opened.
				cTrafficList = findData();
				startManagingCursor(cTrafficList);
				cTrafficList.moveToFirst();
				
				//地図表示
				if((trafficNo == 0 && (position == 1 || position == 2))
						|| (trafficNo == 1 && (position == 1 || position ==3 || position == 5))){	
					
					// This local shadows the nextTitle field, which only the dialog branch below
					// sets.
					String nextTitle;
					cd = Integer.valueOf(item.cd);
					nextTitle = item.title;

					//地図表示準備
					
					switch(trafficNo){
					
					// In mode 0 each course has its own centre and zoom (LATITUDE0, SCALE1 and so
					// on), while mode 1 reads one unsuffixed centre shared by all three courses.
					case(0):
						MapViewActivity.cPurple = findDataShiden(cd);
						MapViewActivity.pinDataCd = 50;
						MapViewActivity.latiCenter = cTrafficList.getDouble(cTrafficList.getColumnIndex("LATITUDE" + cd));
						MapViewActivity.longiCenter = cTrafficList.getDouble(cTrafficList.getColumnIndex("LONGITUDE" + cd));
						MapViewActivity.scale = cTrafficList.getInt(cTrafficList.getColumnIndex("SCALE" + cd));
						break;
						
					case(1):
						MapViewActivity.cPurple = findDataCityview(cd);
						MapViewActivity.pinDataCd = 51;
						MapViewActivity.latiCenter = cTrafficList.getDouble(cTrafficList.getColumnIndex("LATITUDE"));
						MapViewActivity.longiCenter = cTrafficList.getDouble(cTrafficList.getColumnIndex("LONGITUDE"));
						MapViewActivity.scale = cTrafficList.getInt(cTrafficList.getColumnIndex("SCALE"));
						
						break;
					}
					
					
					MapViewActivity.subTitleKey = "";
					MapViewActivity.fromDetail = false;
					MapViewActivity.cdKey = "CD";
					
					//地図表示
					next(context, MapViewActivity.class, nextTitle);	
				}
				
				//アラート
				if(!"".equals(item.imageName)){
						url = item.imageName;
						
						if(trafficNo == 0){
							nextTitle = title;
						}else{
							nextTitle = item.cd;
						}
						
						al.setMessage(url);
						al.setPositiveButton(str, null);
						al.setNegativeButton("OK", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent i_web = new Intent(context, WebActivity.class);
								i_web.putExtra("WebTitle", nextTitle);
								i_web.putExtra("WebURL", url);
								startActivity(i_web);				

							}
						});
						
						//アラートダイアログ表示処理
						al.show();

				}

				
			}
		});
		
	}
	
	
	
	/****************************************************
	 ****************************************************
	 * 　setItem（表示アイテムセット）
	 * 
	 ****************************************************
	 ***************************************************/
	
	private void setItem(){
		// cStr holds the single combined StrList/StrAlert row; each call to resume runs this again
		// and swaps in a fresh managed cursor.
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		
	    //タイトル
		title = getIntent().getStringExtra("TITLE");
		// The header text and the left and right buttons are static TabSetting views, so they are
		// set again each time this screen is shown.
		TabSetting.textTitle.setText(title);
		
	    TabSetting.btn_left.setVisibility(View.INVISIBLE);
		TabSetting.btn_right.setVisibility(View.INVISIBLE);
				
		cStr.moveToFirst();
		
	}
	
	/****************************************************
	 ****************************************************
	 * 　findData（DBデータ取得）
	 * 
	 ****************************************************
	 ***************************************************/
	
	private Cursor findData(){
		String strSQL = null;

		switch(trafficNo){
		
		case (0) ://市電
			strSQL = "SELECT * FROM ShidenData, ShidenData_com ";
			strSQL += "WHERE ShidenData.CD =  ShidenData_com.CD";
			break;
		
		case (1) ://シティビュー
			strSQL = "SELECT * FROM CityviewData, CityviewData_com ";
			strSQL += "WHERE CityviewData.CD = CityviewData_com.CD";
			break;
		}
		
		Cursor cursor = db.rawQuery(strSQL, null);
		
		return cursor;
	}
	
	
	private Cursor findDataStr(){
		String strSQL = "SELECT * FROM StrList, StrAlert";
		Cursor cursor = db.rawQuery(strSQL, null);
		
		return cursor;
	}
	
	
	
	/****************************************************
	 ****************************************************
	 * 　findDataShiden（DBデータ取得）
	 * 
	 ****************************************************
	 ***************************************************/
	
	private Cursor findDataShiden(int id){
		String strSQL = "SELECT * FROM ShidenLocation, ShidenLocation_com ";
		
		strSQL += "WHERE ";
		strSQL += "ShidenLocation.CD = ShidenLocation_com.CD ";
		strSQL += "AND ";
		
		// Rows with FLG 3 appear for both courses: course 0 takes FLG 1 and 3, and course 1 takes
		// FLG 2 and 3.
		switch(id){
		case(0):	
			strSQL += "FLG IN(1, 3) ";
			break;
		case(1):	
			strSQL += "FLG IN(2, 3) ";
			break;
		}
		
		strSQL += "ORDER BY ShidenLocation.CD";
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}
	
	
	/****************************************************
	 ****************************************************
	 * 　findDataCityview（DBデータ取得）
	 * 
	 ****************************************************
	 ***************************************************/
		private Cursor findDataCityview(int id){
		String strSQL = "SELECT * FROM CityviewLocation, CityviewLocation_com ";
		
		strSQL += "WHERE ";
		strSQL += "CityviewLocation.CD = CityviewLocation_com.CD ";
		strSQL += "AND ";
		// The course index is concatenated as a number, so id 2 gives "COURSE_CD = 2".
		strSQL += "COURSE_CD = " + id + " ";
		strSQL += "ORDER BY CityviewLocation.CD";
		
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}
	
	/****************************************************
	 ****************************************************
	 * 　onBackPressed（タブ戻る処理）
	 * 
	 ****************************************************
	 ***************************************************/
	
	@Override
	public void onBackPressed(){
		tabBack();
	}
	
	/****************************************************
	 ****************************************************
	 * 　onResume（再開）
	 * 
	 ****************************************************
	 ***************************************************/
	
	protected void onResume(){
		super.onResume();
	}
	
	/****************************************************
	 ****************************************************
	 * 　resume（再開）
	 * 
	 ****************************************************
	 ***************************************************/

	public void resume(){
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		setItem();
	}
	
	
	
	/****************************************************
	 ****************************************************
	 * 　CustomAdapter（アダプタークラス）
	 * 
	 ****************************************************
	 ***************************************************/
	
	public class CustomAdapter extends ArrayAdapter<RowData>{
		private LayoutInflater inflater;
		private ArrayList<RowData> items;
		
		public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/* (非 Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null || convertView.getId() != R.layout.row_detailsection){
				convertView = inflater.inflate(R.layout.row_traffic, null);
			}
			
			RowData item = items.get(position);

			TextView txtTitle = (TextView)convertView.findViewById(R.id.textView1_row_traffic);
			TextView txtSubTitle = (TextView)convertView.findViewById(R.id.textView2_row_traffic);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1_row_traffic);
			
			
			if(item != null){
				//セクション
				if(item.sectionName != ""){
					convertView = inflater.inflate(R.layout.row_detailsection, null);
					
				}else{
					// The outline row (position 5 in mode 0, position 8 in mode 1) shows as plain
					// size-17 text with no image.
					if((trafficNo == 0 && position == 5) || (trafficNo == 1 && position == 8)){
						txtTitle.setTextSize(17);
						imageView.setVisibility(View.GONE);
						txtTitle.setTypeface(null, Typeface.NORMAL);
					}
					
					txtTitle.setText(item.title);
					txtSubTitle.setText(item.subTitle);
				}
				
			}
			
			if("".equals(item.subTitle)){
				txtSubTitle.setVisibility(View.GONE);
			}
						
			return convertView;
		}
		
		/**
		 * Disabling the section rows and the outline row means onItemClick only ever receives
		 * course and timetable rows.
		 */
		public boolean isEnabled(int position) {
			return (getItem(position)).sectionName != "-" 
			&& (trafficNo != 0 || position != 5) 
			&& (trafficNo != 1 || position != 8);
		}
		
	}
	
}
