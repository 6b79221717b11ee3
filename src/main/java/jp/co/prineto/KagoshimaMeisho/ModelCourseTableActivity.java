/*
 * Shows a course's schedule: one row for the whole course, then one row per day, and passes the
 * tapped row on to ModelCourseDetailActivity. It reads the course ID and day count from the static
 * fields yokaId and days, which the list screen sets before starting it. yokaId picks the
 * background and days picks how many day rows appear. All row labels come from the first row of
 * the StrList and StrAlert cross join.
 */
package jp.co.prineto.KagoshimaMeisho;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * モデルコース
 */
public class ModelCourseTableActivity extends CommonMethod{

	/** タイトル */
	private String title;

	private Context context;

	private ListView listView;

	private ArrayList<RowData> data ;

	private SQLiteDatabase db;
	
	/**日数表示 */
	public static int days;
	
	/**養歌タイトルID */
	public static int yokaId;

	/**
	 * Relies on the statics days and yokaId set by ModelCourseListActivity before it starts this
	 * screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		
		//コンテキスト
		context = this;
		//リスト
		listView = (ListView)findViewById(R.id.listView1_listview);
		
		//背景
		LinearLayout linear = (LinearLayout)findViewById(R.id.linear1_listview);
		
		// IDs 0 to 5 each pick their own background image; any other ID keeps the layout's default
		// background.
		switch (yokaId) {
		case 0:
			linear.setBackgroundResource(R.drawable.bg_yokaback0);
			break;
		case 1:
			linear.setBackgroundResource(R.drawable.bg_yokaback1);
			break;
		case 2:
			linear.setBackgroundResource(R.drawable.bg_yokaback2);
			break;
		case 3:
			linear.setBackgroundResource(R.drawable.bg_yokaback3);
			break;
		case 4:
			linear.setBackgroundResource(R.drawable.bg_yokaback4);
			break;
		case 5:
			linear.setBackgroundResource(R.drawable.bg_yokaback5);
			break;

		default:
			break;
		}
		
		listView.setBackgroundResource(R.color.alphawhitefav);
		
		try {
			//データベース準備
			 db = CommonMethod.setDatabase(this, 0);
			 
			 //リスト作成
			setList();
				
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
			} else {
			
				// The localized error text is AL055 from the first string row; this unmanaged
				// cursor is closed right after.
				Cursor c = findDataStr();
				c.moveToFirst();
				String message = c.getString(c.getColumnIndex("AL055"));
				c.close();
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
		
		// Runs even after a database failure, so the title bar is updated in every case.
		setNaviBarItem();
		
	}
	
	private void setList(){
		
		// Every row label below is read from this cursor's first row.
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		 
		data = new ArrayList<RowData>();
	
		//養歌(全て)
		String yokaAll = cStr.getString(cStr
				.getColumnIndex("YOKA_ALL"));
		// The whole-course row sits at position 0, so day N lands at position N.
		data.add(new RowData("",yokaAll , "", "",""));
		
		String day1 = cStr.getString(cStr
				.getColumnIndex("1DAY"));
		String day2 = cStr.getString(cStr
				.getColumnIndex("2DAY"));
		String day3 = cStr.getString(cStr
				.getColumnIndex("3DAY"));
		String day4 = cStr.getString(cStr
				.getColumnIndex("4DAY"));
		String day5 = cStr.getString(cStr
				.getColumnIndex("5DAY"));
		
		
		//日数分(最大5日)の日程を表示
        for(int i = 1; i <= days; i++){
		 // The branches cover only 1 to 5, so days above 5 still give five day rows, and days of 0
		 // or less leave only the whole-course row. With days = 3 the rows are YOKA_ALL, 1DAY,
		 // 2DAY and 3DAY at positions 0 to 3.
		 if(i == 1){
		    data.add(new RowData("",day1 , "", "",""));
		 }else if(i == 2){
			data.add(new RowData("",day2 , "", "",""));	 
		 }else if(i == 3){
			data.add(new RowData("",day3 , "", "",""));
		 }else if(i == 4){
			data.add(new RowData("",day4 , "", "",""));
		 }else if(i == 5){
			data.add(new RowData("",day5 , "", "",""));
		 }
		}
		
	
        // There is no isEnabled override, so every row, including the whole-course row, can be
        // tapped.
        CustomAdapter adapter = new CustomAdapter(this, R.layout.row_regulardef, data);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
				//カスタムアダプター
				RowData item = (RowData) parent.getItemAtPosition(position);
				String nextTitle = item.title;
				
				// dayNo is the raw list position: 0 is the whole-course row and 1 to 5 are days.
				// It must be set before next() starts the detail screen.
				ModelCourseDetailActivity.dayNo = position;
				
				//引数(コンテキスト,遷移先アクティビティ,タイトル)
				next(context,ModelCourseDetailActivity.class, nextTitle);
			}
        });
    }


	/**
	 * Same as the list screen: title from the TITLE extra, both bar buttons hidden.
	 */
	private void setNaviBarItem(){
		 //Intentをレシーブ
		 title= getIntent().getStringExtra("TITLE");
		 
	        //タイトルをセット
	        TabSetting.textTitle.setText(title);
	        TabSetting.btn_left.setVisibility(View.GONE);
		    TabSetting.btn_right.setVisibility(View.GONE);

	}
	
	private Cursor findDataStr(){

		// Cross join with no WHERE; only its first row is read.
		String strSQL = "SELECT * FROM StrList, StrAlert";

		Cursor c = db.rawQuery(strSQL,null);
		
		 return c;
	  }
	
	
	
	  /**カスタムアダプタ */
	    public class CustomAdapter extends ArrayAdapter<RowData> {                 
	        private ArrayList<RowData> items;
	        private LayoutInflater inflater;
	                     
	        public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;      
	            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }
	     
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {

	            // Recycled views are reused as they are, since every row uses row_regulardef.
	            if (convertView == null) {
	                convertView = inflater.inflate(R.layout.row_regulardef, null);
	            }      
	            
	            // Set on every call, so new and reused views look the same.
	            convertView.setBackgroundResource(R.color.alphawhite);
	            
	            RowData item =  items.get(position);
	           
	            TextView txtTitle = (TextView) convertView.findViewById(R.id.textView1_row_regulardef);
                   
	            if(item !=null){
                    txtTitle.setText(item.title);
               
	            }
	            
	            return convertView;
	        }
	     
	    }

	    
	    @Override
	    public void	onBackPressed(){
	         // Back goes through tabBack from CommonMethod.
	         tabBack();
	    }

	@Override
	public void resume() {
		// Refreshes the title bar only; the day rows are built once in onCreate.
		setNaviBarItem();
		
	}


        
}
