/*
 * The contract each DTO fulfils for GenericDao: a table name, a column list, a row mapping,
 * content values, and a key clause with its single bound argument.
 */
package belmetra.bookmyne.dto;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class GenericDto {

    public abstract void setFields(Cursor c);

    public abstract String getEqualsString();

    public abstract String getEqualsArg();

    public abstract ContentValues getContentValues(boolean includeKey);

    public abstract String[] getFields();

    public abstract String getTableName();

    /**
     * Null gives the query no ORDER BY. Listing overrides this method.
     */
    public String getOrder() {

        return null;

    }

}
