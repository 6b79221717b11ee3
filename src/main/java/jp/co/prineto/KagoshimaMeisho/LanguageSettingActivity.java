/*
 * Lets the user pick a display language from the Language_com table, shown as a list whose check
 * mark follows the tapped row. A tap only records the row position in lang and rebuilds the list.
 * The choice is stored in the shared langNo only when the navigation bar's right button is
 * pressed. That press also calls TabSetting.setData and clears the stacked screens of three tabs
 * before showing tab 0. On each onResume lang is reset from langNo, so an unconfirmed tap is
 * dropped.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class LanguageSettingActivity extends CommonMethod{
	// リストビューの設定
	private ListView listView;                                  // リストビュー
	/**
	 * One entry per Language_com row in CD order, so an index here equals a list position and the
	 * value stored in lang.
	 */
	private ArrayList<RowData> data;                            // アレイデータ

	// データベース用
	private SQLiteDatabase db;

	private Cursor cLang;
	private Cursor cStr;

	// 言語データ
	private int lang;

	// タイトル
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listview);

		listView = (ListView)findViewById(R.id.listView1_listview);
		
		// 必須
		try {
			db = setDatabase(LanguageSettingActivity.this, 0);
			// setList runs inside the try so a query failure there gets the same toast;
			// setNaviBarItem below still runs after such a failure.
			setList();
			// データが取得できない時はアラートにメッセージ表示
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// テーブル用
			Cursor cursor = findDataStr();
			cursor.moveToFirst();

			String msg = cursor.getString(cursor.getColumnIndex("AL055"));
			cursor.close();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}

		setNaviBarItem();  // ナビバー
	}
	
	// リストとイベントリスナー
	private void setList() {
		// テーブル用
		cLang = findData();
		startManagingCursor(cLang);

		// moveToFirst returns false on an empty table, so the loop adds nothing and the list stays
		// empty.
		boolean isEof = cLang.moveToFirst();

		data = new ArrayList<RowData>();

		while (isEof) { // 言語リスト
			// Only CD and NAME are read; the other three RowData arguments are empty strings.
			data.add(new RowData(cLang.getString(cLang.getColumnIndex("CD")),
					cLang.getString(cLang.getColumnIndex("NAME")),
					"","","")
					);
			isEof = cLang.moveToNext();
		}

		// リストアイテム設定
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_def, data);
		listView.setAdapter(adapter);
		
		//イベントリスナー
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position serves as the language number: with rows ordered by CD, tapping the
				// third row sets lang to 2.
				lang = position;
				LogV("Log1", "lang:" + lang);
				// Rebuilding with a new adapter redraws every row so the check moves to the tapped
				// one; each tap reruns the query.
				setList();
			}
		});
	}

	// ナビバー
	private void setNaviBarItem() {
		// テーブル用
		cStr = findDataStr();
		startManagingCursor(cStr);
		// Only the first row of the joined StrButton, StrTab and StrAlert result is read, for the
		// DONE label.
		cStr.moveToFirst();
		
		// タイトル
		Intent i = getIntent();
		title = i.getStringExtra("TITLE");
		// The title is whatever the starting intent passed as TITLE, not a database string.
		TabSetting.textTitle.setText(title);
		
		// 戻るボタン
		TabSetting.btn_left.setVisibility(View.INVISIBLE);
		
		// 完了ボタン
		TabSetting.btn_right.setVisibility(View.VISIBLE);
		TabSetting.btn_right.setBackgroundResource(R.drawable.button);
		String text_right = cStr.getString(cStr.getColumnIndex("DONE"));
		TabSetting.btn_right.setText(text_right);
		TabSetting.btn_right.setTextColor(Color.WHITE);
		
		//クリックイベント
		TabSetting.btn_right.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	// Commits the tapped position; before this click, lang changes only moved the
            	// check marks.
            	langNo = lang; // 言語変更を保存
            	TabSetting.setData(); // 再設定
            	
            	// ナビゲーションのキャッシュを削除
            	// タブごとにバーを変更
            	TabSetting.tabHost.setCurrentTab(2);
            	// Each container keeps its first child and loses every later one: a container
            	// holding three views is left with only its first, made visible.
            	UsefulActivity.container.getChildAt(0).setVisibility(View.VISIBLE);
    			UsefulActivity.container.removeViews(1, UsefulActivity.container.getChildCount() - 1);
            	
            	TabSetting.tabHost.setCurrentTab(1);
            	FavoriteActivity.container.getChildAt(0).setVisibility(View.VISIBLE);
    			FavoriteActivity.container.removeViews(1, FavoriteActivity.container.getChildCount() - 1);
            	
    			RootActivity.container.getChildAt(0).setVisibility(View.VISIBLE);
            	RootActivity.container.removeViews(1, RootActivity.container.getChildCount() - 1);
            	
            	// The sequence ends with tab 0 shown.
            	TabSetting.tabHost.setCurrentTab(0);
            }
            });	
	}
	
	// 言語設定テーブル
	private Cursor findData() {
		String strSQL = "SELECT * FROM Language_com ";
		// Ordering by CD fixes the row order that list positions, and so the stored language
		// number, depend on.
		strSQL = strSQL + "ORDER BY CD";

		Cursor c = db.rawQuery(strSQL, null);

		return c;
	}

	// StrButton・StrTab・StrAlertテーブル
		private Cursor findDataStr() {
			String strSQL = "SELECT * FROM StrButton, StrTab, StrAlert";
			Cursor c = db.rawQuery(strSQL, null);

			return c;
		}

	// バックボタンが押下された時の処理
	@Override
	public void onBackPressed() {
		LogV(LOG_TAG, "LanguageSetting戻るボタン");
		// Back goes through tabBack instead of finishing this screen.
		tabBack(); // タブのバックボタンメソッドを呼び出す
	}

	// activity起動時の処理
	@Override
	protected void onResume() {
		super.onResume();
		LogV(LOG_TAG, "★LanguageSetting#onResume");
		// Copies back the saved language, discarding any tapped but unconfirmed choice.
		lang = langNo; // 保存済みの言語を反映
	}

	// 必須
	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		LogV(LOG_TAG, "LanguageSetting：resumeメソッド");
		// Rebuilds the list so the checked row matches lang, then resets the shared navigation bar
		// for this screen.
		setList();
		setNaviBarItem();  // ナビバー
	}

	// 言語リスト用アダプター
	public class CustomAdapter extends ArrayAdapter<RowData>{
		private LayoutInflater inflater;                        // インフレーター
		private ArrayList<RowData> items;                       // アイテム

		// アダプター定義
		public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			// The inflater is used in getView, which inflates row_languagesetting for each new
			// row.
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}		
		// レイアウト設定
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 初期化
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.row_languagesetting, null);
			}
			// アイテム取得
			RowData item = items.get(position);

			CheckedTextView txtTitle = (CheckedTextView)convertView.findViewById(R.id.checkedTextView1_row_language);

			if (item != null) {       //リストアイテム
				txtTitle.setText(item.title);
				// Both branches set the check state explicitly, because a recycled convertView
				// would otherwise keep the check from the row it showed before.
				if(lang == position){
					txtTitle.setChecked(true);
					LogV("Log1", "true:" + lang);
				}else{
					txtTitle.setChecked(false);
					LogV("Log1", "false:" + lang);
				}
			}
			return convertView;
		}
	}
}
