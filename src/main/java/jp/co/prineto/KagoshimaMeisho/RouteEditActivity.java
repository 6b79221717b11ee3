/*
 * Lists the saved routes from the RouteName table below a leading "new route" row, and lets the
 * user open, create or delete routes from the shared tab navigation bar. onCreate opens the
 * database, attaches Userdata and builds the list through setList; setNaviBarItem then fills the
 * shared title bar and installs the edit toggle from clickButton. The editFlg field is shared
 * state: clickButton flips it and rebuilds the list, CustomAdapter reads it to show delete
 * buttons, and the list click handler ignores taps while it is set. Labels and messages are read
 * from the first row of the string tables that findDataStr returns, held in cStr.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class RouteEditActivity extends CommonMethod {
	private Cursor cRoute, cStr, cFavorite;
	private Context context;
	private SQLiteDatabase db;
	private ListView listView;
	private String title;
	/**
	 * True while the screen is in delete mode; the click handler, the adapter and setNaviBarItem
	 * all read it.
	 */
	private boolean editFlg;
	/**
	 * Row 0 is the new-route entry with an empty code; each later row carries ROUTE_CD as a
	 * string, which is parsed back with Integer.parseInt when a route is opened or deleted.
	 */
	private ArrayList<RowData> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		context = this;
		listView = (ListView) findViewById(R.id.listView1_listview);
		editFlg = false;
		try {
			db = setDatabase(this, 0);
			String DB_PATH = DataBaseHelper.DB_PATH;
			// Attaching the Userdata file lets later queries reach its tables through this one
			// connection, so it must run before setList.
			db.execSQL("ATTACH DATABASE '" + DB_PATH + "Userdata' AS Userdata");
			setList();
		} catch (SQLiteException e) {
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
		// Runs even when a query failed, so the title and edit button are still set.
		setNaviBarItem();
		RouteDisplayActivity.addNo = 0;
	}

	// リスト設定
	private void setList() {
		cRoute = findDataRoute();
		startManagingCursor(cRoute);
		// b records whether a current row exists; an empty RouteName table leaves only the
		// new-route row in the list.
		Boolean b = cRoute.moveToFirst();
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		data = new ArrayList<RowData>();
		data.add(new RowData("", cStr.getString(cStr.getColumnIndex("NEW_ROUTE")), "", "", ""));
		while (b) {
			data.add(new RowData(cRoute.getString(cRoute.getColumnIndex("ROUTE_CD")), cRoute.getString(cRoute
					.getColumnIndex("ROUTE_NAME")), "", "", ""));
			b = cRoute.moveToNext();
		}
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RowData item = (RowData) parent.getItemAtPosition(position);
				String nextTitle = item.title;
				String cd = item.cd;
				// In delete mode a tap on a row does nothing, so only the delete buttons act.
				if (editFlg) {
					listView.setClickable(false);
				} else {
					// An ArrayAdapter item id equals its position, so id 0 is always the new-route
					// row.
					if ((int) id == 0) {
						// Fewer than two Favorite rows, for example one, shows the AL016/AL017
						// error instead of the name dialog.
						cFavorite = findDataFav();
						startManagingCursor(cFavorite);
						cFavorite.moveToFirst();
						final String ok = cStr.getString(cStr.getColumnIndex("AL058"));
						// ★２件以上登録されているか判定
						if (cFavorite.getCount() < 2) {
							AlertDialog.Builder ab = new AlertDialog.Builder(TabSetting.context);// エラーメッセージ
							View x = getLayoutInflater().inflate(R.layout.al_def,
									(ViewGroup) findViewById(R.layout.al_def));
							TextView title = (TextView) x.findViewById(R.id.textView1_al_def);
							TextView message = (TextView) x.findViewById(R.id.textView2_al_def);
							title.setText(cStr.getString(cStr.getColumnIndex("AL016")));
							message.setText(cStr.getString(cStr.getColumnIndex("AL017")));
							ab.setPositiveButton(ok, null);
							ab.setView(x);
							ab.show();
						} else {
							// ★「新しいルート」をタップした場合、名前入力
							View x = getLayoutInflater().inflate(R.layout.al_routeedit,
									(ViewGroup) findViewById(R.layout.al_routeedit));
							final EditText editText = (EditText) x.findViewById(R.id.editText1_routeedit);
							editText.setHint(cStr.getString(cStr.getColumnIndex("AL020")));
							TextView textView = (TextView) x.findViewById(R.id.textView2_routeedit);
							textView.setText(cStr.getString(cStr.getColumnIndex("AL018")));
							// The positive AL003 button has no listener and only closes the
							// dialog; the negative button, labelled with the AL058 text, carries
							// the save logic.
							final AlertDialog al = new AlertDialog.Builder(TabSetting.context) // 新しいルート名入力
									.setPositiveButton(cStr.getString(cStr.getColumnIndex("AL003")), null)
									.setNegativeButton(ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// An empty name is ignored and the dialog simply
											// closes.
											if (editText.getText().length() > 0) {
												// The typed name is bound as a parameter, and a
												// count of 0 means no saved route already has that
												// name.
												String sql = "SELECT * FROM RouteName WHERE ROUTE_NAME = ?;";
												Cursor cursor = db.rawQuery(sql,
														new String[] { editText.getText().toString() });
												cursor.moveToFirst();
												int count = cursor.getCount();
												cursor.close();
												if (count==0) {
													String routeName = editText.getText().toString();
													// Sets the static changeFlg on RouteFavListActivity
													// before opening it with the new name.
													RouteFavListActivity.changeFlg = true;
													next(context, RouteFavListActivity.class, routeName);
												} else {
													AlertDialog.Builder al = new AlertDialog.Builder(TabSetting.context);// エラーメッセージ
													View x = getLayoutInflater().inflate(R.layout.al_def,
															(ViewGroup) findViewById(R.layout.al_def));
													TextView title = (TextView) x.findViewById(R.id.textView1_al_def);
													TextView message = (TextView) x
															.findViewById(R.id.textView2_al_def);
													title.setText(cStr.getString(cStr.getColumnIndex("AL016")));
													message.setText(cStr.getString(cStr.getColumnIndex("AL021")));
													al.setPositiveButton(ok, null);
													al.setView(x);
													al.show();
												}
											}
										}
									}).setView(x).create();
							al.setOnShowListener(new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									// The keyboard is requested in onShow because the EditText
									// only belongs to a visible window once the dialog is shown.
									InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									inputMethodManager.showSoftInput(editText, 0);
								}
							});
							al.show();

						}
					} else {
						// routeNo and routeFlg are static fields on RouteDisplayActivity, so they
						// must be set before next() opens it.
						RouteDisplayActivity.routeNo = Integer.parseInt(cd);
						RouteDisplayActivity.routeFlg = false;
						next(context, RouteDisplayActivity.class, nextTitle);
					}
				}
			}
		});
	}

	// ナビゲーションバーのアイテム
	private void setNaviBarItem() {
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		// The title comes from the Intent extra "TITLE" and is null when the extra is absent.
		title = getIntent().getStringExtra("TITLE");
		TabSetting.textTitle.setText(title);
		TabSetting.btn_left.setVisibility(View.INVISIBLE);
		TabSetting.btn_right.setVisibility(View.VISIBLE);
		// The label follows the current editFlg, so a call from resume restores whichever mode the
		// screen was in.
		if (!editFlg) {
			TabSetting.btn_right.setBackgroundResource(R.drawable.button);
			TabSetting.btn_right.setText(cStr.getString(cStr.getColumnIndex("EDIT")));
			TabSetting.btn_right.setTextColor(Color.WHITE);
		} else {
			TabSetting.btn_right.setBackgroundResource(R.drawable.button_done);
			TabSetting.btn_right.setText(cStr.getString(cStr.getColumnIndex("EDIT_END")));
			TabSetting.btn_right.setTextColor(Color.WHITE);
		}
		// The right button is a static view in TabSetting, so its listener is installed again on
		// every call so that it acts on this screen.
		clickButton();
	}

	// ボタンをクリック
	private void clickButton() {
		TabSetting.btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!editFlg) {
					TabSetting.btn_right.setBackgroundResource(R.drawable.button_done);
					TabSetting.btn_right.setText(cStr.getString(cStr.getColumnIndex("EDIT_END")));
					editFlg = true;
					// Rebuilding the adapter makes getView redraw every row with or without delete
					// buttons.
					setList();
				} else {// "完了"をタップ
					TabSetting.btn_right.setBackgroundResource(R.drawable.button);
					TabSetting.btn_right.setText(cStr.getString(cStr.getColumnIndex("EDIT")));
					editFlg = false;
					setList();
				}
			}
		});
	};

	// データ削除
	private void deleteData(int cd) {
		// cd is an int, so the concatenated SQL holds only digits. Deleting from both tables means
		// no RouteDetail rows are left behind for a removed route, and setList then refreshes the
		// view.
		String deleteName = "DELETE FROM RouteName WHERE ROUTE_CD = " + cd;
		db.execSQL(deleteName);

		String deleteDetail = "DELETE FROM RouteDetail WHERE ROUTE_CD = " + cd;
		db.execSQL(deleteDetail);

		setList();
	}

	// データを検索
	private Cursor findDataRoute() {
		String strSQL = "SELECT * FROM RouteName ";
		strSQL += "ORDER BY ROUTE_CD";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// データを検索
	private Cursor findDataFav() {
		String strSQL = "SELECT * FROM Favorite";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// データを検索
	private Cursor findDataStr() {
		// The three tables are joined with no condition, giving their cross product; callers read
		// only the first row, taking every label column from it.
		String strSQL = "SELECT * FROM StrList, StrButton, StrAlert";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// バックボタン
	@Override
	public void onBackPressed() {
		// Removes every child above index 0; with three children, indices 1 and 2 go. The root
		// view left behind is shown, and its context must implement CommonInterface. It is then
		// resumed before the tab at index 2 is selected.
		UsefulActivity.container.removeViews(1, UsefulActivity.container.getChildCount() - 1);
		View view = UsefulActivity.container.getChildAt(0);
		view.setVisibility(View.VISIBLE);
		CommonInterface c = (CommonInterface) view.getContext();
		c.resume();
		TabSetting.tabHost.setCurrentTab(2);
	}

	// 再開処理
	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		setList();
		setNaviBarItem();
	}

	// カスタムアダプタ
	public class CustomAdapter extends ArrayAdapter<RowData> {
		private ArrayList<RowData> items;
		private LayoutInflater inflater;

		public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused when the list supplies one; otherwise a new row is
			// inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_favorite, null);
			}
			final RowData item = items.get(position);
			TextView txtTitle = (TextView) convertView.findViewById(R.id.textView1_row_favorite);
			TextView txtSubTitle = (TextView) convertView.findViewById(R.id.textView2_row_favorite);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1_row_favorite);
			final Button imgBtn = (Button) convertView.findViewById(R.id.button1_favorite);
			if (item != null) {
				txtTitle.setText(item.title);
				// 先頭行であれば、色変更
				if (position == 0) {
					// The new-route entry at row 0 is shown in gray to set it apart from the saved
					// routes.
					txtTitle.setTextColor(getContext().getResources().getColor(R.color.gray));
				} else {
					txtTitle.setTextColor(Color.BLACK);
				}
				txtSubTitle.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				if (editFlg) {// "編集"ページ
					cStr = findDataStr();
					startManagingCursor(cStr);
					cStr.moveToFirst();
					// Row 0 gets an arrow with no text instead of a delete button, so the
					// new-route entry cannot be deleted.
					if (position > 0) {
						imgBtn.setBackgroundResource(R.drawable.button_delete);
						imgBtn.setText(cStr.getString(cStr.getColumnIndex("DEL")));
						imgBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only rows after 0 reach this code, and their cd holds a ROUTE_CD
								// read from RouteName.
								int cd = Integer.parseInt(item.cd);
								deleteData(cd);// コード削除
							}
						});
					} else {
						imgBtn.setBackgroundResource(R.drawable.list_arrow);
						imgBtn.setText("");
					}
				}
			}
			return convertView;
		}
	}
}
