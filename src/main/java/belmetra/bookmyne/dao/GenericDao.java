/*
 * Provides generic create, read, update and delete over a SQLite file for any GenericDto subclass.
 * The DTO supplies the table name, the columns, the key clause and the row mapping, and this class
 * handles the connections. Each public call opens a new connection and closes it in finally.
 * Inserts and updates run in a transaction that commits only if setTransactionSuccessful was
 * reached, so an exception part-way through a batch rolls the whole batch back. Reads create the
 * DTO class by reflection, once for table metadata and once per row, so the class needs a public
 * no-argument constructor.
 */
package belmetra.bookmyne.dao;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import belmetra.bookmyne.dto.GenericDto;

public abstract class GenericDao<I extends Serializable, T extends GenericDto> {

    /**
     * The DTO class that findAll and hasColumn instantiate by reflection. It must be the class
     * that T stands for.
     */
    private Class<? extends GenericDto> clazz = null;
    protected String dbPath = null;
    protected Activity activity;

    GenericDao(final String dbPath, Activity activity, final Class<? extends GenericDto> clazz) {
        this.clazz = clazz;
        this.dbPath = dbPath;
        this.activity = activity;
    }

    public T get(I id) {
        // The id is cast to String, so a key type other than String throws ClassCastException
        // here. The limit "1" returns at most one row, and no match gives null.
        List<T> data = findAll("key = ?", new String[]{(String) id}, "1");
        if (data.size() == 1) {
            return data.get(0);
        } else {
            return null;
        }
    }

    public List<T> findAll() {
        return findAll(null, null, null);
    }

    public T makePersistent(T dtoInstance) {
        // The single-item overloads wrap their argument in a list, so they follow the same
        // transaction path as a batch.
        List<T> toInsert = new ArrayList<T>(Arrays.asList(dtoInstance));
        makePersistent(toInsert);
        return dtoInstance;
    }

    public Collection<T> makePersistent(Collection<T> insertData) {

        SQLiteDatabase db = null;

        try {

            db = this.createDBConnection(true);

            for (T dtoInstance : insertData) {
                // Because the key is included and conflicts use REPLACE, a row that already has
                // the same key is overwritten. The call therefore acts as insert-or-replace.
                db.insertWithOnConflict(dtoInstance.getTableName(), null, dtoInstance.getContentValues(true), SQLiteDatabase.CONFLICT_REPLACE);
            }

            // Without this mark, endTransaction in closeDBConnection rolls back every insert of
            // the batch.
            db.setTransactionSuccessful();

        } finally {
            this.closeDBConnection(db);
        }

        return insertData;
    }

    public void makeTransient(T transientInstance) {
        List<T> toDelete = new ArrayList<T>(Arrays.asList(transientInstance));
        makeTransient(toDelete);
    }

    public void makeTransient(Collection<T> deleteData) {

        // Returning early also avoids calling substring(4) on an empty string, which would throw.
        if (deleteData == null || deleteData.isEmpty()) {

            return;

        }

        SQLiteDatabase db = null;
        try {
            // The delete runs without an explicit transaction.
            db = this.createDBConnection();
            String where = "";
            // Only the first item's table name is used, so all items in one call must belong to
            // the same table.
            String tableName = null;
            String[] uids = new String[deleteData.size()];
            int uidIdx = 0;

            for (T dataInstance : deleteData) {

                if (tableName == null) {
                    tableName = dataInstance.getTableName();
                }

                where += " OR " + dataInstance.getEqualsString();
                uids[uidIdx++] = dataInstance.getEqualsArg();

            }

            // Drop the leading " OR "
            db.delete(tableName, where.substring(4), uids);

        } finally {

            this.closeDBConnection(db);

        }
    }

    public T update(T dtoInstance) {
        List<T> toUpdate = new ArrayList<T>(Arrays.asList(dtoInstance));
        update(toUpdate);
        return dtoInstance;
    }

    public Collection<T> update(Collection<T> updateData) {

        SQLiteDatabase db = null;
        try {

            db = this.createDBConnection(true);
            for (T dataInstance : updateData) {

                // Passing false leaves the key out of the written values, so the key never
                // changes. Rows are matched by the DTO's key clause and argument.
                db.update(dataInstance.getTableName(), dataInstance.getContentValues(false), dataInstance.getEqualsString(), new String[]{dataInstance.getEqualsArg()});

            }
            db.setTransactionSuccessful();

        } finally {

            this.closeDBConnection(db);

        }

        return updateData;

    }

    /**
     * Null arguments mean all rows with no limit. Ordering comes only from the DTO's getOrder.
     */
    public List<T> findAll(String whereClause, String[] selectionArgs, String limitValue) {

        List<T> returnVals = new ArrayList<T>();

        SQLiteDatabase db = null;
        Cursor c = null;

        try {

            GenericDto dtoInstance = this.instantiateClass(this.clazz);

            // If reflection fails, the method returns the empty list without opening the database.
            if (dtoInstance == null) return returnVals;

            db = this.createDBConnection();

            c = db.query(dtoInstance.getTableName(), dtoInstance.getFields(), whereClause, selectionArgs, null, null, dtoInstance.getOrder(), limitValue);

            if (c == null || !c.moveToFirst()) {
                return returnVals;
            }

            do {

                // This is an unchecked cast. It holds because clazz is the class the subclass
                // passed in for T.
                T dataInstance = (T) this.instantiateClass(this.clazz);
                if (dataInstance != null) {
                    dataInstance.setFields(c);
                    returnVals.add(dataInstance);
                }

            } while (c.moveToNext());

        } finally {

            if (c != null) {
                c.close();
            }

            this.closeDBConnection(db);

        }

        return returnVals;

    }

    public boolean hasColumn(String columnToCheck) {
        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = this.createDBConnection();
            c = db.rawQuery("PRAGMA table_info(" + this.instantiateClass(this.clazz).getTableName() + ")", null);
            int nameColumnIndex = c.getColumnIndex("name");

            if (c.moveToFirst()) {
                do {

                    String columnName = c.getString(nameColumnIndex);
                    if (columnToCheck.equals(columnName)) {
                        return true;
                    }

                }
                while (c.moveToNext());
            }

            return false;

        } finally {

            if (c != null) {
                c.close();
            }

            this.closeDBConnection(db);

        }

    }

    /**
     * Any exception, such as a missing or inaccessible no-argument constructor, is turned into
     * null. Callers treat null as "no results".
     */
    private GenericDto instantiateClass(Class<? extends GenericDto> clazz) {

        try {
            return clazz.newInstance();
        } catch (Exception e) {
            return null;
        }

    }

    private SQLiteDatabase createDBConnection() {

        return this.createDBConnection(false);

    }

    /**
     * With inTransaction true, a transaction is begun that closeDBConnection later ends.
     */
    private SQLiteDatabase createDBConnection(boolean inTransaction) {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.dbPath, null, SQLiteDatabase.OPEN_READWRITE);

        if (inTransaction) {

            db.beginTransaction();

        }

        return db;

    }

    private void closeDBConnection(SQLiteDatabase connectionToClose) {

        if (connectionToClose != null) {

            if (connectionToClose.inTransaction()) {

                // This is where a transaction commits if it was marked successful, and rolls back
                // otherwise.
                connectionToClose.endTransaction();

            }

            connectionToClose.close();

        }

    }

}
