package scan.antivirus.security.koulitime.antivirus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import scan.antivirus.security.koulitime.model.StStruct;

/**
 * Signature database. createDatabase builds a fresh SQLite file from the plain-text script
 * assets/signatures.sql (one statement per line), openDatabase opens it read-only and loads its byte
 * patterns into ScanningAlgorithm's lists, and cleanUp deletes the file again.
 */
public class Database {

    private static final String NAME = "signatures.db";
    private Context context;
    private SQLiteDatabase database;

    public Database(Context context) {
        this.context = context;
    }

    public void createDatabase() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("signatures.sql"), "UTF-8"));
        context.deleteDatabase(NAME);
        SQLiteDatabase db = context.openOrCreateDatabase(NAME, Context.MODE_PRIVATE, null);
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines and "--" comment lines are skipped.
                if (line.length() > 0 && !line.startsWith("--"))
                    db.execSQL(line);
            }
        } finally {
            reader.close();
            db.close();
        }
    }

    public void openDatabase() {
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        loadPatterns("dex", ScanningAlgorithm.byteSignatures);
        loadPatterns("elf", ScanningAlgorithm.crcSignatures);
    }

    private void loadPatterns(String entryType, List<StStruct> patterns) {
        Cursor cursor = database.rawQuery("SELECT pattern, virus_id FROM patterns WHERE entry_type = ?", new String[]{entryType});
        while (cursor.moveToNext())
            patterns.add(new StStruct(cursor.getBlob(0), cursor.getInt(1)));
        cursor.close();
    }

    /**
     * Returns the virus id of the row whose two keys are the entry's CRC32 and its header key, or
     * -1 when no row matches.
     */
    public int findVirusId(int entryCrc, int headerKey) {
        Cursor cursor = database.rawQuery("SELECT virus_id FROM signatures WHERE entry_crc = ? AND header_key = ?",
                new String[]{String.valueOf(entryCrc), String.valueOf(headerKey)});
        int id = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return id;
    }

    public void close() {
        // openDatabase may have failed, which ScanningAlgorithm.init ignores.
        if (database != null)
            database.close();
    }

    public void cleanUp() {
        context.deleteDatabase(NAME);
    }
}
