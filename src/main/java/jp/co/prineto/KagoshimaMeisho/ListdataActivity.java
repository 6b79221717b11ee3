/*
 * Shows one list of places, golf courses or sports facilities from a local SQLite database and
 * passes the chosen record, or the whole list, to the detail or map screen through static fields.
 * onCreate opens the database, then setData picks the list number and code for the current tab,
 * setItem sets the title and map button from the string tables, and setList queries the rows and
 * fills the adapter. That order matters: the queries read lListNo and lCd, and the click handlers
 * read cStr, which setItem positions on its first row.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ListdataActivity extends CommonMethod {

	private ArrayList<RowData> data;

	private Context context;
	/**
	 * Selects the query, row layout and click target: 0 lists ShowPlace rows by CAT_CD, 1 by
	 * AREA_CD, 2 golf courses, 3 sports facilities by category.
	 */
	public int lListNo;
	private int lCd;
	private String title;
	private int itemCd;

	private SQLiteDatabase db;
	private Cursor cList;
	private Cursor cStr;

	private ListView listView;
	private CustomAdapter adapter;
	
	//map parameter
	public static int listNo;
	/**
	 * Set by other screens before this one opens: listNo and cd are used on tab 0, listNou and cdu
	 * on tab 2.
	 */
	public static int listNou;
	/**
	 * The center and scale are forwarded to the map only for lists 0 and 1.
	 */
	public static double latiCenter;
	public static double longiCenter;
	public static int scale;
	public static int cd;
	public static int cdu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);

		// current activity
		context = this;

		listView = (ListView) findViewById(R.id.listView1_listview);

		try {
			//open database
			db = setDatabase(this,0);

			// Select list parameters by current tab
			setData();

			// Title, Left right button control
			setItem();

			// Create list's data
			setList();
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			Cursor cursor = findDataStr();
			cursor.close();
			cursor.moveToFirst();
			String error = cursor.getString(cursor
					.getColumnIndex("AL055"));
			Toast.makeText(this, error,
					Toast.LENGTH_LONG).show();
		}
	}

	private void setData(){
		// On tabs other than 0 and 2 the fields keep their earlier values, so a first visit leaves
		// lListNo at 0.
		switch (TabSetting.tabHost.getCurrentTab()) {
		case 0:
			lListNo = listNo;
			lCd = cd;
			break;
		case 2:
			lListNo = listNou;
			lCd = cdu;
			break;
		default:
			break;
		}
	}
	
	private void setList() {
		// Database
		cList = findData();
		startManagingCursor(cList);

		// create list
		data = new ArrayList<RowData>();
		// createIndex replaces the empty list; for a list number outside 0 to 3 it stays empty.
		if (lListNo == 0 || lListNo == 1) {
			data = CommonMethod.createIndex(this, cList, "SHW_CD", "THUMBNAIL", 0);
		} else if (lListNo == 2) {
			data = CommonMethod.createIndex(this, cList, "GOL_CD", "", 1);
		} else if (lListNo == 3) {
			data = CommonMethod.createIndex(this, cList, "NO", "", 1);
		}

		// set created data's to specific position
		adapter = new CustomAdapter(this, R.layout.row_sub, data);
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		if (lListNo == 0 || lListNo == 1) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.linear1_listview);
			layout.setBackgroundResource(R.drawable.bg_kaimon);
			listView.setBackgroundResource(R.color.alphawhite);
		}

		// Click event
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (lListNo == 0 || lListNo == 1) {
					RowData item = (RowData) parent.getItemAtPosition(position);
					String str = item.cd;
					String nextTitle = item.title;
					//send parameter to detail activity
					DetailActivity.detailCd = Integer.parseInt(str);
					DetailActivity.detailNo = 1;
					next(context,DetailActivity.class,nextTitle);
				} else {
					RowData item = (RowData) parent.getItemAtPosition(position);
					String str = item.cd;
					String nextTitle = item.title;
					itemCd = Integer.parseInt(str);

					// The single record is queried twice, so cList can be moved to read the center
					// while a separate, unmoved cursor goes to the map as purple pins, with flag 6
					// for golf and 5 for sports.
					if (lListNo == 2) {
						cList = golfData();
						MapViewActivity.usefulMapFlg = 6;
						MapViewActivity.cPurple = golfData();
					} else if (lListNo == 3) {
						cList = sportsData();
						MapViewActivity.usefulMapFlg = 5;
						MapViewActivity.cPurple = sportsData();
					}
					// Managing cursor
					startManagingCursor(cList);
					cList.moveToFirst();
					
					//send parameter to map activity
					MapViewActivity.pinDataCd = cStr.getInt(cStr.getColumnIndex("MAP_GUIDES"));
					MapViewActivity.subTitleKey = "ADDRESS";
					MapViewActivity.latiCenter = cList.getDouble(cList.getColumnIndex("LATITUDE"));
					MapViewActivity.longiCenter = cList.getDouble(cList.getColumnIndex("LONGITUDE"));
					MapViewActivity.scale = cStr.getInt(cStr.getColumnIndex("SCALE10"));
					MapViewActivity.fromDetail = false;
					
					// Next Activity is (MapViewActivity)
					CommonMethod.next(context, MapViewActivity.class, nextTitle);
				}
			}
		});
	}

	private void setItem() {
		title = getIntent().getStringExtra("TITLE");
		TabSetting.textTitle.setText(title);

		// show detail button data
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		// Show Map button control
		TabSetting.btn_right.setVisibility(View.VISIBLE);
		TabSetting.btn_right.setBackgroundResource(R.drawable.button);
		String mapBtn = cStr.getString(cStr.getColumnIndex("MAP"));
		TabSetting.btn_right.setText(mapBtn);
		TabSetting.btn_right.setTextColor(Color.WHITE);
		TabSetting.btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map button sends the whole current list: red pins centered on the static
				// latiCenter, longiCenter and scale for lists 0 and 1, and purple pins for the
				// golf and sports lists.
				if (lListNo == 0 || lListNo == 1) {
					MapViewActivity.cRed = findData();
					MapViewActivity.pinDataCd = cStr.getInt(cStr.getColumnIndex("MAP_SIGHTS"));
					MapViewActivity.subTitleKey = "NAME_KANA";
					MapViewActivity.latiCenter = latiCenter;
					MapViewActivity.longiCenter = longiCenter;
					MapViewActivity.fromDetail = false;
					MapViewActivity.scale = scale;
				} else {
					if (lListNo == 2) {
						MapViewActivity.cPurple = findData();
						MapViewActivity.usefulMapFlg = 6;
						UsefulMapListActivity.mapData();
					} else {
						MapViewActivity.cPurple = findData();
						MapViewActivity.usefulMapFlg = 5;
						UsefulMapListActivity.mapData();
					}
				}
				CommonMethod.next(context, MapViewActivity.class, title);
			}
		});

		// Back button control
		TabSetting.btn_left.setVisibility(View.INVISIBLE);
	}

	// button's data
	private Cursor findDataStr() {
		// A cross join whose first row carries every label and setting read here, such as MAP,
		// MAP_SIGHTS, MAP_GUIDES, SCALE10 and AL055.
		String strSQL = "SELECT * FROM StrButton, StrFixed_com, StrAlert";
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// list's data
	private Cursor findData() {
		Cursor lCursor = null;
		// Returns null for a list number outside 0 to 3.
		switch (lListNo) {
		case 0:
			lCursor = findDataCategory();
			break;
		case 1:
			lCursor = findDataArea();
			break;
		case 2:
			lCursor = findDataGolf();
			break;
		case 3:
			lCursor = findDataSports();
			break;
		default:
			break;
		}
		return lCursor;
	}

	// category statement
	private Cursor findDataCategory() {
		String sortColumn = getSortColumn();

		String strSQL = "SELECT * FROM ShowPlace, ShowPlace_com ";
		strSQL = strSQL + "WHERE ShowPlace.SHW_CD = ShowPlace_com.SHW_CD ";
		// A code of 9 adds no category condition, so every place is listed; with lCd 3 the
		// statement ends "AND CAT_CD = 3 ORDER BY " followed by the sort column.
		if (lCd != 9) {
			strSQL = strSQL + "AND ";
			strSQL = strSQL + "CAT_CD = " + lCd + " ";
		}
		strSQL = strSQL + "ORDER BY " + sortColumn;
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// area statement
	private Cursor findDataArea() {
		String sortColumn = getSortColumn();

		String strSQL = "SELECT * FROM ShowPlace, ShowPlace_com ";
		strSQL = strSQL + "WHERE ShowPlace.SHW_CD = ShowPlace_com.SHW_CD ";
		strSQL = strSQL + "AND ";
		strSQL = strSQL + "AREA_CD = " + lCd + " ";

		strSQL = strSQL + "ORDER BY " + sortColumn;
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// golf course statement
	private Cursor findDataGolf() {
		String sortColumn = getSortColumn();

		String strSQL = "SELECT * FROM Golf, Golf_com ";
		strSQL = strSQL + "WHERE Golf.GOL_CD = Golf_com.GOL_CD ";
		strSQL = strSQL + "ORDER BY " + sortColumn;
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// sports facility statement
	private Cursor findDataSports() {
		String sortColumn = getSortColumn();

		String strSQL = "SELECT * FROM Sports_com ";
		strSQL = strSQL
				+ "INNER JOIN SportsLocation_com ON Sports_com.LOC_CD = SportsLocation_com.LOC_CD ";
		strSQL = strSQL
				+ "INNER JOIN SportsFacility ON Sports_com.FAC_CD = SportsFacility.FAC_CD ";
		strSQL = strSQL
				+ "INNER JOIN SportsFacility_com ON Sports_com.FAC_CD = SportsFacility_com.FAC_CD ";

		// There is no WHERE clause, so the category test joins the last ON clause; with lCd 2 that
		// clause ends "= SportsFacility_com.FAC_CD  AND CAT_CD = 2".
		strSQL = strSQL + " AND CAT_CD = " + lCd;

		strSQL = strSQL + " ORDER BY " + sortColumn;
		Cursor cursor = db.rawQuery(strSQL, null);
		return cursor;
	}

	// sort column string data
	private String getSortColumn() {
		// The ORDER BY column name is the SORT value from the first row of this cross join,
		// inserted into each list query as it stands.
		String strSQL = "SELECT * FROM StrKey, StrFixed_com";
		Cursor cSort = db.rawQuery(strSQL, null);
		cSort.moveToFirst();
		String sortColumn = cSort.getString(cSort.getColumnIndex("SORT"));
		return sortColumn;

	}

	// Golf detail's data
	private Cursor golfData() {
		String strSQL = "SELECT * FROM Golf, Golf_com ";
		strSQL = strSQL + "WHERE Golf.GOL_CD = Golf_com.GOL_CD ";
		// Selects the one course whose code was taken from the tapped row.
		strSQL = strSQL + "AND Golf.GOL_CD = " + itemCd;
		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;
	}

	// sports detail's data
	private Cursor sportsData() {
		String strSQL = "SELECT * FROM Sports_com ";
		strSQL = strSQL
				+ "INNER JOIN SportsLocation_com ON Sports_com.LOC_CD = SportsLocation_com.LOC_CD ";
		strSQL = strSQL
				+ "INNER JOIN SportsFacility ON Sports_com.FAC_CD = SportsFacility.FAC_CD ";
		strSQL = strSQL
				+ "INNER JOIN SportsFacility_com ON Sports_com.FAC_CD = SportsFacility_com.FAC_CD ";
		// As in findDataSports, the condition joins the last ON clause and selects the record
		// whose NO equals itemCd.
		strSQL = strSQL + "AND NO = " + itemCd;

		Cursor cursor = db.rawQuery(strSQL, null);

		return cursor;
	}

	// return resource id from file name
	private int getResourceID(String fileName) {
		// getIdentifier returns 0 when no drawable has that name.
		int resID = getResources().getIdentifier(fileName, "drawable",
				getPackageName());
		return resID;

	}

	// delete extension from string
	private String deleteExtension(String imageName) {
		// Drops the last four characters, so "sakura.png" becomes "sakura"; a name shorter than
		// four characters makes substring throw.
		String result = imageName.substring(0, imageName.length() - 4);
		return result;
	}

	/**
	 * Turns RowData entries into either section header rows or item rows with a title, an optional
	 * subtitle and an optional thumbnail.
	 */
	public class CustomAdapter extends ArrayAdapter<RowData> {

		private ArrayList<RowData> items;
		private LayoutInflater inflater;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<RowData> objects) {
			super(context, textViewResourceId, objects);
			items = objects;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// set value to specific resource
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null || view.getId() != R.layout.row_section) {
				view = inflater.inflate(R.layout.row_sub, null);
			}

			view.setBackgroundResource(R.color.alphawhite);
			RowData item = items.get(position);
			TextView txtTitle = (TextView) view
					.findViewById(R.id.textView1_row_sub);
			TextView txtSubTitle = (TextView) view
					.findViewById(R.id.textView2_row_sub);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageView1_row_sub);

			// A row with a section name gets a fresh row_section view in place of the row_sub view
			// found above.
			if (item != null) {
				if (item.sectionName != "") {
					view = inflater.inflate(R.layout.row_section, null);
					final TextView txtSection = (TextView) view
							.findViewById(R.id.textView1_row_section);
					txtSection.setText(item.sectionName);
				} else {
					String strTitle;

					// For langNo 1, 3 and 4, line breaks are removed from the title, the subtitle
					// is hidden and the title may wrap.
					if (langNo == 1 || langNo == 3 || langNo == 4) {
						strTitle = item.title.replace("\n", "");
						txtSubTitle.setVisibility(View.GONE);
						txtTitle.setSingleLine(false);
						txtSubTitle.setSingleLine(false);
					} else {
						strTitle = item.title;
					}
					txtTitle.setText(strTitle);
					txtSubTitle.setText(item.subTitle);
					txtTitle.setEllipsize(TextUtils.TruncateAt.END);

					// Thumbnails exist only for place lists; the file name's extension is stripped
					// to find a drawable of that name.
					if (lListNo == 0 || lListNo == 1) {
						String imageName = deleteExtension(item.imageName);
						imageView.setImageResource(getResourceID(imageName));
					} else {
						imageView.setVisibility(View.GONE);
					}
				}
			}
			return view;
		}

		// return section enable or not
		public boolean isEnabled(int position) {
			// Only rows whose sectionName compares equal to "" are clickable; getView uses the
			// same test to tell section rows apart.
			return getItem(position).sectionName == "";
		}
	}
	
	public void onBackPressed () {
		tabBack();
	}

	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}
		setData();
		setItem();
	}
}
