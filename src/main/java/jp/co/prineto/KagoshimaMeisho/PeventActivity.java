/*
 * Lists events under month headers and opens DetailActivity for a tapped event, or MapViewActivity
 * for all events from the title bar. onCreate sets the backgrounds, opens the database, then
 * setItem prepares the title bar and map button and setList fills the list through createIndex.
 * The event query is sorted by month, so createIndex can insert a header row each time the month
 * name changes. Both target screens are set up through their static fields, which must be written
 * before next() starts them.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * おもしろｲﾍﾞﾝﾄ一覧
 */
public class PeventActivity extends CommonMethod{

	/** タイトル */
	private String title;

	private Context context;

	private ListView listView;

	private ArrayList<RowData> data ;

	private Cursor cPevent, cStr;

	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		
		//コンテキスト
		context = this;
		//リスト
		listView = (ListView)findViewById(R.id.listView1_listview);
		//背景
		LinearLayout linear = (LinearLayout)findViewById(R.id.linear1_listview);
		linear.setBackgroundResource(R.drawable.bg_bonotu);
		
		listView.setBackgroundResource(R.color.alphawhite);
		try {

		//データベース準備
		 db = CommonMethod.setDatabase(this, 0);

	 
		// setItem is inside the try because it queries the string tables; if it throws, setList is
		// skipped as well.
		setItem();
	
		//リスト表示
		 setList();
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				// Returns before the string query, since there is no database to read the
				// localized message from.
				return;
			}
			Cursor c = findDataStr();
			c.moveToFirst();
			String message = c.getString(c.getColumnIndex("AL055"));
			c.close();
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		 
	}
	
	private void setList(){

		//データ取り出し
		 cPevent = findData();
		 startManagingCursor(cPevent);
		 
		//セクション名作成
		createIndex();

        // createIndex has filled data by this point; the adapter shows it in order.
        CustomAdapter adapter = new CustomAdapter(this, R.layout.row_event, data);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RowData item = (RowData) parent.getItemAtPosition(position);
				// Only event rows get here because headers are disabled; cd holds PEV_CD, which
				// must parse as an int.
				String  str = item.cd;
				String nextTitle = item.title;
				
				//画面切り替え
				DetailActivity.detailCd = Integer.parseInt(str);
				// Both DetailActivity fields are set before next() starts that screen; detailNo is
				// 2 for events.
				DetailActivity.detailNo = 2;
				
				//引数(コンテキスト,遷移先アクティビティ,タイトル)
				next(context, DetailActivity.class , nextTitle);
			}
        });
    }
	
	private void setItem(){
		//Intentをレシーブ
		 title= getIntent().getStringExtra("TITLE");
        //タイトルをセット
        TabSetting.textTitle.setText(title);
        
		// cStr stays on the first string row; the map button listener reads from it later, when
		// tapped.
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
      	 
         //地図ボタンをセット
         TabSetting.btn_right.setVisibility(View.VISIBLE);
         TabSetting.btn_right.setBackgroundResource(R.drawable.button);
       
         // The button label is the MAP string.
         String map = cStr.getString(cStr
 				.getColumnIndex("MAP"));
         TabSetting.btn_right.setText(map);
         TabSetting.btn_right.setTextColor(Color.WHITE);
         
         //地図ボタンをタップした時の処理
         TabSetting.btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// イベント一覧カーソル
                	MapViewActivity.cGreen = findData(); 
                	
                	// Each tap hands over a fresh event cursor as cGreen, along with pinDataCd 0
                	// and the column name NAME_KANA as subTitleKey.
                	MapViewActivity.pinDataCd = 0;
                	
                	MapViewActivity.subTitleKey = "NAME_KANA";
                	
			       	//中央駅緯度, 経度
                	MapViewActivity.latiCenter = cStr.getDouble(
							cStr.getColumnIndex("CHUOEKI_LATI"));
		        	// The map center is the CHUOEKI_LATI and CHUOEKI_LONGI pair and the zoom is
		        	// SCALE10, all from the first string row.
		        	MapViewActivity.longiCenter= cStr.getDouble(
							cStr.getColumnIndex("CHUOEKI_LONGI"));
   			        	
                	MapViewActivity.fromDetail = false;
			       	
                	//MapZoom
			    	MapViewActivity.scale = cStr.getInt(
									cStr.getColumnIndex("SCALE10"));
                	
                	//引数(コンテキスト,遷移先アクティビティ,タイトル)
        			next(context,MapViewActivity.class, title);
                }
         });
         
         // INVISIBLE rather than GONE keeps the left button's space in the bar.
         TabSetting.btn_left.setVisibility(View.INVISIBLE);

	}
	
	private Cursor findDataStr(){

		// Cross join of four string tables with no WHERE; callers read its first row.
		String strSQL = "SELECT * FROM StrButton, TopList, StrFixed_com, StrAlert";

		Cursor c = db.rawQuery(strSQL,null);
		
		 return c;
	  }
	
	private Cursor findData(){

        //ステートメント作成
		String strSQL = "SELECT * FROM Pevent_com INNER JOIN Pevent ON Pevent_com.PEV_CD = Pevent.PEV_CD ";
		// Pevent_com is joined to Pevent on PEV_CD and to MonthIndex on MONTH, so an event without
		// a match in either is left out. The ORDER BY keeps each month's events together, which
		// createIndex relies on.
		strSQL = strSQL + "INNER JOIN MonthIndex ON Pevent_com.MONTH = MonthIndex.MONTH ";
		strSQL = strSQL + "ORDER BY MONTH, MONTH_ORDER";
		
        Cursor c = db.rawQuery(strSQL ,null);
   
	    return c;
	}
	
	private void createIndex() {
		
		// テーブルデータを読み込み、カーソルを取得  
		boolean result = cPevent.moveToFirst();

		// ArrayListへデータを挿入 
		String before_initial = "";// 直前のセクション名を保持
		// before_initial starts empty, so the first event opens a section whenever its MONTHNAME
		// is not empty.
		String current_initial ;// 現在のレコードのセクション名
		data = new ArrayList<RowData>();
		
		
		while (result) {

  			// セクション名を取得
  			current_initial = cPevent.getString(cPevent
					.getColumnIndex("MONTHNAME"));

			// セクション名が変わったらセクションを作成  
			if (!before_initial.equals(current_initial)) {

				// Header row: only its section field is set, and getView and isEnabled use it to
				// tell the row from an event. Months A, A, B give header A, event, event, header
				// B, event.
				data.add(new RowData("", "", "", "",  current_initial));
			}
			
			

			// Event row: PEV_CD as the code, NAME as title, PERIOD as subtitle and IMAGE_ID01 as
			// image name; this adapter does not draw the image.
			data.add(new RowData(cPevent.getString(cPevent
					.getColumnIndex("PEV_CD")), cPevent
					.getString(cPevent.getColumnIndex("NAME")),
					cPevent.getString(cPevent.getColumnIndex("PERIOD")),
					
					cPevent.getString(cPevent.getColumnIndex("IMAGE_ID01")),"")

					);

			before_initial = current_initial;

			// カーソルの指すデータを次の行へ移動
			result = cPevent.moveToNext();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	
	}
	
    @Override
    public void	onBackPressed(){
         // Back goes through tabBack from CommonMethod.
         tabBack();
    }
	
	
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

	            // Inflates a row_event view unless the recycled view's id equals
	            // R.layout.row_section; header rows are replaced below.
	            if (convertView == null || convertView.getId() != R.layout.row_section) {
	                convertView = inflater.inflate(R.layout.row_event, null);
	            }      
	            
	            convertView.setBackgroundResource(R.color.alphawhite);
		            
	            RowData item =  items.get(position);
	           
	            TextView txtTitle = (TextView) convertView.findViewById(R.id.textView2_row_event); 
	            TextView txtSubTitle = (TextView) convertView.findViewById(R.id.textView1_row_event);
	            

	            if(item !=null){
		            // セクションだったら
			            if (item.sectionName != "") {
			    
			                // A header row drops the event view and shows the month name in a new
			                // row_section view.
			                convertView = inflater.inflate(R.layout.row_section, null);
	
			                TextView txtSection = (TextView) convertView.findViewById(R.id.textView1_row_section); 
			                txtSection.setText(item.sectionName);
				           
			            }else{
			            	
				            	// Event rows show NAME as title and PERIOD as subtitle.
				            	txtTitle.setText(item.title);
			                    txtSubTitle.setText(item.subTitle);
			            }
	            }
	            return convertView;
	        }
	     
	        @Override
	        public boolean isEnabled(int position) {
	            // Only rows with an empty section field can be tapped, so month headers ignore
	            // taps.
	            return getItem(position).sectionName == "";
	        }
	    }
	
	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		// Re-applies the title and map button, replacing the button's listener each time.
		setItem();
		
	}

}
