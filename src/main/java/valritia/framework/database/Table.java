package valritia.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A table of the database opened by DatabaseHelper. Every helper works on the table named by
 * getName().
 */
public abstract class Table {

    /**
     * @return The create statement of the table
     */
    public abstract String getTableStructure();

    /**
     * @return The name of the table
     */
    public abstract String getName();

    private SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance().getWritableDatabase();
    }

    protected long insert(ContentValues values) {
        return getDatabase().insert(getName(), null, values);
    }

    protected Cursor rawQuery(String sql, String[] args) {
        return getDatabase().rawQuery(sql, args);
    }

    /**
     * Selects every row of the table.
     */
    protected Cursor select() {
        return select(null, null);
    }

    protected Cursor select(String where, String[] args) {
        return getDatabase().query(getName(), null, where, args, null, null, null);
    }

    /**
     * Deletes every row of the table.
     */
    public int delete() {
        return delete(null, null);
    }

    protected int delete(String where, String[] args) {
        return getDatabase().delete(getName(), where, args);
    }

    protected int update(ContentValues values, String where) {
        return getDatabase().update(getName(), values, where, null);
    }
}
