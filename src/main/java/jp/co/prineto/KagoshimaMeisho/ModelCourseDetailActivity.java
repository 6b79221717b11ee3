/*
 * Lists the stops of one model course and lets the user act on each stop. onCreate opens the
 * static SQLiteDatabase, then setList fills a ListView with RowData rows. The rows are joined from
 * YokaData and YokaData_com and filtered by ModelCourseTableActivity.yokaId and the static dayNo;
 * when dayNo is 0, a day-header row is inserted before each day. Tapping a stop opens a dialog
 * whose buttons lead to directions, a detail screen or a confirmed web page. Every visible label
 * is read from the first row of the joined string tables (cStr). The navigation bar's map button
 * loads pin cursors and a map center into MapViewActivity's static fields before opening it.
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
import android.view.Gravity;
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

public class ModelCourseDetailActivity extends CommonMethod {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.listview);
		
		context = this;
		ls = (ListView) findViewById(R.id.listView1_listview);
		try {
			// setList runs inside the try, so an SQLiteException thrown while querying stops the
			// list build and is reported with the AL055 text.
			db = setDatabase(this, 0);
			setList();
		} catch (SQLiteException se) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			Cursor cERROR = findDataStr();
			cERROR.moveToFirst();
			String DIALOG = cERROR.getString(cERROR.getColumnIndex("AL055"));
			cERROR.close();
			Toast.makeText(this, DIALOG, Toast.LENGTH_LONG).show();
		}
		
    	// The navigation bar is set up even when building the list failed in an open database.
    	setNaviBarItem();
	}
	
	/**
	 * Reads dayNo to choose between the two layouts. When dayNo is 0 the first loop uses up the
	 * cursor, so isEof is already false and the second loop adds nothing; the second loop only
	 * builds rows when dayNo is not 0.
	 */
	private void setList(){
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();
		
		cModelDetail = YokaData();
		startManagingCursor(cModelDetail);
		Boolean isEof = cModelDetail.moveToFirst();

		data = new ArrayList<RowData>();

					//全日モデルコースのとき
					if(dayNo == 0) {
						// before_initial holds the previous row's DAY, so a header row is added
						// only when the day changes. For example, DAY values 1, 1, 2 give header
						// 1, stop, stop, header 2, stop.
						while (isEof) {
							day = cModelDetail.getString(cModelDetail.getColumnIndex("DAY"));
							//表示する区切りの場所を確認.
							if (!before_initial.equals(day)) {
								// Header rows carry the day only in their last field (sectionName)
								// and leave cd empty; isEnabled reports them as disabled, so they
								// never reach the click handler's Integer.parseInt.
								data.add(new RowData("","","", "", day));
								LogV("もでる","day_" + day);
							}
							// Stop rows keep the ID as cd and the NAME as title, with an empty
							// sectionName.
							data.add(new RowData(cModelDetail.getString(cModelDetail.getColumnIndex("ID")),cModelDetail.getString(cModelDetail.getColumnIndex("NAME")), "", "", ""));
							isEof = cModelDetail.moveToNext();
							before_initial = day;
						}

					}
					//何日モデルコースのとき
					while (isEof) {
							data.add(new RowData(cModelDetail.getString(cModelDetail.getColumnIndex("ID")),cModelDetail.getString(cModelDetail.getColumnIndex("NAME")), "", "", ""));
							isEof = cModelDetail.moveToNext();
					}
		
		adapter = new CustomAdapter(this, R.layout.row_regulardef, data);
		ls.setAdapter(adapter);
		
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RowData item = (RowData)parent.getItemAtPosition(position);
				int cd = Integer.parseInt(item.cd);
				// Fetches the tapped stop by ID and moves to its first row; clickAlertButton and
				// the detail branches read this cursor later.
				final Cursor c = YokaDataId(cd);
				c.moveToFirst();
    		    LayoutInflater li = getLayoutInflater();
    		    View alertView = li.inflate(R.layout.al_btn, (ViewGroup)findViewById(R.layout.al_btn));
    		    goHere = (Button)alertView.findViewById(R.id.button1_al_btn1);
    		    detail = (Button)alertView.findViewById(R.id.button2_al_btn2);
    		    other = (Button)alertView.findViewById(R.id.button3_al_btn3);
				// For course 0, goHere is hidden at list position 2 in the all-days list or
				// position 1 in a single-day list. In the all-days list, positions also count
				// header rows.
				if (ModelCourseTableActivity.yokaId == 0) {
					if(dayNo == 0 && position == 2) {
						goHere.setVisibility(View.GONE);
					}
					if(dayNo == 1 && position == 1) {
						goHere.setVisibility(View.GONE);
					}
				}

				other.setVisibility(View.GONE);
    		    goHere.setText(cStr.getString(cStr.getColumnIndex("GO_HERE")));
    		    detailStr = c.getString(c.getColumnIndex("DETAIL"));
    			// The DETAIL kind selects the second button's label. Any kind other than the six
    			// named here hides that button, so clickAlertButton's final branch only runs for
    			// YuYu, Guide, Road and Bussan.
    			if (detailStr.equals("ShowPlace") || detailStr.equals("Gourmet")) {
    		        detail.setText(cStr.getString(cStr.getColumnIndex("AL057")));
    			} else if (detailStr.equals("YuYu") || detailStr.equals("Guide") || detailStr.equals("Road") || detailStr.equals("Bussan")) {
    		        detail.setText(cStr.getString(cStr.getColumnIndex("SITE")));
    			} else {
    		    	detail.setVisibility(View.GONE);
    		    }
					// The listeners must be attached before the dialog is shown. They close the
					// dialog through ad, which is set when show returns, before any button can be
					// pressed.
					clickAlertButton(c);

    		    TextView altitle = (TextView)alertView.findViewById(R.id.textView1_al_btn);
    		    TextView almessage = (TextView)alertView.findViewById(R.id.textView2_al_btn);
    		    LinearLayout allinear = (LinearLayout)alertView.findViewById(R.id.linear2_al_btn);
				almessage.setVisibility(View.GONE);
				allinear.setVisibility(View.GONE);

    		    altitle.setText(item.title);
    		    altitle.setPadding(0, 0, 0, 20);
                // The builder uses TabSetting.context rather than this activity.
                ab = new AlertDialog.Builder(TabSetting.context);
                ab.setPositiveButton(cStr.getString(cStr.getColumnIndex("AL003")), null);
                ab.setView(alertView);
                ad = ab.show();
            }
		});
		
	}

	@Override
	public void onBackPressed() {
		 tabBack();
	}

	
	/**
	 * Both listeners capture the tapped stop's cursor c, which is already on its row.
	 */
	private void clickAlertButton(final Cursor c){
		goHere.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    	ad.dismiss();
			    	goHere(c);
			}
		});
		detail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ad.dismiss();
				// detailStr is a static field, and UrlData branches on it, so it is reassigned
				// from the captured cursor here before any lookup.
				detailStr = c.getString(c.getColumnIndex("DETAIL"));
				if (detailStr.equals("ShowPlace")) {
					String title = c.getString(c.getColumnIndex("NAME"));
					// DETAIL_INF holds a numeric code for ShowPlace and Gourmet stops; it goes to
					// the target screen through that screen's static field before next starts it.
					int cd = Integer.parseInt(c.getString(c.getColumnIndex("DETAIL_INF")));
					DetailActivity.detailCdu = cd;

		            DetailActivity.detailNou = 1;
					next(context,DetailActivity.class, title);
				} else if (detailStr.equals("Gourmet")) {
					String title = c.getString(c.getColumnIndex("NAME"));
					int cd = Integer.parseInt(c.getString(c.getColumnIndex("DETAIL_INF")));
					GourmetDetailActivity.gourmetCd = cd;

		            next(context,GourmetDetailActivity.class, title);
				} else {
					// detailInf must be set before UrlData, because the Guide, Road and Bussan
					// queries concatenate it into their WHERE clause.
					detailInf = c.getString(c.getColumnIndex("DETAIL_INF"));
					final String webTitle = c.getString(c.getColumnIndex("NAME"));
					final String cancel = cStr.getString(cStr.getColumnIndex("AL003"));
					// A YuYu stop stores its URL directly in DETAIL_INF; the other kinds look it
					// up in their own table's URL column.
					if (detailStr.equals("YuYu")) {
						url = detailInf;
					} else {
						cModelDetail = UrlData();
						startManagingCursor(cModelDetail);
				        cModelDetail.moveToFirst();
				        String str = cModelDetail.getString(cModelDetail.getColumnIndex("URL"));
						url = str;
					}
					String ok = cStr.getString(cStr.getColumnIndex("AL058"));
					// The confirmation shows the URL as its message. The positive button is the
					// cancel text and only closes the dialog; the negative button (AL058) opens
					// WebActivity with the stop name and the url field.
					AlertDialog.Builder al = new AlertDialog.Builder(TabSetting.context);
					al.setMessage(url);
					al.setPositiveButton(cancel, null);
					al.setNegativeButton(ok,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(ModelCourseDetailActivity.this, WebActivity.class);
							intent.putExtra("WebTitle",webTitle);
							intent.putExtra("WebURL",url);
							startActivity(intent);
						}
					});
					al.show();
				}
			}
		});
	}
	/**
	 * The title comes from the launching intent's TITLE extra, and the string cursor is re-queried
	 * so the map button's listener can read its columns.
	 */
	private void setNaviBarItem(){
		  title = getIntent().getStringExtra("TITLE");
		  TabSetting.textTitle.setText(title);
		  
		cStr = findDataStr();
		startManagingCursor(cStr);
		cStr.moveToFirst();

		TabSetting.btn_left.setVisibility(View.INVISIBLE);
		TabSetting.btn_right.setVisibility(View.VISIBLE);
		TabSetting.btn_right.setBackgroundResource(R.drawable.button);
		String mapBtn = cStr.getString(cStr.getColumnIndex("MAP"));
		TabSetting.btn_right.setText(mapBtn);
		TabSetting.btn_right.setTextColor(Color.WHITE);
		TabSetting.btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each cursor holds the course's stops for one pin colour, limited to dayNo's day
				// when dayNo is not 0.
				MapViewActivity.cRed = findYokaData("Red");
				MapViewActivity.cPurple = findYokaData("Purple");
				MapViewActivity.cGreen = findYokaData("Green");
				MapViewActivity.cdKey = "ID";
				MapViewActivity.pinDataCd = cStr.getInt(cStr.getColumnIndex("MAP_YOKA"));
				MapViewActivity.subTitleKey = "";
				MapViewActivity.fromDetail = false;
				
				// For course 2, the string cursor is moved five rows forward from its current
				// position, and the center and scale come from that row's LATITUDE, LONGITUDE and
				// SCALE. Other courses use the CHUOEKI columns and SCALE10 of the current row.
				if(ModelCourseTableActivity.yokaId == 2) {
				cStr.move(5);
				MapViewActivity.latiCenter = cStr.getDouble(cStr.getColumnIndex("LATITUDE"));
				MapViewActivity.longiCenter = cStr.getDouble(cStr.getColumnIndex("LONGITUDE"));
				MapViewActivity.scale = cStr.getInt(cStr.getColumnIndex("SCALE"));
				} else {
				MapViewActivity.latiCenter = cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LATI"));
				MapViewActivity.longiCenter = cStr.getDouble(cStr.getColumnIndex("CHUOEKI_LONGI"));
				MapViewActivity.scale = cStr.getInt(cStr.getColumnIndex("SCALE10"));
				}
	            next(context,MapViewActivity.class, title);
			}
		});
	}
	
	/**
	 * Cross join of the string tables with no WHERE clause. Callers read every label from its
	 * first row, so each table's first row supplies the text.
	 */
	private Cursor findDataStr() {
		String strSQL = "SELECT * FROM StrAlert, StrList, StrButton, StrFixed_com, Area_com";
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}
	/**
	 * The id is an int taken from the row's ID and is concatenated into the query.
	 */
	private Cursor YokaDataId(int id) {
		String strSQL = "SELECT * FROM YokaData, YokaData_com ";
		strSQL += "WHERE YokaData.ID = YokaData_com.ID ";
		strSQL += "AND YokaData.ID = " + id;
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}
	
	/**
	 * dayNo 0 selects every stop of the course; any other value selects only that day's stops.
	 */
	private Cursor YokaData() {
		Cursor c;
		if (dayNo == 0) {
			c = YokaDataAll();
		} else {
			c = YokaDataDays();
		}
		return c;
	}
	private Cursor YokaDataAll() {
		String strSQL = "SELECT * FROM YokaData, YokaData_com";
		strSQL += " WHERE YokaData.ID = YokaData_com.ID";
		strSQL += " AND YokaData_com.COURSE_CD = " + ModelCourseTableActivity.yokaId;
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}
	private Cursor YokaDataDays() {
		String strSQL = "SELECT * FROM YokaData, YokaData_com";
		strSQL += " WHERE YokaData.ID = YokaData_com.ID";
		strSQL += " AND YokaData_com.COURSE_CD = " + ModelCourseTableActivity.yokaId;
		strSQL += " AND YokaData_com.DAY = " + dayNo;
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}

	/**
	 * Finds stops whose latitude is NULL or an empty string, across all courses; the adapter uses
	 * it to mark stops with no coordinates.
	 */
	private Cursor YokaDataEmpty() {
		String strSQL = "SELECT * FROM YokaData, YokaData_com ";
		strSQL += "WHERE YokaData.ID = YokaData_com.ID ";
		strSQL += "AND (YokaData_com.LATITUDE IS NULL ";
		strSQL += "OR YokaData_com.LATITUDE = '')";
		Cursor c = db.rawQuery(strSQL, null);
		return c;
	}
				
		/**
		 * Returns null for any detailStr other than Guide, Road or Bussan; callers reach it only
		 * for those three kinds.
		 */
		private Cursor UrlData() {
			Cursor wb = null;
			if (detailStr.equals("Guide")) {
				wb = GuideUrlData();
			} else if (detailStr.equals("Road")) {
				wb = RoadUrlData();
			} else if (detailStr.equals("Bussan")) {
				wb = BussanUrlData();
			}
			return wb;
		}
			private Cursor GuideUrlData() {
				String strSQL = "SELECT * FROM Guide, Guide_com ";
				strSQL += "WHERE Guide.INF_CD = Guide_com.INF_CD ";
				strSQL += "AND Guide.INF_CD = " + detailInf;
				Cursor c = db.rawQuery(strSQL, null);
				return c;
			}
			private Cursor RoadUrlData() {
				String strSQL = "SELECT * FROM Road, Road_com ";
				strSQL += "WHERE Road.ROA_CD = Road_com.ROA_CD ";
				strSQL += "AND Road.ROA_CD = " + detailInf;
				Cursor c = db.rawQuery(strSQL, null);
				return c;
			}
			
			private Cursor BussanUrlData() {
				String strSQL = "SELECT * FROM Bussan, Bussan_com ";
				strSQL += "WHERE Bussan.CD = Bussan_com.CD ";
				strSQL += "AND Bussan.CD = " + detailInf;
				Cursor c = db.rawQuery(strSQL, null);
				return c;
			}

		/**
		 * COURSE_CD and DAY are unqualified and the colour is quoted as a string literal; the DAY
		 * condition is added only when dayNo is not 0, matching YokaData's choice.
		 */
		private Cursor findYokaData(String str) {
			String strSQL = "SELECT * FROM YokaData, YokaData_com ";
			strSQL += "WHERE YokaData.ID = YokaData_com.ID ";
			strSQL += "AND ";
			strSQL += "COURSE_CD = " + ModelCourseTableActivity.yokaId + " ";
			strSQL += "AND ";
			strSQL += "YokaData_com.PIN_COLOR = " + "'" + str + "'" + " ";
			if (dayNo != 0) {
			strSQL += "AND ";
			strSQL += "DAY = " + dayNo;
			}
			LogV("◉YokaData", "strSQL:" +  strSQL);
			Cursor c = db.rawQuery(strSQL, null);
			return c;
		}
		
		/**
		 * Only the navigation bar is rebuilt; the list built in onCreate stays as it is.
		 */
		@Override
		public void resume() {
			// A screen whose database did not open has nothing to show.
			if (db == null) {
				return;
			}
			setNaviBarItem();
		}
		//セクション表示のためのCustumAdapter
		public class CustomAdapter extends ArrayAdapter<RowData> {
			
			private LayoutInflater inflater;
			private ArrayList<RowData> items;
			
			public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> items) {

				super(context, textViewResourceId, items);
				this.items = items;
				inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	        }
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null || convertView.getId() != R.layout.row_section) {
					convertView = inflater.inflate(R.layout.row_regulardef, null);
				}

				RowData item = items.get(position);

					TextView txtTitle = (TextView)convertView.findViewById(R.id.textView1_row_regulardef);
					// In the all-days list, a header row is replaced with a freshly inflated
					// row_section view labelled from the 1DAY to 5DAY columns. A sectionName
					// outside 1 to 5 leaves the label as inflated.
					if (item != null && dayNo == 0) {
						if (item.sectionName != "") {
							cStr = findDataStr();
							startManagingCursor(cStr);
							cStr.moveToFirst();

							convertView = inflater.inflate(R.layout.row_section, null);
							sectionName = (TextView)convertView.findViewById(R.id.textView1_row_section);
							String strDay1 = cStr.getString(cStr.getColumnIndex("1DAY"));
							String strDay2 = cStr.getString(cStr.getColumnIndex("2DAY"));
							String strDay3 = cStr.getString(cStr.getColumnIndex("3DAY"));
							String strDay4 = cStr.getString(cStr.getColumnIndex("4DAY"));
							String strDay5 = cStr.getString(cStr.getColumnIndex("5DAY"));
							if (item.sectionName.equals("1")) {
								sectionName.setText(strDay1);
							} else if (item.sectionName.equals("2")) {
								sectionName.setText(strDay2);
							} else if (item.sectionName.equals("3")) {
								sectionName.setText(strDay3);
							} else if (item.sectionName.equals("4")) {
								sectionName.setText(strDay4);
							} else if (item.sectionName.equals("5")) {
								sectionName.setText(strDay5);
							}
						}
						txtTitle.setText(item.title);
					}
					if (item != null && dayNo != 0) {
						txtTitle.setText(item.title);
					}

					// For each stop with no coordinates whose name equals this row's title, the
					// title is centered. If that stop also has no DETAIL_INF, the second image is
					// hidden.
					cModelDetail = YokaDataEmpty();
					startManagingCursor(cModelDetail);
					Boolean isEof = cModelDetail.moveToFirst();
					while (isEof) {
						String name = cModelDetail.getString(cModelDetail.getColumnIndex("NAME"));
						String inf = cModelDetail.getString(cModelDetail.getColumnIndex("DETAIL_INF"));
						isEof = cModelDetail.moveToNext();
						if (item.title.equals(name)) {
							txtTitle.setGravity(Gravity.CENTER);
							if (inf != null && inf.length() != 0) {
							} else {
								ImageView imgVew = (ImageView)convertView.findViewById(R.id.imageView2_row_regulardef);
								imgVew.setVisibility(View.GONE);
							}
						}
					}

				return convertView;
			}
			@Override
            public boolean isEnabled(int position) {
				RowData item = items.get(position);
				boolean isStatus;
				
				cModelDetail = YokaDataEmpty();
				startManagingCursor(cModelDetail);
				Boolean isEof = cModelDetail.moveToFirst();
				
				while (isEof) {
					String name = cModelDetail.getString(cModelDetail.getColumnIndex("NAME"));
					String inf = cModelDetail.getString(cModelDetail.getColumnIndex("DETAIL_INF"));
					isEof = cModelDetail.moveToNext();
						if (item.title.equals(name) && (inf == null || inf.length() == 0)) {
							isStatus = false;
							return isStatus;
						}
				}

				isStatus = (getItem(position)).sectionName.equals("");
				return isStatus;
			}
			
		}
		

		private ListView ls;
		private ArrayList<RowData> data;
		private CustomAdapter adapter;
		/**
		 * Static, so one database handle is shared by every instance; resume checks it for null
		 * before touching the navigation bar.
		 */
		private static SQLiteDatabase db;
		private AlertDialog.Builder ab;
		/**
		 * Reassigned by setList, setNaviBarItem and getView. Each assignment runs the same query,
		 * so the click handlers read the same labels whichever cursor is current.
		 */
		private Cursor cStr;
		private Cursor cModelDetail;
		private String before_initial = "";
		private String title;
		private String day;
		private TextView sectionName;
		private Context context;
		/**
		 * Public static; set from the tapped stop and read by UrlData when choosing the URL table.
		 */
		public static String detailStr;
		public static String detailInf;
		/**
		 * 0 means the whole course with day headers; any other value is the single day to list.
		 */
		public static int dayNo;
		private String url;
		private Button goHere;
		private Button detail;
		private Button other;
		
		
	}
