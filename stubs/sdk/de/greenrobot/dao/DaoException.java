/*
 * Stand-in for greenDAO 2.2's de.greenrobot.dao.DaoException (the 2.2 API is not served by Maven Central).
 * Written from the app's callers; only what they use.
 */
package de.greenrobot.dao;

public class DaoException extends RuntimeException {

    public DaoException(String message) {
        super(message);
    }

    public DaoException(String message, Throwable cause) {
        super(message, cause);
    }
}
