/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteQueryBuilder: hands on to
 * android.database.sqlite.SQLiteQueryBuilder (nothing is encrypted). Written from the app's callers (RcsProvider).
 */
package net.sqlcipher.database;

import android.database.Cursor;

public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder delegate = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        delegate.setTables(inTables);
    }

    public void appendWhere(CharSequence inWhere) {
        delegate.appendWhere(inWhere);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return delegate.query(db.delegate, projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
    }
}
