/*
 * Shows a genre list with icons and a checkmark; a tap writes the chosen genre into static fields
 * of the list and input screens. setList queries the Genre and Genre_com join and builds the rows;
 * the static gSelectNo decides which rows appear, and the static rowNo marks the checked one. A
 * tap stores its position in rowNo, rebuilds the list so the checkmark moves, then re-queries the
 * join to read the tapped row's CD. setItem sets the title from the string tables, and resume runs
 * it again.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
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
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ComSelectGenreActivity extends CommonMethod{

	private SQLiteDatabase db;
	private ListView listView;
	private Cursor cGenre;
	private Cursor cList;
	private ArrayList<RowData> data;
	
	/**
	 * Static, so the checked row survives leaving and re-entering this screen; CustomAdapter
	 * compares it with each row position.
	 */
	public static int rowNo;
	/**
	 * Nonzero lists every genre and feeds the public and private list screens; zero lists a
	 * trimmed set and feeds the input screen.
	 */
	public static int gSelectNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 画面設定
		setContentView(R.layout.genre);
		
		listView = (ListView) findViewById(R.id.listView1_listview);
		
		try {
			
			// データベース
			db = setDatabase(this, 0);
			setItem();
			setList();
			
		} catch (SQLiteException e) {
			// A database that did not open has no string tables to read the message from.
			if (db == null) {
				Toast.makeText(this, DataBaseHelper.LOAD_ERROR, Toast.LENGTH_LONG).show();
				return;
			}
			// データベースを扱えない場合
			// ボタンID・文言ID
			Cursor cStr = findDataStr();
			cStr.moveToFirst();
			String alError = cStr.getString(cStr.getColumnIndex("AL055"));
			cStr.close();
			
			Toast toast = Toast.makeText(this, alError, Toast.LENGTH_LONG);
			toast.show();
		}						
	}

	private void setList() {
		
		// ジャンルデータ取得
		cGenre = findDataGenre();
		startManagingCursor(cGenre);
		
    	boolean b;
    	// move(3) from before the first row lands on the third row, so the first two genres are
    	// skipped; with seven genres, rows 2 to 6 are read and the last is removed below, leaving
    	// four.
    	if (gSelectNo != 0) {
    		b = cGenre.moveToFirst();
    	} else {
    		b = cGenre.move(3);
    	}

    	data = new ArrayList<RowData>();
		// b holds the result of each move, so the loop stops once the cursor passes the last row,
		// and data stays empty if the first move fails.
		for(; b; b=cGenre.moveToNext()){
    		
    		RowData rd = new RowData(
    				cGenre.getString(cGenre.getColumnIndex("CD")),
    				cGenre.getString(cGenre.getColumnIndex("NAME")),
    				"",
    				cGenre.getString(cGenre.getColumnIndex("ICON")),
    				"");
    		
    		data.add(rd);
    		
    	}
    	
    	if (gSelectNo == 0) {
    		// プライベートは最後項目削除
    		data.remove(data.size()-1);
    	}
    	
    	CustomAdapter adapter = new CustomAdapter(
    			ComSelectGenreActivity.this, 
    			R.layout.row_genreselect,
    			data);
    	
    	listView.setAdapter(adapter);
    	
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override	
	    	public void onItemClick(AdapterView<?> parent, View view,
	    				int position, long id) {
    			// 選択項目をセット
    			ComSelectGenreActivity.rowNo = position;
    			
    			// 広場リスト
    			setList();
    			
    			// setList has just replaced cGenre, so a fresh cursor is opened and the tapped row
    			// is found by the same position arithmetic that built the list.
    			cGenre = findDataGenre();
    			startManagingCursor(cGenre);
    			
    			cGenre.moveToFirst();
    			
    			int selectNo;
    			if (gSelectNo != 0) {
    				 // moveToFirst followed by move(position) lands on row index position,
    				 // matching a list that starts at the first row.
    				 cGenre.move(position);

    				selectNo = cGenre.getInt(cGenre.getColumnIndex("CD"));
    				ComPublicListActivity.genreKind = selectNo;
    				ComPrivateListActivity.genreKind = selectNo;
    				
    				// ログ
    				LogV("Log1","★kind:"+ComPrivateListActivity.genreKind);
    				
    				ComPublicListActivity.rowNo = position;
    				ComPrivateListActivity.rowNo = position;
    				
    			} else {
    				// This mode skipped the first two rows, so list position p reads cursor row p
    				// + 2: position 0 reads row 2, and position 3 reads row 5.
    				if (position == 0) {
	    				cGenre.move(2);
	    			} else if (position == 1) {
	    				cGenre.move(3);
	    			} else if (position == 2) {
	    				cGenre.move(4);
	    			} else if (position == 3) {
	    				cGenre.move(5);
	    			}
    				
    				selectNo = cGenre.getInt(cGenre.getColumnIndex("CD"));
    				ComInputActivity.genreNo = selectNo;	
    			
    				ComInputActivity.rowNo = position;
    			
	    			String genreName = cGenre.getString(cGenre.getColumnIndex("NAME"));
	    			ComInputActivity.genreName = genreName;
	    			ComInputActivity.setGenre();
    			}
                                
    			// 詳細番号をセット (ジャンルCD + 1)
    			ComInputActivity.detailNo = selectNo+1;
    			
	        }
    	});
		
	}
	
	private void setItem(){
		
		cList = findDataList();
		startManagingCursor(cList);
		cList.moveToFirst();
		
		// タイトル変更
		TextView txtGenre = (TextView) findViewById(R.id.genre_text);
		// The title comes from the GENRE column of the first row of the StrList and StrButton
		// cross join.
		txtGenre.setText(cList.getString(cList.getColumnIndex("GENRE")));
		
		// 完了ボタン
		Button btnNavi = (Button) findViewById(R.id.navibutton_genre);;
		btnNavi.setVisibility(View.GONE);
		
	}
	
	private Cursor findDataStr(){

		String strSQL = "SELECT * FROM StrAlert ";
		
		Cursor c = db.rawQuery(strSQL, null);
		
		return c;
	
	}
	
	private Cursor findDataList() {
		
		String strSQL = "SELECT * FROM StrList, StrButton";
		
		Cursor c = db.rawQuery(strSQL, null);
		
		return c;
		
	}
	
	private Cursor findDataGenre() {

		// Inner join on CD ordered by Genre.CD, so row order is the same in setList and in the tap
		// handler and their row-index arithmetic agrees.
		String strSQL = "SELECT * FROM Genre, Genre_com ";
		strSQL += "WHERE Genre.CD = Genre_com.CD ";
		strSQL += "ORDER BY Genre.CD";
		
		
		Cursor c = db.rawQuery(strSQL, null);
			
		return c;
	}
	
	
	/**
	 * Fills row_genreselect rows from RowData with the title, an icon found by file name, and a
	 * check set only on the row equal to rowNo.
	 */
	public class CustomAdapter extends ArrayAdapter<RowData>{
    	
    	private LayoutInflater inflater;
    	private ArrayList<RowData> items;
    	 
        public CustomAdapter(Context context, int textViewResourceId, ArrayList<RowData> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	// Recycled rows are reused, so every field is set on each call, including
        	// setChecked(false) for a row that was checked before.
        	View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.row_genreselect, null);
            }
            
            RowData item = items.get(position);
            
            // Get the text box for the item name and set its value to the 'title' field of the POJO
            TextView textName = (TextView) view.findViewById(R.id.textView1_row_genre);
            // イメージビュー
            ImageView image = (ImageView) view.findViewById(R.id.imageView1_row_genre);
            // チェックビュー
            CheckedTextView checked = (CheckedTextView) view.findViewById(R.id.checkedTextView1_row_genre);
            
            
            if (item != null) {
                textName.setText(item.title);
                
                if(rowNo == position){
                	checked.setChecked(true);
                }else{
                	checked.setChecked(false);
                }
            }

            // 画像ファイル名（拡張子無し）　＋ R画像ID取得
            String str = deleteExtension(item.imageName);
            image.setImageResource(getResourceID(str));

          
            return view;
        }

   }
	
    /**
     * Finds a drawable in this package by name; getIdentifier gives 0 when no drawable has that
     * name.
     */
    private int getResourceID(String path) {

    	// 画像ファイル名からR画像ID取得
        int id = getResources().getIdentifier(path, "drawable", getPackageName());  
        
        return id;
    }


    /**
     * Drops the last four characters, which fits a dot plus a three-letter extension: "sea.png"
     * becomes "sea"; a name shorter than four characters makes substring throw.
     */
    private String deleteExtension(String path) {
    	
    	// 拡張子を省く
        String name_ = path.substring(0, path.length() - 4);  
        
        return name_;
    }
	
	@Override
	public void onBackPressed() {
		
		super.finish();

	}

	/**
	 * Override of the CommonMethod hook; it refreshes the title text from the string tables.
	 */
	@Override
	public void resume() {
		// A screen whose database did not open has nothing to show.
		if (db == null) {
			return;
		}

		setItem();
		
	}
	
}
