/*
 * Drives the ListingControl plugin through Cordova's exec path on a freshly migrated database. The
 * helpers build the argument array and read back the stored set. The tests check four things: the
 * web view switching to a saved listing's site, the lastAccessed and lastUpdated timestamps,
 * most-recent-first ordering with deletion, and how bad input is refused.
 */
package belmetra.bookmyne;

import static org.junit.Assert.*;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ListingTest extends AppTest {

    private static String listing(int key, String site) {
        return "[null,{\"key\":" + key + ",\"institution\":\"Inst " + key + "\",\"cureRegion\":\"US\",\"name\":\"Library " + key + "\","
                + "\"latitude\":41.9,\"longitude\":-87.6,\"applicationUrl\":\"https://library-app.example/" + site + "\"}]";
    }

    private JSONArray listingSet() throws Exception {
        exec("ListingControl", "getListingSet", "[]");
        return new JSONObject(reply().getMessage()).getJSONArray("listingSet");
    }

    @Before
    public void startMigrated() throws Exception {
        start();
        // Migrating to version 4 first gives each test the listing table to work on.
        exec("BookMyneMigrator", "migrate", "[\"4\"]");
    }

    @Test
    public void savingANewListingSwitchesToItsSiteAndSavingItAgainRenewsLastAccessed() throws Exception {
        assertTrue(exec("ListingControl", "saveListing", listing(1, "lakeside")));
        // A first save of a key sends no reply. Only the repeat save further down answers, with
        // the stored listing.
        assertTrue(replies.isEmpty());
        assertEquals("https://library-app.example/lakeside/app.html#home", loadedUrl());
        JSONObject saved = listingSet().getJSONObject(0);
        assertTrue(saved.getLong("lastAccessed") > 0);
        assertEquals(saved.getLong("lastAccessed"), saved.getLong("lastUpdated"));

        // The pause lets the clock advance, so the second save's lastAccessed can be strictly
        // greater while lastUpdated stays the same.
        Thread.sleep(5);
        exec("ListingControl", "saveListing", listing(1, "lakeside"));
        JSONObject again = new JSONObject(reply().getMessage());
        assertTrue(again.getLong("lastAccessed") > saved.getLong("lastAccessed"));
        assertEquals(saved.getLong("lastUpdated"), again.getLong("lastUpdated"));
        assertEquals(1, listingSet().length());
    }

    @Test
    public void listingsComeMostRecentFirstAndDeletingOneLeavesTheLastAccessedToLoad() throws Exception {
        exec("ListingControl", "saveListing", listing(1, "lakeside"));
        Thread.sleep(5);
        exec("ListingControl", "saveListing", listing(2, "riverside"));
        JSONArray set = listingSet();
        assertEquals(2, set.getJSONObject(0).getLong("key"));
        assertEquals(1, set.getJSONObject(1).getLong("key"));

        assertTrue(exec("ListingControl", "deleteListing", "[null,{\"key\":2}]"));
        assertEquals(1, listingSet().length());
        exec("ListingControl", "loadLastAccessed", "[]");
        // With key 2 deleted, key 1 is the only listing left, so loadLastAccessed loads the
        // lakeside site.
        assertEquals("https://library-app.example/lakeside/app.html#home", loadedUrl());
    }

    @Test
    public void malformedListingsAndUnknownActionsAreRefused() throws Exception {
        // A listing without applicationUrl still makes exec return true. The refusal comes only as
        // the "JSON FORMAT ERROR" reply, and nothing is stored.
        assertTrue(exec("ListingControl", "saveListing", "[null,{\"key\":3,\"name\":\"No URL\"}]"));
        assertEquals("\"JSON FORMAT ERROR\"", reply().getMessage());
        assertEquals(0, listingSet().length());

        // An unknown action is the one case where exec returns false, with an ERROR reply.
        assertFalse(exec("ListingControl", "renameListing", "[]"));
        PluginResult error = reply();
        assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
        assertEquals("\"INVALID_ACTION\"", error.getMessage());
    }
}
