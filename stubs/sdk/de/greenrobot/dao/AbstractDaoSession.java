/*
 * Stand-in for greenDAO 2.2's de.greenrobot.dao.AbstractDaoSession: holds the session's database and its DAOs, whose
 * identity scopes clear() empties. Written from the app's callers (getDatabase, clear) and the generated DaoSession.
 */
package de.greenrobot.dao;

import de.greenrobot.dao.database.Database;

import java.util.ArrayList;
import java.util.List;

public class AbstractDaoSession {
    private final Database db;
    private final List<AbstractDao<?, ?>> daos = new ArrayList<AbstractDao<?, ?>>();

    public AbstractDaoSession(Database db) {
        this.db = db;
    }

    /** Called by each DAO made for this session. */
    synchronized void registerDao(AbstractDao<?, ?> dao) {
        daos.add(dao);
    }

    public Database getDatabase() {
        return db;
    }

    /** Empties the identity scope of every DAO of this session: later loads read fresh entities. */
    public synchronized void clear() {
        for (AbstractDao<?, ?> dao : daos) {
            dao.clearScope();
        }
    }
}
