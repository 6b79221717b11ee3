/*
 * Shows the user's saved favorite sights and events as one sectioned list, with an edit mode that
 * adds a delete button to each row, and opens a detail or map screen from it. onResume hands
 * control to the resume of whichever activity owns the top view in container. When that is this
 * activity, resume opens the database, builds the list with setList and fills the shared
 * navigation bar with setNaviBarItem, which then wires the bar's buttons in clickButton. The flag
 * editFlg is read by the row click listener and by CustomAdapter, so each toggle is followed by
 * setList to rebuild the rows. All labels come from the string tables read by findDataStr, and the
 * detail and map screens get their inputs through their static fields before navigation.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.LocalActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends CommonMethod {

	/**
	 * Static so other classes can reach the frame, context and local activity manager without a
	 * reference to this instance; each onCreate overwrites all three.
	 */
	public static FrameLayout container;
	public static Context context;
	public static LocalActivityManager lam;
	private ListView listView;
	/**
	 * True while the list shows delete buttons; it starts false in onCreate and flips only in the
	 * left navigation button's listener.
	 */
	private boolean editFlg;
	/**
	 * Shared string cursor: setList, setNaviBarItem and clickButton each replace it, and the
	 * adapter and button listeners read it later, at whatever row the last replacement left it on.
	 */
	private Cursor cStr;
	private Cursor cFavShow, cFavPeve;
	private String title;
	private ArrayList<RowData> data;
	private SQLiteDatabase db;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favoriteactivity);
        
        //アプリ内共通変数
        container = (FrameLayout)findViewById(R.id.frame1_favoriteactivity);
        context = this;
        lam = getLocalActivityManager();
        listView = (ListView)findViewById(R.id.listView1_favoriteactivity);
        
        //編集中ボタンfalse
        editFlg = false;
    }

    /**
     * Every query here runs on db, so this must run before setList and setNaviBarItem, which is
     * why resume calls it first. User data is attached under the schema name Userdata. On failure
     * the message comes from column AL055 of the first string row.
     */
    private void setData() {    	
        try {
        	//データベース内ファイルを開く
        	db = CommonMethod.setDatabase(this, 1);        	
        	// ユーザデータをアタッチする
    		db.execSQL("ATTACH DATABASE '"
    				+ DataBaseHelper.DB_PATH
    				+ "Userdata' AS Userdata");
        } catch (SQLiteException e) {
            // A database that did not open has no string tables to read the message from.
            if (db == null) {
                Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
                return;
            }
            //ガイダンスデータ取得
    		Cursor cursor = findDataStr();
            // The string query joins six tables with no condition, so its first row carries one
            // column for each label, including the alert text in AL055.
            cursor.moveToFirst();
        	String error = cursor.getString( cursor.getColumnIndex("AL055"));
        	cursor.close();

        	Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }

    }
    
    private void setList() {
    	cFavShow = findDataFavShow();
   		startManagingCursor(cFavShow);
        //カーソルの一番上に合わせる
   		boolean rowShow = cFavShow.moveToFirst();
   		cFavShow.moveToFirst();
    	
    	cFavPeve = findDataFavPevent();
   		startManagingCursor(cFavPeve);
        //カーソルの一番上に合わせる
   		boolean rowPeve = cFavPeve.moveToFirst();
   		cFavPeve.moveToFirst();
    	
    	cStr = findDataStr();
        startManagingCursor(cStr);
        // Section headers are read from the third row of the string result, not the first row used
        // elsewhere.
        cStr.moveToPosition(2);
      
        data = new ArrayList<RowData>();
        String secnameShow = cStr.getString(cStr.getColumnIndex("SIGHTS"));
        String secnamePeve = cStr.getString(cStr.getColumnIndex("NAME"));
        
        //観光施設
        if (rowShow) {
        	// A header row fills only its section name; isEnabled makes it unclickable, which also
        	// keeps onItemClick from parsing its empty code.
        	data.add(new RowData("","", "", "", secnameShow));
        }
       	while (rowShow) {
               // The tag "1" marks a sight and "2" an event; onItemClick passes it on as the
               // detail type, and the delete button maps it to a Favorite KIND.
               data.add(new RowData(cFavShow.getString(cFavShow.getColumnIndex("SHW_CD")),cFavShow.getString(cFavShow.getColumnIndex("NAME")), "1", cFavShow.getString(cFavShow.getColumnIndex("THUMBNAIL")), ""));
           	rowShow = cFavShow.moveToNext();
       	}
        //イベント
        if (rowPeve) {
        	data.add(new RowData("","", "", "", secnamePeve));
        }
       	while (rowPeve) {
               data.add(new RowData(cFavPeve.getString(cFavPeve.getColumnIndex("PEV_CD")), cFavPeve.getString(cFavPeve.getColumnIndex("NAME")), "2", cFavPeve.getString(cFavPeve.getColumnIndex("THUMBNAIL")), ""));
           	rowPeve = cFavPeve.moveToNext();       
       	}


        // Each call builds a new list and adapter, so the rows always match the current editFlg
        // and database contents.
        CustomAdapter adapter = new CustomAdapter(this, R.layout.row_sub, data);
       
        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.color.alphawhitefav);
        //画面の切り替え時にリストのちらつきを抑える対応
        listView.setScrollingCacheEnabled(false);
        
        // リストビューの項目をクリックしたときのリスナーを登録する
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// In edit mode a tap marks the list unclickable instead of opening the detail
            	// screen.
            	if (editFlg == false) {
	                // クリックした項目を取得する
	                RowData item = (RowData) parent.getItemAtPosition(position);
	                int cd =  Integer.parseInt(item.cd);
	                String nextTitle = item.title;
	                int detailFlg =  Integer.parseInt(item.subTitle);
	                // The detail screen gets its code and type through static fields, so both must
	                // be set before next is called.
	                DetailActivity.detailCdf = cd;
	                DetailActivity.detailNof = detailFlg;
	                //詳細画面へ遷移
	                next(context, DetailActivity.class, nextTitle);
            	} else {
            		//編集中だけ画面遷移足止め
            		listView.setClickable(false);
            	}
            }
        });
   	 
    }
        
    private void setNaviBarItem() {
       	// ナビバー内の項目をセットする
    	cStr = findDataStr();
 		startManagingCursor(cStr);
         cStr.moveToFirst();
    	// The left label follows editFlg, so a resume during edit mode keeps showing the done
    	// label.
    	TabSetting.btn_left.setVisibility(View.VISIBLE);
    	title = cStr.getString(cStr.getColumnIndex("FAVORITE"));
    	TabSetting.textTitle.setText(title);
		if (editFlg == true) {
			//編集中の場合
	        TabSetting.btn_left.setBackgroundResource(R.drawable.button_done);
	        String editEnd = cStr.getString(cStr.getColumnIndex("EDIT_END"));
	        TabSetting.btn_left.setText(editEnd);
		} else {
			//未編集中場合
	        TabSetting.btn_left.setBackgroundResource(R.drawable.button);
	        String edit = cStr.getString(cStr.getColumnIndex("EDIT"));	
	        TabSetting.btn_left.setText(edit);
		} 
		TabSetting.btn_right.setVisibility(View.VISIBLE);
		TabSetting.btn_right.setBackgroundResource(R.drawable.button);
		String mapBtn = cStr.getString(cStr.getColumnIndex("MAP"));
		TabSetting.btn_right.setText(mapBtn);
		TabSetting.btn_right.setTextColor(Color.WHITE);
	   	// Runs last because it replaces the listeners on the same shared bar buttons whose labels
	   	// were just set.
	   	clickButton();
    }
    
    private void clickButton() {
    	//編集ボタン
    	cStr = findDataStr();
 		startManagingCursor(cStr);
        cStr.moveToFirst();
    	// Each click flips editFlg and rebuilds the list so that getView adds or drops the delete
    	// buttons.
    	TabSetting.btn_left.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	String str = null;
    	    	if (editFlg == false) {
    					str = cStr.getString(cStr.getColumnIndex("EDIT_END"));
    				    TabSetting.btn_left.setBackgroundResource(R.drawable.button_done);
    				    TabSetting.btn_left.setText(str);
    				    editFlg = true;
    						setList();
    				} else {
    					str = cStr.getString(cStr.getColumnIndex("EDIT"));
    				    TabSetting.btn_left.setBackgroundResource(R.drawable.button);
    				    TabSetting.btn_left.setText(str);
    					editFlg = false;
    						setList();
    				}
    	    	}
	    	});
    	
    	TabSetting.btn_right.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
                // 地図初期値セット
                MapViewActivity.cRed = findDataFavShow();
                MapViewActivity.cGreen = findDataFavPevent();
                // Every map setting is read from whichever string cursor cStr holds at click time.
                MapViewActivity.pinDataCd = cStr.getInt(cStr.getColumnIndex("MAP_SIGHTS"));
                MapViewActivity.subTitleKey = "NAME_KANA";
                // 地図初期表示地点
                MapViewActivity.latiCenter = cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LATI"));
                MapViewActivity.longiCenter = cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LONGI"));
                MapViewActivity.fromDetail = false;		// 詳細画面以外から遷移したか
                MapViewActivity.scale = cStr.getInt(cStr.getColumnIndex("SCALE10"));
                // 地図画面へ遷移
                next(context, MapViewActivity.class, title);
    		}
    	});
    }

    private void deleteData(int cd, int no) {
        // 内部ストレージデータベース
        // Favoriteのレコードを消去する
    	String strSQL = null;
    	// A sight (no 1) is stored with KIND 0 and anything else as an event with KIND 1; for
    	// example cd 12 and no 2 give "DELETE FROM Favorite WHERE SP_CD = 12 AND KIND = 1;".
    	if  (no == 1) {
    		strSQL = "DELETE FROM Favorite WHERE SP_CD = " + cd + " AND KIND = " + "0" + ";";
	    } else {
	    	strSQL  = "DELETE FROM Favorite WHERE SP_CD = " + cd + " AND KIND = " + "1" + ";";
	    }
	    // The list is then rebuilt from new queries, so the removed row disappears, along with its
	    // section header if that section is now empty.
	    db.execSQL(strSQL);
	    //リスト更新
	    setList();
    }
    

    

    /**
     * Joins each sight to its ShowPlace_com row and to Favorite rows of KIND 0 on matching codes,
     * so sights with no favorite row are left out; rows come in FAV_CD order.
     */
    private Cursor findDataFavShow() {
    	//SQLite文字列の作成

   		String strSQL = "SELECT * FROM ShowPlace, ShowPlace_com, Favorite " +
   				"WHERE ShowPlace.SHW_CD = ShowPlace_com.SHW_CD " +
   				"AND ShowPlace.SHW_CD = Favorite.SP_CD " +
   				"AND Favorite.KIND = 0 " +
   				"ORDER BY Favorite.FAV_CD;";
        // SQLの実行
   		Cursor c = db.rawQuery(strSQL, null);
        return c;
    }

    /**
     * Same join for events, using Pevent_com and Favorite rows of KIND 1, in FAV_CD order.
     */
    private Cursor findDataFavPevent() {
    	//SQLite文字列の作成

   		String strSQL = "SELECT * FROM Pevent, Pevent_com, Favorite " +
   				"WHERE Pevent.PEV_CD = Pevent_com.PEV_CD " +
   				"AND Pevent.PEV_CD = Favorite.SP_CD " +
   				"AND Favorite.KIND = 1 " +
   				"ORDER BY Favorite.FAV_CD;";
        // SQLの実行
   		Cursor c = db.rawQuery(strSQL, null);
        return c;
    }
    // SQLiteからStr取得
    private Cursor findDataStr() {    
    	//SQLite文字列の作成

        String strSQL = "SELECT * FROM StrButton, StrTab, StrTitle, TopList, StrFixed_com, StrAlert";
            // SQLの実行
       		Cursor c = db.rawQuery(strSQL, null);
            // With no join condition the result has one row for each combination of the six
            // tables' rows, and callers pick a row by position.
            return c;
    }
    
    // 画像リソース名からIDを取得する
    private int getResourceID(String fileName) {
    	// getIdentifier returns 0 when no drawable has that name.
    	int resID = getResources().getIdentifier(fileName, "drawable", getPackageName());
    	return resID;
    }
    
    // 拡張子を削除した画像名を取得する
    private String deleteExtension(String imageName) {
    	// Drops the last four characters, so "abc.png" gives "abc"; a name shorter than four
    	// characters makes substring throw.
    	String result = imageName.substring(0, imageName.length() - 4);
    	return result;
    }
    
    @Override
    protected void onResume() {
    	//一番上に来たViewのresume()を呼ぶ
    	super.onResume();
 		// The last child of container is the visible screen, so container must hold at least one
 		// child here.
 		LogV(LOG_TAG,"★FavoriteActivity#onResume");
 		
		//一番上のViewを取得
    	View v = (View)container.getChildAt(container.getChildCount()-1); 
 		//画面表示
    	v.setVisibility(View.VISIBLE);
    	
        // If the map left location tracking on (curFlg 1), its overlay and location updates are
        // removed here, and again in resume.
        if (MapViewActivity.curFlg == 1) {
            List<Overlay> mapOverlays = MapViewActivity.mapView.getOverlays();
            mapOverlays.remove(MapViewActivity.curOverlay);
            MapViewActivity.locationManager.removeUpdates(MapViewActivity.curOverlay);
        }
    	
    	//一番上のViewからresume()呼び出し
		CommonInterface cResume = (CommonInterface)v.getContext(); // 子アクティビティからの参照を取得
		// Resuming is handed to the activity that owns the top view, which is this activity only
		// when no child screen is stacked on it.
		cResume.resume(); // 一番上のViewにリジュームする

    }
    

    /* (非 Javadoc)
     * @see jp.co.prineto.KagoshimaMeisho.CommonInterface#resume()
     * リジューム処理
     */
    @Override
    public void resume() {
		LogV(LOG_TAG,"Favorite：resumeメソッド");
    	setData();
    	// setData leaves db null only when opening failed; the list and bar are then left unbuilt.
    	if (db == null) {
    		return;
    	}

		setList();

		setNaviBarItem();


        if (MapViewActivity.curFlg == 1) {
            List<Overlay> mapOverlays = MapViewActivity.mapView.getOverlays();
            mapOverlays.remove(MapViewActivity.curOverlay);
            MapViewActivity.locationManager.removeUpdates(MapViewActivity.curOverlay);
        }

    }
    
    @Override
    public void onBackPressed() {
    	// With child screens stacked, back removes one through tabBack; with only the root left,
    	// the activity finishes.
    	if (container.getChildCount() != 1) {
    		tabBack();
		} else {
	        finish();
		}
    	
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		boolean keyevent = false;
    	// Only the back key's press goes to the top screen's keyevent, whose result becomes this
    	// method's result; its release and all other keys go to the default dispatch.
    	if( event.getKeyCode() == KeyEvent.KEYCODE_BACK &&  event.getAction() == KeyEvent.ACTION_DOWN ){

    		View v = (View)container.getChildAt(container.getChildCount()-1); // 一番上のViewを取得
			CommonInterface cKey = (CommonInterface)v.getContext(); // 子アクティビティからの参照を取得
			keyevent = cKey.keyevent(); // 一番上のViewでBackキーが押された時の共通処理を呼ぶ
    	}else{
    		keyevent = super.dispatchKeyEvent(event);
    	}

    	return keyevent;

    }
    
    public class CustomAdapter extends ArrayAdapter<RowData> {
        private ArrayList<RowData> items;
        private LayoutInflater inflater;
     
        public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	// A recycled view is kept only if its id equals the section layout id; otherwise a
        	// favorite row is inflated.
        	if (convertView == null || convertView.getId() != R.layout.row_section) {
        		// セクションはあまり使用しないのでデフォルト（R.layout.row_favorite）で先に生成しておく
        		convertView = inflater.inflate(R.layout.row_favorite, null);
        	}
    
        	convertView.setBackgroundResource(R.color.alphawhite);
        	
        	final RowData item = items.get(position);
        	TextView txtTitle = (TextView)convertView.findViewById(R.id.textView1_row_favorite);
        	TextView txtSubTitle = (TextView)convertView.findViewById(R.id.textView2_row_favorite);
        	ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1_row_favorite);
        	Button imgBtn = (Button)convertView.findViewById(R.id.button1_favorite);

        	txtTitle.setSingleLine(true);

    		if (item != null) {

	            // Section rows are inflated new each time, which discards the views looked up
	            // above.
	            if (item.sectionName != "") {
	            	convertView = inflater.inflate(R.layout.row_section, null);
	            	TextView txtSection = (TextView)convertView.findViewById(R.id.textView1_row_section);
	            	txtSection.setText(item.sectionName);


	            } else {
	            
	            	txtTitle.setText(item.title);
	            	txtTitle.setTextSize(22);
	            	txtSubTitle.setVisibility(View.GONE);
	            	String imageName = deleteExtension(item.imageName);
	            	imageView.setImageResource(getResourceID(imageName));

	                // Delete buttons are set up only in edit mode; their label comes from the
	                // string cursor's current row.
	                if (editFlg == true) {
	                	imgBtn.setBackgroundResource(R.drawable.button_delete);
	                	imgBtn.setText(cStr.getString(cStr.getColumnIndex("DEL")));
	                	imgBtn.setOnClickListener(new View.OnClickListener() {
	                	    public void onClick(View v) {
			                //削除したセルのcdを取得
	                    int cd = Integer.parseInt(item.cd);
	                    int no = Integer.parseInt(item.subTitle);

	                    deleteData(cd, no);
	                	    	}
	                			
	                		});
	                } 
					}
    		}
            return convertView;
        }
     
        @Override
        public boolean isEnabled(int position) {
            RowData item = getItem(position);
        	// Headers are disabled so the list never delivers clicks on them.
        	return item.sectionName == "";
        }
    }
}
