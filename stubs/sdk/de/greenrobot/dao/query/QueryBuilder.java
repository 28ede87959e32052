/*
 * Stand-in for greenDAO 2.2's de.greenrobot.dao.query.QueryBuilder: builds a SELECT / COUNT / DELETE on the DAO's table
 * from where-conditions, ordering and limit, and runs it on the DAO's database. Written from the app's callers.
 */
package de.greenrobot.dao.query;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike greenDAO's QueryBuilder, this stub has no build(), offset() or listLazy(). Its list(),
 * buildCount() and buildDelete() write fresh SQL on each call instead of reusing a built Query.
 */
public class QueryBuilder<T> {

    private final AbstractDao<T, ?> dao;
    private final List<WhereCondition> conditions = new ArrayList<WhereCondition>();
    private final StringBuilder orderBy = new StringBuilder();
    private Integer limit;

    public static <T2> QueryBuilder<T2> internalCreate(AbstractDao<T2, ?> dao) {
        return new QueryBuilder<T2>(dao);
    }

    protected QueryBuilder(AbstractDao<T, ?> dao) {
        this.dao = dao;
    }

    /** Adds conditions, all of which must hold (AND). */
    public QueryBuilder<T> where(WhereCondition cond, WhereCondition... condMore) {
        conditions.add(cond);
        conditions.addAll(Arrays.asList(condMore));
        return this;
    }

    /** Adds one condition that holds when any of the given ones holds (OR). */
    public QueryBuilder<T> whereOr(WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        conditions.add(or(cond1, cond2, condMore));
        return this;
    }

    public WhereCondition or(WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        return join(" OR ", cond1, cond2, condMore);
    }

    public WhereCondition and(WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        return join(" AND ", cond1, cond2, condMore);
    }

    private WhereCondition join(String combine, WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        List<WhereCondition> parts = new ArrayList<WhereCondition>();
        parts.add(cond1);
        parts.add(cond2);
        parts.addAll(Arrays.asList(condMore));
        return new WhereCondition.JoinedCondition(combine, parts);
    }

    public QueryBuilder<T> orderAsc(Property... properties) {
        return order(" ASC", properties);
    }

    public QueryBuilder<T> orderDesc(Property... properties) {
        return order(" DESC", properties);
    }

    /**
     * greenDAO checks each property given here, or in a where-condition, against this DAO's own
     * properties and throws a DaoException for a foreign one. This stub writes any property's
     * column name unchecked.
     */
    private QueryBuilder<T> order(String direction, Property... properties) {
        for (Property p : properties) {
            if (orderBy.length() > 0) {
                orderBy.append(',');
            }
            orderBy.append('"').append(p.columnName).append('"').append(direction);
        }
        return this;
    }

    public QueryBuilder<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public List<T> list() {
        List<Object> values = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("SELECT ");
        String[] columns = dao.getAllColumns();
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ",").append('"').append(columns[i]).append('"');
        }
        sql.append(" FROM \"").append(dao.getTablename()).append('"');
        appendWhere(sql, values);
        if (orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit.intValue());
        }
        Cursor cursor = dao.getDatabase().rawQuery(sql.toString(), toArgs(values));
        return dao.loadAllFromCursor(cursor);
    }

    /** The one matching row, or null when none; more than one is an error. */
    public T unique() {
        List<T> list = list();
        if (list.size() > 1) {
            throw new DaoException("Expected unique result, but count was " + list.size());
        }
        return list.isEmpty() ? null : list.get(0);
    }

    public long count() {
        return buildCount().count();
    }

    public CountQuery<T> buildCount() {
        List<Object> values = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM \"").append(dao.getTablename()).append('"');
        appendWhere(sql, values);
        return new CountQuery<T>(dao, sql.toString(), toArgs(values));
    }

    public DeleteQuery<T> buildDelete() {
        List<Object> values = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(dao.getTablename()).append('"');
        appendWhere(sql, values);
        return new DeleteQuery<T>(dao, sql.toString(), toArgs(values));
    }

    private void appendWhere(StringBuilder sql, List<Object> values) {
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? " WHERE " : " AND ");
            conditions.get(i).appendTo(sql);
            conditions.get(i).appendValuesTo(values);
        }
    }

    private static String[] toArgs(List<Object> values) {
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            Object v = values.get(i);
            args[i] = v == null ? null : v.toString();
        }
        return args;
    }
}
