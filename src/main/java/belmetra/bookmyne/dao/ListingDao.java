/*
 * Binds GenericDao to Listing. getLastAccessed takes one row under Listing's "last_accessed DESC"
 * order, or null when the table is empty.
 */
package belmetra.bookmyne.dao;

import android.app.Activity;

import java.util.List;

import belmetra.bookmyne.dto.Listing;

public class ListingDao extends GenericDao<String, Listing> {

    public ListingDao(String dbPath, Activity activity) {
        super(dbPath, activity, Listing.class);
    }

    public Listing getLastAccessed() {

        List<Listing> data = findAll(null, null, "1");

        return data.size() == 1 ? data.get(0) : null;

    }

}
