/*
 * Exercises the BookMyneMigrator and BookMyneDownloads plugins against bookmyne.db files built by
 * hand in the test app's database directory. previousVersionDatabase builds the old libraries and
 * downloads tables. olderDatabase builds a listing table without institution_group_id at a chosen
 * DB_VERSION. query dumps any SELECT as text for exact comparison. The tests cover a migration to
 * version 4 through the shared LibraryAppServer, a retry after the server is unreachable, version
 * stepping, upgrades done on start, and download create, read, update and delete.
 */
package belmetra.bookmyne;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.StrictMode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import libraryapp.LibraryAppServer;

public class MigrationTest extends AppTest {

    /** The database as the previous app version left it, with one file downloaded per user. */
    private File previousVersionDatabase() throws IOException {
        File dbFile = RuntimeEnvironment.getApplication().getDatabasePath("bookmyne.db");
        // A fresh test application may not have its databases directory yet, and
        // openOrCreateDatabase needs the parent to exist.
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        db.execSQL("CREATE TABLE libraries (id TEXT, symphonywsurl TEXT, policyname TEXT)");
        // The migration test expects library '1' to end up as listings 101 and 102, and library
        // '2' as listing 201.
        db.execSQL("INSERT INTO libraries VALUES ('1', 'https://ws.central-library.example/symws', 'CENTRAL')");
        db.execSQL("INSERT INTO libraries VALUES ('2', 'https://ws.riverside.example/symws', 'RIVERSIDE')");
        db.execSQL("CREATE TABLE downloaded_electronic_resources (title TEXT, author TEXT, formattype TEXT,"
                + " localpath TEXT, url TEXT, userid TEXT, libraryid TEXT, diddownload TEXT)");
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "moby.epub");
        new FileWriter(book).append("epub").close();
        String path = book.getPath();
        // Each row holds title, author, localpath and diddownload. The migration test expects only
        // Moby Dick to be copied. The others differ by title and author, by a diddownload of "0",
        // or by a path whose file was never written.
        Object[][] rows = {
                {"Moby Dick", "Herman Melville", path, "1"},
                {"BookMyne User Guide Android", "Anyone", path, "1"},
                {"Company News", "BelmeTra Corporation", path, "1"},
                {"Not Finished", "Someone", path, "0"},
                {"Gone", "Someone", path + ".deleted", "1"}};
        for (Object[] row : rows) {
            // Bound values fill the four placeholders in order. Format EPUB, the url, userid 7 and
            // libraryid 1 are the same for every row.
            db.execSQL("INSERT INTO downloaded_electronic_resources VALUES (?, ?, 'EPUB', ?, 'https://media.example/1', '7', '1', ?)", row);
        }
        db.close();
        return dbFile;
    }

    /**
     * Opens the file read-only and writes each row as its columns joined by '|' plus a newline, so
     * no rows give "". Cursor and database are closed so these reads add no leak reports.
     */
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
        final List<String> leakedCursors = new ArrayList<String>();
        // The policy reports SQLite objects that are finalized without being closed. Runnable::run
        // runs the listener on the reporting thread, and the listener collects each message.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, violation -> leakedCursors.add(violation.getMessage())).build());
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
        // Version 4 is recorded only once the migration succeeds.
        assertEquals("4\n", query(dbFile, "SELECT version FROM DB_VERSION"));
        // No row means both old tables were dropped after copying.
        assertEquals("", query(dbFile, "SELECT name FROM sqlite_master WHERE name IN ('libraries', 'downloaded_electronic_resources')"));

        // Every read closes its cursor: none is left for the garbage collector to report.
        for (int i = 0; i < 5; i++) {
            // Several collection and finalization rounds give finalizers of any unclosed cursor
            // the chance to run and report.
            System.gc();
            System.runFinalization();
        }
        // Only reports naming this database file count, so leaks elsewhere in the runtime don't
        // fail the test.
        leakedCursors.removeIf(message -> !message.contains(dbFile.getPath()));
        assertEquals(new ArrayList<String>(), leakedCursors);
    }

    @Test
    public void aMigrationWhileTheLibraryServerCannotBeReachedKeepsThePreviousVersionsLibraries() throws Exception {
        File dbFile = previousVersionDatabase();
        start();
        // The server is stopped only after start, so the activity starts normally and only the
        // migration fails. The finally block restarts it because the server is shared by every
        // test in the class.
        LibraryAppServer.stop();
        try {
            exec("BookMyneMigrator", "migrate", "[\"4\"]");
            assertEquals("1", reply().getMessage());
        } finally {
            LibraryAppServer.start();
        }
        // No version was recorded, so the migration can run again. The retry below still finds the
        // old tables and succeeds.
        assertEquals("", query(dbFile, "SELECT version FROM DB_VERSION"));

        exec("BookMyneMigrator", "migrate", "[\"4\"]");
        assertEquals(PluginResult.Status.OK.ordinal(), reply().getStatus());
        assertEquals("101\n102\n201\n", query(dbFile, "SELECT key FROM listing ORDER BY key"));
        // The retry copies downloads once: the one Moby Dick row.
        assertEquals("1\n", query(dbFile, "SELECT COUNT(*) FROM DOWNLOAD"));
    }

    @Test
    public void laterVersionsAreRecordedAndFailedStepsAnswerError1() throws Exception {
        start();
        // Asking for version 5 before 4, or giving no version, both answer "1".
        exec("BookMyneMigrator", "migrate", "[\"5\"]");
        assertEquals("1", reply().getMessage());
        exec("BookMyneMigrator", "migrate", "[]");
        assertEquals("1", reply().getMessage());

        // After 4, versions 5 and then 6 are each accepted, and getVersion reports the one just
        // recorded.
        exec("BookMyneMigrator", "migrate", "[\"4\"]");
        for (String version : new String[]{"5", "6"}) {
            assertTrue(exec("BookMyneMigrator", "migrate", "[\"" + version + "\"]"));
            exec("BookMyneMigrator", "getVersion", "[]");
            assertEquals(version, reply().getMessage());
        }
        // Version 7 makes exec return false, and no reply at all is sent.
        assertFalse(exec("BookMyneMigrator", "migrate", "[\"7\"]"));
        assertTrue(replies.isEmpty());
    }

    /** A database left at the given version, from before listing had institution_group_id. */
    private File olderDatabase(int version) throws IOException {
        File dbFile = RuntimeEnvironment.getApplication().getDatabasePath("bookmyne.db");
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        db.execSQL("CREATE TABLE listing (key INTEGER PRIMARY KEY, institution TEXT, cureRegion TEXT, name TEXT,"
                + " latitude REAL, longitude REAL, application_url TEXT, last_accessed INTEGER, last_updated INTEGER)");
        db.execSQL("CREATE TABLE DB_VERSION (key INTEGER PRIMARY KEY, version INTEGER)");
        db.execSQL("INSERT INTO DB_VERSION (version) VALUES (?)", new Object[]{version});
        db.close();
        // A file in the cache lets the upgrade tests see whether start empties the cache.
        new FileWriter(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.cache")).append("x").close();
        return dbFile;
    }

    private void assertStartUpgrades(int version, int cacheFilesLeft) throws Exception {
        File dbFile = olderDatabase(version);
        start();
        assertEquals("institution_group_id\n", query(dbFile, "SELECT name FROM pragma_table_info('listing') WHERE name = 'institution_group_id'"));
        assertEquals(cacheFilesLeft, activity.getCacheDir().list().length);
    }

    @Test
    public void startAddsInstitutionGroupIdToAVersion5Database() throws Exception {
        // A version 5 database gains the column on start and keeps its one cache file.
        assertStartUpgrades(5, 1);
    }

    @Test
    public void startAlsoEmptiesTheCacheOfAVersion3Database() throws Exception {
        // A version 3 database gains the column, and start also empties the cache to zero files.
        assertStartUpgrades(3, 0);
    }

    @Test
    public void downloadsAreCreatedReadUpdatedAndRemoved() throws Exception {
        start();
        exec("BookMyneMigrator", "migrate", "[\"4\"]");
        JSONObject download = new JSONObject("{\"uid\":\"d1\",\"downloadUrl\":\"https://media.example/d1\",\"added\":\"2026-12-01\","
                + "\"viewed\":\"2026-12-02\",\"filePath\":\"file:///sdcard/d1.epub\",\"title\":\"Emma\",\"format\":\"EPUB\","
                + "\"author\":\"Jane Austen\",\"titleId\":\"t1\",\"downloading\":true,\"downloadProgress\":\"40\",\"downloadFinished\":false}");

        // PUT takes the same [null, object] argument shape and replies with the stored download.
        exec("BookMyneDownloads", "PUT", new JSONArray().put(null).put(download).toString());
        assertEquals("Emma", new JSONObject(reply().getMessage()).getString("title"));
        download.put("downloading", false).put("downloadProgress", "100").put("downloadFinished", true);
        // POST with the same uid changes the stored entry in place: GET afterwards still returns
        // one entry, carrying the new progress and flags.
        exec("BookMyneDownloads", "POST", new JSONArray().put(null).put(download).toString());
        reply();
        exec("BookMyneDownloads", "GET", "[]");
        JSONArray all = new JSONArray(reply().getMessage());
        assertEquals(1, all.length());
        assertEquals("100", all.getJSONObject(0).getString("downloadProgress"));
        assertTrue(all.getJSONObject(0).getBoolean("downloadFinished"));
        assertFalse(all.getJSONObject(0).getBoolean("downloading"));

        // DELETE is matched by the same object and leaves GET answering "[]".
        exec("BookMyneDownloads", "DELETE", new JSONArray().put(null).put(download).toString());
        reply();
        exec("BookMyneDownloads", "GET", "[]");
        assertEquals("[]", reply().getMessage());

        // A PUT with no object still makes exec return true. The failure comes as an ERROR reply
        // whose JSON string message starts with "JSONException".
        assertTrue(exec("BookMyneDownloads", "PUT", "[]"));
        PluginResult error = reply();
        assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
        assertTrue(error.getMessage().startsWith("\"JSONException"));
    }
}
