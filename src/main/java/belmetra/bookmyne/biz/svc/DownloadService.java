package belmetra.bookmyne.biz.svc;

import java.util.List;

import org.apache.cordova.CordovaInterface;

import belmetra.bookmyne.DatabaseManager;
import belmetra.bookmyne.dao.DownloadDao;
import belmetra.bookmyne.dto.Download;

/**
 * Service that manages and retrieves download data needed by the app
 *
 */
public class DownloadService {
    DownloadDao           downloadDao;

    /**
     * The Cordova interface is used only to reach its activity, from which the download DAO is
     * built.
     */
    public DownloadService(CordovaInterface cordova) {
        this.downloadDao = new DatabaseManager(cordova.getActivity()).getDownloadDao();
    }

    /**
     * Returns every stored download, with no filtering by user or library.
     */
    public List<Download> getDownloads() {
        return this.downloadDao.findAll();
    }

    /**
     * Persists the download to database
     * @param download
     * @return
     */
    public Download saveDownload(Download download) {
        return downloadDao.makePersistent(download);
    }

    /**
     * Persist changes to the download
     * @param download
     * @return
     */
    public Download updateDownload(Download download) { return this.downloadDao.update(download); }

    public void removeDownload(Download download) {
        this.downloadDao.makeTransient(download);
    }
}
