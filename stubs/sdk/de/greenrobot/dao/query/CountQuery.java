/*
 * Stand-in for greenDAO 2.2's de.greenrobot.dao.query.CountQuery: a built SELECT COUNT(*) on a DAO's table.
 * Written from the app's callers (QueryBuilder.buildCount().count()).
 */
package de.greenrobot.dao.query;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

public class CountQuery<T> {
    private final AbstractDao<T, ?> dao;
    private final String sql;
    private final String[] args;

    CountQuery(AbstractDao<T, ?> dao, String sql, String[] args) {
        this.dao = dao;
        this.sql = sql;
        this.args = args;
    }

    public long count() {
        Cursor cursor = dao.getDatabase().rawQuery(sql, args);
        try {
            if (!cursor.moveToNext()) {
                throw new DaoException("No result for count");
            }
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
