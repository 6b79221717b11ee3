/*
 * Builds the detail list for the express bus route selected through the static busNo, with a
 * header row titled strSection, one phone row per operating company, a timetable row and a "go
 * here" row. busNo, strSection and ikCd are read in onCreate and on tap, so they must be set
 * before the activity is created. Every label comes from the first row of cStr, the string-table
 * cursor that setItem opens. The cd code of each row chooses the tap action: "0" asks to dial, "1"
 * opens the timetable page, and "2" hands the ikCd location to CommonMethod.goHere.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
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

public class ExpressBusDetailActivity extends CommonMethod {
    private ListView listView;
	private ArrayList < RowData > data;
	private TelephonyManager telManager;
    private String devId;
    private String tel;
    private String url;
    public static int busNo;
    public static String strSection;
    public static int ikCd;
    private String title;
    private Context context;
    private Cursor cStr;
    private Cursor cExpressDetail;
    private Cursor cBusLocation;
    private SQLiteDatabase db;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);

        context = this;
        // busNo is logged here because every route query in this screen filters on it.
        LogV("Log1", "★busNo:" + busNo);
        // The dialog builder uses the tab host's context, not this activity's, so dialogs are
        // shown by the enclosing tab screen.
        ab = new AlertDialog.Builder(TabSetting.context);
        listView = (ListView)findViewById(R.id.listView1_listview);
        
        try{
        	db = CommonMethod.setDatabase(this, 0);
            // setItem must run before setList, because setList and the click handler read labels
            // from the cStr cursor.
            setItem();
            setList();
        }catch(SQLiteException e){
        	// A database that did not open has no string tables to read the message from.
        	if (db == null) {
        		Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
        		return;
        	}
        	// The error text is taken from the AL055 column of the string tables, so the toast
        	// uses the same label source as the rest of the screen.
        	Cursor cursor = findDataStr();
            cursor.moveToFirst();
        	String error = cursor.getString(cursor.getColumnIndex("AL055"));
        	cursor.close();
            Toast.makeText(this, error , Toast.LENGTH_LONG).show();
        }
        
        telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // devId is read after the list is built, but getView and isEnabled only run at layout
        // time, so they see the value; when it is null, phone rows are disabled and lose their
        // icon.
        devId =  telManager.getDeviceId();
    }
    
    private void setList(){
		// A new string cursor is opened because setList needs labels such as TEL, TIMETABLE and
		// GO_HERE from its first row.
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		cExpressDetail = findDataKousokuDetail();
		startManagingCursor(cExpressDetail);
    	boolean isEof = cExpressDetail.moveToFirst();
    	// ArrayListオブジェクトを生成
       	data = new  ArrayList <RowData>();
       	// The first row carries only a section name, which makes the adapter draw it as a header
       	// and keeps it disabled.
       	data.add(new RowData("", "", "", "", strSection));
    	while(isEof){
    		String tel = cExpressDetail.getString(cExpressDetail.getColumnIndex("TEL"));
    		// Every phone row uses the same TEL label as its title, with the company name as
    		// subtitle and the number in imageName.
    		String title = cStr.getString(cStr.getColumnIndex("TEL"));
    		String subTitle = cExpressDetail.getString(cExpressDetail.getColumnIndex("B_COMPANY_NAME"));
            data.add(new RowData("0", title, subTitle, tel, ""));
            isEof = cExpressDetail.moveToNext();
        }
       
        //時刻表を追加
        String url = findDataTimeTable();
        String title = cStr.getString(cStr.getColumnIndex("TIMETABLE"));
        data.add(new RowData("1", title, "", url, ""));
        
        title = cStr.getString(cStr.getColumnIndex("GO_HERE"));
        data.add(new RowData("2", title, "", "", ""));

        CustomAdapter adapter = new CustomAdapter(this, R.layout.row_detail, data); 
        listView.setAdapter(adapter);
        
        onClickListItem();
    }
    
    private void onClickListItem(){
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		RowData item   = (RowData) parent.getItemAtPosition(position);
        		// AL003 labels the button that only closes the dialog, and AL058 labels the button
        		// that performs the action.
        		String cancelBtn = cStr.getString(cStr.getColumnIndex("AL003"));
		        String alOk = cStr.getString(cStr.getColumnIndex("AL058"));	
           		AlertDialog.Builder al;
           		al = new AlertDialog.Builder(TabSetting.context);
        		// The header row has an empty cd, but isEnabled returns false for it, so taps that
        		// reach this parse come from rows coded "0", "1" or "2".
        		int actionFlg = Integer.valueOf(item.cd);
        		if(actionFlg == 0){
        			View tv0 = TabSetting.activity.getLayoutInflater().inflate ( 
                            R.layout.al_def,
                            (ViewGroup) TabSetting.activity.findViewById(R.layout.al_def));
        			TextView alTitle = (TextView) tv0.findViewById(R.id.textView1_al_def);
            		TextView alMessage = (TextView) tv0.findViewById(R.id.textView2_al_def);
            		
            		// The number is kept in a field so that the dial listener can read it when the
            		// button is pressed.
            		tel = item.imageName;
            		String call = cStr.getString(cStr.getColumnIndex("AL012"));
            		alTitle.setText(call);
            		alMessage.setText(tel);
	        		al.setPositiveButton(cancelBtn, null);
        			
	       		    // The action sits on the negative button, which carries the AL058 label, while
	       		    // the positive button carries the AL003 label and does nothing.
	       		    al.setNegativeButton(alOk,new DialogInterface.OnClickListener() {
	       		        public void onClick(DialogInterface dialog, int whichButton) {
    		        	    Uri uri = Uri.parse("tel:" + tel);
    		        	    // ACTION_DIAL opens the dialer with the number filled in and does not
    		        	    // place the call.
    		        	    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
    		        	    startActivity(intent);
                        }
	       		    });
	        		
	        		al.setView(tv0);
	        		al.show();  
        		}else if(actionFlg == 1){
	        		url = item.imageName;
	        		al.setMessage(url);
	        		al.setPositiveButton(cancelBtn, null);
        			
	       		    al.setNegativeButton(alOk,new DialogInterface.OnClickListener() {
	       		        public void onClick(DialogInterface dialog, int whichButton) {
	       		        	Intent intent = new Intent(context, WebActivity.class);
	        		    	// title here is the screen title set in setItem, not the TIMETABLE
	        		    	// label from setList, so the web page is headed with the route title.
	        		    	intent.putExtra("WebTitle", title);
	        		    	intent.putExtra("WebURL", url);
	       		    		startActivity(intent);
                        }
	       		    });
        			
        			al.show();
        		}else if(actionFlg == 2){
            		// Each tap runs a new query for the ikCd stop and location rows, and goHere
            		// receives the cursor positioned on the first match.
            		cBusLocation = findDataBusLocation();
            		startManagingCursor(cBusLocation);
            		cBusLocation.moveToFirst();
            		CommonMethod.goHere(cBusLocation);
        		}
        	}
    	});
    }

    /**
     * Runs from onCreate and again from resume, and each time it sets the tab header title,
     * reopens the string cursor and hides both tab buttons.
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
		// The cross join returns one row for each combination of rows in the three tables, and
		// callers read only the first row for every label column.
		String strSQL = "SELECT * FROM StrButton, StrList, StrAlert";
		Cursor cursor = db.rawQuery(strSQL, null);
    	return cursor;
    }    

    private Cursor findDataKousokuDetail(){
		// Joins each detail row to both company tables on B_CD and orders by the detail rowid, so
		// companies appear in their stored order.
		String strSQL = "SELECT KousokuDetail_com.rowid, * FROM KousokuDetail_com, KousokuBusCom, KousokuBusCom_com ";
		strSQL += "WHERE KousokuDetail_com.B_CD = KousokuBusCom.B_CD ";
		strSQL += "AND KousokuDetail_com.B_CD = KousokuBusCom_com.B_CD ";
		strSQL += "AND KousokuDetail_com.R_CD = " + busNo + " ";
		strSQL += "ORDER BY KousokuDetail_com.rowid";
        Cursor cursor = db.rawQuery(strSQL, null);  
    	return cursor;
    }
    
    private Cursor findDataBusLocation(){
		String strSQL = "SELECT * FROM Kousoku_com, KousokuStop, KousokuLocation_com ";
		strSQL += "WHERE ";
		strSQL += "Kousoku_com.LOC_CD = KousokuLocation_com.LOC_CD ";
		strSQL += "AND ";
		strSQL += "Kousoku_com.STP_CD = KousokuStop.STP_CD ";
		strSQL += "AND ";
		// ikCd chooses the stop, and the joins add its location and stop rows.
		strSQL += "Kousoku_com.IK_CD = " + ikCd;
        Cursor cursor = db.rawQuery(strSQL, null);  
    	return cursor;
    }
    
    private String findDataTimeTable(){
    	LogV("Log1", "findDataTimeTable");
		String strSQL = "SELECT * FROM KousokuData_com ";
		strSQL += "WHERE ";
		strSQL += "R_CD = " + busNo;
        Cursor cursor = db.rawQuery(strSQL, null);  
    	startManagingCursor(cursor);
    	cursor.moveToFirst();
    	String timeTable = cursor.getString(cursor.getColumnIndex("B_TIME_TABLE"));
    	return timeTable;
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
    		// row_detail is inflated for a new view or when the recycled view does not match the
    		// row_section id.
    		if(convertView==null || convertView.getId()!=R.layout.row_section){
    			convertView = inflater.inflate(R.layout.row_detail, null);
    		}
  
            RowData item = items.get(position);
            TextView txtTitle = (TextView)convertView.findViewById(R.id.textView1_row_detail);
            TextView txtSubTitle = (TextView)convertView.findViewById(R.id.textView2_row_detail);
            
            
            
            if(item!=null) {
            	if(item.sectionName!=""){
            		// Header rows get a freshly inflated row_section view in place of the
            		// row_detail view.
            		convertView = inflater.inflate(R.layout.row_section, null);
            		
            		TextView txtSection = (TextView)convertView.findViewById(R.id.textView1_row_section);
            		txtSection.setText(item.sectionName);
            		txtSection.setTextColor(getResources().getColor(R.color.black));
            	}else{
			        txtTitle.setText(item.title);
			        txtSubTitle.setText(item.subTitle);
            		
            		// Only phone rows depend on devId, and without it their icon is hidden to
            		// match the disabled state from isEnabled.
            		if(item.cd.equals("0")){
                		if(devId == null){
                    		ImageView img = (ImageView)convertView.findViewById(R.id.imageView1_row_detail);
                    		img.setVisibility(View.GONE);
                		}
            		}
            	}
            }
            txtSubTitle.setTextColor(getResources().getColor(R.color.black));
			return convertView; 
        }
        
        @Override
        public boolean isEnabled(int position) {
        	// For the header, sectionName is non-empty, so the result is false. For a phone row
        	// ("0") with devId null, it is also false. Timetable, go-here and phone rows with a
        	// device id return true.
        	return getItem(position).sectionName==""? 
        			(getItem(position).cd.equals("0")? devId != null : true) : false;
       }

    }
}
