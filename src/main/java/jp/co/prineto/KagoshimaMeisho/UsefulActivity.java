/*
 * Shows the useful-information menu inside a tab and opens the screen that the tapped row selects.
 * onCreate only binds the views and publishes this activity through the static container, context
 * and lam fields. The database, list rows and title are filled later by resume(), which opens the
 * database, builds rows from the joined Useful tables and resets the shared navigation bar.
 * onResume and dispatchKeyEvent both pass work to whichever screen owns the last child of
 * container, cast to CommonInterface.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.KeyEvent;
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

import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 役立ち情報のトップページ.
 */
public class UsefulActivity extends CommonMethod {

	/** カスタムレイアウトを使用したListView */
	private ListView listView;
	/** テーブルからとったデータの配列 */
	private ArrayList<RowData> data;
	/** DB */
	private SQLiteDatabase db;
	/** カーソル */
	private Cursor cUseful, cStr;
	/** タブ内のフレーム */
	public static FrameLayout container ;
	public static LocalActivityManager lam;
	/** タイトルの文字列 */
	private String title ;
	
	/**コンテキストの取得用 */
	public static Context context;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // CommonMethodのメソッドを呼び出す

		// タブ内のレイアウトをセット。次画面へ遷移の際はここを変更する。
		setContentView(R.layout.usefulactivity);
		
		// タブ内のフレーム
		container = ( FrameLayout )findViewById(R.id.frame1_usefulactivity);

		//Contetxtの取得
		context = (Context)this;
		//LocalActivityManagerの取得
		lam = getLocalActivityManager();
		
		// CustomRowを参照するListView
		listView = (ListView) findViewById(R.id.listView1_usefulactivity);

	}

	/*
	 *  データベースセット
	 */
	private void setData() {
		
		// When setDatabase throws, the assignment never completes, so db keeps its earlier value:
		// null on the first failure, the previous handle on later ones. The null check below tells
		// those cases apart.
		try{
			// DBオープン
			db = setDatabase(this, 0);
		}
		// データベースが見つからなかった場合
		catch(SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}

			// 表示用データの前処理
			// エラーメッセージの表示
			Cursor cReSet = findDataStr();
			cReSet.moveToFirst();
			// エラーメッセージ
			String m_error = cReSet.getString(cReSet.getColumnIndex("AL055"));
			cReSet.close();

			Toast toast = Toast.makeText(this, m_error, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/*
	 *  リスト作成
	 */
	private void setList() {
		
		// Usefulテーブルの取得
		cUseful = findData();
		// The cursor is handed to the activity to manage rather than closed here, and each
		// resume() call creates a new one through setList.
		startManagingCursor(cUseful);
		boolean c_selectall = cUseful.moveToFirst();

		// data初期化
		data = new ArrayList<RowData>();

		// ArrayListにデータを入れていく
		for(	; c_selectall; c_selectall = cUseful.moveToNext()) {
			// Only USE_CD, NAME and ICON are read, and the empty strings fill the remaining
			// RowData slots; rows arrive in USE_CD order.
			data.add(new RowData(
					cUseful.getString(cUseful.getColumnIndex("USE_CD")),
					cUseful.getString(cUseful.getColumnIndex("NAME")),
					"",
					cUseful.getString(cUseful.getColumnIndex("ICON")),
					""
					));
		}

		// CustomListAdapterを生成
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);
		// listにadapterをセット
		listView.setAdapter(adapter);

		// リストの要素がクリックされたときの処理を定義
		listView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					final RowData item = (RowData)parent.getItemAtPosition(position);
					final String nextTitle = item.title;

					// The switch keys on the row's code, not its position: a row whose USE_CD is
					// "3" opens ModelCourseListActivity wherever it sits. A code that is not a
					// decimal integer throws NumberFormatException; codes outside 0 to 9 do
					// nothing.
					int usecd = Integer.valueOf(item.cd);
					switch(usecd){
					
					// ルート編集
					case 0:
						next(context, RouteEditActivity.class, nextTitle);
						break;
					// 便利マップ
					case 1:
						next(context, UsefulMapListActivity.class, nextTitle);
						break;
					// 交通情報
					case 2:
						next(context, TrafficInfomationActivity.class, nextTitle);
						break;
					// モデルコース
					case 3:
						next(context, ModelCourseListActivity.class, nextTitle);
						break;
					// 定期便
					case 4:
						next(context, RegularListActivity.class, nextTitle);
						break;
					// 観光列車
					case 5:
						next(context, SightseeingTrainListActivity.class, nextTitle);
						break;
					// グルメ
					case 6:
						next(context, GourmetListActivity.class, nextTitle);
						break;
					// お菓子
					case 7:
						next(context, ConfectioneryListActivity.class, nextTitle);
						break;
					// 方言
					case 8:
						next(context, DialectActivity.class, nextTitle);
						break;
					// Webページ(確認ダイアログ後に遷移)
					case 9:
					{
						// ダイアログ内で使うための文字列のセット
						cStr = findDataStr();
						// cStr is a field, so the button handler below reads ACM_URL from whatever
						// cursor the field holds when it is pressed.
						startManagingCursor(cStr);
						cStr.moveToFirst();

						String alOk = cStr.getString(cStr.getColumnIndex("AL058"));
						String alCancel = cStr.getString(cStr.getColumnIndex("AL003"));

						AlertDialog.Builder al = new AlertDialog.Builder(UsefulActivity.this);
						al.setMessage(cStr.getString(cStr.getColumnIndex("AL034")));
						// The positive slot gets the AL003 label and a null listener, so it only
						// dismisses; the negative slot gets the AL058 label and is the one that
						// opens WebActivity.
						al.setPositiveButton(alCancel, null);
						al.setNegativeButton(alOk, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// 遷移先のURL
								String url = cStr.getString(cStr.getColumnIndex("ACM_URL"));
								Intent intent = new Intent(UsefulActivity.this, WebActivity.class);
								// 次画面のタイトルを渡す
								intent.putExtra("WebTitle", nextTitle);
								// 次画面に必要なURLを渡す
								intent.putExtra("WebURL", url);
								// ルート番号を渡す
								intent.putExtra("RootNo", 2);
								startActivity(intent);
							}
						});
						al.show();
						break;
					}
					default:
						break;
					}
				}
			}
		);
	}

	/**
	 *  ナビゲーションバーのタイトル部分をセットする
	 */
	private void setNaviBarItem() {

		// 該当データを変更可能なカーソルに格納
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		// タイトルをセット
		title = cStr.getString(cStr.getColumnIndex("USEFUL"));
		// The TabSetting title and buttons are static and also set by other screens such as
		// UsefulMapListActivity, so they are re-applied on each resume().
		TabSetting.textTitle.setText(title);
		
		// 両ボタンとも見せない
		TabSetting.btn_left.setVisibility(View.GONE);
		TabSetting.btn_right.setVisibility(View.GONE);
	}

	/**
	 * Useful表とUseful_com表を結合して取得する
	 * @return カーソル
	 */
	private Cursor findData() {

		// Inner join on USE_CD: a Useful row with no Useful_com match is not listed, and several
		// matches give several rows.
		String strSQL = "SELECT * FROM Useful, Useful_com ";
		strSQL += "WHERE Useful.USE_CD = Useful_com.USE_CD ";
		strSQL += "ORDER BY Useful.USE_CD";

		// SQLの実行
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	/**
	 * 表示用データを取得
	 * @return カーソル
	 */
	private Cursor findDataStr() {
		// There is no join condition, so the result is every combination of rows from the three
		// tables; callers read only the first combined row.
		String strSQL = "SELECT * FROM StrTab, StrAlert, StrFixed_com";
		// SQLの実行
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	/**
	 * 拡張子を除いたリソースIDを返すメソッド
	 * @param fileName 拡張子なしの文字列
	 * @return リソースID
	 */
	private int getResourceID( String fileName ) {

		int resID;
		// getIdentifier returns 0 when no drawable has that name.
		resID = getResources().getIdentifier(fileName, "drawable", getPackageName());

		return resID;

	}

	/**
	 * 末尾4文字の拡張子(".png"など)を削除する
	 * @param imageName 拡張子つきの文字列
	 * @return 拡張子を取り除いた文字列
	 */
	private String deleteExtension( String imageName ){

		// Drops exactly four characters: "bus.png" becomes "bus", "bus.jpeg" would become "bus.",
		// and a name shorter than four characters throws StringIndexOutOfBoundsException.
		String result = imageName.substring(0, imageName.length() - 4);

		return result;

	}

	// カスタムレイアウトを読み込むためのクラス
	public class CustomAdapter extends ArrayAdapter<RowData> {

		private LayoutInflater inflater;
		private ArrayList<RowData> items;

		// コンストラクタ
		public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.row_def, null);
			}
			// position:リストの何番目か
			RowData item = items.get(position);
			TextView txtTitle = (TextView) view.findViewById(R.id.textView1_row_def);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView1_row_def);

			if ( item != null ){

				txtTitle.setText(item.title);
				String imageName = deleteExtension( item.imageName );
				imageView.setImageResource(getResourceID(imageName));

			}

			return view;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		LogV(LOG_TAG, "★UsefulActivity#onResume");

		// 次画面から戻った際に、タブを再表示させる
		View view = container.getChildAt(container.getChildCount()-1);
		view.setVisibility(View.VISIBLE);
		
		// 現在地のoverlayが残っているなら消す
		if(MapViewActivity.curFlg == 1){
			List<Overlay> list = MapViewActivity.mapView.getOverlays();
			list.remove(MapViewActivity.curOverlay);
			MapViewActivity.locationManager.removeUpdates(MapViewActivity.curOverlay);
		}
		
		CommonInterface c = (CommonInterface) view.getContext();
		     c.resume();
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.prineto.KagoshimaMeisho.CommonMethod#resume()
	 * スーパークラスのメソッドのオーバーライド
	 * resumeイベントに伴って呼ばれ、リストを再表示する
	 */
	@Override
	public void resume() {
		// SQLデータセットと表示を更新する
		setData();
		// A null db here means the first open failed, so there is nothing to query and the list
		// and title are left untouched.
		if (db == null) {
			return;
		}
		setList();
		// ナビゲーションバーを再設定する。
		setNaviBarItem();

		// 現在地のoverlayが残っているなら消す
		if(MapViewActivity.curFlg == 1){
			List<Overlay> list = MapViewActivity.mapView.getOverlays();
			list.remove(MapViewActivity.curOverlay);
			MapViewActivity.locationManager.removeUpdates(MapViewActivity.curOverlay);
		}
	}
	
	@Override
	public void onBackPressed() {

		// One child means only this screen is in the tab, so the activity finishes; with more,
		// tabBack() is called.
		if( container.getChildCount() != 1 ){ // 現在のタブに前の画面が残っている場合
			tabBack();
		} else {
			finish();
		}

	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyevent) {

		boolean ret = false;

		// Only the back key's press is redirected, to the top screen's keyevent(), whose result is
		// returned; the release and every other key take the normal dispatch.
		if(keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
			
			// 最前面の画面に戻るキーの処理を任せる
			View view = container.getChildAt(container.getChildCount()-1);
			CommonInterface c = (CommonInterface) view.getContext();
			
			ret = c.keyevent();
		}
		else {
			ret = super.dispatchKeyEvent(keyevent);
		}

		return ret;
	}

}
