/*
 * Stand-in for greenDAO 2.2's de.greenrobot.dao.database.Database: the database a DAO works on.
 * Written from the app's callers (execSQL, rawQuery) plus what the DAO stand-in itself needs.
 */
package de.greenrobot.dao.database;

import android.database.Cursor;

public interface Database {
    Cursor rawQuery(String sql, String[] selectionArgs);

    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    DatabaseStatement compileStatement(String sql);
}
