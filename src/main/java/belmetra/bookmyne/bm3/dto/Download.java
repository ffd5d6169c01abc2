/*
 * Holds the seven values of one downloaded resource as read by the bm3 DownloadDao. Each value is
 * set once in the constructor and is only exposed through getters.
 */
package belmetra.bookmyne.bm3.dto;

public class Download {
    private String title;
    private String author;
    private String formatType;
    private String localPath;
    private String url;
    private String userId;
    private String libraryId;

    public Download(String title, String author, String formatType, String localPath, String url, String userId, String libraryId) {
        this.title = title;
        this.author = author;
        this.formatType = formatType;
        // Stores whatever the caller passes. The bm3 DownloadDao passes a file URI string here,
        // not a plain path.
        this.localPath = localPath;
        this.url = url;
        this.userId = userId;
        this.libraryId = libraryId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public String getLibraryId() {
        return libraryId;
    }
}
