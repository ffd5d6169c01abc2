package belmetra.bookmyne;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MigrationTest extends AppTest {

    /** The database as the previous app version left it, with one file downloaded per user. */
    private File previousVersionDatabase() throws IOException {
        File dbFile = RuntimeEnvironment.getApplication().getDatabasePath("bookmyne.db");
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        db.execSQL("CREATE TABLE libraries (id TEXT, symphonywsurl TEXT, policyname TEXT)");
        db.execSQL("INSERT INTO libraries VALUES ('1', 'https://ws.central-library.example/symws', 'CENTRAL')");
        db.execSQL("INSERT INTO libraries VALUES ('2', 'https://ws.riverside.example/symws', 'RIVERSIDE')");
        db.execSQL("CREATE TABLE downloaded_electronic_resources (title TEXT, author TEXT, formattype TEXT,"
                + " localpath TEXT, url TEXT, userid TEXT, libraryid TEXT, diddownload TEXT)");
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "moby.epub");
        new FileWriter(book).append("epub").close();
        String path = book.getPath();
        Object[][] rows = {
                {"Moby Dick", "Herman Melville", path, "1"},
                {"BookMyne User Guide Android", "Anyone", path, "1"},
                {"Company News", "BelmeTra Corporation", path, "1"},
                {"Not Finished", "Someone", path, "0"},
                {"Gone", "Someone", path + ".deleted", "1"}};
        for (Object[] row : rows) {
            db.execSQL("INSERT INTO downloaded_electronic_resources VALUES (?, ?, 'EPUB', ?, 'https://media.example/1', '7', '1', ?)", row);
        }
        db.close();
        return dbFile;
    }

    private String query(File dbFile, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            sb.append('\n');
        }
        c.close();
        db.close();
        return sb.toString();
    }

    @Test
    public void migrateToVersion4CopiesTheLibrariesAndDownloadsOfThePreviousVersion() throws Exception {
        File dbFile = previousVersionDatabase();
        start();

        assertTrue(exec("BookMyneMigrator", "migrate", "[\"4\"]"));
        assertEquals(PluginResult.Status.OK.ordinal(), reply().getStatus());

        assertEquals("101|Central City Library - Main Branch|https://library-app.example/central|CITY\n"
                        + "102|Central City Library - East Branch|https://library-app.example/central-east|CITY\n"
                        + "201|Riverside Public Library|https://library-app.example/riverside|\n",
                query(dbFile, "SELECT key, name, application_url, institution_group_id FROM listing ORDER BY key"));
        assertEquals("Moby Dick-7-1-migrated|https://media.example/1|file://" + new File(dbFile.getParentFile().getParentFile(), "files/moby.epub").getPath()
                        + "|EPUB|Herman Melville|7|0|1\n",
                query(dbFile, "SELECT uid, download_url, file_path, format, author, user_id, is_downloading, is_download_finished FROM DOWNLOAD"));
        assertEquals("4\n", query(dbFile, "SELECT version FROM DB_VERSION"));
        assertEquals("", query(dbFile, "SELECT name FROM sqlite_master WHERE name IN ('libraries', 'downloaded_electronic_resources')"));
    }
}
