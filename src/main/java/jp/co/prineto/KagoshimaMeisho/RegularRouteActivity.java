/*
 * Shows one regular route as a list: the stops of a course and row, then their remarks, read from
 * SQLite using the static courseCd and rowNo. setList reads three cursors and builds RegRowData
 * rows: a header, the stops, a second section marker, then the remarks. CustomAdapter draws each
 * row by its kind. Tapping a stop opens a dialog whose buttons either open DetailActivity or
 * confirm and open the stop's URL in WebActivity. Every label comes from the shared cStr cursor,
 * so setList must load it before the adapter or the click handlers read it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class RegularRouteActivity extends CommonMethod {
	private SQLiteDatabase db;
	
	private Context context;
	
	private Cursor cStr;
	private Cursor cRegRoot;
	private Cursor cRegRem;
	
	private ListView listView;
	
	private AlertDialog.Builder ab;
	private AlertDialog ad;
	private Button goHere;
	private Button detail;
	private Button other;
	
	private ArrayList<RegRowData> data;
	
	private String title;
	/**
	 * Both values are set by other code before this screen is created or resumed, and both go
	 * straight into the route and remark queries.
	 */
	public static int rowNo;
	public static int courseCd;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_bg);
        context = this;
        
        listView = (ListView) findViewById(R.id.listView1_listview_bg);
        
        // データベース接続、オープン
		try {
			// On success setList runs at once; if the open or a query throws SQLiteException, the
			// catch shows an error toast instead.
			db=setDatabase(this, 0);
			setList();
        }
        catch (SQLiteException e) {
        	// A database that did not open has no string tables to read the message from.
        	if (db == null) {
        		Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
        	} else {
        		// データベース接続エラー
        		Cursor c = findDataStr();
        		c.moveToFirst();
        		String text = c.getString(c.getColumnIndex("AL055"));
        		c.close();
        		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        	}
        }
        // This runs even when loading failed, so the title bar is still set.
        setNaviBarItem();
    }
	// リストセット
	private void setList(){
		// 定型文
		cRegRoot = findDataRegRoot();
		startManagingCursor(cRegRoot);
		// moveToFirst returns false for an empty cursor, so the loop below is skipped and no stop
		// rows are added.
		boolean regRootEof = cRegRoot.moveToFirst();
		cRegRem = findDataRegRem();
		startManagingCursor(cRegRem);
		boolean regRemEof = cRegRem.moveToFirst();
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		
		data = new ArrayList<RegRowData>();
		// A row whose sectionName is "-" is a section row: at position 0 it becomes the
		// tourist-route header, and anywhere else it becomes a plain detail-section row.
		data.add(new RegRowData("","","","","-",""));
		
		while (regRootEof) {
			data.add(new RegRowData(cRegRoot.getString(cRegRoot.getColumnIndex("ID")),
									cRegRoot.getString(cRegRoot.getColumnIndex("NAME_IPHONE")),
									cRegRoot.getString(cRegRoot.getColumnIndex("NAME_TITLE")),"0","",
									cRegRoot.getString(cRegRoot.getColumnIndex("LATITUDE"))));
			regRootEof = cRegRoot.moveToNext();
		}
		data.add(new RegRowData("","","","","-",""));
		
		while (regRemEof) {
			data.add(new RegRowData(cRegRem.getString(cRegRem.getColumnIndex("COURSE_CD")),
									cRegRem.getString(cRegRem.getColumnIndex("OUTLINE")),
									cRegRem.getString(cRegRem.getColumnIndex("ROW")),"1","",""));
			regRemEof = cRegRem.moveToNext();
		}
		
		final CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 項目をクリックイベント
			 */
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 項目を取得
				RegRowData item = (RegRowData) parent.getItemAtPosition(position);
				// カーソルをID指定で取得
				int regRootID = Integer.parseInt(item.cd);		
				// Only stop rows that have a latitude reach this line, because isEnabled blocks
				// the rest, so parseInt never gets the empty cd of a section row; the stop is then
				// fetched again by its ID.
				final Cursor c = regData(regRootID);
				c.moveToFirst();
				// Layout
				View input = getLayoutInflater().inflate(R.layout.al_btn,(ViewGroup)findViewById(R.layout.al_btn));
				goHere = (Button)input.findViewById(R.id.button1_al_btn1);
				detail = (Button)input.findViewById(R.id.button2_al_btn2);
				other = (Button)input.findViewById(R.id.button3_al_btn3);
				// Only the go-here and detail buttons are used in this dialog.
				other.setVisibility(View.GONE);
				goHere.setText(cStr.getString(cStr.getColumnIndex("GO_HERE")));
				String detailKind = c.getString(c.getColumnIndex("DETAIL_KIND"));
				// The detail button is labelled for "ShowPlace" or "Reg" and is hidden for any
				// other DETAIL_KIND.
				if(detailKind.equals("ShowPlace")){
					detail.setText(cStr.getString(cStr.getColumnIndex("AL057")));
				}
				else if(detailKind.equals("Reg")){
					detail.setText(cStr.getString(cStr.getColumnIndex("AL015")));
				}
				else{
					detail.setVisibility(View.GONE);
				}
				// The listeners are set before ad is assigned below; they only read ad when
				// clicked, and by then the dialog exists.
				clickAlertButton(c);
				// リスト表示情報セット
				TextView textTitle = (TextView)input.findViewById(R.id.textView1_al_btn);
				TextView textMessage = (TextView)input.findViewById(R.id.textView2_al_btn);
				LinearLayout linear = (LinearLayout)input.findViewById(R.id.linear2_al_btn);
				textTitle.setText(item.subTitle);
				textTitle.setPadding(0, 0, 0, 20);
				textMessage.setVisibility(View.GONE);
				linear.setVisibility(View.GONE);
				// アラータの設定
				ab = new AlertDialog.Builder(TabSetting.context);
				ab.setPositiveButton(cStr.getString(cStr.getColumnIndex("AL003")), null);
				ab.setView(input);
				// ad is kept in a field so that the button listeners can dismiss this dialog.
				ad = ab.show();
			}
		});
	}
	
	private void setNaviBarItem() {
		// インテントデータ取得
		Intent intent = getIntent();
		// The title comes from the launching intent's "TITLE" extra and is shown in the shared
		// navigation bar.
		title = intent.getStringExtra("TITLE");
		
		// 動的にナビゲーションバーの値を変更
		TabSetting.textTitle.setText(title);
		TabSetting.btn_left.setVisibility(View.GONE);
		TabSetting.btn_right.setVisibility(View.GONE);
	}
	
	private void clickAlertButton(final Cursor c){
		goHere.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ad.dismiss();
				goHere(c);
			}
		});
		detail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ad.dismiss();
				String detailKind = c.getString(c.getColumnIndex("DETAIL_KIND"));
				if(detailKind.equals("ShowPlace")){
					String title = c.getString(c.getColumnIndex("NAME_TITLE"));
					// DETAIL_ID is passed to DetailActivity through static fields, with detailNou
					// fixed at 1, before next starts that activity.
					int detailCd = Integer.parseInt(c.getString(c.getColumnIndex("DETAIL_ID")));
					DetailActivity.detailCdu = detailCd;
					DetailActivity.detailNou = 1;
					next(context, DetailActivity.class, title);
				}
				else{
					// Any kind other than "ShowPlace" ends here; in practice this is only "Reg",
					// because the button is hidden for other kinds.
					final String url = c.getString(c.getColumnIndex("URL"));
					final String webTitle = c.getString(c.getColumnIndex("NAME_TITLE"));
					String cancel = cStr.getString(cStr.getColumnIndex("AL003"));
					String ok = cStr.getString(cStr.getColumnIndex("AL058"));
					// アラータの設定
					AlertDialog.Builder al = new AlertDialog.Builder(TabSetting.context);
					al.setMessage(url);
					// The positive button (AL003 label) only closes the dialog; the negative
					// button (AL058 label) opens the URL in WebActivity.
					al.setPositiveButton(cancel, null);
					al.setNegativeButton(ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent next = new Intent(RegularRouteActivity.this, WebActivity.class);
							next.putExtra("WebTitle", webTitle);
							next.putExtra("WebURL", url);
							startActivity(next);
						}});
					al.show();
				}}});
	}
	
	// 定型文表示切替
	public class CustomAdapter extends ArrayAdapter<RegRowData> {
        private ArrayList<RegRowData> items;
        private LayoutInflater inflater;
        
        public CustomAdapter(Context c, int textViewResourceId, ArrayList<RegRowData> objects) {
            super(c, textViewResourceId, objects);
            items = objects;
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
 	
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            
            // 対象行がパーツ未作成またはパーツ共通化されている場合、自前でパーツ作成
            if (view == null || view.getId() != R.layout.row_detailsection) {
            	// Remark rows get the remark layout and every other row the default one. Section
            	// rows are re-inflated further down anyway.
            	if(items.get(position).rootFlg.equals("1")){
            		view = inflater.inflate(R.layout.row_regularremark, null);
            	}
            	else{
            		view = inflater.inflate(R.layout.row_regulardef, null);
            	}
            }
            // リストデータ取得
            RegRowData item = items.get(position);
            if (item != null) {
            	// This compares references; it works because every row built in setList gets its
            	// sectionName from a string literal.
            	if (item.sectionName != ""){
            		if(position == 0){
            			view = inflater.inflate(R.layout.row_regularsection, null);
            			String title = cStr.getString(cStr.getColumnIndex("TOURIST_ROUTE"));
            			TextView txtSection = (TextView) view.findViewById(R.id.textView1_row_regularsection);
            			txtSection.setText(title);
            		}
            		else{
            			view = inflater.inflate(R.layout.row_detailsection, null);
            		}
            	}
            	else{
            		if(item.rootFlg.equals("0")){
            			TextView txtTitle = (TextView) view.findViewById(R.id.textView1_row_regulardef);
            			txtTitle.setText(item.title);
            			// A stop with no latitude has its second image hidden, and isEnabled also
            			// makes that row unclickable.
            			if(item.lati == null || item.lati.length() == 0){
            				((ImageView)view.findViewById(R.id.imageView2_row_regulardef)).setVisibility(View.GONE);
            			}
            		}
            		else{
            			TextView txtRemark = (TextView) view.findViewById(R.id.textView1_row_regularremark);
            			txtRemark.setText(item.title);
            		}
            	}
            }
            return view;
        }
        
        // 行選択有効フラグ
        @Override
        public boolean isEnabled(int position) {
        	RegRowData videoItem = items.get(position);
        	RegRowData item = (RegRowData)getItem(position);
            // Example: a header, two stops, the marker, and one remark give a count of 5. Position
            // 4, the last row, is always disabled. Remark and section rows fail on an empty lati
            // or sectionName, so only positions 1 and 2 can be enabled, and only if they have a
            // latitude.
            return item.sectionName == "" && (position != listView.getCount() - 1) && (videoItem.lati != null && videoItem.lati.length() != 0);
        }
    }
	
	private Cursor findDataRegRoot(){
		// 定型文文言を取得
		String strSQL = "SELECT * FROM RegularRoot, RegularRoot_com WHERE RegularRoot.ID = RegularRoot_com.ID ";
		// The static ints are joined into the SQL text, so they must match the course and row
		// whose stops should appear.
		strSQL = strSQL + "AND COURSE_CD = " + courseCd + " ";
		strSQL = strSQL + "AND ROW = " + rowNo + " ";
		strSQL = strSQL + "ORDER BY RegularRoot.ID";
		Cursor c = db.rawQuery(strSQL, null);
		
		return c;
	}
	
	private Cursor regData(int cd){
		String strSQL = "SELECT * FROM RegularRoot, RegularRoot_com WHERE RegularRoot.ID = RegularRoot_com.ID ";
		// The result has at most the joined row for this ID; the caller reads its first row
		// without checking that it exists.
		strSQL = strSQL + "AND RegularRoot.ID = " + cd;
		Cursor c = db.rawQuery(strSQL, null);
		
		return c;
	}
	
	private Cursor findDataRegRem(){
		// 定型文文言を取得
		String strSQL = "SELECT * FROM RegularRemarks, RegularRemarks_com ";
		strSQL = strSQL + "WHERE RegularRemarks.ID = RegularRemarks_com.ID ";
		strSQL = strSQL + "AND COURSE_CD = " + courseCd + " ";
		strSQL = strSQL + "AND ROW = " + rowNo + " ";
		// Remarks come back in ID order, which is the order they appear in the list.
		strSQL = strSQL + "ORDER BY ID";
		Cursor c = db.rawQuery(strSQL, null);
		
		return c;
	}
	
	private Cursor findDataStr(){
		// Strテーブルを取得
		String strSQL = "SELECT * FROM StrAlert, StrList, StrButton";
		Cursor c = db.rawQuery(strSQL, null);
		
		return c;
	}
	
	public void onBackPressed() {
		tabBack();
	}
	
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		// New cursors are built on each resume, so the list is rebuilt with the current courseCd
		// and rowNo.
		setList();
		setNaviBarItem();
	}
	
	/**
	 * One list row: cd is the stop ID or course code, title is the shown text, and lati gates
	 * clicking.
	 */
	public class RegRowData {
        String cd;
        String title;
        String subTitle;
        String rootFlg;
        String sectionName;
        String lati;
        
        public RegRowData(String rowCd, String titleTxt, String subTitleTxt, String flg, String Name, String latiTxt) {
        	cd = rowCd;
            title = titleTxt;
            subTitle = subTitleTxt;
            rootFlg = flg;
            sectionName = Name;
            lati = latiTxt;
        }
    }
}
