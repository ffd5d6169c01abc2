/*
 * Maps every row of the old libraries table to a Library, keeping the order the cursor returns.
 * findAll opens the file, queries three columns and builds the list. A finally block closes the
 * cursor and then the database, whether the method returns early, finishes the loop or throws.
 */
package belmetra.bookmyne.bm3.dao;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import belmetra.bookmyne.bm3.dto.Library;

/**
 * Reads the libraries that the previous app version saved in the database file at dbPath. Each
 * call opens and closes its own connection.
 */
public class LibraryDao {

    private String dbPath;
    private Activity activity;

    public LibraryDao(String dbPath, Activity activity) {
        this.dbPath = dbPath;
        this.activity = activity;
    }

    public List<Library> findAll() {

        List<Library> libraries = new ArrayList<Library>();

        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            // Without a create flag, a path with no database file fails here. The finally block
            // then has nothing to close, since db is still null.
            db = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.OPEN_READWRITE);

            c = db.query("libraries", new String[]{"id", "symphonywsurl", "policyname"}, null, null, null, null, null);

            // An empty table returns the empty list at once. The finally block still closes both
            // the cursor and the database.
            if (c == null || !c.moveToFirst()) {
                return libraries;
            }

            do {

                // Indexes follow the projection order: 0 is id, 1 is symphonywsurl, 2 is
                // policyname.
                libraries.add(new Library(c.getString(0), c.getString(1), c.getString(2)));

            } while (c.moveToNext());

        } finally {

            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }

        }

        return libraries;

    }

}
