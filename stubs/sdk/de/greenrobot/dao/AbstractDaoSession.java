/*
 * Stand-in for greenDAO 2.2's de.greenrobot.dao.AbstractDaoSession: holds the session's database.
 * Written from the app's callers (getDatabase) and the generated DaoSession.
 */
package de.greenrobot.dao;

import de.greenrobot.dao.database.Database;

public class AbstractDaoSession {
    private final Database db;

    public AbstractDaoSession(Database db) {
        this.db = db;
    }

    public Database getDatabase() {
        return db;
    }
}
