/*
 * Stand-in for greenDAO 2.2's de.greenrobot.dao.database.EncryptedDatabase: the Database over a (stand-in)
 * SQLCipher net.sqlcipher.database.SQLiteDatabase. Written from the app's callers (getSQLiteDatabase) plus the
 * Database members. Nothing is encrypted: the SQLCipher stand-in hands on to android.database.sqlite.
 */
package de.greenrobot.dao.database;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class EncryptedDatabase implements Database {
    private final SQLiteDatabase delegate;

    public EncryptedDatabase(SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return delegate;
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return delegate.rawQuery(sql, selectionArgs);
    }

    @Override
    public void execSQL(String sql) {
        delegate.execSQL(sql);
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        delegate.execSQL(sql, bindArgs);
    }

    @Override
    public void beginTransaction() {
        delegate.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        delegate.endTransaction();
    }

    @Override
    public DatabaseStatement compileStatement(String sql) {
        final SQLiteStatement statement = delegate.compileStatement(sql);
        return new DatabaseStatement() {
            @Override
            public void bindString(int index, String value) {
                statement.bindString(index, value);
            }

            @Override
            public void bindLong(int index, long value) {
                statement.bindLong(index, value);
            }

            @Override
            public void clearBindings() {
                statement.clearBindings();
            }

            @Override
            public void execute() {
                statement.execute();
            }

            @Override
            public long executeInsert() {
                return statement.executeInsert();
            }
        };
    }
}
