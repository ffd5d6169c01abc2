/*
 * Reads the rows of the downloaded_electronic_resources table in the SQLite file at dbPath and
 * turns the usable ones into Download objects. A row is skipped when its title or author matches
 * one of two fixed strings, when diddownload is "0", or when its local file no longer exists. Each
 * kept row gets its local path rewritten as a file URI string. The database and cursor are opened
 * and closed within the one call.
 */
package belmetra.bookmyne.bm3.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import belmetra.bookmyne.bm3.dto.Download;

public class DownloadDao {

    private String dbPath;

    public DownloadDao(String dbPath) {
        this.dbPath = dbPath;
    }

    public List<Download> findAll() {

        List<Download> downloads = new ArrayList<Download>();

        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            db = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.OPEN_READWRITE);

            // Find relevant resources
            c = db.query("downloaded_electronic_resources", new String[]{"title", "author", "formattype", "localpath", "url", "userid", "libraryid", "diddownload"}, null, null, null, null, null);

            // A null cursor or an empty table returns the empty list, and the finally block still
            // closes what was opened.
            if (c == null || !c.moveToFirst()) {
                return downloads;
            }

            do {

                // The indexes follow the order of the column array passed to query.
                String title = c.getString(0);
                String author = c.getString(1);
                String formatType = c.getString(2);
                String localPath = c.getString(3);
                String url = c.getString(4);
                String userId = c.getString(5);
                String libraryId = c.getString(6);
                String didDownload = c.getString(7);

                // Inside a do-while, continue jumps to the moveToNext condition, so a skipped row
                // still advances the cursor.
                if ("BookMyne User Guide Android".equals(title) || "BelmeTra Corporation".equals(author) || "0".equals(didDownload)) continue;

                File localFile = new File(localPath);
                if (localFile.exists()) {
                    Uri fileUri = Uri.fromFile(localFile);
                    downloads.add(new Download(title, author, formatType, fileUri.toString(), url, userId, libraryId));
                }

            } while (c.moveToNext());

        } finally {

            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }

        }

        return downloads;

    }

}
