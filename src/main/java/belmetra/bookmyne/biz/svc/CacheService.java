package belmetra.bookmyne.biz.svc;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * All cache-related methods in one place
 *
 */
public class CacheService {
    /**
     * Evaluated once when the class loads. It decides where the WebView application cache is
     * cleared.
     */
    private static boolean lollipopOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Deletes all application caches
     */
    public static void deleteAppCache(Activity activity) {
        // Any failure is logged and swallowed, so startup goes on with whatever cache remains.
        try {
            Log.d("CacheService", "Deleting app cache");

            // Cleanup the cache dir
            deleteFolderContents(activity.getCacheDir());

            // Remove old DB
            activity.deleteDatabase("webviewCache.db");
            activity.deleteDatabase("webviewCache.db-journal");

            removeDBEntries(activity, "/app_database/ApplicationCache.db", new String[] {"CacheGroups", "Caches", "CacheResources", "CacheResourceData"});

            // Remove WebView cache

            // >= Lollipop - WebView cache stored in SQLite DB in app_webview/Application Cache/Index
            if(lollipopOrHigher) {
                removeDBEntries(activity, "/app_webview/Application Cache/Index", new String[] {"Groups", "Caches", "Namespaces", "Entries"});
            }
            else {
                // < Lollipop - WebView cache stored as files under app_webview
                deleteFolderContents(new File(activity.getApplicationInfo().dataDir + "/app_webview"));
            }
        } catch (Exception e) {
            Log.d("CacheService", "Deleting app cache failed", e);
        }
    }

    /**
     * Deletes all rows of the given tables in the database at the given path below the app data dir
     * @param dbName
     * @param tables
     */
    private static void removeDBEntries(Activity a, String dbName, String [] tables) {
        SQLiteDatabase db = null;
        try {
            // openOrCreateDatabase creates a missing file, so a fresh install is left with an
            // empty database. Deleting from its absent tables throws, which is logged, and the
            // database is still closed.
            db = SQLiteDatabase.openOrCreateDatabase(a.getApplicationInfo().dataDir + dbName, null);
            for(String table : tables) {
                db.delete(table, null, null);
            }
        } catch(Exception e) {
            Log.d("CacheService", "Failed to remove DB table entries");
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Cleanup the cache dir
     * @param dir
     */
    static private void deleteFolderContents(File dir) {
        if (dir == null || !dir.isDirectory())
            return;

        try {
            // If listFiles returns null, the loop throws and the catch below logs it.
            for (File file : dir.listFiles()) {
                // Subfolders named "Local Storage" are not emptied, so their delete call below
                // fails unless they are already empty.
                if (file.isDirectory() && !"Local Storage".equals(file.getName())) {
                    deleteFolderContents(file);
                }
                Log.d("CacheService", "deleted " + file.getName() + ": " + file.delete());
            }
        } catch (Exception e) {
            Log.d("CacheService", String.format("Failed to clean the cache, error %s", e.getMessage()));
        }
    }
}
