/*
 * Reads, inserts and updates DBVersion records in the DB_VERSION table of the SQLite file at
 * dbPath, opening and closing a connection on every call. getDBVersion returns only the first row
 * the query yields, or null when the table is empty. makePersistent stores the row id from the
 * insert back as the key, and update needs that key for its where clause.
 */
package belmetra.bookmyne.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import belmetra.bookmyne.dto.DBVersion;

public class DBVersionDao {

    private String DB_VERSION_TABLE = "DB_VERSION";
    private String dbPath;
    private Activity activity;

    public DBVersionDao(String dbPath, Activity activity) {
        this.dbPath = dbPath;
        this.activity = activity;
    }

    public DBVersion getDBVersion() {

        SQLiteDatabase db = null;
        DBVersion dbVer = null;
        Cursor c = null;
        try {
            db = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            c = db.query(DB_VERSION_TABLE, new String[]{"key", "version"}, null, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                // Columns are read by position: key as a long and version as an int.
                dbVer = new DBVersion(c.getLong(0), c.getInt(1));
            }
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return dbVer;

    }

    public void makePersistent(DBVersion dbVer) {

        SQLiteDatabase db = null;

        try {

            db = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            // The key column is left out, so SQLite assigns the row id. The id returned by insert,
            // or -1 on failure, becomes the object's key.
            dbVer.setKey(db.insert(DB_VERSION_TABLE, null, getContentValues(dbVer, false)));

        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    public DBVersion update(DBVersion dbVer) {

        SQLiteDatabase db = null;

        try {

            db = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            // getKey() must be non-null here, or toString throws. The object therefore has to come
            // from getDBVersion or makePersistent first.
            db.update(DB_VERSION_TABLE, getContentValues(dbVer, false), "key = ?", new String[]{dbVer.getKey().toString()});

        } finally {
            if (db != null) {
                db.close();
            }
        }

        return dbVer;

    }

    /**
     * includeKey true would add the key column, but both callers here pass false.
     */
    private ContentValues getContentValues(DBVersion dtoInstance, boolean includeKey) {

        ContentValues contentValues = new ContentValues();

        if (includeKey) {
            contentValues.put("key", dtoInstance.getKey());
        }

        contentValues.put("version", dtoInstance.getVersion());

        return contentValues;
    }

}
