/*
 * Lists the model courses from the joined YokaTitle and YokaTitle_com tables under one header row
 * and sends a tap on to the next screen. onCreate opens the database, builds the list in setList,
 * then sets the shared title bar; the title bar is set even when the database step threw. A tap on
 * position 7 opens a dialog that can lead to a web page named in the string tables. Any other
 * course row looks up that course's DAYS, stores it and the course ID in
 * ModelCourseTableActivity's static fields, then starts that screen. The string cursor field cStr
 * is reassigned by setList, the click handler and getView.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * モデルコース一覧
 */
public class ModelCourseListActivity extends CommonMethod{

	/** タイトル */
	private String title;

	private Context context;

	private ListView listView;

	/**
	 * Row models for the adapter: index 0 is the header row and course rows follow in query order,
	 * so a list position is also an index here.
	 */
	private ArrayList<RowData> data ;

	/**
	 * cModelList is reused, first for the full course list and then for the single-course lookup
	 * on each tap.
	 */
	private Cursor cModelList, cStr;

	private SQLiteDatabase db;

	/**
	 * Header label view, rewritten each time getView builds the header row.
	 */
	private TextView sectionName;

	/** アラートダイアログビルダー */
	private AlertDialog.Builder ab;

	/** アラートダイアログ */
	private AlertDialog ad;

	/**養歌タイトルID */
	private int yokaId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		
		//コンテキスト
		context = this;
		//リスト
		listView = (ListView)findViewById(R.id.listView1_listview);
		
		// Opening the database and building the list share one try, so a failure in either shows a
		// toast and leaves the list empty.
		try {
		//データベース準備
		 db = CommonMethod.setDatabase(this, 0);
		 
		 //リスト表示
		 setList();
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
			} else {
				// With the database open, the alert text is AL055 from the first row of the string
				// query; this cursor is not managed, so it is closed at once.
				Cursor c = findDataStr();
				c.moveToFirst();
				String message = c.getString(c.getColumnIndex("AL055"));
				c.close();
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
		 // Runs whether or not the list was built, so the title bar is set in every case.
		 setNaviBarItem();
		
	}
	
	private void setList(){

		// データ取り出し
		cModelList = findDataYokaTitle();
		// startManagingCursor ties the cursor to the activity lifecycle, so the activity
		// deactivates and closes it.
		startManagingCursor(cModelList);
		// テーブルデータを読み込む
		boolean result = cModelList.moveToFirst();

		data = new ArrayList<RowData>();

		// Leading header row: its "-" is what getView's startsWith("-") test looks for, and
		// because it is not empty isEnabled makes position 0 untappable.
		data.add(new RowData("", "", "", "", "-"));

		while (result) {

			// Course rows keep ID for the tap handler, TITLE for the text and THUMBNAIL for the
			// image; the field left empty lets isEnabled allow the tap.
			data.add(new RowData(cModelList.getString(cModelList
					.getColumnIndex("ID")), cModelList
					.getString(cModelList.getColumnIndex("TITLE")),
					"", cModelList.getString(cModelList
							.getColumnIndex("THUMBNAIL")), ""));

			// 行を更新
			result = cModelList.moveToNext();

		}
		
        // Left on its first row; the click handler and getView query the string tables again for
        // their own reads.
        cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
	
        CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				//カスタムアダプター
				RowData item = (RowData) parent.getItemAtPosition(position);
				String nextTitle = item.title;

				//「その他」の画面を開いたら次ページへ行くか確認
               if(position == 7){
            	   
            	// Position 7 is the special entry: with the header at 0 it is the seventh course
            	// row, and it gets a confirmation dialog instead of a course table. The builder is
            	// created on TabSetting.context rather than on this activity.
            	ab = new AlertDialog.Builder(TabSetting.context);
     			cStr = findDataStr();
     			startManagingCursor(cStr);
     			cStr.moveToFirst();
     			// Labels are AL003 and AL058 from the first string row. The positive button has no
     			// listener, so it only dismisses the dialog; the negative button carries the
     			// navigation.
     			String cancelBtn = cStr.getString(cStr
    					.getColumnIndex("AL003"));
     			String OKbtn = cStr.getString(cStr
    					.getColumnIndex("AL058"));
     			
     			ab.setPositiveButton(cancelBtn, null);
     
     	        // ネガティブボタンがタップされた時の処理
     			ab.setNegativeButton(OKbtn, new DialogInterface.OnClickListener() {
     	            public void onClick(DialogInterface dialog, int which) {
     	            	// Runs later, when the button is tapped, and reads whatever the cStr field
     	            	// holds at that moment.
     	            	String otherModel = cStr.getString(cStr
                               .getColumnIndex("OTHER_MODEL_URL"));
     	        		Intent intent = new Intent(ModelCourseListActivity.this, WebActivity.class);
     	        		// Moves three rows on from the first, so NAME for the web title comes from
     	        		// the fourth row of the cross join, while the URL above came from the
     	        		// first.
     	        		cStr.move(3);
     	    			String modelTitle = cStr.getString(cStr
     	    					.getColumnIndex("NAME"));
     	        		intent.putExtra("WebTitle", modelTitle);
    	        		intent.putExtra("WebURL", otherModel);
               		    startActivity(intent);
     	            }
     	        });
     	        ad = ab.create();
     	        ad.setMessage(cStr.getString(cStr
    					.getColumnIndex("AL033")));
     	        ad.show();
               }else{

				// cd holds the ID column value; Integer.parseInt throws NumberFormatException on
				// non-numeric text.
				String str = item.cd;
				yokaId = Integer.parseInt(str);

				//日数取得
				cModelList = YokaTitleData();
				// Filtered to the yokaId just stored; only the first returned row is read for
				// DAYS.
				startManagingCursor(cModelList);
				// days and yokaId are static hand-offs. They must be set before next(), because
				// ModelCourseTableActivity reads them in onCreate.
				cModelList.moveToFirst();
				
				//画面間受け渡し
				ModelCourseTableActivity.days = cModelList.getInt(cModelList
						.getColumnIndex("DAYS"));
				
				//画面間受け渡し
				ModelCourseTableActivity.yokaId = yokaId;
				
				//引数(コンテキスト,遷移先アクティビティ,タイトル)
				next(context,ModelCourseTableActivity.class, nextTitle);
               	
               }

			}
		});
		
	}
	
	/**
	 * Takes the screen title from the TITLE extra, puts it in the shared TabSetting title bar and
	 * hides both bar buttons.
	 */
	private void setNaviBarItem(){
		 //Intentをレシーブ
		 title= getIntent().getStringExtra("TITLE");
		 
	        //タイトルをセット
	        TabSetting.textTitle.setText(title);
	        TabSetting.btn_left.setVisibility(View.GONE);
		    TabSetting.btn_right.setVisibility(View.GONE);
		
	}
	
	
	private Cursor findDataYokaTitle(){

        //ステートメント作成
		String strSQL = "SELECT * FROM YokaTitle ,YokaTitle_com ";
		// Implicit join on ID: a course is listed only when its ID is in both tables.
		strSQL = strSQL + "WHERE YokaTitle.ID = YokaTitle_com.ID ";

        Cursor c = db.rawQuery(strSQL ,null);

	    return c;
	}
	
	private Cursor YokaTitleData(){

        //ステートメント作成
		String strSQL = "SELECT * FROM YokaTitle ,YokaTitle_com ";
		strSQL = strSQL + "WHERE YokaTitle.ID = YokaTitle_com.ID ";
		// yokaId is an int, so it is concatenated without quoting.
		strSQL = strSQL + "AND YokaTitle.ID = " + yokaId;

        Cursor c = db.rawQuery(strSQL ,null);

	    return c;
	}
	
	
	private Cursor findDataStr(){

		// Cross join with no WHERE: every column of the four tables appears in each row, and
		// callers mostly read only the first row.
		String strSQL = "SELECT * FROM StrList, StrAlert, Useful, StrFixed_com";

		Cursor c = db.rawQuery(strSQL,null);
		
		 return c;
	  }
	
	  /**
	   * Finds a drawable of this package by name; getIdentifier returns 0 when none matches.
	   */
	  private int getResourceID(String res) {
	    	int resID = getResources().getIdentifier(res, "drawable", getPackageName());
	    	return resID;
	    }	  
	    /**
	     * Drops the last four characters, which suits a three-letter extension with its dot:
	     * "course1.png" becomes "course1". A string shorter than four characters makes substring
	     * throw.
	     */
	    private String deleteExtension(String res) {
	    	String result;
	    	result = res.substring(0, res.length()-4);
			return result;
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

	            // Inflates a row_model view unless the recycled view's id equals
	            // R.layout.row_section; the header branch below may replace it.
	            if (convertView == null || convertView.getId() != R.layout.row_section) {
	                convertView = inflater.inflate(R.layout.row_model, null);
	            }      
	            RowData item =  items.get(position);
	           
	            TextView txtTitle = (TextView) convertView.findViewById(R.id.textView1_row_model);
	            //サムネイル
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1_row_model);
	            
	            if(item !=null){
	           // セクションだったら
	           if (item.sectionName.startsWith("-")) {
	                // The header gets a new row_section view whose label is THEME_MODEL from the
	                // first string row, so it follows the database strings, not the row data.
	                convertView = inflater.inflate(R.layout.row_section, null);
	                
	                cStr = findDataStr();
	    			startManagingCursor(cStr);
	    			cStr.moveToFirst();
	    			
	    			sectionName = (TextView) convertView.findViewById(R.id.textView1_row_section); 
	    			sectionName.setText(cStr.getString(cStr
	    					.getColumnIndex("THEME_MODEL")));
	            
	    			 if (langNo != 0) {
	    				 sectionName.setTextSize(19);
	    			 }
	            }else{
	            	
	            	txtTitle.setText(item.title);

		            //拡張子を除いたファイル名からdrawableのリソースIDを取得
                    String res =  deleteExtension(item.imageName);
           		 	
                    // A THUMBNAIL such as "course1.png" is looked up as drawable "course1".
                    imageView.setImageResource(getResourceID(res));

	            }
	            }
	            
	            return convertView;
	        }
	     
	        @Override
	        public boolean isEnabled(int position) {
	            // Only rows whose section field equals the "" literal can be tapped, which rules
	            // out the header row.
	            return getItem(position).sectionName == "";
	        }
	    }
	    
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    }
	    
	    @Override
	    public void	onBackPressed(){
	         // Back is routed through tabBack from CommonMethod instead of the default finish.
	         tabBack();
	    }



	@Override
	public void resume() {
		// Re-applies the title bar only; the list is not rebuilt.
		setNaviBarItem();
		
	}


        
}
