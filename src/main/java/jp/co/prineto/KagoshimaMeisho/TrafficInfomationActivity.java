/*
 * Shows the traffic topics from the joined TrafficList and TrafficList_com tables as an icon list
 * on the Useful tab's screen stack, and opens a further screen for the tapped row. onCreate opens
 * the database, builds the list, then sets the navigation bar title from the intent's TITLE extra;
 * resume repeats only that last step. next starts the chosen screen through UsefulActivity's local
 * activity manager and stacks its window on UsefulActivity's container, hiding the screen beneath.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class TrafficInfomationActivity extends CommonMethod{
	
	/** メンバ変数一覧
	 * cTrafficInfo　・・・TrafficInfoのデータ
	 * db          　・・・データベース
	 * data        　・・・リストビューセットのためのデータ
	 * listView    　・・・リストビュー
	 * title       　・・・ナビゲーションバーにセットされるタイトル
	 * context     　・・・コンテキスト
	 */
	
	private Cursor cTrafficInfo;
	
	/**
	 * Null when the open in onCreate failed; resume checks it before touching the screen.
	 */
	private SQLiteDatabase db;
	private ArrayList<RowData> data;
	private ListView listView;
	private String title;
	/**
	 * This activity, used by next as the context of the intent.
	 */
	private Context context;
	
	
	/** ☆メソッド一覧　
	 * onCreate			・・・初回起動時生成
	 * setList			・・・リストビューのセット
	 * setItem			・・・ナビゲーションバーとタブのセット
	 * findData 		・・・データ取得
	 * findDataStr		・・・文言のデータを取得
	 * getResourceID	・・・リソースIDを抽出
	 * deleteExtension	・・・.pngを抜き取る
	 * CustomAdapter	・・・リストビューを作成
	 * next				・・・画面遷移
	 * onBackPressed	・・・戻るボタン
	 * onResume			・・・onResume
	 * resume			・・・resume
	*/
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		
		context = this;
		
		
		//ListViewの生成
		listView = (ListView) findViewById(R.id.listView1_listview);
		
		
		// An SQLiteException from opening the database or from setList's query lands in the
		// handler below.
		try {
			//データベースの作成
			db = CommonMethod.setDatabase(this, 0);
			setList();
			
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			
			// Only StrAlert is queried here and read from its first row; the cursor is closed at
			// once since the activity does not manage it.
			Cursor cursor = findDataStr();
			cursor.moveToFirst();
			//AL055
			String msg = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		
		// Runs whether or not the list loaded, once the database is open, since the title comes
		// from the intent and not the database.
		setItem();
		
	}
	
	
	/**
	 * 【機　能】
	 * リストビューの表示
	 */
	private void setList(){
		
			cTrafficInfo = findData();
			// The activity manages this cursor, so its closing follows the activity's lifecycle.
			startManagingCursor(cTrafficInfo);
			// An empty result gives an empty list, since moveToFirst then returns false.
			boolean isEof = cTrafficInfo.moveToFirst();
			data = new ArrayList<RowData>();
			
			while (isEof) {
		
				// Each joined row becomes one RowData from TRA_CD, NAME and ICON; the empty
				// strings fill fields this screen does not use.
				data.add(new RowData(
		
					cTrafficInfo.getString(cTrafficInfo
							.getColumnIndex("TRA_CD")),
					cTrafficInfo.getString(cTrafficInfo
							.getColumnIndex("NAME")),
					"",
					cTrafficInfo.getString(cTrafficInfo
							.getColumnIndex("ICON")),
					""));
				
				isEof = cTrafficInfo.moveToNext();
			}
			
			CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);
			listView.setAdapter(adapter);
			
			//リストビューのクリックイベント
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					RowData item = (RowData) parent.getItemAtPosition(position);
					String title = item.title;
					Class<?> cls;
					// ArrayAdapter reports an item's id as its position, so no is the row index in
					// TRA_CD order; the third row (2), for example, opens ExpressBusListActivity.
					int no = (int) id;
					
					//クリック時の遷移先を設定
					switch (no){
						case 0:
							//渋滞情報
							TrafficListActivity.trafficNo = no;
							cls = TrafficListActivity.class;
							next(cls, title);
							break;
						case 1:

							//高速料金
							TrafficListActivity.trafficNo = no;
							cls = TrafficListActivity.class;
							next(cls, title);
							break;
						case 2:
							//高速バス
							cls = ExpressBusListActivity.class;
							next(cls, title);
							break;
						case 3:
							//行先
							cls = IkisakiListActivity.class;
							next(cls, title);
							break;
						case 4:
							//交通ナビ
							cls = TrafficNaviActivity.class;
							next(cls, title);
							break;
					}
				}
			});	
	}
	
	
	/**
	 * ナビゲーションバーとタブのセット
	 */
	private void setItem(){
		
		//ナビゲーションバーのタイトルの取得
		title = getIntent().getStringExtra("TITLE");
		// Both buttons are GONE, so they take no space in the bar.
		TabSetting.textTitle.setText(title);
		
        //左側（戻るボタン）
        TabSetting.btn_left.setVisibility(View.GONE);
        
        //右側（ホームボタン）
        TabSetting.btn_right.setVisibility(View.GONE);

	}
	
	
	/**
	 * データ取得
	 */
	private Cursor findData(){
		
		// ORDER BY TRA_CD fixes the row order, and with it which screen each position opens.
		String strSQL = "SELECT * FROM TrafficList, TrafficList_com ";
		strSQL += "WHERE TrafficList.TRA_CD = TrafficList_com.TRA_CD ";
		strSQL += "ORDER BY TrafficList.TRA_CD";

		Cursor c = db.rawQuery(strSQL, null);

		return c;
	}
	
	
	
	/**
	 * 文言のデータを取得
	 */
	private Cursor findDataStr() {
		String strSQL = "SELECT * FROM StrAlert";
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}
	
	
	/**
	 * リソースIDを抽出
	 */
	private int getResourceID(String name){
		
        // getIdentifier returns 0 when no drawable of that name exists in this package.
        int resourceId = this.getResources().getIdentifier(name, "drawable", this.getPackageName());

        return resourceId;
	}
	
	
	/**
	 * 拡張子を捨てる
	 */
	private String deleteExtension(String name){
	    
	    // Drops the last four characters, so "bus.png" becomes "bus"; names are expected to end in
	    // a four-character extension.
	    String str = name.substring(0, name.length() - 4);
	    
	    return str;
	}
	
	
	/** CustomAdapterクラス */
	public class CustomAdapter extends ArrayAdapter<RowData> {
		
		private ArrayList<RowData> items;
		private LayoutInflater inflater;
	
		public CustomAdapter(
			Context context, int textViewResourceId,
			ArrayList<RowData> objects){
			
			super(context, textViewResourceId, objects);
			
			items = objects;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View view = convertView;
			
			if (view == null){
				// Inflated only when there is no recycled view to reuse.
				view = inflater.inflate(R.layout.row_def, null);
			}
	
			RowData item = (RowData)items.get(position);
	
			TextView txtTitle = (TextView)view.findViewById(R.id.textView1_row_def);
	
			ImageView imageView = (ImageView)view.findViewById(R.id.imageView1_row_def);
	
			if (item != null){
				txtTitle.setText(item.title);
				// The ICON file name becomes a drawable resource name, then a resource id.
				String imagename = deleteExtension(item.imageName);
				imageView.setImageResource(getResourceID(imagename));
			}
	
			return view;
		}
	}
	
	
	/**
	 * 画面遷移
	 */
	public void next(Class<?> cls, String title){
		
		Intent intent = new Intent(context, cls);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TITLE", title);
		
		// The class name serves as the id in UsefulActivity's manager, so each screen class has
		// one id.
		String id = cls.getName();
		// Starts the screen inside UsefulActivity's local activity manager and returns its window,
		// instead of switching the whole activity.
		Window window= UsefulActivity.lam.startActivity(id,intent);
		
		// The new screen's decor view is stacked on UsefulActivity's container, and the screen
		// that was on top before it is hidden.
		// Held as in CommonMethod.next, so getContext() gives the screen's activity.
		FrameLayout screen = new FrameLayout(window.getContext());
		screen.addView(window.getDecorView());
		UsefulActivity.container.addView(screen);
		// getChildCount() - 2 is the screen that was on top before the add; with two children
		// before, the new screen lands at index 2 and index 1 is hidden.
		UsefulActivity.container.getChildAt(UsefulActivity.container.getChildCount()-2).setVisibility(View.INVISIBLE);
	}
	
	
	/** 戻るボタンの設定 */
	public void onBackPressed(){
		// Back goes to the inherited tabBack instead of the default finish.
		tabBack();
	}
	
	
	/** resume */
	@Override
	protected void onResume() {
		// Unlike SportsCategoryActivity, no stacked screen is woken here; the title comes back
		// through resume.
		super.onResume();

	}
	
	/** resume */
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		
		// Re-applies the title and GONE buttons on TabSetting's shared views, which other screens
		// change while this one is covered.
		setItem();
	}
	
	
	
	
}
