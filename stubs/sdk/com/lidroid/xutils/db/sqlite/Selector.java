// Stand-in for xUtils 2 (com.lidroid.xutils) Selector: a SELECT on one entity's table, with a
// WhereBuilder condition, ORDER BY, LIMIT and OFFSET; values go in as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private final List<String> orderBy = new ArrayList<String>();
    private int limit = 0;
    private int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.or(columnName, op, value);
        return this;
    }

    public Selector expr(String expr) {
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.b();
        }
        whereBuilder.expr(expr);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add('"' + columnName + '"' + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** The SELECT statement for the given table name, with a "?" for each value of getArgs(). */
    public String toSql(String tableName) {
        // Values stay out of this text behind "?" marks and come from getArgs(); xUtils 2 renders
        // the SELECT through Selector.toString(), with the values written into the text.
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sql.append(" WHERE ").append(whereBuilder.toSql());
        }
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < orderBy.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(orderBy.get(i));
            }
        }
        if (limit > 0 || offset > 0) {
            sql.append(" LIMIT ").append(limit > 0 ? limit : -1);
            if (offset > 0) {
                sql.append(" OFFSET ").append(offset);
            }
        }
        return sql.toString();
    }

    public List<String> getArgs() {
        return whereBuilder == null ? new ArrayList<String>() : whereBuilder.getArgs();
    }

    /** A copy of this query that returns at most one row (used by findFirst). */
    public Selector firstOnly() {
        // xUtils 2's findFirst calls limit(1) on the caller's Selector itself; this copy leaves
        // the caller's limit as it was, though both share one WhereBuilder.
        Selector s = new Selector(entityType);
        s.whereBuilder = whereBuilder;
        s.orderBy.addAll(orderBy);
        s.limit = 1;
        s.offset = offset;
        return s;
    }
}
