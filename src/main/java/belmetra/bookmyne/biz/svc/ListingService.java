/*
 * Stores library listings through ListingDao and switches the Cordova web view between their
 * application URLs. getListingURL maps a listing, or null, to a base URL. changeURL compares that
 * URL with a static current URL shared by all instances, so the URL MainActivity records at
 * startup governs later instances too. A different URL is loaded with the home fragment after
 * navigation history is cleared, and the splash screen is then shown.
 */
package belmetra.bookmyne.biz.svc;

import android.app.Activity;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.Date;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;

import belmetra.bookmyne.DatabaseManager;
import belmetra.bookmyne.dao.ListingDao;
import belmetra.bookmyne.dto.Listing;
import belmetra.bookmyne.plugins.clearnavigationhistory.ClearNavigationHistoryPlugin;

/**
 * Service that manages and retrieves listing data needed by the app
 *
 */

public class ListingService
{
    private static final String DEFAULT_URL = "https://library-app.example/mobile";
    private static final String URL_ENDING  = "/app.html#home";
    /**
     * Static and empty until setCurrentURL is first called; an empty value lets changeURL load
     * even the default URL.
     */
    private static String currentURL        = "";
    DatabaseManager databaseManager;
    Activity appContext;

    CordovaWebView webView;
    ListingDao listingDao;


    public ListingService(Activity ctx, CordovaWebView webView) {
        this.appContext = ctx;
        this.webView = webView;
        databaseManager = new DatabaseManager(ctx);
        listingDao = databaseManager.getListingDao();
    }

    public Listing getLastUsedListing() {
        try {
            // A SQLiteException here means the tables are missing, as on a first run, and the
            // method then returns null.
            Listing listing = databaseManager.getListingDao().getLastAccessed();
            if (listing != null) {
                return listing;
            }
        }
        catch(SQLiteException e) {
            Log.i("DATABASE", "The database or table may not exist yet.");
        }

        return null;
    }

    public List<Listing> getSavedListings() {
        return listingDao.findAll();
    }

    /**
     * Persists the listing to database
     * @param listing
     * @return
     */
    public Listing saveListing(Listing listing) {
        long currentTime = new Date().getTime();

        // Existing row keeps its lastUpdated and only refreshes lastAccessed. For example, saved
        // at 1000 and again at 5000 gives lastAccessed 5000 and lastUpdated 1000; a new listing
        // gets both set to now.
        Listing existing = getListing(listing.getKey());
        if(existing != null) {
            listing.setLastAccessed(currentTime);
            listing.setLastUpdated(existing.getLastUpdated());
            return listingDao.update(listing);
        } else {
            listing.setLastAccessed(currentTime);
            listing.setLastUpdated(currentTime);
            return listingDao.makePersistent(listing);
        }
    }

    public void deleteListing(Listing listing) {
        listingDao.makeTransient(listing);
    }

    public boolean changeURL(Listing newListing) {
        String url = getListingURL(newListing);
        // Example: current URL is a listing's and null is passed; the default URL differs, but
        // since a URL is already set and no listing was given, nothing reloads and false is
        // returned.
        if(!currentURL.equalsIgnoreCase(url) && (currentURL.isEmpty() || newListing != null)) {
            PluginManager pm = webView.getPluginManager();
            setCurrentURL(url);
            pm.postMessage(ClearNavigationHistoryPlugin.CLEAR_HISTORY, null);
            webView.loadUrl(url + URL_ENDING);
            pm.postMessage("splashscreen", "show");

            return true;
        }

        return false;
    }

    public void setCurrentURL(String currentURL) {
        ListingService.currentURL = currentURL;
    }

    private Listing getListing(long key) {
        // The DAO looks rows up by the key as a string.
        return listingDao.get(String.valueOf(key));
    }

    public String getListingURL(Listing listing) {
        return listing != null ? listing.getApplicationUrl() : DEFAULT_URL;
    }
}
