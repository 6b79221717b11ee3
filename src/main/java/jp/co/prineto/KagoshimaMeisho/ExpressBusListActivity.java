/*
 * Lists the express bus routes, joining KousokuData with KousokuData_com on R_CD and ordering by
 * R_CD. Tapping a route fills MapViewActivity's static fields and then opens the map. The fields
 * set are the stop cursors for FLG 1 and FLG 0, a pin code from the fixed string table, and the
 * route row's center and scale. setItem opens the string cursor that the click handler reads, so
 * it runs before setList.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ExpressBusListActivity extends CommonMethod {
    private ListView listView;
	private ArrayList < RowData > data;
    private String title;
    private Context context;
    private Cursor cExpressBus;
    private SQLiteDatabase db;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        
        context = this;
        listView = (ListView)findViewById(R.id.listView1_listview);
        
        try{
        	// setItem comes after the database opens, because its string query needs db, and it
        	// must precede setList so the click handler can read cStr.
        	db = CommonMethod.setDatabase(this, 0);
            setItem();
            setList();
        }catch(SQLiteException e){
        	// A database that did not open has no string tables to read the message from.
        	if (db == null) {
        		Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
        		return;
        	}
        	// The error message is the AL055 column from the string tables, which are still
        	// readable when db itself is open.
        	Cursor cursor = findDataStr();
            cursor.moveToFirst();
        	String error = cursor.getString(cursor.getColumnIndex("AL055"));
        	cursor.close();
            Toast.makeText(this, error , Toast.LENGTH_LONG).show();
        }
    }
    
    private void setList(){
    	cExpressBus = findData();
        startManagingCursor(cExpressBus);
    	boolean isEof = cExpressBus.moveToFirst();
    	
    	// ArrayListオブジェクトを生成
       	 data = new  ArrayList <RowData>();

         while(isEof){
        	// R_CD is stored as the row's code string and parsed back to an int when the row is
        	// tapped.
        	String cd = cExpressBus.getString(cExpressBus.getColumnIndex("R_CD"));
        	String title = cExpressBus.getString(cExpressBus.getColumnIndex("ROSEN_NAME"));
            data.add(new RowData(cd, title, "","",""));
            isEof = cExpressBus.moveToNext();
        }
        
        CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data); 
        listView.setAdapter(adapter);
        
        //クリックイベントを登録
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		RowData item   = (RowData) parent.getItemAtPosition(position);
        		int cd = Integer.valueOf(item.cd);
        		String title = item.title;
        		// The route query is run again here so that moveToPosition(position) lands on the
        		// same row. Both cursors use the same query and ORDER BY, so list positions match
        		// cursor positions.
        		cExpressBus = findData();
        		startManagingCursor(cExpressBus);
           		// FLG 1 stops go to the green set and FLG 0 stops to the purple set, each ordered
           		// by IK_CD.
           		MapViewActivity.cGreen = findDataBus(cd, 1);
           		MapViewActivity.cPurple = findDataBus(cd, 0);
           		// The pin kind comes from the MAP_KOSOKUBUS column of the string cursor loaded in
           		// setItem.
           		MapViewActivity.pinDataCd = cStr.getInt(cStr.getColumnIndex("MAP_KOSOKUBUS"));
           		MapViewActivity.subTitleKey = "";
           		// These static settings must be set before next starts the map, which reads them
           		// when it opens.
           		MapViewActivity.fromDetail = false;
           		MapViewActivity.cdKey = "R_CD";
           		cExpressBus.moveToPosition(position);
           		// The map center and zoom scale come from the tapped route's row, not from its
           		// stops.
           		MapViewActivity.latiCenter = cExpressBus.getDouble(cExpressBus.getColumnIndex("LATITUDE"));
           		MapViewActivity.longiCenter = cExpressBus.getDouble(cExpressBus.getColumnIndex("LONGITUDE"));
           		MapViewActivity.scale = cExpressBus.getInt(cExpressBus.getColumnIndex("SCALE"));
           		next(context, MapViewActivity.class, title);
        	}
    	});
    }
  
    /**
     * Runs from onCreate and again from resume, and each time it sets the tab header title,
     * reloads the string cursor and hides both tab buttons.
     */
    private void setItem(){
    	title = getIntent().getStringExtra("TITLE");
    	TabSetting.textTitle.setText(title);
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
    	TabSetting.btn_right.setVisibility(View.INVISIBLE);
    	TabSetting.btn_left.setVisibility(View.INVISIBLE);
    }
    
    private Cursor findDataStr(){
		// The cross join gives one row per combination, and only the first row is read for the
		// MAP_KOSOKUBUS and AL055 labels.
		String strSQL = "SELECT * FROM StrFixed_com, StrAlert";
		Cursor cursor = db.rawQuery(strSQL, null);
    	return cursor;
    }
    
    private Cursor findData(){
		String strSQL = "SELECT * FROM KousokuData, KousokuData_com ";
		strSQL += "WHERE KousokuData.R_CD = KousokuData_com.R_CD ";
		strSQL += "ORDER BY KousokuData.R_CD";
        Cursor cursor = db.rawQuery(strSQL, null);  
    	return cursor;
    }
    
    /**
     * Returns the stops of route cd with the given FLG, joined to their location and stop records.
     */
    private Cursor findDataBus(int cd, int flg){
		String strSQL = "SELECT * FROM Kousoku_com INNER JOIN KousokuLocation_com ON Kousoku_com.LOC_CD = KousokuLocation_com.LOC_CD ";
		strSQL += "INNER JOIN KousokuStop ON Kousoku_com.STP_CD = KousokuStop.STP_CD ";
		strSQL += "AND ";
		strSQL += "R_CD = " + cd + " ";
		strSQL += "AND ";
		strSQL += "FLG = " + flg + " ";
		strSQL += "ORDER BY IK_CD";
        Cursor cursor = db.rawQuery(strSQL, null);  
    	return cursor;
    }
    
    @Override
    public void onBackPressed() {
    	tabBack();
	}
    
    @Override
    public void resume() {
    	// A screen whose database did not open has nothing to show.
    	if (db == null) {
    		return;
    	}
    	setItem();
	}
	
	public class CustomAdapter extends ArrayAdapter<RowData> {
        private ArrayList<RowData> items;
        private LayoutInflater inflater; 

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> items) {
                super(context, textViewResourceId, items);
                this.items = items;
                this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        }
       
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled views are reused because every row uses the same row_def layout.
            if (convertView == null) {
                    convertView = inflater.inflate(R.layout.row_def,null);
            }
            RowData item = items.get(position);
            TextView txtTitle = (TextView)convertView.findViewById(R.id.textView1_row_def);
            ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1_row_def);
            if (item!= null) {
                    txtTitle.setText(item.title);
            }
            // The row icon is hidden for every route row.
            imageView.setVisibility(View.GONE);
			return convertView; 
        }
	}
}
