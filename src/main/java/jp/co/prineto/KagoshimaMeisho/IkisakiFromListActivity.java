/*
 * Lists the named sections of one destination, one row per entry whose SECTION_NAME is not empty,
 * and opens IkisakiDetailActivity for the tapped section. The destination comes from the static
 * ikisakiId, which IkisakiListActivity sets before starting this screen. onCreate opens the
 * database, setItem sets the title and hides both tab bar buttons, and setList queries the
 * sections, fills the adapter and installs the tap handler. The StrAlert table is read only to
 * show an error message when opening or querying fails.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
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

public class IkisakiFromListActivity extends CommonMethod{

  //SQLiteDatabase
  private SQLiteDatabase db;
    
  //Activity
  private Context context;
  
  //ListView
  private ListView listView;
  private ArrayList<RowData> data;
  
  //Cursor
  private Cursor cIkisakiFrom;
  
  //遷移タイトル
  private String title;
    
  //Ikisakiテーブルで使う変数
  public static int ikisakiId;

  /**************************************************************************************************
  * ライフサイクル
  **************************************************************************************************/
 protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.listview);

      context = this;
      listView = (ListView) findViewById(R.id.listView1_listview);
      
      try{
          // A throw here leaves db null, which is how the catch block tells a failed open from a
          // failed query.
          db = CommonMethod.setDatabase(this, 0);
          setItem();
          setList();
      }catch(SQLiteException e){
          // A database that did not open has no string tables to read the message from.
          if (db == null) {
              Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
              return;
          }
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
      cIkisakiFrom = findData();
      startManagingCursor(cIkisakiFrom);
      
      //Listを表示
      boolean isEof = cIkisakiFrom.moveToFirst();            
      data = new ArrayList<RowData>();
      
      //ROW
      while( isEof ){
          
          String sectionName = cIkisakiFrom.getString( cIkisakiFrom.getColumnIndex("SECTION_NAME") ); 
          // Only the section name is filled in; the other arguments are empty strings.
          data.add(new RowData("",sectionName,"","",""));

          isEof = cIkisakiFrom.moveToNext();
      }
      CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);
      listView.setAdapter(adapter);
      
      //リストタップ
      listView.setOnItemClickListener(new ListView.OnItemClickListener() {
          public void onItemClick(
                  AdapterView<?> parent, View view, int position, long id) {
              
                  // The destination id is handed on unchanged to the detail screen.
                  IkisakiDetailActivity.ikisakiId = ikisakiId;
                  // For an ArrayAdapter the row id equals the list position, so the tapped
                  // section's 0-based position becomes sectionId; tapping the third row sets 2.
                  // The detail query filters SECTION_ID by this value, so section ids must count
                  // from 0 in this ID order.
                  IkisakiDetailActivity.sectionId = (int) id;
                  
                  // Both statics are set before next runs, so the detail screen's queries use
                  // them.
                  next(context, IkisakiDetailActivity.class, title);
          }
      });
  }

  
 /**************************************************************************************************
  * ActionBarの設定
  **************************************************************************************************/
  private void setItem(){
      title = getIntent().getStringExtra( "TITLE" );
      TabSetting.textTitle.setText( title );

      // INVISIBLE hides both buttons but keeps their space in the shared tab bar.
      TabSetting.btn_right.setVisibility(View.INVISIBLE); 
      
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

      public View getView(int position, View convertView, ViewGroup parent) {

          View view = convertView;
          // Any given view is reused, and each reused row has its title rewritten below.
          if (convertView == null) {
              // 受け取ったconvertViewがnullだったらinflaterで膨らませる
              view = inflater.inflate(R.layout.row_def, null);
          }

          // dataから該当する1行分のUserItemを取得
          final RowData item = items.get(position);

          // 上記でInflateしたViewから各Widgetのインスタンスを取得
          TextView txtTitle = (TextView) view.findViewById(R.id.textView1_row_def);
          ImageView imageView = (ImageView) view.findViewById(R.id.imageView1_row_def);
          
          // UserItemが取得できていれば(dataとの行数があっていれば)
          if (item != null) {
              txtTitle.setText(item.title);
          }
          
          txtTitle.setTypeface(null, Typeface.NORMAL );
          // Long section names wrap onto several lines instead of being cut to one.
          txtTitle.setSingleLine(false);
          imageView.setVisibility(View.GONE);
        
          return view;
      }
  }
  
  /**************************************************************************************************
   * IkisakiDetailテーブルと IkisakiDetail_com テーブルからデータを取得
   **************************************************************************************************/
   private Cursor findData(){
       
       String strSQL = "SELECT * FROM IkisakiDetail, IkisakiDetail_com ";            
       strSQL += "WHERE IkisakiDetail.ID = IkisakiDetail_com.ID ";
       
       //WHERE
       strSQL += "AND ";
       strSQL += "IKISAKI_ID = " + ikisakiId + " ";
       strSQL += "AND ";
       // Only entries that carry a section name are listed, so each row here starts a section.
       // Ordering by ID fixes the positions that become section ids.
       strSQL += "SECTION_NAME <> '' ";
       
       //Order By
       strSQL += "ORDER BY IkisakiDetail.ID";
       
       //SQLクエリ発行
       Cursor cursor = db.rawQuery( strSQL, null );
       return cursor;
   }
  
  /**************************************************************************************************
   * アラートテキストデータを取得
   **************************************************************************************************/
   private Cursor findDataStr(){
       
       // Only the error path uses this, reading the AL055 message from the first row.
       String strSQL  = "SELECT * FROM StrAlert";
       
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
           // Without an open database there is nothing to set up, so resuming does nothing.
           return;
       }
       //　アクションバーの設定
       setItem();
   }
}
