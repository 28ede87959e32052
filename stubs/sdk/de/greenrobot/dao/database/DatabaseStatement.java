/*
 * Stand-in for greenDAO 2.2's de.greenrobot.dao.database.DatabaseStatement: a compiled statement the generated
 * bindValues() fills. Written from the app's callers (bindString, bindLong, clearBindings) plus what the DAO
 * stand-in itself runs (execute, executeInsert).
 */
package de.greenrobot.dao.database;

public interface DatabaseStatement {
    void bindString(int index, String value);

    void bindLong(int index, long value);

    void clearBindings();

    void execute();

    long executeInsert();
}
