/*
 * Shows one saved comment for the tab that is currently selected in the shared tab host: a header
 * row (title, date, optional nickname) and a comment row, plus buttons to edit it, step to a
 * neighbouring comment, or open the place's detail screen. Other screens fill the static fields
 * (comData, rowId, publicFlg, topFlg, title, dSelectNo) before this screen starts. setItem must
 * run before setList, because setItem reads the current tab into tabNo, which every lookup indexes
 * by. resume repeats that pair, unless the input screen has finished, in which case it returns to
 * the tab screen.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * All per-tab arrays have three slots and are indexed by the tab host's current tab, so each of
 * the three tabs keeps its own position and flags.
 */
public class ComDetailActivity extends CommonMethod{
	private ListView listView;

	private SQLiteDatabase db;	//データベース
	private Context context;

	private Cursor cStr;		//各種言語ファイルカーソル
	private Cursor cGenre;

	private Button btnNext;
	private Button btnBack;

	/**
	 * When false, resume rebuilds this screen. When true, resume trims RootActivity.container back
	 * to three children and resumes the view that is left on top.
	 */
	public static boolean mapFlg;

	/**
	 * Parsed from the comment's kind: 0 is a facility, 1 is an event, and any other value is a
	 * surroundings or place-name genre whose Genre row is found by offset.
	 */
	public static int genreNo;	//ジャンルナンバー
	public static int[] detailCd = new int[3];		//詳細NO
	public static int[] detailNo = new int[3];
	/**
	 * Index into comData.get(tab) of the comment shown on each tab; the next and back buttons move
	 * it down and up by one.
	 */
	public static int[] rowId = new int[3];			//詳細のNo

	public static String[] title = new String[3];	//タイトル

	public static String nick;	//ニックネーム
	/**
	 * The value 2 makes findDataPublic build the header row without a nickname.
	 */
	public static int dSelectNo;//コメントボタン選択番号
	public static String dTitle;//コメント詳細タイトル

	/**
	 * One list of comments per tab, filled elsewhere; rowId selects the entry shown.
	 */
	public static ArrayList<ArrayList<CommentData>> comData = new ArrayList<ArrayList<CommentData>>(3);
	public static boolean[] publicFlg = new boolean[3];	//公開か非公開

	private ArrayList<CommentData> comDetailData;//コメント詳細用配列

	/**
	 * True when the tab was opened from the top screen. False means it was opened from a detail
	 * screen, whose title is then taken from the static title array.
	 */
	protected static boolean [] topFlg = new boolean[3];	//トップ遷移判断フラグ

	private int tabNo;	//現在のタブ番号

	private String pubLati;	//緯度経度（公開）
	private String pubLongi;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comdetailactivity);

        LogV("Log1","★detailCd:" + ComDetailActivity.detailCd);
        LogV("Log1","★detailNo:" + ComDetailActivity.detailNo);
		LogV("Log2","◉publicFlg: " + ComDetailActivity.publicFlg[tabNo]);
		LogV("Log2","◉topFlg: " + ComDetailActivity.topFlg);

		context = this;

        //リストビュー設定
        listView = (ListView) this.findViewById(R.id.listView1_comdetailactivity);

        // Cleared so that resume does not send the user straight back to the tab screen because of
        // an earlier save.
        ComInputActivity.doneFlg = false;

        // データベース取得
		try {
			db = CommonMethod.setDatabase(this,1);
			// Attaching Userdata lets this one connection query the user database's tables
			// alongside the main ones.
			db.execSQL("ATTACH DATABASE '" + DataBaseHelper.DB_PATH + "Userdata' AS Userdata");
			setItem();
			setList();
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			//データベースからトースト文言を抽出
			Cursor cursor = findDataStr();
			// The message is column AL055 of the first row of the joined string tables.
			cursor.moveToFirst();
			String error = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
    }
	/////////////////////////////////////////////////////////////////////
	//	リストビュー設定
	/////////////////////////////////////////////////////////////////////
	private void setList(){
		//コメントデータ配列からのタイトル設定
		String til = findDataTitle(ComDetailActivity.rowId[tabNo]);
		// Overwrites the title that setItem set on the not-from-top path with the name looked up
		// from the comment's kind and code.
		TextView title = TabSetting.textTitle;
		title.setText(til);
		///////////////////////////////////////////////////////////////
		//インフレーター＆カスタムアダブター生成						//
		///////////////////////////////////////////////////////////////
		if(!publicFlg[tabNo]){
			// Private comments always belong to this device, so the edit button is always shown.
			comDetailData = findDataPrivate(rowId[tabNo]);
			TabSetting.btn_right.setVisibility(View.VISIBLE);
		}
		//公開コメントの場合、ニックネームを判断
		else{
			//配列に値を設定
			comDetailData = findDataPublic(rowId[tabNo]);

			//端末内のニックネームを取得
			SharedPreferences settings = getSharedPreferences ("COM_NICKNAME",MODE_PRIVATE);
			// Returns null if no nickname has ever been saved on the device.
			String strNickName=settings.getString("COM_NICKNAME",null);

			//ニックネームをDからも見る
			String comNickName = findDataNickName(rowId[tabNo]);
			LogV("Log1","▲ニックネームD:" + comNickName);
			LogV("Log1","▲nickD:" + nick);
	        LogV("Log1","★端末内の: "+ strNickName);
	        LogV("Log1","★dSelectNoの: "+ dSelectNo);
			//ニックネームの確認（一致していれば編集ボタン表示）
			if (comNickName.equals(strNickName)){
				TabSetting.btn_right.setVisibility(View.VISIBLE);
			}
			else{
				TabSetting.btn_right.setVisibility(View.INVISIBLE);
			}
    	}

    	CustomAdapter adapter = new CustomAdapter(this,R.layout.row_comdetail,comDetailData);

        // アダプタ設定
        listView.setAdapter(adapter);

    	return;
	}


	/////////////////////////////////////////////////////////////////////
	//	各種言語データベースより取得
	/////////////////////////////////////////////////////////////////////
	private Cursor findDataStr(){
		// The columns of all five string tables come back side by side in one cursor; callers read
		// the first row by column name (DETAIL, EDIT, AL055).
		String strSQL = "SELECT * FROM StrButton, StrTitle, StrFixed_com, StrLabel, StrAlert";
		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;
	}
	/////////////////////////////////////////////////////////////////////
	//	データベースからジャンルを抽出
	/////////////////////////////////////////////////////////////////////
	private Cursor findDataGenre(){
		String strSQL = "SELECT * FROM Genre ";
		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;
	}
	/////////////////////////////////////////////////////////////////////
	//	非公開用データ配列へ格納
	/////////////////////////////////////////////////////////////////////
	private ArrayList<CommentData> findDataPrivate(int rowId){
		ArrayList<CommentData> priComArray = new ArrayList<CommentData>();	//非公開時のみ用配列生成
						
		CommentData commentData =comData.get(tabNo).get(rowId);

		// Row 0 carries the header fields (title, date) and row 1 carries the comment, matching
		// the two positions CustomAdapter.getView draws.
		priComArray.add(new CommentData("","","","","","",commentData.comTitle,"",commentData.comDate,"",""));
		priComArray.add(new CommentData("","","",commentData.kind,commentData.cd,"","",commentData.comment,"","",""));


		return priComArray;
	}
	/////////////////////////////////////////////////////////////////////
	//	公開用データ配列へ格納
	/////////////////////////////////////////////////////////////////////
	private ArrayList<CommentData> findDataPublic(int rowId){
		ArrayList<CommentData> pubComArray = new ArrayList<CommentData>();	//公開時のみ用配列生成
		
		CommentData commentData =comData.get(tabNo).get(rowId);
		LogV("Log1","ComDの☆tabno:" + (tabNo) + "rowId: " + rowId);

		// Even when dSelectNo is 2, the nickname shown on the header row is blank.
		if(ComDetailActivity.dSelectNo==2){
			//ニックネームなし
			pubComArray.add(new CommentData("","","","","","",commentData.comTitle,"",commentData.comDate,"",""));
		}
		else{
			//ニックネームのセット
			pubComArray.add(new CommentData("","","","","",commentData.nickName,commentData.comTitle,"",commentData.comDate,"",""));
		}
		//入力コメントのセット
		pubComArray.add(new CommentData("","","","","","","",commentData.comment,"","",""));

		return pubComArray;
	}
	/////////////////////////////////////////////////////////////////////
	//	タイトル設定
	/////////////////////////////////////////////////////////////////////
	private String findDataTitle(int rowId){
		String title = null;

		
		CommentData commentData =comData.get(tabNo).get(rowId);

		LogV("Log1","@commentData.kindタイトル内: " + commentData.kind);

		// A new cursor starts before the first row at -1, so move(cd+1) lands on row index cd. For
		// example, cd "4" gives move(5) and index 4.
		if (commentData.kind.equals("0")){
	        String mSQL = "SELECT * FROM ShowPlace ";
	        Cursor m = db.rawQuery(mSQL, null);
	        m.move(Integer.parseInt(commentData.cd)+1);
			title = m.getString(m.getColumnIndex("NAME"));
			m.close();
		}
		else if (commentData.kind.equals("1")){
	        String pSQL = "SELECT * FROM Pevent ";
	        Cursor p = db.rawQuery(pSQL, null);
	        p.move(Integer.parseInt(commentData.cd)+1);
			title = p.getString(p.getColumnIndex("NAME"));
			p.close();
		}

		else if (commentData.cd.equals("-1")){
			String gSQL = "SELECT * FROM Genre ";
			Cursor g = db.rawQuery(gSQL, null);
			// From -1, move(kind-8) lands on row index kind-9. For example, kind "11" gives
			// move(3) and the third Genre row, the same row that clickButton reaches for genreNo
			// 11.
			g.move(Integer.parseInt(commentData.kind)-8);
			title = g.getString(g.getColumnIndex("NAME"));
			g.close();
		}

		return title;
	}
	/////////////////////////////////////////////////////////////////////
	//	ニックネーム確認設定
	/////////////////////////////////////////////////////////////////////
	private String findDataNickName(int rowId){
		String nickName;

		CommentData commentData =comData.get(tabNo).get(rowId);
		nickName = commentData.nickName;
		return nickName;
	}


	/////////////////////////////////////////////////////////////////////
	//	ボタンセット
	/////////////////////////////////////////////////////////////////////
	private void setItem(){
		// Sets tabNo, which setList, buttonDisplay and the click handlers all read, so this must
		// run before them.
		tabNo = TabSetting.tabHost.getCurrentTab();

		cStr = findDataStr();
        startManagingCursor(cStr);
        cStr.moveToFirst();

        CommentData commentData =comData.get(tabNo).get(rowId[tabNo]);

        String cKind = commentData.kind;
        String cCd   = commentData.cd;
        String cLati = commentData.comLati;
        String cLongi= commentData.comLongi;

        // Throws NumberFormatException if kind or cd is not numeric; the catch in onCreate handles
        // only SQLiteException.
        genreNo = Integer.parseInt(cKind);
        detailCd[tabNo] = Integer.parseInt(cCd);
        pubLati = cLati;
        pubLongi = cLongi;

		// From the top screen, only facilities and events get the left button that opens their
		// detail screen.
		if (topFlg[tabNo]){
	        if (genreNo == 0 || genreNo == 1){	//施設・イベント
	            String detail = cStr.getString(cStr.getColumnIndex("DETAIL"));
	            TabSetting.btn_left.setText(detail);
	            TabSetting.btn_left.setVisibility(View.VISIBLE);
	            TabSetting.btn_left.setBackgroundResource(R.drawable.button);
	            mapFlg=false;
	        }
	        else{
	        	//周辺・地名
	        	TabSetting.btn_left.setVisibility(View.INVISIBLE);
	        }
		}
        else{
        	//詳細画面からの遷移の場合
        	TextView title = TabSetting.textTitle;
        	// From a detail screen, the title is the one that screen stored for this tab.
        	title.setText(ComDetailActivity.title[tabNo]);
        	TabSetting.btn_left.setVisibility(View.INVISIBLE);
        }

        // The right button is shared by every tab, so its label and background are reset on each
        // call.
        TabSetting.btn_right.setBackgroundResource(R.drawable.button);
        String edit = cStr.getString(cStr.getColumnIndex("EDIT"));
        TabSetting.btn_right.setText(edit);


        // These buttons are re-looked-up and their listeners reattached each time setItem runs,
        // including after paging with the next and back buttons.
        btnBack = (Button) findViewById(R.id.button1_comdetailactivity);
        btnNext = (Button) findViewById(R.id.button2_comdetailactivity);

        buttonDisplay();//ボタン表示・非表示
        clickButton();
	}
	/////////////////////////////////////////////////////////////////////
	//	ボタン表示・非表示判断
	/////////////////////////////////////////////////////////////////////
	private void buttonDisplay(){
		//次の項目の詳細表示ボタンボタン表示判断
		if (rowId[tabNo] == 0){
			// Next moves to the lower index, so it is hidden at index 0.
			btnNext.setVisibility(View.INVISIBLE);
		}
		else {
			btnNext.setVisibility(View.VISIBLE);
		}
		//前の項目の詳細表示ボタン
		if (rowId[tabNo] == comData.get(tabNo).size() - 1){
			// Back moves to the higher index, so it is hidden on the last comment. With a single
			// comment, both buttons are hidden.
			btnBack.setVisibility(View.INVISIBLE);
		}
		else {
			btnBack.setVisibility(View.VISIBLE);
		}
	}

	/////////////////////////////////////////////////////////////////////
	//	各ボタンのクリック時の動作
	/////////////////////////////////////////////////////////////////////
	private void clickButton(){
        TabSetting.btn_right.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {

                // A fresh Genre cursor is opened on every click and moved to its first row, so the
                // move below is relative to index 0.
                cGenre = findDataGenre();	//ジャンルテーブル開く
		        startManagingCursor(cGenre);
		        cGenre.moveToFirst();

				//インテント生成(行き先クラスを指定)
				Intent intent = new Intent(context,ComInputActivity.class);

				// ComInputActivity reads these static fields when it starts, so they must all be
				// set before startActivity.
				ComInputActivity.newFlg = false;		//新規作成フラグOFF
	        	ComInputActivity.locationEditFlg = false;//位置情報編集フラグOFF
	        	ComInputActivity.pubFlg = publicFlg[tabNo];	//公開か非公開フラグ
	        	ComInputActivity.detailCd = ComDetailActivity.detailCd[tabNo];
	        	ComInputActivity.commentData = comData.get(tabNo).get(rowId[tabNo]);	//コメントデータ引き渡し
	        	ComInputActivity.genreNo = genreNo;

	        	if (publicFlg[tabNo]){//公開ならば現在地情報を引き渡し
	        		ComInputActivity.pubLati = pubLati;
	        		ComInputActivity.pubLongi = pubLongi;
	        	}
	        	if (genreNo != 0 && genreNo != 1){	//周辺・地名の場合
			        ComInputActivity.topFlg = true;		//トップ画面からの遷移用フラグON
	        		ComInputActivity.dTitle = findDataTitle(ComDetailActivity.rowId[tabNo]);
	            	// For example, genreNo 11 gives rowNo 0.
	            	ComInputActivity.rowNo = genreNo-11;
	            	//選択されたジャンル取り出し
	            	cGenre.move(genreNo-9);
	        		String gName = cGenre.getString(cGenre.getColumnIndex("NAME"));
	            	ComInputActivity.genreName = gName;
	        	}
	        	else{
		        	if(topFlg[tabNo]){	//トップ画面からの施設・イベントならば
		        		ComInputActivity.dTitle = findDataTitle(ComDetailActivity.rowId[tabNo]);
				        ComInputActivity.topFlg = true;		//トップ画面からの遷移用フラグON
		        	}
		        	else{
		        		//各詳細からの遷移用データセット
		        		intent.putExtra("TITLE", ComDetailActivity.title[tabNo]);	//タイトル
		        		ComInputActivity.detailNo = detailNo[tabNo];	//各詳細No.

					    ComInputActivity.topFlg = false;		//トップ画面からの遷移用フラグOFF
		        	}
	        	}

				//インテント開始
				startActivity(intent);
        	}
        });

        // The left button is visible only for facilities and events opened from the top screen, so
        // genreNo here is 0 or 1.
        TabSetting.btn_left.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
        		//地図の詳細へ
        		DetailActivity.detailCd = ComDetailActivity.detailCd[tabNo];
                //マップヘ持って行ける仕様はgenre+1
        		DetailActivity.detailNo = genreNo + 1;

        		String nextTitle = findDataTitle(rowId[tabNo]);

        		next(context, DetailActivity.class, nextTitle);
        	}
        });
   }
	/////////////////////////////////////////////////////////////////////
	//	戻るボタン＆進むボタン
	/////////////////////////////////////////////////////////////////////
	public void nextButton(View v){
		// Paging changes only the stored index and then rebuilds; tabNo is already set, so calling
		// setList before setItem is safe here.
		rowId[tabNo] = rowId[tabNo]-1;
		buttonDisplay();
		setList();
        setItem();
	}

	public void backButton(View v){
		rowId[tabNo] = rowId[tabNo]+1;
		buttonDisplay();
		setList();
        setItem();
	}

/////////////////////////////////////////////////////////////////////
//	★リストビューカスタムアダプター
/////////////////////////////////////////////////////////////////////
	public class CustomAdapter extends ArrayAdapter<CommentData> {

	    /**
	     * The adapter holds the same list that setList built, always two rows: header, then
	     * comment.
	     */
	    private LayoutInflater inflater;
	    private ArrayList<CommentData> items;
	    //コンストラクタ
	    public CustomAdapter(Context context, int textViewResourceId, ArrayList<CommentData> items) {

	      super(context, textViewResourceId, items);

	      //配列の取得
	      this.items = items;

	      // インフレーターの取得
	      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
///////////////////////////////////////////////////////////////////
	  	// 表示させるレイアウトの設定
///////////////////////////////////////////////////////////////////
	    public View getView(int position, View convertView, ViewGroup parent) {

	      // Reuses a recycled row view when one is given, so each field that varies by position
	      // must be set on every call.
	      View view = convertView;
	      if (view == null) {
	        view = inflater.inflate(R.layout.row_comdetail, null);
	      }
	      // position番目の項目を取得

	      CommentData item = items.get(position);
	      TextView title = (TextView) view.findViewById(R.id.textView1_row_comdetail);
	      TextView day = (TextView) view.findViewById(R.id.textView2_row_comdetail);
	      TextView nickName = (TextView) view.findViewById(R.id.textView3_row_comdetail);

	      if (item != null) {

	      	// Position 0 is the header and position 1 is the comment body; any other position is
	      	// left as inflated.
	      	if(position == 0){
	      		title.setText(item.comTitle);
	      		day.setText(item.comDate);
	      		nickName.setText(item.nickName);
	      		if(ComDetailActivity.publicFlg[tabNo]){
	      			nickName.setText(item.nickName);
    	      	}
	      		else{
	      			nickName.setVisibility(View.GONE);
	      		}
	      		//ビューの表示
	      	  	nickName.setVisibility(ComDetailActivity.publicFlg[tabNo] ? View.VISIBLE : View.GONE);
	      	  	day.setVisibility(View.VISIBLE);
	      	//テキストを太字に
	      	title.setTypeface(null, Typeface.BOLD);
	      	}
			else if (position == 1) {
	  			title.setText(item.comment);	//入力コメント
	  			// The date and nickname are hidden because a recycled header view would otherwise
	  			// still show them.
	  			day.setVisibility(View.GONE);
	  			nickName.setVisibility(View.GONE);
	  			//テキストを太字に(強制解除)
	  			title.setTypeface(null, Typeface.NORMAL);
	      }

	      }
	      return view;
	    }
	    //クリックリスナ解除
	    @Override
	    public boolean isEnabled(int position) {
	      // Rows are display-only; returning false for every position makes none of them
	      // clickable.
	      return false;
	    }
    }
//////////////////////////////////////////////////
	//	上書き処理
//////////////////////////////////////////////////
	@Override
	public void onBackPressed() {
    	// Back leaves through the shared tab navigation rather than simply finishing this
    	// activity.
    	tabBack();
	}
	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		// After a save on the input screen, the edited comment is not redisplayed here; the user
		// is returned to the tab screen.
		if (ComInputActivity.doneFlg && !mapFlg){	//決定ボタンでタブ画面へ戻る
			tabBack();
		}
		else{
			setItem();
			setList();
		}
		if (mapFlg){		//マップフラグON
	        //検索画面(フレームレイアウト）の削除
			FrameLayout container = RootActivity.container;
	        int childCount = container.getChildCount();
	        // Keeps the container's first three children and removes every child above them, which
	        // exposes the view underneath.
	        container.removeViews(3,childCount-3);
	        LogV("Log1","詳細remove: " + container.getChildCount());
	        //容器の可視化
	        View view = container.getChildAt(container.getChildCount() - 1);
	        // That view is made visible and then resumed through CommonInterface, so it can
	        // refresh itself.
	        view.setVisibility(View.VISIBLE);
	        ((CommonInterface) view.getContext()).resume();
		}

	}
}
