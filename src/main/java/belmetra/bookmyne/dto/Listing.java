/*
 * Maps one row of the listing table for GenericDao, with a numeric key. DB_FIELDS fixes the column
 * positions that setFields reads. getEqualsArg turns the key into the text bound to "key = ?".
 * getOrder puts the most recently accessed row first, and ListingDao relies on that order. Only
 * last_accessed and last_updated have setters, so they are the values changed before update is
 * called.
 */
package belmetra.bookmyne.dto;

import android.content.ContentValues;
import android.database.Cursor;

public class Listing extends GenericDto {

    private static final String TABLE_NAME = "listing";

    /**
     * The position of each name must match the index read for it in setFields.
     */
    private static final String[] DB_FIELDS = new String[]{

            "key",
            "institution",
            "cureRegion",
            "name",
            "latitude",
            "longitude",
            "application_url",
            "last_accessed",
            "last_updated",
            "institution_group_id"

    };

    private long key;
    private String institution;
    private String cureRegion;
    private String name;
    private double latitude;
    private double longitude;
    private String applicationUrl;
    private long lastAccessed;
    private long lastUpdated;
    private String institutionGroupId;

    /**
     * Needed by GenericDao, which creates an instance by reflection for metadata and for each row.
     */
    public Listing() {
    }

    public Listing(long key, String institution, String cureRegion, String name, double latitude, double longitude, String applicationUrl, long lastAccessed, long lastUpdated, String institutionGroupId) {
        this.key = key;
        this.institution = institution;
        this.cureRegion = cureRegion;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.applicationUrl = applicationUrl;
        this.lastAccessed = lastAccessed;
        this.lastUpdated = lastUpdated;
        this.institutionGroupId = institutionGroupId;

    }

    /**
     * Builds an instance that carries only a key, which is enough for getEqualsArg, so
     * makeTransient can delete by key. All other fields stay null or 0, so passing it to update
     * would overwrite the stored values with those.
     */
    public Listing(long key) {
        this.key = key;
    }

    public long getKey() {
        return key;
    }

    public String getInstitution() {
        return institution;
    }

    public String getCureRegion() {
        return cureRegion;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getApplicationUrl() {
        return applicationUrl;
    }

    public long getLastAccessed() {
        return lastAccessed;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setLastAccessed(long lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    public String getInstitutionGroupId() {
        return institutionGroupId;
    }

    @Override
    public String[] getFields() {
        return DB_FIELDS;
    }

    @Override
    public void setFields(Cursor c) {

        this.key = c.getLong(0);
        this.institution = c.getString(1);
        this.cureRegion = c.getString(2);
        this.name = c.getString(3);
        this.latitude = c.getDouble(4);
        this.longitude = c.getDouble(5);
        this.applicationUrl = c.getString(6);
        this.lastAccessed = c.getLong(7);
        this.lastUpdated = c.getLong(8);
        this.institutionGroupId = c.getString(9);

    }

    @Override
    public String getEqualsArg() {
        // For example, key 42 becomes "42", which is bound to "key = ?". GenericDao.get also casts
        // its id to String, so callers pass the key as text.
        return String.valueOf(this.key);
    }

    @Override
    public ContentValues getContentValues(boolean includeKey) {
        ContentValues contentValues = new ContentValues();
        // On inserts, includeKey is true, so REPLACE overwrites any row with the same key. On
        // updates it is false, so the key is left unchanged.
        if (includeKey) {
            contentValues.put("key", this.key);
        }
        contentValues.put("institution", this.institution);
        contentValues.put("cureRegion", this.cureRegion);
        contentValues.put("name", this.name);
        contentValues.put("latitude", this.latitude);
        contentValues.put("longitude", this.longitude);
        contentValues.put("application_url", this.applicationUrl);
        contentValues.put("last_accessed", this.lastAccessed);
        contentValues.put("last_updated", this.lastUpdated);
        contentValues.put("institution_group_id", this.institutionGroupId);
        return contentValues;
    }

    @Override
    public String getEqualsString() {
        return "key = ?";
    }

    @Override
    public String getOrder() {
        // Descending last_accessed makes the first row the most recently accessed one, which
        // ListingDao.getLastAccessed takes with limit 1.
        return "last_accessed DESC";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
