/*
 * Stand-in for greenDAO 2.2's de.greenrobot.dao.query.DeleteQuery: a built DELETE on a DAO's table.
 * Written from the app's callers (QueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities()).
 * As the name says, entities of the deleted rows stay in the DAO's identity scope.
 */
package de.greenrobot.dao.query;

import de.greenrobot.dao.AbstractDao;

public class DeleteQuery<T> {
    private final AbstractDao<T, ?> dao;
    private final String sql;
    private final Object[] args;

    DeleteQuery(AbstractDao<T, ?> dao, String sql, Object[] args) {
        this.dao = dao;
        this.sql = sql;
        this.args = args;
    }

    public void executeDeleteWithoutDetachingEntities() {
        dao.getDatabase().execSQL(sql, args);
    }
}
