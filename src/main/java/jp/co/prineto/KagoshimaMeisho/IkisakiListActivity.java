/*
 * Lists every destination from Ikisaki joined with Ikisaki_com in ID order, showing each row's
 * title and subtitle. A tap stores the destination id for IkisakiFromListActivity, and the map
 * centre and scale for IkisakiDetailActivity, in their static fields. It then opens
 * IkisakiFromListActivity, titled with the tapped name. onCreate opens the database, setItem sets
 * the title and removes both tab bar buttons, and setList fills the adapter and installs the tap
 * handler.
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

public class IkisakiListActivity extends CommonMethod{

  //SQLiteDatabase
  private SQLiteDatabase db;
    
  //Activity
  private Context context;
  
  //ListView
  private ListView listView;
  private ArrayList<RowData> data;
  
  //Cursor
  private Cursor cIkisaki;
  
  //遷移タイトル
  private String title;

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
      cIkisaki = findData();
      startManagingCursor(cIkisaki);
      
      //Listを表示
      boolean isEof = cIkisaki.moveToFirst();            
      // Rows are added in cursor order with no header row, so list position p matches cursor row
      // p.
      data = new ArrayList<RowData>();
      
      //ROW
      while( isEof ){
              
          data.add(new RowData(
                  cIkisaki.getString( cIkisaki.getColumnIndex("ID") ), 
                  cIkisaki.getString( cIkisaki.getColumnIndex("IKISAKI") ), 
                  cIkisaki.getString( cIkisaki.getColumnIndex("DETAIL") ),
                  "", ""));

          isEof = cIkisaki.moveToNext();
      }
      CustomAdapter adapter = new CustomAdapter(this, R.layout.row_sub, data);
      listView.setAdapter(adapter);
      
      //リストタップ
      listView.setOnItemClickListener(new ListView.OnItemClickListener() {
          public void onItemClick(
                  AdapterView<?> parent, View view, int position, long id) {
           
              RowData item = (RowData) parent.getItemAtPosition(position);

              // Integer.valueOf throws NumberFormatException on a non-numeric cd, so the stored
              // value must be numeric.
              int cd = Integer.valueOf( item.cd );
              String nextTitle = item.title;
              
              //タップした行のデータを参照
              cIkisaki = findData();
              startManagingCursor(cIkisaki);
              cIkisaki.moveToPosition(position);
              
              // The tapped destination's id selects which sections IkisakiFromListActivity lists.
              IkisakiFromListActivity.ikisakiId = cd;
              
              //IkisakiDetailActivityで使う
              IkisakiDetailActivity.latiCenter = cIkisaki.getDouble( cIkisaki.getColumnIndex("LATITUDE") );
              IkisakiDetailActivity.longiCenter = cIkisaki.getDouble( cIkisaki.getColumnIndex("LONGITUDE") );
              IkisakiDetailActivity.scale = cIkisaki.getInt( cIkisaki.getColumnIndex("SCALE") );

              // Every static is set before next starts the section list, titled with the tapped
              // destination's name.
              next(context, IkisakiFromListActivity.class, nextTitle);
          }
      });
  }

  
 /**************************************************************************************************
  * ActionBarの設定
  **************************************************************************************************/
  private void setItem(){
      title = getIntent().getStringExtra( "TITLE" );
      TabSetting.textTitle.setText( title );
      // GONE removes both tab bar buttons from the layout, unlike the INVISIBLE used on the deeper
      // screens.
      TabSetting.btn_right.setVisibility(View.GONE);
      
      //戻るボタン
      TabSetting.btn_left.setVisibility(View.GONE);     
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
          // Any given view is reused, and each reused row has its title and subtitle rewritten
          // below.
          if (convertView == null) {
              // 受け取ったconvertViewがnullだったらinflaterで膨らませる
              view = inflater.inflate(R.layout.row_sub, null);
          }

          // dataから該当する1行分のUserItemを取得
          final RowData item = items.get(position);

          // 上記でInflateしたViewから各Widgetのインスタンスを取得
          TextView txtTitle = (TextView) view.findViewById(R.id.textView1_row_sub);
          TextView txtSubTitle = (TextView) view.findViewById(R.id.textView2_row_sub);
          ImageView imageView = (ImageView) view.findViewById(R.id.imageView1_row_sub);
          
          // UserItemが取得できていれば(dataとの行数があっていれば)
          if (item != null) {
              txtTitle.setText(item.title);
              txtSubTitle.setText(item.subTitle);
          }
          
          // The row image is hidden on this list.
          imageView.setVisibility(View.GONE);
        
          return view;
      }
  }
  
  /**************************************************************************************************
   * Ikisakiテーブルと Ikisaki_com テーブルからデータを取得
   **************************************************************************************************/
   private Cursor findData(){
       
       // Ikisaki and Ikisaki_com are paired by ID with no other filter, so every joined
       // destination appears.
       String strSQL = "SELECT * FROM Ikisaki, Ikisaki_com ";            
       strSQL += "WHERE Ikisaki.ID = Ikisaki_com.ID ";
       
       //Order By
       strSQL += "ORDER BY Ikisaki.ID";
       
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
