/*
 * Shows the stops of one saved route as a list, lets the user start guidance to a stop, and in
 * edit mode lets them reorder or delete stops. The route is chosen by the static routeNo, which
 * this class only reads; every query filters RouteDetail by it and joins spot or event tables, and
 * all UI text comes from the string tables read by findDataStr. onCreate opens the database before
 * setList and setNaviBarItem run. setList rebuilds the row list, adapter and click handler, and
 * every edit ends by calling it again. The navigation bar's right button flips editFlg, which both
 * the click handler and CustomAdapter read to choose between guidance and editing.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class RouteDisplayActivity extends CommonMethod {

	/**
	 * True while the list is in edit mode; only the navigation bar's right button toggles it.
	 */
	private boolean	editFlg;
	private ListView listView;
	private Context context;
	private ArrayList<RowData> data;

	private String title;

	/**
	 * Taps counted in edit mode: 1 after the first stop is picked. It goes back to 0 on the second
	 * tap, on delete, or on leaving edit mode.
	 */
	private int checkNo;
	/**
	 * ORDER_CD values of the two stops picked for a swap.
	 */
	private int firstNo;
	private int secondNo;
	/**
	 * List position of the first pick, so the adapter keeps it gray when the list is redrawn; 0
	 * means none, since row 0 is the add row and can't be picked.
	 */
	private int posNo;

	/**
	 * Set when a stop is tapped and read later by the dialog's confirm button: true for the first
	 * stop, which has no earlier stop to start from.
	 */
	private boolean goFlg;

	public static int routeNo;
	public static boolean routeFlg;
	/**
	 * onBackPressed goes to RouteEditActivity only when addFlg is set and addNo is 3, the value
	 * stored here when the add row opens RouteFavListActivity.
	 */
	public static boolean addFlg;
	public static int addNo;
	public static int flgNo;

	private SQLiteDatabase db;
	/**
	 * Cursors kept open through startManagingCursor; cStr is also read by click handlers and the
	 * adapter after setList returns.
	 */
	private Cursor cRoute;
	private Cursor cRouteShow;
	private Cursor cRoutePev;
	private	Cursor cStr;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);

		context = this;

		listView = (ListView)findViewById(R.id.listView1_listview);

		editFlg = false;

		try {
			db = CommonMethod.setDatabase(this, 0);
			// Attaches the Userdata file under the same name so its tables can be queried through
			// db.
			db.execSQL("ATTACH DATABASE '" + DataBaseHelper.DB_PATH + "Userdata' AS Userdata");
			setList();
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// The database opened but a query failed, so the AL055 message from the string tables
			// is shown instead.
			Cursor cAlert = findDataStr();
			cAlert.moveToFirst();
			String strAlert = cAlert.getString(cAlert.getColumnIndex("AL055"));
			cAlert.close();
			Toast.makeText(this, strAlert, Toast.LENGTH_LONG).show();
		}

		// Also runs after a query failure, as long as the database opened.
		setNaviBarItem();
	}

	private void setList() {
		//ルート詳細
		cRoute = findDataRoute();
		startManagingCursor(cRoute);
		// eof is false at once when the route has no stops, leaving only the add row.
		boolean eof = cRoute.moveToFirst();
		//ルートに含まれる観光スポット
		cRouteShow = findDataShow();
		startManagingCursor(cRouteShow);
		cRouteShow.moveToFirst();
		//ルートに含まれる祭
		cRoutePev = findDataPev();
		startManagingCursor(cRoutePev);
		cRoutePev.moveToFirst();
		//sqStrListのセット
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		// Row 0 is always the add-to-route entry; stops start at position 1.
		data = new ArrayList<RowData>();
		data.add(new RowData("" , cStr.getString(cStr.getColumnIndex("ADD_ROUTE")) ,"", ""
																				   ,"" ));

		// Merges the two detail cursors in route order: route KIND values 0,1,0 take spot row 1,
		// event row 1, then spot row 2. Later handlers read the point code from cd, the kind from
		// subTitle, ORDER_CD from imageName and the "lat,long" text from sectionName.
		while(eof) {
			//ルートに含まれるポイントが観光スポットの場合
			if(cRoute.getString(cRoute.getColumnIndex("KIND")).equals("0")) {
				data.add(new RowData(cRouteShow.getString(cRouteShow.getColumnIndex("SHW_CD"))
									,cRouteShow.getString(cRouteShow.getColumnIndex("NAME"))
									,"0"
									,cRoute.getString(cRoute.getColumnIndex("ORDER_CD")) 
									,String.valueOf(cRouteShow.getDouble(cRouteShow.getColumnIndex("LATI_IPHONE"))) + "," + 
									 String.valueOf(cRouteShow.getDouble(cRouteShow.getColumnIndex("LONGI_IPHONE")))
								 ));
				cRouteShow.moveToNext();
			//ルートに含まれるポイントが祭の場合
			} else {
				data.add(new RowData(cRoutePev.getString(cRoutePev.getColumnIndex("PEV_CD"))
									,cRoutePev.getString(cRoutePev.getColumnIndex("NAME"))
									,"1"
									,cRoute.getString(cRoute.getColumnIndex("ORDER_CD"))
									,String.valueOf(cRoutePev.getDouble(cRoutePev.getColumnIndex("LATI_IPHONE"))) + "," + 
									 String.valueOf(cRoutePev.getDouble(cRoutePev.getColumnIndex("LONGI_IPHONE")))
								 ));
				cRoutePev.moveToNext();
			}

			eof = cRoute.moveToNext();
		}
		// A new adapter and listener replace the old ones on each rebuild, so the current editFlg
		// takes effect.
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);
		listView.setAdapter(adapter);

		//ListViewをタッチしたときの処理
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
			{
				//編集モードではないときはタッチでルート開始
				if(!editFlg) {
					//タッチしたものが、「ルート情報を追加しようとした場合」
					//ルートお気に入りリストへ
					if(position == 0) {
						// Hands the route to the favorites list and stores addNo 3, which
						// onBackPressed checks later.
						RouteFavListActivity.routeNo = routeNo;
						RouteFavListActivity.changeFlg = false;
						RouteFavListActivity.backFlg = true;
						RouteDisplayActivity.addNo = 3;
						RouteDisplayActivity.flgNo = 1;
						next(context, RouteFavListActivity.class, title);
					//他のセルをタッチした場合ルート案内開始
					} else {
						cStr.moveToFirst();

						RowData item = (RowData)parent.getItemAtPosition(position);
						String name1 = item.title;
						final String route1 = item.sectionName;
						// The row above supplies the start. For position 1 that is the add row,
						// whose sectionName is empty, so the first stop uses goFlg and the AL004
						// label instead.
						RowData upItem = (RowData)parent.getItemAtPosition(position - 1);
						String name2 = null;
						final String route2 ="saddr=" + upItem.sectionName;
						if(position == 1) {
							name2 = cStr.getString(cStr.getColumnIndex("AL004"));
							goFlg = true;
						} else if(position > 1) {
							name2 = upItem.title;
							goFlg = false;
						}
						String msg = name2 + "\n" +
									 name1 + "\n\n" +
									 cStr.getString(cStr.getColumnIndex("AL023"));
						String okStr = cStr.getString(cStr.getColumnIndex("AL058"));
						String cancelStr = cStr.getString(cStr.getColumnIndex("AL003"));
						
						LayoutInflater inflator = getLayoutInflater();
						View layout = inflator.inflate(R.layout.al_def,(ViewGroup)findViewById(R.layout.al_def));
						TextView tvTitle = (TextView)layout.findViewById(R.id.textView1_al_def);
						TextView tvMsg = (TextView)layout.findViewById(R.id.textView2_al_def);
						tvTitle.setText(cStr.getString(cStr.getColumnIndex("AL024")));
						tvMsg.setText(msg);

						// The negative button carries the confirm label and action; the positive
						// one only closes the dialog.
						AlertDialog.Builder al = new AlertDialog.Builder(TabSetting.context);
						al.setPositiveButton(cancelStr, null);        
						al.setNegativeButton(okStr, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								// Points CommonMethod's shared context at the tab host before the
								// guidance helpers run.
								CommonMethod.context = TabSetting.context;
								CommonMethod.activity = TabSetting.activity;
								// With goFlg set, only the tapped stop is passed; otherwise
								// showRoute goes from the stop above ("saddr=lat,long") to the
								// tapped one.
								if(goFlg) {
									startLocationService(route1);
								} else {
									showRoute(route2, route1);
								}
							}
						});

						al.setView(layout);
						al.show();
					}
				//編集モード時の処理
				} else {
					if(position != 0) {
						// Two taps pick a pair. Tapping stops with ORDER_CD 2 then 5 gives firstNo
						// 2 and secondNo 5, and the two swap. Tapping one stop twice swaps it with
						// itself, so the order stays the same.
						checkNo = checkNo + 1;

						// Grays the tapped row at once; after the next rebuild only the row at
						// posNo stays gray.
						view.setBackgroundColor(Color.LTGRAY);

						if(checkNo == 1) {
							RowData item = (RowData)parent.getItemAtPosition(position);
							firstNo = Integer.parseInt(item.imageName);
							posNo = position;
						} else if(checkNo >= 2) {
							RowData item = (RowData)parent.getItemAtPosition(position);
							secondNo = Integer.parseInt(item.imageName);
							checkNo = 0;
							posNo = 0;
							changeItem(firstNo, secondNo);
						}
					}
				}
			}
		});
	}

	private void setNaviBarItem() {
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		//ナビゲーションバー中央ラベルの設定
		Intent intent = getIntent();
		title = intent.getStringExtra("TITLE");
		TabSetting.textTitle.setText(title);

		TabSetting.btn_left.setVisibility(View.INVISIBLE);

		TabSetting.btn_right.setVisibility(View.VISIBLE);
		if(!editFlg) {
			//ナビゲーションバーのボタンを編集ボタンに
			TabSetting.btn_right.setBackgroundResource(R.drawable.button);
			TabSetting.btn_right.setText(cStr.getString(cStr.getColumnIndex("EDIT")));
			TabSetting.btn_right.setTextColor(Color.WHITE);
		} else {
			//ナビゲーションバーのボタンを編集終了ボタンに
			TabSetting.btn_right.setBackgroundResource(R.drawable.button_done);
			TabSetting.btn_right.setText(cStr.getString(cStr.getColumnIndex("EDIT_END")));
			TabSetting.btn_right.setTextColor(Color.WHITE);
		}

		clickButton();
	}

	private void clickButton() {
		// Each press flips editFlg and rebuilds the list so the adapter shows or hides the row
		// buttons. Leaving edit mode also drops a half-made pick. The text color stays as
		// setNaviBarItem set it.
		TabSetting.btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!editFlg) {
					//ナビゲーションバーのボタンを編集終了ボタンに
					TabSetting.btn_right.setBackgroundResource(R.drawable.button_done);
					TabSetting.btn_right.setText(cStr.getString(cStr.getColumnIndex("EDIT_END")));
					editFlg = true;
					setList();
				} else {
					//ナビゲーションバーのボタンを編集ボタンに
					TabSetting.btn_right.setBackgroundResource(R.drawable.button);
					TabSetting.btn_right.setText(cStr.getString(cStr.getColumnIndex("EDIT")));
					checkNo = 0;
					posNo = 0;
					editFlg = false;
					setList();
				}
			}
		});
	}

	//編集モード時にルートから削除
	private void deleteData(int cd, int kind) {
		// SP_CD holds a spot or an event code depending on KIND, so matching KIND spares a
		// same-numbered point of the other kind.
		String strSQL = "DELETE FROM RouteDetail WHERE SP_CD = " + cd + " ";
			strSQL = strSQL + "AND ROUTE_CD = " + routeNo + " ";
			strSQL = strSQL + "AND KIND = " + kind;
		db.execSQL(strSQL);

		setList();
	}

	//編集モード時にルートの順番を変更
	private void changeItem(int fNo, int sNo) {
		// Both rowids are read before any update. After the first UPDATE, two rows briefly share
		// ORDER_CD sNo, so the rowid condition makes the second UPDATE touch only the row that
		// held sNo. E.g. fNo 2, sNo 5: row A goes 2→5, then row B goes 5→2.
		String strSQL = "SELECT rowid, * FROM RouteDetail WHERE ROUTE_CD = " + routeNo;
		strSQL = strSQL + " AND ORDER_CD = " + fNo;
		Cursor c = db.rawQuery(strSQL, null);
		c.moveToFirst();
		String strrowid1 = c.getString(c.getColumnIndex("rowid"));
		c.close();

		strSQL = "SELECT rowid, * FROM RouteDetail WHERE ROUTE_CD = " + routeNo;
		strSQL = strSQL + " AND ORDER_CD = " + sNo;
		c = db.rawQuery(strSQL, null);
		c.moveToFirst();
		String strrowid2 = c.getString(c.getColumnIndex("rowid"));
		c.close();

		strSQL = "UPDATE RouteDetail SET ORDER_CD = " + sNo;
		strSQL = strSQL + " WHERE ORDER_CD = " + fNo;
		strSQL = strSQL + " AND rowid = " + strrowid1;
		db.execSQL(strSQL);

		strSQL = "UPDATE RouteDetail SET ORDER_CD = " + fNo;
		strSQL = strSQL + " WHERE ORDER_CD = " + sNo;
		strSQL = strSQL + " AND rowid = " + strrowid2;
		db.execSQL(strSQL);

		setList();
	}

	//ルートのSQL検索
	private Cursor findDataRoute() {
		// Sorted by ORDER_CD, the key the detail queries also use, which the merge in setList
		// relies on.
		String strSQL = "SELECT * FROM RouteDetail " +
						"WHERE ROUTE_CD = " + routeNo + " ";
		strSQL = strSQL + "ORDER BY ORDER_CD";
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	//観光スポットのSQL検索
	private Cursor findDataShow() {
		// KIND 0 rows joined with the spot tables, giving the SHW_CD, NAME and
		// LATI_IPHONE/LONGI_IPHONE columns that setList reads.
		String strSQL = "SELECT * FROM ShowPlace, ShowPlace_com, RouteDetail ";
			strSQL = strSQL + "WHERE ShowPlace.SHW_CD = ShowPlace_com.SHW_CD ";
			strSQL = strSQL + "AND ShowPlace.SHW_CD = RouteDetail.SP_CD ";
			strSQL = strSQL + "AND RouteDetail.ROUTE_CD = " + routeNo + " ";
			strSQL = strSQL + "AND RouteDetail.KIND = 0 ";
			strSQL = strSQL + "ORDER BY RouteDetail.ORDER_CD;";
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	//祭のSQL検索
	private Cursor findDataPev() {
		// KIND 1 rows joined with the event tables, read by setList through PEV_CD, NAME and the
		// coordinate columns.
		String strSQL = "SELECT * FROM Pevent, Pevent_com, RouteDetail ";
			strSQL = strSQL + "WHERE Pevent.PEV_CD = Pevent_com.PEV_CD ";
			strSQL = strSQL + "AND Pevent.PEV_CD = RouteDetail.SP_CD ";
			strSQL = strSQL + "AND RouteDetail.ROUTE_CD = " + routeNo + " ";
			strSQL = strSQL + "AND RouteDetail.KIND = 1 ";
			strSQL = strSQL + "ORDER BY RouteDetail.ORDER_CD;";
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	//文字列のSQL検索
	private Cursor findDataStr() {
		// Cross join of the string tables. Callers read only the first row and look columns up by
		// name, such as AL055, EDIT or DEL.
		String strSQL = "SELECT * FROM StrList, StrButton, StrAlert, Useful";
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	@Override
	public void onBackPressed() {
		// When routeFlg is set, the favorites list's changeFlg is cleared before leaving.
		if(routeFlg) {
			RouteFavListActivity.changeFlg = false;
		}
		// The add flow (addNo 3) returns to RouteEditActivity titled with the NAME string;
		// otherwise the tab's own back handling runs.
		if(addFlg && addNo == 3) {
			cStr = findDataStr();
			startManagingCursor(cStr);
			cStr.moveToFirst();
			String strTitle = cStr.getString(cStr.getColumnIndex("NAME"));
			next(context, RouteEditActivity.class, strTitle);
		} else {
			tabBack();
		}

		// Cleared on every back press, whichever way the screen is left.
		RouteFavListActivity.backFlg = false;
	}

	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		// Re-queries and redraws, so the list and bar match the current database.
		setList();
		setNaviBarItem();
	}

	/**
	 * Draws each RowData with the row_routedisplay layout and reuses convertView when one is
	 * given.
	 */
	public class CustomAdapter extends ArrayAdapter<RowData> {
		private LayoutInflater inflater;
		private ArrayList<RowData> items;

		public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if(convertView != null) {
				view = convertView;
			} else {
				view = inflater.inflate(R.layout.row_routedisplay, null);
			}

			final RowData item = items.get(position);
			TextView txtTitle = (TextView)view.findViewById(R.id.textView1_row_routedisplay);
			TextView txtSubTitle = (TextView)view.findViewById(R.id.textView2_row_routedisplay);

			Button moveBtn = (Button)view.findViewById(R.id.button1_row_routedisplay);
			Button deleteBtn = (Button)view.findViewById(R.id.button2_row_routedisplay);

			if(item != null) {
				txtTitle.setText(item.title);
				// Row 0, the add entry, is gray and never gets edit buttons.
				if(position == 0) {
					txtTitle.setTextColor(getContext().getResources().getColor(R.color.gray));
				} else {
					txtTitle.setTextColor(Color.BLACK);
				}
				// Each row hides the subtitle and buttons first, so a recycled view doesn't keep
				// them from an edit-mode row.
				txtSubTitle.setVisibility(View.GONE);

				moveBtn.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);

				if(editFlg) {
					if(position > 0) {
						moveBtn.setVisibility(View.VISIBLE);
						deleteBtn.setVisibility(View.VISIBLE);
						deleteBtn.setBackgroundResource(R.drawable.button_delete);
						deleteBtn.setText(cStr.getString(cStr.getColumnIndex("DEL")));

						// Keeps the first pick highlighted across rebuilds; posNo 0 never matches
						// a stop row.
						if(position == posNo) {
							view.setBackgroundColor(Color.LTGRAY);
						} else {
							view.setBackgroundColor(Color.WHITE);
						}
					}

					deleteBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) 
						{
							checkNo = 0;
							posNo = 0;

							// Counts the route's stops. With fewer than 3, the AL022 alert shows
							// and nothing is deleted, so a route keeps at least two stops: 3 stops
							// allow a delete that leaves 2.
							String strSQL = "SELECT COUNT(ROUTE_CD) AS COUNT FROM RouteDetail WHERE ROUTE_CD = " + routeNo;
							Cursor c = db.rawQuery(strSQL, null);
							c.moveToFirst();
							int count = c.getInt(c.getColumnIndex("COUNT"));
							c.close();
							if(count < 3) {
								AlertDialog.Builder al = new AlertDialog.Builder(TabSetting.context);
								al.setMessage(cStr.getString(cStr.getColumnIndex("AL022")));
								al.setPositiveButton("OK", null);
								al.show();
							} else {
								// cd is the point code and subTitle its kind, "0" for a spot or
								// "1" for an event, as built in setList.
								int cdpoint = Integer.parseInt(item.cd);
								int kind = Integer.parseInt(item.subTitle);
								deleteData(cdpoint, kind);
							}
						}
					});
				}
			}

			return view;
		}
	}

}
