/*
 * Lists sports categories from the joined SportsCategory and SportsCategory_com tables, each row
 * with its thumbnail, and opens ListdataActivity for the tapped category. onCreate opens the
 * database, builds the list and then sets the shared navigation bar in TabSetting; resume repeats
 * only the navigation bar step. The container, lam and context of the live instance are published
 * in static fields, and onResume wakes whichever screen sits on top of that container.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.LocalActivityManager;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SportsCategoryActivity extends CommonMethod{

	private Cursor cSports;
	public static Cursor cStr;

	private SQLiteDatabase db;
	private ArrayList<RowData> data;
	/**
	 * Static, so other classes reach the container and local activity manager of the instance
	 * created last; each onCreate replaces them.
	 */
	public static FrameLayout container;
	public static LocalActivityManager lam;
	public static Context context;
	private ListView listView;
	private String title;
	private int catCd;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usefulactivity);
		
		//ローカルアクティビティのセット
		container = (FrameLayout)findViewById(R.id.frame1_usefulactivity);
		context = this;
		lam = getLocalActivityManager();
	
		//ListViewの生成
		listView = (ListView) findViewById(R.id.listView1_usefulactivity);
		
		//データベースの作成
		try {
			// setList runs only once the database is open; an SQLiteException from either call
			// lands in the handler below.
			db = CommonMethod.setDatabase(this, 0);
			setList();
			
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}

			// Only the first row of the string tables is read, and this cursor is closed by hand
			// since the activity does not manage it.
			Cursor cursor = findDataStr();
			cursor.moveToFirst();
			String msg = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			
			//AL055
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		
		
		// The navigation bar is set whether or not the list loaded, once the database is open.
		setNaviBarItem();
	}
	

	
	/**
	 * 【機　能】
	 * リストビューの表示
	 */
	private void setList(){
		
		cSports = findData();
		// The activity manages this cursor, so its closing follows the activity's lifecycle and
		// setList never closes it.
		startManagingCursor(cSports);
		// moveToFirst returns false on an empty result, so no rows still gives an adapter and a
		// click listener over an empty list.
		boolean isEof = cSports.moveToFirst();
		data = new ArrayList<RowData>();
			
		while (isEof) {
	
			// Each joined row becomes one RowData built from its CAT_CD, NAME and THUMBNAIL
			// columns; the two empty strings fill fields this screen does not use.
			data.add(new RowData(

				cSports.getString(cSports
						.getColumnIndex("CAT_CD")),
				cSports.getString(cSports
						.getColumnIndex("NAME")),
				"",
				cSports.getString(cSports
						.getColumnIndex("THUMBNAIL")),
				""));
			
			isEof = cSports.moveToNext();
		}
		
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);
		listView.setAdapter(adapter);
		
		//リストビューのクリックイベント
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				RowData item = (RowData) parent.getItemAtPosition(position);
				String title = item.title;
				String catCdStr = item.cd;
				// CAT_CD must hold decimal digits, or parseInt throws NumberFormatException; the
				// category code reaches ListdataActivity through its static fields, and only the
				// title goes to next.
				catCd = Integer.parseInt(catCdStr);
				
				//ListdataActivityの統合カテゴリのコードを渡す
				ListdataActivity.cdu = catCd;
				ListdataActivity.listNou = 3;
				next(context,ListdataActivity.class,title);

			}
		});
	}
	
	
	/**
	 * ナビゲーションバーのセット
	 */
	private void setNaviBarItem(){	
		
		
		//ナビゲーションバーのタイトルの取得
		cStr = findDataStr();
		// Each resume call hands a new managed cursor to the activity.
		startManagingCursor(cStr);
		cStr.moveToFirst();
		
		// Writes into TabSetting's shared title view, so TabSetting.onCreate must have run; both
		// buttons are made INVISIBLE, which keeps their space in the bar.
		title = cStr.getString(cStr.getColumnIndex("SPORTSEVENTS"));
		TabSetting.textTitle.setText(title);
		
        //左側（戻るボタン）
        TabSetting.btn_left.setVisibility(View.INVISIBLE);
        
        //右側（ホームボタン）
        TabSetting.btn_right.setVisibility(View.INVISIBLE);
		
	}
	
	
	/**
	 * データ取得
	 */
	private Cursor findData(){
		
		String strSQL = "SELECT * FROM SportsCategory, SportsCategory_com ";
		strSQL += "WHERE SportsCategory.CAT_CD = SportsCategory_com.CAT_CD ";
		strSQL += "ORDER BY SportsCategory.CAT_CD";

		Cursor c = db.rawQuery(strSQL, null);

		return c;
	}
	
	
	/**
	 * 文言のデータを取得
	 */
	private Cursor findDataStr() {
		// A cross join with no WHERE clause: callers read only the first row, whose columns
		// include SPORTSEVENTS and AL055.
		String strSQL = "SELECT * FROM StrTitle, StrFixed_com, StrAlert";
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}
	
	
	
	/**
	 * リソースIDを抽出
	 */
	private int getResourceID(String name){
		
        // getIdentifier looks the name up among this package's drawables and returns 0 when no
        // such drawable exists.
        int resourceId = this.getResources().getIdentifier(name, "drawable", this.getPackageName());

        return resourceId;
	}
	
	
	
	/**
	 * 拡張子を捨てる
	 */
	private String deleteExtension(String name){
	    
	    // Drops the last four characters, so "ball.png" becomes "ball"; names are expected to end
	    // in a four-character extension.
	    String str = name.substring(0, name.length() - 4);
	    
	    return str;
	}
	
	
	/** CustomAdapterクラス */
	public class CustomAdapter extends ArrayAdapter<RowData> {
		
		/**
		 * The same list handed to super, read by position in getView.
		 */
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
			
			// A recycled row view is reused; only a fresh one is inflated, with no parent so it is
			// not attached here.
			if (view == null){
				view = inflater.inflate(R.layout.row_def, null);
			}
	
			RowData item = (RowData)items.get(position);
	
			TextView txtTitle = (TextView)view.findViewById(R.id.textView1_row_def);
	
			ImageView imageView = (ImageView)view.findViewById(R.id.imageView1_row_def);
	
			if (item != null){
				txtTitle.setText(item.title);
				// The thumbnail file name from the database becomes a drawable resource name, then
				// a resource id.
				String imagename = deleteExtension(item.imageName);
				imageView.setImageResource(getResourceID(imagename));
			}
	
			return view;
		}
	}
		
	
	/** resume */
	@Override
	protected void onResume() {
		super.onResume();

		//コンテナの最前面のビューを表示して再開させる
		View topView = container.getChildAt(container.getChildCount() - 1);
		// The last child of the shared container is the screen shown on top; its context must
		// implement CommonInterface for the cast below.
		topView.setVisibility(View.VISIBLE);
		CommonInterface ci = (CommonInterface) topView.getContext();
		ci.resume();
	}
	
	/** resume */
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		//ログ
		LogV(LOG_TAG, "Useful：" + "resumeメソッド");
		// Only the navigation bar is re-applied; the list stays as built in onCreate.
		setNaviBarItem();

	}
	
	
	/** 戻るボタンの設定 */
	public void onBackPressed() {
		// Back goes to the inherited tabBack instead of the default finish.
		tabBack();
	}
			
	
}
