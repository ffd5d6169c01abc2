/*
 * Maps one row of the DOWNLOAD table for GenericDao. DB_FIELDS fixes the column order of queries,
 * setFields reads a cursor by those positions, and getContentValues writes the same columns back.
 * The uid is the key used in update and delete clauses. The two flag columns are kept as booleans
 * and are read back from the cursor in two different ways.
 */
package belmetra.bookmyne.dto;

import android.content.ContentValues;
import android.database.Cursor;

public class Download extends GenericDto {

    private static final String TABLE_NAME = "DOWNLOAD";

    /**
     * The position of each name must match the index read for it in setFields. Reordering or
     * inserting an entry shifts every later field.
     */
    private static final String[] DB_FIELDS = new String[]{
            "uid",
            "download_url",
            "added",
            "viewed",
            "file_path",
            "title",
            "format",
            "author",
            "isbn",
            "title_id",
            "user_id",
            "cover_art_url",
            "is_downloading",
            "download_progress",
            "is_download_finished"
    };

    private String uid;
    private String downloadUrl;
    private String added;
    private String viewed;
    private String filePath;
    private String title;
    private String format;
    private String author;
    private String isbn;
    private String titleId;
    private String userId;
    private String coverArtUrl;
    private boolean downloading;
    private String downloadProgress;
    private boolean downloadFinished;

    /**
     * Needed by GenericDao, which creates an instance by reflection before filling it through
     * setFields.
     */
    public Download() {}

    public Download(String uid, String downloadUrl, String added, String viewed, String filePath, String title, String format, String author, String isbn, String titleId, String userId, String coverArtUrl, boolean downloading, String downloadProgress, boolean downloadFinished) {
        this.uid = uid;
        this.downloadUrl = downloadUrl;
        this.added = added;
        this.viewed = viewed;
        this.filePath = filePath;
        this.title = title;
        this.format = format;
        this.author = author;
        this.isbn = isbn;
        this.titleId = titleId;
        this.userId = userId;
        this.coverArtUrl = coverArtUrl;
        this.downloading = downloading;
        this.downloadProgress = downloadProgress;
        this.downloadFinished = downloadFinished;
    }

    @Override
    public void setFields(Cursor c) {

        this.uid = c.getString(0);
        this.downloadUrl = c.getString(1);
        this.added = c.getString(2);
        this.viewed = c.getString(3);
        this.filePath = c.getString(4);
        this.title = c.getString(5);
        this.format = c.getString(6);
        this.author = c.getString(7);
        this.isbn = c.getString(8);
        this.titleId = c.getString(9);
        this.userId = c.getString(10);
        this.coverArtUrl = c.getString(11);
        // The value is read as text and compared with "1": a stored 1 gives "1" and so true, while
        // any other value or null gives false.
        this.downloading = "1".equals(c.getString(12));
        this.downloadProgress = c.getString(13);
        // The value is read as a number: 1 gives true and any other number gives false.
        this.downloadFinished = 1 == c.getShort(14);

    }

    public String getUid() {
        return uid;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAdded() {
        return added;
    }

    public String getViewed() {
        return viewed;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }

    public String getFormat() {
        return format;
    }

    public String getAuthor() {
        return author;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCoverArtUrl() {
        return coverArtUrl;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public String getDownloadProgress() {
        return downloadProgress;
    }

    public boolean isDownloadFinished() {
        return downloadFinished;
    }

    @Override
    public String getEqualsArg() {
        // Together with "uid = ?", this lets GenericDao match this row when updating or deleting.
        return this.uid;
    }

    @Override
    public String[] getFields() {
        return DB_FIELDS;
    }

    @Override
    public ContentValues getContentValues(boolean  includeKey) {
        ContentValues contentValues = new ContentValues();
        // Inserts pass true so the uid is written into the row. Updates pass false so the uid is
        // not rewritten.
        if (includeKey) {
            contentValues.put("uid", this.uid);
        }
        contentValues.put("download_url", this.downloadUrl);
        contentValues.put("added", this.added);
        contentValues.put("viewed", this.viewed);
        contentValues.put("file_path", this.filePath);
        contentValues.put("title", this.title);
        contentValues.put("format", this.format);
        contentValues.put("author", this.author);
        contentValues.put("isbn", this.isbn);
        contentValues.put("title_id", this.titleId);
        contentValues.put("user_id", this.userId);
        contentValues.put("cover_art_url", this.coverArtUrl);
        // Both booleans are stored as 1 or 0, which the two reads in setFields turn back into true
        // or false.
        contentValues.put("is_downloading", this.downloading);
        contentValues.put("download_progress", this.downloadProgress);
        contentValues.put("is_download_finished", this.downloadFinished);
        return contentValues;
    }

    @Override
    public String getEqualsString() {
        return "uid = ?";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
