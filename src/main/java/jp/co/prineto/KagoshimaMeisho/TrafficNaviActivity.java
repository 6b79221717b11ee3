/*
 * Lists every row of the TrafficNavi table by NAME, ordered by NAVI_CD, and opens that row's URL
 * in WebActivity when it is tapped. onCreate opens the database and runs setList, which fills data
 * and keeps cTrafficNavi open for the click handler. setItem then sets the shared TabSetting
 * header. A database error shows a toast, taken from StrAlert when the database opened, instead of
 * the list.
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

public class TrafficNaviActivity extends CommonMethod{
	
	private Cursor cTrafficNavi;
	private SQLiteDatabase db;
	private ListView listView;
	private String title;
	private Context context;
	private ArrayList<RowData> data;
	private String url;
	
	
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
        	db = setDatabase(this, 0);
        	setList();
        }catch(SQLiteException e){
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			Cursor cursor = findDataStr();
			cursor.moveToFirst();
			String alert = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(this, alert, Toast.LENGTH_LONG).show();
        }
        
        // setItem still runs when setList threw, unless the database itself failed to open, in
        // which case the early return skips it.
        setItem();
	}
	
	
	/****************************************************
	 ****************************************************
	 * 　setList（リストビューセッティング）
	 * 
	 ****************************************************
	 ***************************************************/
	
	private void setList(){
		cTrafficNavi = findData();
		startManagingCursor(cTrafficNavi);
		// On an empty table moveToFirst returns false, so the loop adds nothing and the list stays
		// empty.
		boolean flg = cTrafficNavi.moveToFirst();
		
		data = new ArrayList<RowData>();
		
		while (flg) {
			// One RowData is added per cursor row, in cursor order, so list position i always
			// matches cursor row i.
			data.add(new RowData(
					cTrafficNavi.getString(cTrafficNavi
							.getColumnIndex("NAVI_CD")),
					cTrafficNavi.getString(cTrafficNavi
							.getColumnIndex("NAME")), "", "", ""));

			flg = cTrafficNavi.moveToNext();
		}
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				RowData item = (RowData)parent.getItemAtPosition(position);
				String title = item.title;
				
				// ArrayAdapter reports each item's position as its id, so tapping the third item
				// (id 2) moves the cursor to row 2 and reads that row's URL.
				cTrafficNavi.moveToPosition((int)id);
				url = cTrafficNavi.getString(cTrafficNavi.getColumnIndex("URL"));

//				Web表示
				Intent i_web = new Intent(context, WebActivity.class);
				i_web.putExtra("WebTitle", title);
				i_web.putExtra("WebURL", url);
				startActivity(i_web);				
				
				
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
	    //タイトル
		title = getIntent().getStringExtra("TITLE");
		TabSetting.textTitle.setText(title);
		
	    TabSetting.btn_left.setVisibility(View.INVISIBLE);
		TabSetting.btn_right.setVisibility(View.INVISIBLE);
		
	}
	
	/****************************************************
	 ****************************************************
	 * 　findData（DBデータ取得）
	 * 
	 ****************************************************
	 ***************************************************/
	
	private Cursor findData(){
		String strSQL = "SELECT * FROM TrafficNavi ";
		strSQL += "ORDER BY NAVI_CD";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;		
	}
	
	private Cursor findDataStr(){
		// Only StrAlert is needed here, because its AL055 column supplies the error text.
		String strSQL = "SELECT * FROM StrAlert";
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
		// This restores the title and hidden buttons on the static TabSetting views, which
		// TrafficListActivity also sets.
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
			// Every row uses row_def, so any recycled view can be reused, and the image is hidden
			// on each call.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.row_def, null);
			}
			RowData item = items.get(position);

			TextView txtTitle = (TextView)convertView.findViewById(R.id.textView1_row_def);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1_row_def);
			if(item != null){
				txtTitle.setText(item.title);
			}
			imageView.setVisibility(View.GONE);
			return convertView;
		}
	}
}
