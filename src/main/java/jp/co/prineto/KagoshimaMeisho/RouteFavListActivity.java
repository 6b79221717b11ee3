/*
 * Shows favorite spots and events from the database as a sectioned checklist and turns the checked
 * entries into a route stored in RouteName and RouteDetail. onCreate opens the database, attaches
 * the user database, builds the list with setList and then configures the tab's navigation bar;
 * resume repeats both steps with flgNo set to 2. Row positions checked on this screen are kept in
 * the static array and counted in checkNum, which the adapter, the item click handler and the
 * right button all read. When changeFlg is false the screen edits route routeNo, so its stored
 * stops show as checked and unchecking one deletes it at once. When changeFlg is true a new route
 * number is taken, and pressing the right button with at least two checks writes the route and
 * opens RouteDisplayActivity.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class RouteFavListActivity extends CommonMethod
{
	private ListView listView;
	private ArrayList<RowData> data;
	private Cursor cFavShow;
	private Cursor cFavPeve;
	private Cursor cStr;
	private Cursor cRouteName;
	private Cursor cRouteDetail;
	private SQLiteDatabase db;
	private String title;
	public static Context context;
	public static LocalActivityManager lam;
	/**
	 * When true the list builds a new route; when false it edits route routeNo and starts its
	 * checks from that route's RouteDetail rows.
	 */
	public static boolean changeFlg;
	public static int routeNo;
	/**
	 * Number of checked rows; the right button acts, and turns white, only when this is 2 or more.
	 */
	public static int checkNum;
	public static boolean backFlg;
	/**
	 * List positions checked on this screen, in the order they were checked; that order becomes
	 * the ORDER_CD order when the route is saved.
	 */
	public static ArrayList<Integer> array;
	/**
	 * 1 on the first build and 2 after resume; only on 1 is the route count cursor handed to
	 * TabSetting.cRoute instead of closed.
	 */
	private int flgNo;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// レイアウトの指定
		setContentView(R.layout.routefavactivity);
		context = this;
		lam = getLocalActivityManager();
		// ListViewの設定
		listView = (ListView)findViewById(R.id.listView1_routefavactivity);
		flgNo = 1;
		// データ接続
		try
		{
			db = CommonMethod.setDatabase(this, 1);
			// ユーザーデータ接続
			db.execSQL("ATTACH DATABASE '" + DataBaseHelper.DB_PATH + "Userdata' AS Userdata");
			// ListViewにデータを設定
			setList();
		}
		catch(SQLiteException e)
		{
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// The error text comes from column AL055 of the first row of the joined string tables.
			Cursor cursor = findDataStr();
			cursor.moveToFirst();
			String error = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
		// navibarを設定
		setNaviBarItem();
	}

	// ListViewにデータを設定するメソッド
	private void setList()
	{
		// カーソルにお気に入りのデータを取得
		cFavShow = findDataFavShow();
		startManagingCursor(cFavShow);
		boolean isEofShow = cFavShow.moveToFirst();
		cFavPeve = findDataFavPevent();
		startManagingCursor(cFavPeve);
		boolean isEofPeve = cFavPeve.moveToFirst();
		cStr = findDataStr();
		startManagingCursor(cStr);
		// The section captions for spots and events are read from the third row of the joined
		// string tables.
		cStr.moveToPosition(2);
		data = new ArrayList<RowData>();
		String secnameShow = cStr.getString(cStr.getColumnIndex("SIGHTS"));
		String secnamePeve = cStr.getString(cStr.getColumnIndex("NAME"));
		// ArrayListにデータを挿入（スポット）
		if(isEofShow)
		{
			data.add(new RowData("",
												"",
												"",
												"",
												secnameShow));
		}
		while(isEofShow)
		{
			// subTitle "0" marks a spot and "1" an event; cd and subTitle are parsed back to ints
			// when a route is edited or saved.
			data.add(new RowData(cFavShow.getString(cFavShow.getColumnIndex("SHW_CD")),
												cFavShow.getString(cFavShow.getColumnIndex("NAME")),
												"0",
												cFavShow.getString(cFavShow.getColumnIndex("THUMBNAIL")),
												""));
			isEofShow = cFavShow.moveToNext();
		}
		// ArrayListにデータを挿入（イベント）
		if(isEofPeve)
		{
			data.add(new RowData("",
								"",
								"",
								"",
								secnamePeve));
		}
		while(isEofPeve)
		{
			data.add(new RowData(cFavPeve.getString(cFavPeve.getColumnIndex("PEV_CD")),
												cFavPeve.getString(cFavPeve.getColumnIndex("NAME")),
												"1",
												cFavPeve.getString(cFavPeve.getColumnIndex("THUMBNAIL")),
												""));
			isEofPeve = cFavPeve.moveToNext();
		}
		// ListViewにArrayListを反映
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_sub, data);
		listView.setAdapter(adapter);
		listView.setBackgroundResource(R.color.alphawhitefav);
		// ListViewの設定
		listView.setScrollingCacheEnabled(false);
		// チェック数の設定
		array = new ArrayList<Integer>();
		if(!changeFlg)
		{
			// ルート詳細の件数を取得
			String str = "SELECT * FROM RouteDetail WHERE ROUTE_CD = " + routeNo;
			Cursor cursor = db.rawQuery(str, null);
			checkNum = cursor.getCount();
			if(flgNo == 1)
			{
				TabSetting.cRoute = cursor;
			}
			else
			{
				cursor.close();
			}
		}
		else
		{
			checkNum = 0;
		}
		// クリック時のイベント
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				CheckedTextView ct = (CheckedTextView)view.findViewById(R.id.checkedTextView1_row_routefav);
				// 未チェック時
				if(!ct.isChecked())
				{
					ct.setChecked(true);
					// 選択したインデックスを追加
					array.add(position);
					checkNum++;
				}
				// チェック時
				else
				{
					ct.setChecked(false);
					// A row shown as checked only because it is stored in RouteDetail was never
					// added to array, so it may not be found here.
					if(array.contains(position))
					{
						int i = array.indexOf(position);
						array.remove(i);
					}
					checkNum--;
					// 変更フラグが立っていなかった場合、ルート詳細からも削除
					if(!changeFlg)
					{
						RowData item = (RowData)listView.getItemAtPosition(position);
						int cd = Integer.parseInt(item.cd);
						int kind = Integer.parseInt(item.subTitle);
						cRouteDetail = findDataRouteDetail();
						startManagingCursor(cRouteDetail);
						// Scans the RouteDetail rows of every route for a matching SP_CD; the
						// DELETE itself limits the removal to routeNo and the row's kind.
						for(int i=0; i<cRouteDetail.getCount(); i++)
						{
							cRouteDetail.moveToPosition(i);
							int sp = Integer.parseInt(cRouteDetail.getString(cRouteDetail.getColumnIndex("SP_CD")));
							if(cd == sp)
							{
								if(kind == 0)
								{
									String routeSQL = "DELETE FROM RouteDetail WHERE ROUTE_CD = " + routeNo;
									routeSQL += " AND SP_CD = " + cd;
									routeSQL += " AND KIND = 0";
									db.execSQL(routeSQL);
								}
								else
								{
									String routeSQL = "DELETE FROM RouteDetail WHERE ROUTE_CD = " + routeNo;
									routeSQL += " AND SP_CD = " + cd;
									routeSQL += " AND KIND = 1";
									db.execSQL(routeSQL);
								}
							}
						}
					}
				}
				// チェック数が2以上ならナビゲーションバーの右ボタンの文字色を白にする
				if(checkNum < 2)
				{
					TabSetting.btn_right.setTextColor(Color.GRAY);
				}
				else
				{
					TabSetting.btn_right.setTextColor(Color.WHITE);
				}
			}
		});
	}

	// ナビゲーションバーを設定するメソッド
	private void setNaviBarItem()
	{
		// カーソルに文字列を取得
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		// ナビゲーションバーのタイトルを設定
		TabSetting.textTitle.setText(cStr.getString(cStr.getColumnIndex("FAVORITE")));
		TabSetting.btn_left.setVisibility(View.INVISIBLE);
		TabSetting.btn_right.setVisibility(View.VISIBLE);
		// ボタンの背景を設定
		TabSetting.btn_right.setBackgroundResource(R.drawable.button);
		String editBtn = " " + cStr.getString(cStr.getColumnIndex("ROUTE_EDIT")) + " ";
		TabSetting.btn_right.setText(editBtn);
		if(checkNum < 2)
		{
			TabSetting.btn_right.setTextColor(Color.GRAY);
		}
		else
		{
			TabSetting.btn_right.setTextColor(Color.WHITE);
		}
		// クリック時のイベントを定義
		clickButton();
	}
	
	// ボタンクリック時のイベントを定義するメソッド
	private void clickButton()
	{
		// ナビゲーションバーの右ボタン
		TabSetting.btn_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With fewer than two checked rows the button does nothing.
				if(checkNum > 1)
				{
					Intent getintent = getIntent();
					title = getintent.getStringExtra("TITLE");
					// ルート名を取得
					cRouteName = findDataRouteName();
					startManagingCursor(cRouteName);
					cRouteName.moveToFirst();
					// ルート詳細を取得
					cRouteDetail = findDataRouteDetail();
					startManagingCursor(cRouteDetail);
					cRouteDetail.moveToFirst();
					RouteDisplayActivity.flgNo = 2;
					// 変更フラグが立っていない場合
					if(!changeFlg)
					{
						routeNo = RouteDisplayActivity.routeNo;
						String routeName = "DELETE FROM RouteName WHERE ROUTE_CD = " + routeNo;
						db.execSQL(routeName);
						for(int detailRow=0; detailRow<cRouteDetail.getCount(); detailRow++)
						{
							cRouteDetail.moveToPosition(detailRow);
							int spCd = cRouteDetail.getInt(cRouteDetail.getColumnIndex("SP_CD"));
							for(int selIndex=0; selIndex<array.size(); selIndex++)
							{
								int itemPos = array.get(selIndex);
								RowData item = (RowData)listView.getItemAtPosition(itemPos);
								int kind = Integer.parseInt(item.subTitle);
								if(spCd == Integer.parseInt(item.cd))
								{
									int i = Integer.parseInt(cRouteDetail.getString(cRouteDetail.getColumnIndex("KIND")));
									if(kind == i && kind == 0)
									{
										String routeSQL = "DELETE FROM RouteDetail WHERE ROUTE_CD = " + routeNo;
										routeSQL += " AND SP_CD = " + spCd;
										routeSQL += " AND KIND = 0";
										db.execSQL(routeSQL);
									}
									else if(kind == i && kind == 1)
									{
										String routeSQL = "DELETE FROM RouteDetail WHERE ROUTE_CD = " + routeNo;
										routeSQL += " AND SP_CD = " + spCd;
										routeSQL += " AND KIND = 1";
										db.execSQL(routeSQL);
									}
								}
							}
						}
						if(RouteDisplayActivity.addNo == 1 || RouteDisplayActivity.addNo == 2)
						{
							RouteDisplayActivity.addNo = 2;
						}
						else
						{
							RouteDisplayActivity.addNo = 3;
						}
						RouteDisplayActivity.addFlg = true;
					}
					// 変更フラグが立っている場合
					else
					{
						// A new route takes 0 when no route exists, otherwise one more than the
						// largest ROUTE_CD; for example, routes 0 to 4 give 5.
						if(cRouteName.getCount() == 0)
						{
							routeNo = 0;
						}
						else
						{
							String str = "SELECT MAX(ROUTE_CD) AS ROUTE_MAX FROM RouteName";
							Cursor cursor = db.rawQuery(str, null);
							cursor.moveToFirst();
							routeNo = cursor.getInt(cursor.getColumnIndex("ROUTE_MAX")) + 1;
						}
						RouteDisplayActivity.addNo = 1;
						RouteDisplayActivity.addFlg = false;
					}
					String routeSQL = "INSERT INTO RouteName Values(?, ?)";
					db.execSQL(routeSQL, new Object[] { routeNo, title });
					int routeOrder = 0;
					for(int i=0; i<array.size(); i++)
					{
						RowData item = (RowData)listView.getItemAtPosition(array.get(i));
						int cd = Integer.parseInt(item.cd);
						int kind = Integer.parseInt(item.subTitle);
						// Order numbers continue from the largest ORDER_CD across all of
						// RouteDetail, so with a maximum of 7 three selected rows get 8, 9 and 10;
						// an empty table starts them at 0.
						if(i == 0)
						{
							if(cRouteDetail.getCount() == 0)
							{
								routeOrder = 0;
							}
							else
							{
								String str = "SELECT MAX(ORDER_CD) AS ORDER_MAX FROM RouteDetail";
								Cursor cursor = db.rawQuery(str, null);
								cursor.moveToFirst();
								routeOrder = cursor.getInt(cursor.getColumnIndex("ORDER_MAX")) + 1;
							}
						}
						// Values go in as route number, order, code and kind.
						String str = "INSERT INTO RouteDetail Values(" + routeNo + "," + routeOrder + "," + cd + "," + kind + ")";
						db.execSQL(str);
						routeOrder++;
					}
					// The display screen reads the route number from these statics before it is
					// switched to.
					RouteDisplayActivity.routeNo = routeNo;
					RouteDisplayActivity.routeFlg = true;
					next(context, RouteDisplayActivity.class, title);
				}
			}
		});
	}
	
	// ルート名のデータを取得するメソッド
	private Cursor findDataRouteName()
	{
		String strSQL = "SELECT * FROM RouteName";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}
	
	// ルート詳細のデータを取得するメソッド
	private Cursor findDataRouteDetail()
	{
		String strSQL = "SELECT * FROM RouteDetail";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// スポットのお気に入りデータを取得するメソッド
	private Cursor findDataFavShow()
	{
		String strSQL = "SELECT * FROM ShowPlace, ShowPlace_com, Favorite ";
		strSQL += "WHERE ShowPlace.SHW_CD = ShowPlace_com.SHW_CD ";
		strSQL += "AND ShowPlace.SHW_CD = Favorite.SP_CD ";
		strSQL += "AND Favorite.KIND = 0 ";
		strSQL += "ORDER BY Favorite.FAV_CD;";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}
	
	// イベントのお気に入りデータを取得するメソッド
	private Cursor findDataFavPevent()
	{
		String strSQL = "SELECT * FROM Pevent, Pevent_com, Favorite ";
		strSQL += "WHERE Pevent.PEV_CD = Pevent_com.PEV_CD ";
		strSQL += "AND Pevent.PEV_CD = Favorite.SP_CD ";
		strSQL += "AND Favorite.KIND = 1 ";
		strSQL += "ORDER BY Favorite.FAV_CD;";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// 文字列データを取得するメソッド
	private Cursor findDataStr()
	{
		String strSQL = "SELECT * FROM StrButton, StrTitle, StrTab, TopList, StrAlert";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// ファイル名からdrawableのリソースIDを取得するメソッド
	private int getResourceID(String fileName)
	{
		// getIdentifier returns 0 when no drawable of that name exists.
		int resID = getResources().getIdentifier(fileName, "drawable", getPackageName());
		return resID;
	}

	// 拡張子を除去するメソッド
	private String deleteExtension(String imageName)
	{
		// Drops the last four characters, so "abc.png" becomes "abc"; a name shorter than four
		// characters throws.
		String result = imageName.substring(0, imageName.length() - 4);
		return result;
	}
	
	// カスタムアダプタークラス（ListView用）
	public class CustomAdapter extends ArrayAdapter<RowData>
	{
		private LayoutInflater inflater;
		private ArrayList<RowData> items;
		
		public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// テンプレートを決定
			if(convertView == null || convertView.getId() != R.layout.row_section)
			{
				convertView = inflater.inflate(R.layout.row_routefav, null);
			}
			convertView.setBackgroundResource(R.color.alphawhite);
			RowData item = items.get(position);
			// テンプレート内のオブジェクト取得
			CheckedTextView txtTitle = (CheckedTextView)convertView.findViewById(R.id.checkedTextView1_row_routefav);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1_row_routefav);
			txtTitle.setSingleLine(true);
			// データを設定
			if(item != null)
			{
				// セクションをリストに設定
				if(item.sectionName != "")
				{
					// Section rows get a freshly inflated header view, so the check box and image
					// found above are not used for them.
					convertView = inflater.inflate(R.layout.row_section, null);
					TextView txtSection = (TextView)convertView.findViewById(R.id.textView1_row_section);
					txtSection.setText(item.sectionName);
				}
				// セクションがなければセルをセット
				else
				{
					txtTitle.setText(item.title);
					txtTitle.setTextSize(22);
					// 拡張子を除去
					String imageName = deleteExtension(item.imageName);
					imageView.setImageResource(getResourceID(imageName));
					// Rows checked on this screen are checked again whenever their view is rebuilt
					// while scrolling.
					for(int i=0; i<array.size(); i++)
					{
						if(position == array.get(i))
						{
							txtTitle.setChecked(true);
						}
					}
				}
				if(!changeFlg)
				{
					// This changes the stored item, so a header row keeps "999" as its code from
					// then on.
					if(item.cd.equals("")) item.cd = "999";
					// In edit mode a row also shows as checked when RouteDetail already holds it
					// for routeNo with the same kind.
					if(item.subTitle == "0")
					{
						String str = "SELECT * FROM RouteDetail WHERE ROUTE_CD = " + routeNo;
						str += " AND SP_CD = " + item.cd;
						str += " AND KIND = 0";
						Cursor cursor = db.rawQuery(str, null);
						if(cursor.getCount() != 0)
						{
							txtTitle.setChecked(true);
						}
						cursor.close();
					}
					else if(item.subTitle == "1")
					{
						String str = "SELECT * FROM RouteDetail WHERE ROUTE_CD = " + routeNo;
						str += " AND SP_CD = " + item.cd;
						str += " AND KIND = 1";
						Cursor cursor = db.rawQuery(str, null);
						if(cursor.getCount() != 0)
						{
							txtTitle.setChecked(true);
						}
						cursor.close();
					}
				}
			}
			return convertView;
		}
		
		@Override
		public boolean isEnabled(int position)
		{
			// Header rows report themselves as disabled, so only favorite rows respond to clicks.
			return items.get(position).sectionName == "";
		}
	}

	// 戻るボタンのイベント制御
	public void onBackPressed()
	{
		tabBack();
	}
	// Androidメニューボタンのイベント制御
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// super is never called, so key events do not reach the views; the result is true only
		// when editing with backFlg set.
		return !changeFlg && backFlg;
	}
	
	public void resume()
	{
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		// With flgNo at 2 the rebuild closes the route count cursor instead of handing it to
		// TabSetting.
		flgNo = 2;
		setList();
		setNaviBarItem();
	}
}
