/*
 * A mutable pair of a row key and a version number. The key is a boxed Long, so it can stay null
 * until DBVersionDao.makePersistent fills it.
 */
package belmetra.bookmyne.dto;

public class DBVersion {

    private Long key;
    private int version;

    public DBVersion(Long key, int version) {
        this.key = key;
        this.version = version;
    }

    public Long getKey() {
        return key;
    }

    public int getVersion() {
        return version;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
