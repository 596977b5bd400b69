/*
 * Keeps the app's scan records in a SQLite database named "Log", version 1. It has tables for
 * flagged apps, the latest scan summary, running totals and last installed apps. Each method opens
 * the database, runs its statements and closes it before returning, so no connection is held
 * between calls. Rows are read by column position, so the column order in onCreate must stay in
 * step with the reads.
 */
package scan.antivirus.security.koulitime.antivirus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import scan.antivirus.security.koulitime.model.AppDetail;

public class SqlManager extends SQLiteOpenHelper {

    public SqlManager(Context context) {
        super(context, "Log", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE Infections(_id INTEGER PRIMARY KEY AUTOINCREMENT,app_title TEXT,package_name TEXT,version_name TEXT,version_code TEXT,src TEXT,size TEXT,desc TEXT)");
        database.execSQL("CREATE TABLE LastScan(_id INTEGER PRIMARY KEY AUTOINCREMENT,no_files INTEGER,no_infections INTEGER,no_deletions INTEGER,duration TEXT,time TEXT)");
        database.execSQL("CREATE TABLE Statistics(_id INTEGER PRIMARY KEY AUTOINCREMENT,total_files INTEGER,total_infections INTEGER,total_deletions INTEGER,update_date TEXT)");
        database.execSQL("CREATE TABLE LastInstalledApp(_id INTEGER PRIMARY KEY AUTOINCREMENT,app_title TEXT,package_name TEXT,version_name TEXT,version_code TEXT,src TEXT,size TEXT,desc TEXT)");
        database.execSQL("CREATE TABLE LastInstalledSafeApp(_id INTEGER PRIMARY KEY AUTOINCREMENT,package_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public void addInfection(AppDetail app) {
        SQLiteDatabase readDB = getReadableDatabase();
        // The install path in src decides duplicates: an app already stored with the same path is
        // not inserted again. The size and desc columns stay null because the insert leaves them
        // out.
        Cursor exist = readDB.rawQuery("SELECT * FROM Infections WHERE src = ?", new String[]{String.valueOf(app.getInstallDir())});
        if (exist.getCount() == 0) {
            readDB = getWritableDatabase();
            readDB.execSQL("INSERT INTO Infections (app_title,package_name,version_name,version_code,src) VALUES(?,?,?,?,?)",
                    new Object[]{String.valueOf(app.getTitle()), String.valueOf(app.getPackageName()), String.valueOf(app.getVersionName()),
                            String.valueOf(app.getVersionCode()), String.valueOf(app.getInstallDir())});
        }
        exist.close();
        readDB.close();
    }

    public AppDetail getLastInstalledApp() {
        AppDetail app = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor result = db.rawQuery("SELECT * FROM LastInstalledApp", null);
        // Every row is read, and each one overwrites the last, so the result is the final row, or
        // null when the table is empty. Columns 1 to 7 are passed in table order, with
        // version_code read as an int.
        while (result.moveToNext()) {
            app = new AppDetail(result.getString(1), result.getString(2), result.getString(3), result.getInt(4), result.getString(5), result.getString(6), result.getString(7));
        }
        result.close();
        db.close();
        return app;
    }

    public List<AppDetail> getInfections() {
        SQLiteDatabase db = getReadableDatabase();
        List<AppDetail> apps = new ArrayList();
        Cursor result = db.rawQuery("SELECT * FROM Infections", null);
        while (result.moveToNext()) {
            apps.add(new AppDetail(result.getString(1), result.getString(2), result.getString(3), result.getInt(4), result.getString(5), result.getString(6), result.getString(7)));
        }
        result.close();
        db.close();
        return apps;
    }

    /**
     * Removes every row for the package, whatever its install path.
     */
    public void deleteInfection(String packageName) {
        SQLiteDatabase writeDB = getWritableDatabase();
        writeDB.execSQL("DELETE FROM Infections WHERE package_name = ?", new Object[]{String.valueOf(packageName)});
        writeDB.close();
    }

    public void saveLastScan(int no_files, int no_infections, int no_deletions, String duration, String time) {
        SQLiteDatabase writeDB = getWritableDatabase();
        Cursor oldStat = writeDB.rawQuery("SELECT * FROM LastScan", null);
        // Keeps LastScan to one row: the first row's id is found and that row is deleted before
        // the new summary is inserted. With an empty table, id stays 0, which matches no
        // AUTOINCREMENT id, so only the insert happens.
        int id = 0;
        if (oldStat.moveToNext()) {
            id = oldStat.getInt(0);
        }
        writeDB.execSQL("DELETE FROM LastScan WHERE _id = " + id);
        writeDB.execSQL("INSERT INTO LastScan (no_files,no_infections,no_deletions,duration,time) VALUES ( " + no_files + "," + no_infections + "," + no_deletions + ",?,?)",
                new Object[]{String.valueOf(duration), String.valueOf(time)});
        oldStat.close();
        writeDB.close();
    }

    public void setLastScanDeletions(int no_delete) {
        SQLiteDatabase writeDB = getWritableDatabase();
        // Has no WHERE clause, so the count is written into every LastScan row; saveLastScan keeps
        // the table to one row.
        writeDB.execSQL("UPDATE LastScan SET no_deletions="+no_delete);
        writeDB.close();
    }

    public String getLastInstalledSafeApp(){
        String app=null;
        SQLiteDatabase db=getReadableDatabase();
        Cursor result = db.rawQuery("SELECT * FROM LastInstalledSafeApp",null);

        while (result.moveToNext()){
            app=result.getString(1);
        }
        result.close();
        db.close();
        return app;
    }

    public int getInfectionCount(){
        SQLiteDatabase db=getReadableDatabase();
        // Counts rows by running the full query and reading the cursor's size.
        Cursor result=db.rawQuery("SELECT * FROM Infections",null);
        int count=result.getCount();
        result.close();
        db.close();
        return count;
    }

    public void addTotalDeletions(int deletions){
        SQLiteDatabase db=getReadableDatabase();
        Cursor result=db.rawQuery("SELECT * FROM Statistics",null);
        String query=null;
        // Adds deletions to the stored total_deletions. For example, a stored 5 plus 3 writes 8,
        // while a stored 0 or negative value is replaced by the new count. With no row yet, a row
        // holding only total_deletions is inserted. The UPDATE touches every Statistics row.
        if(result.getCount()>0){
            result.moveToFirst();
            int oldDeletions=result.getInt(3);
            query="UPDATE Statistics SET total_deletions="+(oldDeletions>0?deletions+oldDeletions:deletions);
        }
        else{
            query="INSERT INTO Statistics (total_deletions) VALUES ("+deletions+")";
        }
        db=getWritableDatabase();
        db.execSQL(query);
        result.close();
        db.close();
    }
}
