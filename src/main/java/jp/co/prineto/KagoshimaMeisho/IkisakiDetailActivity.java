/*
 * Lists the entries of one section of a destination under a header row carrying the section name,
 * and opens a dialog for each entry to go there or to view its linked page. It also sets up a map
 * button in the shared tab bar. Which rows appear depends on the static ikisakiId and sectionId,
 * which other screens must set before starting this one. onCreate opens the database, setItem
 * loads the label row into cStr and wires the tab bar, then setList builds the list and its tap
 * handler. The handlers share the cursor fields and the url and nextTitle fields.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

/*
 * 行き先詳細Activity
 */
public class IkisakiDetailActivity extends CommonMethod{
    
    //SQLiteDatabase
    private SQLiteDatabase db;
    
    //Activity
    private Context context;
    
    //ListView
    private ListView listView;
    private ArrayList<RowData> data;
    
    //Cursor
    private Cursor cStr;
    /**
     * Current result of findData. The tap handler positions it on the tapped row, the dialog's
     * first button reads it, and the map button replaces it with a fresh query.
     */
    private Cursor cIkisakiDetail;
    
    //AlertDialog
    private AlertDialog.Builder ab;
    /**
     * Dialog shown by the latest tap, kept so the two custom buttons can dismiss it before acting.
     */
    private AlertDialog ad;
    
    //PDFビューアのURL
    private String strViewer = "http://docs.google.com/viewer?url=";
    /**
     * Link of the latest tapped row, rewritten to the PDF viewer form when needed. The confirm
     * dialog's OK handler reads it when pressed, not when the dialog was built.
     */
    private String url;
    
    //遷移タイトル
    private String title;
    private String nextTitle;
    
    //地図で使う変数
    public static double latiCenter;
    /**
     * Map centre and scale are filled in by IkisakiListActivity when a destination is tapped, and
     * copied to MapViewActivity when the map button is pressed.
     */
    public static double longiCenter;
    public static int scale;
    
    //Ikisakiテーブルで使う変数
    public static int ikisakiId;
    
    //IkisakiDetailテーブルで使う変数
    public static int sectionId;
    
    /**************************************************************************************************
    * ライフサイクル
    **************************************************************************************************/
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);

        context = this;
        // Dialogs are built on the tab host's context rather than on this activity, and this one
        // builder is reused for every tap.
        ab = new AlertDialog.Builder(TabSetting.context);
        listView = (ListView) findViewById(R.id.listView1_listview);
        
        try{
            // If setDatabase throws, the assignment never happens and db stays null, which the
            // catch block uses to tell a failed open from a failed query.
            db = CommonMethod.setDatabase(this, 0);
            // setItem must run before setList, because the tap handler reads its button labels
            // from the cStr cursor that setItem loads.
            setItem();
            setList();
        }catch(SQLiteException e){
            // A database that did not open has no string tables to read the message from.
            if (db == null) {
                Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
                return;
            }
            // The database did open, so the message shown is the AL055 column of the first
            // combined string row.
            Cursor cursor = findDataStr();
            cursor.moveToFirst();
            String error = cursor.getString(cursor.getColumnIndex("AL055"));
            cursor.close();
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
   }

   /**************************************************************************************************
    * リストの設定
    **************************************************************************************************/
    private void setList(){
        cIkisakiDetail = findData();
        startManagingCursor(cIkisakiDetail);
        
        //Listを表示
        boolean isEof = cIkisakiDetail.moveToFirst();            
        // Position 0 is the header row and each cursor row follows in ID order, so list position p
        // shows cursor row p minus 1.
        data = new ArrayList<RowData>();
        
        //SECTIONNAME
        String sectionName = cIkisakiDetail.getString( cIkisakiDetail.getColumnIndex("SECTION_NAME") );
        // The adapter and isEnabled treat a row as the header only when its sectionName is not the
        // literal "", and data rows below pass that literal.
        data.add(new RowData("","","","",sectionName)); //Sectionの追加
        
        //ROW
        while( isEof ){
                
                // CELL_ID is later parsed as an int and used as this row's cursor position, so it
                // must be numeric.
                String cellId = cIkisakiDetail.getString( cIkisakiDetail.getColumnIndex("CELL_ID") );       
                String name = cIkisakiDetail.getString( cIkisakiDetail.getColumnIndex("NAME") );
                String detail = cIkisakiDetail.getString( cIkisakiDetail.getColumnIndex("DETAIL") );
                
                //リストに追加
                data.add(new RowData(cellId, name, detail, "",""));

            isEof = cIkisakiDetail.moveToNext();
        }
        CustomAdapter adapter = new CustomAdapter(this, R.layout.row_traffic, data);
        listView.setAdapter(adapter);
        
        //リストタップ
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
             
                RowData item = (RowData) parent.getItemAtPosition(position);
                
                // The cursor is positioned by CELL_ID, not by list position, so CELL_ID must equal
                // the row's 0-based index in this query. For example, the first data row sits at
                // list position 1 and needs CELL_ID 0 to reach cursor row 0.
                int cellId = Integer.valueOf( item.cd );
                nextTitle = item.title;
                
                cIkisakiDetail.moveToPosition(cellId);
                
                //ボタンをTabSettingから
                LayoutInflater inflater = TabSetting.activity.getLayoutInflater();
                View x = inflater.inflate(R.layout.al_btn, (ViewGroup)TabSetting.activity.findViewById(R.layout.al_btn));
                
                Button btn1 = (Button)x.findViewById(R.id.button1_al_btn1);
                Button btn2 = (Button)x.findViewById(R.id.button2_al_btn2);
                Button btn3 = (Button)x.findViewById(R.id.button3_al_btn3);
                // Only two of the layout's buttons are used here; the third button, the message
                // text and the second linear block are hidden.
                btn3.setVisibility(View.GONE);
                
                TextView alTitle = (TextView)x.findViewById(R.id.textView1_al_btn);
                TextView alMessage = (TextView)x.findViewById(R.id.textView2_al_btn);
                LinearLayout alLinear = (LinearLayout)x.findViewById(R.id.linear2_al_btn);
                alMessage.setVisibility(View.GONE);
                alLinear.setVisibility(View.GONE);
                
                //albtn1には[ここに行く]
                String alBtn1 = cStr.getString( cStr.getColumnIndex("GO_HERE") );  
                //alBtn2には[時刻表]
                String alBtn2 = cStr.getString( cStr.getColumnIndex("TIMETABLE") ); 
                //alCancel[キャンセル]
                String alCancel = cStr.getString( cStr.getColumnIndex("AL003") ); 
                url = cIkisakiDetail.getString( cIkisakiDetail.getColumnIndex("URL") );
                
                // With no URL the timetable button is hidden, so its listener below cannot be
                // reached for that row.
                if( url == null ){
                    btn2.setVisibility(View.GONE);
                }
                else{
                    //末尾が.pdf
                    String urlType = url.substring( url.length() - 4 );
                    if( urlType.equals(".pdf") ){
                        String strEncode = URLEncoder.encode(url);
                        url = strViewer + strEncode;
                    }
                }
                
                btn1.setText(alBtn1);
                btn2.setText(alBtn2);
                alTitle.setText(nextTitle);
                alTitle.setPadding(0, 0, 0, 20);
                // Each tap sets the cancel button and the view on the shared builder again,
                // replacing what the previous tap set.
                ab.setPositiveButton( alCancel, null);
                ab.setView(x);
                // show builds and displays the dialog. The button listeners are attached
                // afterwards and only run once the user taps a button.
                ad = ab.show();
                
                btn1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        ad.dismiss();
                        // goHere receives the shared cursor, still positioned on the tapped row by
                        // moveToPosition above.
                        goHere( cIkisakiDetail );
                    }
                });
                btn2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        ad.dismiss();
                        
                        // A second dialog shows the link itself and asks for confirmation before
                        // opening it in WebActivity.
                        AlertDialog.Builder al = new AlertDialog.Builder(TabSetting.context);
                        al.setMessage(url); //アラート詳細
                        al.setPositiveButton( cStr.getString( cStr.getColumnIndex("AL003") ), null);//キャンセルボタンを押した時の処理 null＝close
                        // Here the cancel label from AL003 is the positive button and OK is the
                        // negative one; only OK starts WebActivity.
                        al.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            //OKボタンを押した時の処理
                            public void onClick(DialogInterface dialog, int which) {
                                
                                // The title and link are read from the fields when OK is pressed,
                                // so they hold the values of the most recently tapped row.
                                Intent intent = new Intent(context,WebActivity.class);
                                intent.putExtra("WebTitle",nextTitle);
                                intent.putExtra("WebURL", url);
                                startActivity(intent);
                            }
                        });
                        al.show();
                    }
                });
            }
        });
    }

    
   /**************************************************************************************************
    * ActionBarの設定
    **************************************************************************************************/
    private void setItem(){
        // The screen title comes from the TITLE extra and is also passed on to the map screen
        // through next.
        title = getIntent().getStringExtra( "TITLE" );
        TabSetting.textTitle.setText( title );
        
        //データの取得
        cStr = findDataStr();
        startManagingCursor(cStr);
        // All labels are read from the first combined string row, so the cursor is moved there
        // once and left in place for every later read.
        cStr.moveToFirst();
        
        //MAP
        TabSetting.btn_right.setVisibility(View.VISIBLE);
        TabSetting.btn_right.setBackgroundResource(R.drawable.button);
        // The shared right-hand tab bar button becomes the map button, labelled from the MAP
        // column.
        String mapBtn = cStr.getString( cStr.getColumnIndex("MAP") );
        TabSetting.btn_right.setText( mapBtn );
        TabSetting.btn_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //次画面で設定
                cIkisakiDetail = findData();
                startManagingCursor(cIkisakiDetail);
                cIkisakiDetail.moveToFirst();
                    
                //Cursorの引数とMapViewActivityのBasePinに渡す値を設定
                MapViewActivity.cRed = findDataIkisaki("Red");
                MapViewActivity.cGreen = findDataIkisaki("Green");
                MapViewActivity.cPurple = findDataIkisaki("Purple");
                // MAP_IKISAKI from the label row is passed to the map as its pin data code.
                MapViewActivity.pinDataCd = cStr.getInt( cStr.getColumnIndex("MAP_IKISAKI") );
                MapViewActivity.subTitleKey = "";
                
                //IkisakiDetailActivityの変数をCenterに渡す
                MapViewActivity.latiCenter = IkisakiDetailActivity.latiCenter;
                MapViewActivity.longiCenter = IkisakiDetailActivity.longiCenter;
        
                //DetailからかListからか
                MapViewActivity.fromDetail = false;
                
                //ID、または_ID
                MapViewActivity.cdKey = "ID";
                
                //スケール
                MapViewActivity.scale = IkisakiDetailActivity.scale;
            
                // All the map screen's static inputs are assigned before next is called.
                next(context, MapViewActivity.class, title);
            }
        });
        
        //戻るボタン
        TabSetting.btn_left.setVisibility(View.INVISIBLE);     
    }

    /**************************************************************************************************
    * カスタムアダプター
    **************************************************************************************************/
    public class CustomAdapter extends ArrayAdapter<RowData> {
        
        private LayoutInflater inflater;
        private ArrayList<RowData> items;
        
        public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            
            // 1row分のViewを膨らませるためのinflater
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The header row gets a freshly inflated section layout. Data rows get the traffic row
         * layout, with the subtitle folded into the title text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // A given view is reused only when it is non-null and its id differs from
            // R.layout.row_section; otherwise a new row_traffic view is inflated.
            if (convertView == null || convertView.getId() != R.layout.row_section) {
                // 受け取ったconvertViewがnullだったらinflaterで膨らませる
                view = inflater.inflate(R.layout.row_traffic, null);
            }

            // dataから該当する1行分のUserItemを取得
            final RowData item = items.get(position);

            // 上記でInflateしたViewから各Widgetのインスタンスを取得
            TextView txtTitle = (TextView) view.findViewById(R.id.textView1_row_traffic);
            TextView txtSubTitle = (TextView) view.findViewById(R.id.textView2_row_traffic);
            
            LogV("Log1", "▼ikiD▼subtitle: " + item.subTitle);
            
            // UserItemが取得できていれば(dataとの行数があっていれば)
            if (item != null) {
                // それぞれにsetしていく
                // row_section
                if( item.sectionName != "" ){
                    // A sectionName other than the literal "" marks the header, which always gets
                    // a new row_section view with its name in black.
                    view = inflater.inflate(R.layout.row_section, null);
                    TextView txtSection = (TextView) view.findViewById(R.id.textView1_row_section);
                    txtSection.setText(item.sectionName);
                    txtSection.setTextColor(getResources().getColor(R.color.black));
                }
                else{
                  //subtitleがnullだったら二重に表示しないように処理加える
                    String cellTitle;
                    // A present subtitle goes on a second line of the title, so title "A" with
                    // subtitle "B" shows "A\nB". A null subtitle leaves the title as it is.
                    if(item.subTitle != null ){
                        cellTitle = item.title + "\n" +item.subTitle;
                    }
                    else{
                        cellTitle = item.title;
                    }

                    txtTitle.setText(cellTitle);
                }
            }
            
            txtTitle.setTypeface(null, Typeface.NORMAL);
            // The subtitle is already part of the title text, so its own view is hidden.
            txtSubTitle.setVisibility(View.GONE);
            return view;
        }
        
        @Override
        public boolean isEnabled(int position) {
            RowData item = getItem(position);
            // The header row cannot be tapped, which also keeps its empty cd away from
            // Integer.valueOf in the tap handler; every other row is enabled.
            if (item.sectionName == "") {
                //セクションじゃないすべてをタップ可能に
                return true;
            }else {
                //セクションはタップ不可能に
                return false;
            }
        }
    }
    
    /**************************************************************************************************
    * ActionBarテキストデータを取得
    **************************************************************************************************/
    private Cursor findDataStr(){
        
        // Listing the four string tables with no WHERE clause pairs every row of each with every
        // row of the others. The labels come from the first combined row, and an empty table
        // leaves no rows at all.
        String strSQL  = "SELECT * FROM StrButton, StrList, StrAlert, StrFixed_com";
        
        //SQLクエリ発行
        Cursor cursor = db.rawQuery( strSQL, null );
        return cursor;
    }
    
    /**************************************************************************************************
    * IkisakiDetailテーブルと IkisakiDetail_com テーブルを結合
    **************************************************************************************************/
    private Cursor findData(){
        
        String strSQL = "SELECT * FROM IkisakiDetail, IkisakiDetail_com ";            
        strSQL += "WHERE IkisakiDetail.ID = IkisakiDetail_com.ID ";
        
        //WHERE
        strSQL += "AND ";
        // The static ints are concatenated straight into the WHERE clause. Ordering by ID gives
        // the row order that CELL_ID positions refer to.
        strSQL += "IKISAKI_ID = " + ikisakiId + " ";
        strSQL += "AND ";
        strSQL += "SECTION_ID = " + sectionId + " ";
        
        //Order By
        strSQL += "ORDER BY IkisakiDetail.ID";
        
        //SQLクエリ発行
        Cursor cursor = db.rawQuery( strSQL, null );
        return cursor;
    }
    
    /**************************************************************************************************
    * IkisakiDetailと IkisakiDetail_com を結合して、PIN_COLORで種類分け
    **************************************************************************************************/
    private Cursor findDataIkisaki( String pinColor ){
        
        String strSQL = "SELECT * FROM IkisakiDetail, IkisakiDetail_com ";            
        strSQL += "WHERE IkisakiDetail.ID = IkisakiDetail_com.ID ";
        
        //WHERE
        strSQL += "AND ";
        strSQL += "IKISAKI_ID = " + ikisakiId + " ";
        strSQL += "AND ";
        strSQL += "SECTION_ID = " + sectionId + " ";
        strSQL += "AND ";
        // The colour is quoted as a string literal, and the only callers pass "Red", "Green" and
        // "Purple". No ORDER BY is requested for these rows.
        strSQL += "PIN_COLOR = " + "'" + pinColor + "'";

        //SQLクエリ発行
        Cursor cursor = db.rawQuery( strSQL, null );
        return cursor;
    }
    
    /**************************************************************************************************
    * 戻るボタンの処理
    **************************************************************************************************/
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back presses go only to tabBack.
        tabBack();
    }
    
    /**************************************************************************************************
    * 再開時の処理
    **************************************************************************************************/
    @Override
    public void resume(){
        // A screen whose database did not open has nothing to show.
        if (db == null) {
            // Without an open database, setItem's label query could not run, so resuming does
            // nothing.
            return;
        }
        //　テキストデータの取得とアクションバーの設定
        setItem();
    }
}
