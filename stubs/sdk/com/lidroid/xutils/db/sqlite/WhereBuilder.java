// Stand-in for xUtils 2 (com.lidroid.xutils) WhereBuilder: builds a WHERE clause whose values are SQL
// parameters ("?"); expr(...) appends the caller's own SQL text as it is.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    /** An empty condition: matches every row. */
    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(null, columnName, op, value);
        return builder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append(sql.length() == 0 ? null : "AND", columnName, op, value);
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        append(sql.length() == 0 ? null : "OR", columnName, op, value);
        return this;
    }

    /** Appends SQL text as given by the caller. */
    public WhereBuilder expr(String expr) {
        if (expr != null && expr.trim().length() > 0) {
            if (sql.length() > 0) {
                sql.append(' ');
            }
            sql.append(expr);
        }
        return this;
    }

    /** The number of conditions held; 0 means the builder matches every row. */
    public int getWhereItemSize() {
        return sql.length() == 0 ? 0 : 1;
    }

    /** The clause without the WHERE keyword, with a "?" for each value. */
    public String toSql() {
        return sql.toString();
    }

    /** The values for the clause's "?" marks, in order. */
    public List<String> getArgs() {
        return Collections.unmodifiableList(args);
    }

    private void append(String conj, String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(' ');
        }
        if (conj != null) {
            sql.append(conj).append(' ');
        }
        String o = op == null ? "=" : op.trim().toUpperCase();
        sql.append('"').append(columnName).append('"');
        if (value == null) {
            if ("=".equals(o) || "IS".equals(o)) {
                sql.append(" IS NULL");
            } else if ("!=".equals(o) || "<>".equals(o) || "IS NOT".equals(o)) {
                sql.append(" IS NOT NULL");
            } else {
                sql.append(' ').append(o).append(" NULL");
            }
            return;
        }
        if ("IN".equals(o) || "NOT IN".equals(o)) {
            List<Object> items = toList(value);
            sql.append(' ').append(o).append(" (");
            for (int i = 0; i < items.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(toArg(items.get(i)));
            }
            sql.append(')');
        } else if ("BETWEEN".equals(o)) {
            List<Object> items = toList(value);
            if (items.size() != 2) {
                throw new IllegalArgumentException("between needs two values");
            }
            sql.append(" BETWEEN ? AND ?");
            args.add(toArg(items.get(0)));
            args.add(toArg(items.get(1)));
        } else {
            sql.append(' ').append(o).append(" ?");
            args.add(toArg(value));
        }
    }

    private static List<Object> toList(Object value) {
        List<Object> items = new ArrayList<Object>();
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                items.add(item);
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else {
            items.add(value);
        }
        return items;
    }

    /** The text SQLite is given for a value; booleans are stored as 1/0 and dates as milliseconds. */
    static String toArg(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }
}
