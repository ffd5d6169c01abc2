/*
 * Binds GenericDao to the Download DTO, keyed by its String uid, and adds no behaviour of its own.
 */
package belmetra.bookmyne.dao;

import android.app.Activity;

import belmetra.bookmyne.dto.Download;

public class DownloadDao extends GenericDao<String, Download> {

    public DownloadDao(String dbPath, Activity activity) {
        super(dbPath, activity, Download.class);
    }

}
