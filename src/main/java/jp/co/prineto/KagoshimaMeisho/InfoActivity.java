/*
 * Fills an information screen with text from the app database: setDatabase opens it, then one
 * query joining StrInfo and StrAlert supplies both the screen text and the alert strings. If
 * opening throws an SQLiteException, a fixed load-error toast is shown when db is still null;
 * otherwise the AL055 alert string is shown and the screen still goes on to fill its views. The
 * display cursor is handed to startManagingCursor, so the activity owns its lifecycle.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class InfoActivity extends CommonMethod {
	// テーブル用
	private SQLiteDatabase db;
	/**
	 * Managed by the activity through startManagingCursor, so it is not closed in this class.
	 */
	private Cursor cInfo;

	// 表示要素
	private TextView naviTitle;
	private TextView infoTITLE;
	private TextView infoINFO;
	private TextView infoCOPYRIGHT;
	private TextView infoPHOTO;
	private TextView infoDISCLAIMER;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*↓↓↓↓↓********************************タイトルバー非表示用*****************************↓↓↓↓↓*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/*↑↑↑↑↑********************************タイトルバー非表示用*****************************↑↑↑↑↑*/
		
		setContentView(R.layout.infoactivity);

		// 必須
		try {
			db = setDatabase(InfoActivity.this, 0);
		// データが取得できない時はアラートにメッセージ表示
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// テーブル用
			Cursor cursor = findDataStr();
			// Only the first row is read; AL055 is taken from it.
			cursor.moveToFirst();

			String msg = cursor.getString(cursor.getColumnIndex("AL055"));
			// This cursor is not managed, so it is closed here once the message has been copied
			// out.
			cursor.close();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		// Reached after a reported failure as well when db is set, so the views are still filled
		// from the same query.
		cInfo = findDataStr();
		startManagingCursor(cInfo);
		// Every column used below comes from this first row of the joined result.
		cInfo.moveToFirst();

		naviTitle = (TextView)findViewById(R.id.info_title);
		// The navigation title comes from column AL013, while the five body texts below come from
		// named columns of the same row.
		naviTitle.setText(cInfo.getString(cInfo.getColumnIndex("AL013")));
		
		infoTITLE = (TextView)findViewById(R.id.info_text1);
		infoTITLE.setText(cInfo.getString(cInfo.getColumnIndex("TITLE")));
		
		infoINFO = (TextView)findViewById(R.id.info_text2);
		infoINFO.setText(cInfo.getString(cInfo.getColumnIndex("INFO")));
		
		infoCOPYRIGHT = (TextView)findViewById(R.id.info_text3);
		infoCOPYRIGHT.setText(cInfo.getString(cInfo.getColumnIndex("COPYRIGHT")));
		
		infoPHOTO = (TextView)findViewById(R.id.info_text4);
		infoPHOTO.setText(cInfo.getString(cInfo.getColumnIndex("PHOTO_OFFER")));
		
		infoDISCLAIMER = (TextView)findViewById(R.id.info_text5);
		infoDISCLAIMER.setText(cInfo.getString(cInfo.getColumnIndex("DISCLAIMER")));
	}

	// StrInfo・StrAlertテーブル
	private Cursor findDataStr() {
		// A comma join with no condition returns every pairing of StrInfo and StrAlert rows; with
		// one row in each, that is a single row carrying both tables' columns.
		String strSQL = "SELECT * FROM StrInfo,StrAlert";
		Cursor c = db.rawQuery(strSQL, null);

		return c;
	}

	@Override
	public void resume() {
		// 必須
		LogV(LOG_TAG, "Info：resumeメソッド");
		
	}
}
