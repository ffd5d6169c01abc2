package belmetra.bookmyne.biz.svc;

import android.app.Activity;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import belmetra.bookmyne.DatabaseManager;
import belmetra.bookmyne.RequestTask;
import belmetra.bookmyne.bm3.dto.Library;
import belmetra.bookmyne.dao.DBVersionDao;
import belmetra.bookmyne.dto.DBVersion;
import belmetra.bookmyne.dto.Download;
import belmetra.bookmyne.dto.Listing;

/**
 * Service responsible for handling the upgrade of the database and resources, from one version to the next.
 *
 */
public class UpgradeService {

    DatabaseManager       databaseManager;
    Activity appContext;
    CordovaWebView webView;

    public UpgradeService(Activity appContext, CordovaWebView webView) {
        this.appContext = appContext;
        this.webView = webView;
        this.databaseManager = new DatabaseManager(appContext);
    }

    /**
     * Version 0 means no db_version table or row. Version 0 only clears the cache, 3 clears the
     * cache and runs upgradeTo6, 5 only runs upgradeTo6, and 6 or higher does nothing. This method
     * never records a new version itself.
     */
    public void performAutomaticUpdates() {
        int version = getDBVersion();

        if(version < 5) {
            CacheService.deleteAppCache(appContext);
        }
        if(version < 6 && version > 0) {
            upgradeTo6();
        }
    }

    public void upgradeTo4() throws IOException {
        int version = getDBVersion();
        // Runs only on version 0. New tables must exist before migration writes into them.
        // bm3_migration.sql runs last because both migrations read the old tables it drops.
        if(version == 0) {
            // Add new tables
            this.databaseManager.execSQLFile("database/tables/download.sql");
            this.databaseManager.execSQLFile("database/tables/listing.sql");
            this.databaseManager.execSQLFile("database/tables/db_version.sql");

            // Migrate data
            migrateLibraries();
            migrateDownloads();

            // Update db version
            updateDBVersion(4);

            // Drop old tables no longer used and not applicable to BM3
            this.databaseManager.execSQLFile("database/changes/bm3_migration.sql");
        }
    }

    public void upgradeTo5() throws IOException {
        updateDBVersion(5);
    }

    public void upgradeTo6() {
        try {
            // The column is checked first so the script runs only once. Any failure is swallowed
            // and leaves the schema unchanged.
            if(!this.databaseManager.getListingDao().hasColumn("institution_group_id")) {
                this.databaseManager.execSQLFile("database/changes/listing_add_column.sql");
            }
        }
        catch(Exception e) {

        }
    }

    public void updateDBVersionTo6() throws IOException {
        updateDBVersion(6);
    }

    /**
     * Injects a copy of the libraries that were added to the previous version of the application, into the new listing table
     */
    private void migrateLibraries() throws IOException {
        try {
            // Prepare listing service
            ListingService listingSvc = new ListingService(this.appContext, this.webView);
            String url = listingSvc.getListingURL(listingSvc.getLastUsedListing());
            url += "/v1/grid/v1/listing/migration?ilsInstitutionId=%s&wsUrl=%s";

            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Accept", "application/json");
            List<Listing> listings = new ArrayList<Listing>();
            List<Library> list = databaseManager.getLibraryDao().findAll();
            for(Library lib : list) {
                String response = new RequestTask().execute(String.format(url, lib.getPolicyName(), lib.getSymphonyWsUrl()), headerMap);
                listings.addAll(extractListings(response));
            }
            // One request is made per library. A failed request or an unreadable answer throws
            // out of upgradeTo4, which then neither records version 4 nor drops the old tables.
            this.databaseManager.getListingDao().makePersistent(listings);
        }
        // No libraries to migrate
        catch(SQLiteException e) {

        }
    }

    private List<Listing> extractListings(String json) throws IOException {
        List<Listing> listings = new ArrayList<Listing>();
        long currentTime = new Date().getTime();
        try {
            // Malformed JSON or a missing required field fails the migration. A missing
            // institutionGroupId becomes an empty string.
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("listingSet");
            for(int i=0; i < array.length(); ++i) {
                JSONObject item = array.getJSONObject(i);
                listings.add(new Listing(item.getLong("key"), item.getString("institution")
                        , item.getString("cureRegion"), item.getString("name")
                        , item.getDouble("latitude"), item.getDouble("longitude")
                        , item.getString("applicationUrl"), currentTime, currentTime
                        , item.optString("institutionGroupId")));
            }
        } catch(JSONException e) {
            throw new IOException("Unreadable listing migration answer", e);
        }

        return listings;
    }

    /**
     * Injects a copy of the downloads that were added to the previous version of the application, into the new download table
     */
    private void migrateDownloads() {
        try {
            List<Download> downloads = new ArrayList<Download>();
            // Both date fields get the Date.toString() text of the migration time.
            String date = new Date().toString();

            for (belmetra.bookmyne.bm3.dto.Download download : this.databaseManager.getDownloadDaoBM3().findAll()) {
                // Title "T", user 7 and library 3 give the id "T-7-3-migrated".
                String id = new StringBuilder(download.getTitle()).append('-').append(download.getUserId()).append('-').append(download.getLibraryId()).append("-migrated").toString();
                downloads.add(new Download(id, download.getUrl(), date, date, download.getLocalPath(), download.getTitle(), download.getFormatType(), download.getAuthor(), null, null, download.getUserId(), null, false, null, true));
            }
            databaseManager.getDownloadDao().makePersistent(downloads);
        }
        // Database doesn't exist
        catch(SQLiteException e) {

        }
    }

    private void updateDBVersion(int version) {
        DBVersionDao versionDao = this.databaseManager.getDbVersionDao();
        DBVersion currentVersion = versionDao.getDBVersion();
        // The stored version is never lowered: with 6 stored, updateDBVersion(5) leaves 6.
        if(currentVersion == null) {
            versionDao.makePersistent(new DBVersion(null, version));
        } else if(currentVersion.getVersion() < version) {
            currentVersion.setVersion(version);
            versionDao.update(currentVersion);
        }
    }

    /**
     * Returns 0 when the table is missing or has no row.
     */
    public int getDBVersion() {
        int version = 0;
        try {
            DBVersion dbVersion = this.databaseManager.getDbVersionDao().getDBVersion();
            // Handle case when something goes wrong with the database table
            if(dbVersion != null) {
                version = dbVersion.getVersion();
            }
        }
        // Thrown when the above (db_version) table does not exist
        catch(SQLiteException e) {

        }

        return version;
    }
}
