/*
 * SQLiteOpenHelper that builds a database by running SQL script files from assets. The caller must
 * call setDbName and setImportFiles after construction and before the first open, because onCreate
 * and onUpgrade read both fields. onCreate runs every script, then counts the tables. If there are
 * one or fewer, it deletes the database file and shows LOAD_ERROR. onUpgrade reruns the scripts,
 * except for the "Userdata" database, which runs its single upgrade script when userdata_ver is 2.
 */
package jp.co.prineto.KagoshimaMeisho;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DataBaseHelper extends SQLiteOpenHelper {


    /**
     * onCreate joins this directory with dbName to find the file to delete.
     */
    public static String DB_PATH = "/data/data/jp.co.prineto.KagoshimaMeisho/databases/";

    /** The message for a database that failed, shown where its own string tables cannot be read. */
    public static final String LOAD_ERROR = "データの取得に失敗しました";


    /**
     * DB_NAMES and DB_VERSION pair by index: index 2 is "Meisho_ko" at version 8. DB_VERSION
     * copies these values when the class loads, so later changes to the ints do not reach the
     * array.
     */
    public static int meisho_jp_ver =9;
    public static int meisho_en_ver =9;
    public static int meisho_ko_ver =8;
    public static int meisho_tw_ver =8;
    public static int meisho_cn_ver =8;
    public static int common_ver    =9;
    public static int userdata_ver  =2;





    //作成するASSETファイルの名前（DB名）
    public static String[] DB_NAMES ={"Meisho_jp","Meisho_en", "Meisho_ko","Meisho_tw",
                                        "Meisho_cn" };

    //DBのバージョン
    public static int[] DB_VERSION  ={meisho_jp_ver,meisho_en_ver, meisho_ko_ver,
                                      meisho_tw_ver, meisho_cn_ver};

    private  final String LOG_TAG = "tag";
    private final Context myContext;
    private String dbName;
    private String[] importFiles;



    /**
     * Only the name and version reach SQLiteOpenHelper; the dbName field stays null until
     * setDbName is called.
     */
    public DataBaseHelper(Context context, String dbname,int dbversion) {
        super(context, dbname, null, dbversion);
        this.myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        CommonMethod.LogV("Log1", "☆①: onCreate");

        // A null importFiles throws here, before the table count runs.
        importSQL(importFiles,db);

        //TABLE数を確認用プログラム
        final String strSQL = "SELECT COUNT(*) FROM sqlite_master WHERE type='table'";

        Cursor c = db.rawQuery(strSQL, null);

        c.moveToFirst();

        CommonMethod.LogV("DB", dbName+"のテーブル件数:"+ c.getString(0));

        // sqlite_master also lists the android_metadata table Android adds, so a count of 1 can
        // mean the scripts created nothing.
        if (c.getInt(0) <= 1){

            // Once the file is removed, the next open creates a fresh one and onCreate runs the
            // scripts again.
            File file = new File(DB_PATH + dbName);

            //作成したDBファイルの削除
            if( file.exists() ){
                if(file.delete() ){

                    Toast.makeText(myContext, LOAD_ERROR, Toast.LENGTH_LONG).show();

                    CommonMethod.LogV("DB", dbName + "のファイルを削除しました");
                }else{

                    CommonMethod.LogV("DB", dbName + "のファイルの削除に失敗しました");
                }
            }else{

                CommonMethod.LogV("DB", "削除するファイルはありません");
            }
        }
        c.close();



    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //UserdataのDBの場合
        if(dbName.equals("Userdata") && userdata_ver==2){
            importSQL("Userdata_ver2.sql",db);
            CommonMethod.LogV("Log1", "☆②:Userのver2の時通る ");
        }else {
            CommonMethod.LogV("Log1", "☆②: onUpgrade(user以外)");
            importSQL(importFiles, db);
        }

    }

    private String getStringFromAssets(String filename) throws IOException {
        InputStream is  = myContext.getAssets().open(filename);

        // The whole asset is read into one buffer sized by available(), then decoded with the
        // platform default charset.
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();

        String str = new String(buffer);
        return str;
    }


    private void importSQL(String[] importFiles,SQLiteDatabase db){

        CommonMethod.LogV("Log1", "☆: import");

        String[] sqlary;
        int fileCnt = importFiles.length;

        if(fileCnt >=1) {
            for (int cnt = 0; cnt < fileCnt; cnt++) {

                try {
                    // Splitting on ";" also splits any statement whose string literals hold a
                    // semicolon. Fragments of one character or less, such as the "\n" after the
                    // last ";", are skipped.
                    sqlary = getStringFromAssets(importFiles[cnt]).split(";");

                    CommonMethod.LogV(LOG_TAG, "インポートするファイル名： " + importFiles[cnt]);

                    for (String sql : sqlary) {
                        if (sql.length() > 1) {
                            db.execSQL(sql);

                        }

                    }

                    CommonMethod.LogV(LOG_TAG, importFiles[cnt] +"ファイルのSQL実行が終了");

                } catch (IOException e) {
                    // A file that cannot be opened is only logged, and the loop goes on to the
                    // next file.
                    CommonMethod.LogV(LOG_TAG, "SQLファイルを開くのに失敗");

                }
            }
        }
    }

    private void importSQL(String importFile,SQLiteDatabase db){



        String[] sqlary;
        // The script runs only when importFiles holds at least one name, even though this method
        // executes only the one file passed in. IOException is swallowed.
        int fileCnt = importFiles.length;

        try {
            if(fileCnt >=1) {

                sqlary = getStringFromAssets(importFile).split(";");

                    for (String sql : sqlary) {
                        if (sql.length() > 1) {
                            db.execSQL(sql);

                        }

                    }

            }
        } catch (IOException ignored) {
        }
    }



    public String getDbName() {
        return dbName;
    }

    /**
     * Must be set before the first open, since both onCreate and onUpgrade read this name.
     */
    public void setDbName(String dbName) {
        this.dbName = dbName;
    }


    public String[] getImportFiles() {
        return importFiles;
    }

    public void setImportFiles(String[] importFiles) {
        this.importFiles = importFiles;
    }

}
