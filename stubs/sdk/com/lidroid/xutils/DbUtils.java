// Stand-in for xUtils 2 (com.lidroid.xutils) DbUtils, written from the app's callers: stores annotated
// entity classes (@Table/@Column/@Id/@Transient) in an Android SQLite database. Tables are created on
// first save; values always go in as SQL parameters; execQuery runs the caller's own SQL.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Maps entity classes to SQLite tables by reflection, keeping one TableInfo per class and one
 * DbUtils per database path in static maps. Writes turn an entity's fields into ContentValues
 * through ColumnInfo, and reads rebuild entities with the no-argument constructor, matching cursor
 * columns to fields case-insensitively. Writes are wrapped in a SQLite transaction only after
 * configAllowTransaction(true).
 */
public class DbUtils {
    private static final String TAG = "DbUtils";
    private static final Map<String, DbUtils> daoMap = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, TableInfo> tableInfos = new HashMap<Class<?>, TableInfo>();

    private final DaoConfig daoConfig;
    private final SQLiteDatabase database;
    private final Set<String> knownTables = new HashSet<String>();
    private boolean debug = false;
    private boolean allowTransaction = false;

    /** Called when the stored database version differs from DaoConfig's version. */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private String dbDir;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            if (!TextUtils.isEmpty(dbName)) {
                this.dbName = dbName;
            }
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        /** The folder the database file lives in; empty means the app's own databases folder. */
        public String getDbDir() {
            return dbDir;
        }

        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    private DbUtils(DaoConfig config) {
        this.daoConfig = config;
        String dir = config.getDbDir();
        if (!TextUtils.isEmpty(dir)) {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            database = SQLiteDatabase.openOrCreateDatabase(new File(folder, config.getDbName()), null);
        } else {
            database = config.getContext().openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
        }
    }

    /** One DbUtils per database file, opened (and upgraded if its version changed) on first use. */
    public static synchronized DbUtils create(DaoConfig config) {
        String file = TextUtils.isEmpty(config.getDbDir())
                ? config.getContext().getDatabasePath(config.getDbName()).getPath()
                : new File(config.getDbDir(), config.getDbName()).getPath();
        DbUtils dao = daoMap.get(file);
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(config);
            daoMap.put(file, dao);
        }
        int oldVersion = dao.database.getVersion();
        int newVersion = config.getDbVersion();
        // When the stored version differs and no upgrade listener is set, this stub only records
        // the new version and keeps every table, unlike xUtils, which drops all tables of the
        // database in that case.
        if (oldVersion != newVersion) {
            if (oldVersion != 0 && config.getDbUpgradeListener() != null) {
                config.getDbUpgradeListener().onUpgrade(dao, oldVersion, newVersion);
            }
            dao.database.setVersion(newVersion);
        }
        return dao;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        synchronized (DbUtils.class) {
            if (daoMap.get(daoConfig.getDbName()) == this) {
                daoMap.remove(daoConfig.getDbName());
            }
        }
        if (database.isOpen()) {
            database.close();
        }
    }

    // ---- tables ----

    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        if (tableIsExist(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (");
        boolean first = true;
        for (ColumnInfo column : table.columns) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('"').append(column.name).append("\" ").append(column.sqlType());
            if (column == table.id) {
                sql.append(column.isAutoIncrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        sql.append(')');
        execSql(sql.toString(), null);
        knownTables.add(table.name);
    }

    public synchronized boolean tableIsExist(Class<?> entityType) throws DbException {
        return tableIsExist(TableInfo.get(entityType));
    }

    private boolean tableIsExist(TableInfo table) throws DbException {
        if (knownTables.contains(table.name)) {
            return true;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table.name});
            boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            if (exists) {
                knownTables.add(table.name);
            }
            return exists;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        execSql("DROP TABLE IF EXISTS \"" + table.name + "\"", null);
        knownTables.remove(table.name);
    }

    // ---- writes ----

    public synchronized void save(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        beginTransaction();
        try {
            insert(entity);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    private void insert(Object entity) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        createTableIfNotExist(entity.getClass());
        ContentValues values = new ContentValues();
        for (ColumnInfo column : table.columns) {
            if (column == table.id && column.isAutoIncrement()) {
                continue;
            }
            column.putInto(values, entity);
        }
        if (debug) {
            Log.d(TAG, "INSERT INTO " + table.name + " " + values.keySet());
        }
        try {
            long rowId = database.insertOrThrow(table.name, null, values);
            if (table.id != null && table.id.isAutoIncrement()) {
                // Here save and saveAll write the generated row id back into an int or long id
                // field, unlike xUtils, whose save leaves the entity unchanged and binds the id
                // only in saveBindingId.
                table.id.setValue(entity, rowId);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /**
     * Writes the named columns (all but the key when none are named) of the entity into the rows that
     * match whereBuilder. Column names match case-insensitively; names the entity lacks are skipped.
     */
    public synchronized void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames)
            throws DbException {
        if (entity == null) {
            return;
        }
        TableInfo table = TableInfo.get(entity.getClass());
        if (!tableIsExist(table)) {
            return;
        }
        ContentValues values = new ContentValues();
        if (updateColumnNames == null || updateColumnNames.length == 0) {
            for (ColumnInfo column : table.columns) {
                if (column != table.id) {
                    column.putInto(values, entity);
                }
            }
        } else {
            for (String name : updateColumnNames) {
                ColumnInfo column = table.column(name);
                if (column != null) {
                    column.putInto(values, entity);
                }
            }
        }
        if (values.size() == 0) {
            return;
        }
        String where = whereClause(whereBuilder);
        String[] args = whereArgs(whereBuilder);
        if (debug) {
            Log.d(TAG, "UPDATE " + table.name + " SET " + values.keySet() + (where == null ? "" : " WHERE " + where));
        }
        beginTransaction();
        try {
            database.update(table.name, values, where, args);
            setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    /** Deletes the rows of the entity's table that match whereBuilder (all rows when it is empty). */
    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        if (!tableIsExist(table)) {
            return;
        }
        String where = whereClause(whereBuilder);
        if (debug) {
            Log.d(TAG, "DELETE FROM " + table.name + (where == null ? "" : " WHERE " + where));
        }
        beginTransaction();
        try {
            database.delete(table.name, where, whereArgs(whereBuilder));
            setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    // ---- reads ----

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        List<T> result = new ArrayList<T>();
        TableInfo table = TableInfo.get(selector.getEntityType());
        if (!tableIsExist(table)) {
            return result;
        }
        String sql = selector.toSql(table.name);
        List<String> args = selector.getArgs();
        if (debug) {
            Log.d(TAG, sql + " " + args);
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                result.add((T) table.fromCursor(cursor));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.firstOnly());
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Runs the caller's SQL and hands back its cursor, which the caller closes. The statement runs at
     * once, so statements that return no rows (CREATE TRIGGER ...) take effect here too.
     */
    public Cursor execQuery(String sql) throws DbException {
        if (debug) {
            Log.d(TAG, sql);
        }
        try {
            Cursor cursor = database.rawQuery(sql, null);
            cursor.getCount();
            return cursor;
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ---- plumbing ----

    private void execSql(String sql, Object[] args) throws DbException {
        if (debug) {
            Log.d(TAG, sql);
        }
        try {
            if (args == null) {
                database.execSQL(sql);
            } else {
                database.execSQL(sql, args);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static String whereClause(WhereBuilder whereBuilder) {
        return whereBuilder == null || whereBuilder.getWhereItemSize() == 0 ? null : whereBuilder.toSql();
    }

    private static String[] whereArgs(WhereBuilder whereBuilder) {
        return whereBuilder == null || whereBuilder.getWhereItemSize() == 0
                ? null : whereBuilder.getArgs().toArray(new String[0]);
    }

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    /** How one entity class maps to a table: every non-static field of a storable type, less @Transient. */
    private static final class TableInfo {
        final Class<?> type;
        final String name;
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        final Map<String, ColumnInfo> byName = new LinkedHashMap<String, ColumnInfo>();
        ColumnInfo id;

        static synchronized TableInfo get(Class<?> type) throws DbException {
            TableInfo info = tableInfos.get(type);
            if (info == null) {
                info = new TableInfo(type);
                tableInfos.put(type, info);
            }
            return info;
        }

        private TableInfo(Class<?> type) throws DbException {
            this.type = type;
            Table table = type.getAnnotation(Table.class);
            this.name = table != null && !TextUtils.isEmpty(table.name())
                    ? table.name() : type.getName().replace('.', '_');
            ColumnInfo fallbackId = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod)
                            || field.isAnnotationPresent(Transient.class) || !ColumnInfo.storable(field.getType())) {
                        continue;
                    }
                    String columnName = field.getName();
                    Id idAnn = field.getAnnotation(Id.class);
                    Column colAnn = field.getAnnotation(Column.class);
                    if (idAnn != null && !TextUtils.isEmpty(idAnn.column())) {
                        columnName = idAnn.column();
                    } else if (colAnn != null && !TextUtils.isEmpty(colAnn.column())) {
                        columnName = colAnn.column();
                    }
                    String key = columnName.toLowerCase(Locale.US);
                    if (byName.containsKey(key)) {
                        continue;
                    }
                    field.setAccessible(true);
                    ColumnInfo column = new ColumnInfo(field, columnName);
                    columns.add(column);
                    byName.put(key, column);
                    if (idAnn != null && id == null) {
                        id = column;
                    } else if (fallbackId == null
                            && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                        fallbackId = column;
                    }
                }
            }
            if (id == null) {
                id = fallbackId;
            }
            if (columns.isEmpty()) {
                throw new DbException("no storable field in " + type.getName());
            }
        }

        ColumnInfo column(String columnName) {
            return columnName == null ? null : byName.get(columnName.trim().toLowerCase(Locale.US));
        }

        Object fromCursor(Cursor cursor) throws DbException {
            Object entity;
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                entity = constructor.newInstance();
            } catch (Exception e) {
                throw new DbException(e);
            }
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                ColumnInfo column = column(cursor.getColumnName(i));
                if (column != null) {
                    column.readFrom(cursor, i, entity);
                }
            }
            return entity;
        }
    }

    private static final class ColumnInfo {
        final Field field;
        final String name;

        ColumnInfo(Field field, String name) {
            this.field = field;
            this.name = name;
        }

        static boolean storable(Class<?> t) {
            return t == String.class || t.isPrimitive() || t == Integer.class || t == Long.class
                    || t == Short.class || t == Byte.class || t == Boolean.class || t == Float.class
                    || t == Double.class || t == Character.class || Date.class.isAssignableFrom(t)
                    || t == byte[].class;
        }

        boolean isAutoIncrement() {
            Class<?> t = field.getType();
            return t == int.class || t == Integer.class || t == long.class || t == Long.class;
        }

        String sqlType() {
            Class<?> t = field.getType();
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            if (t == byte[].class) {
                return "BLOB";
            }
            if (t == String.class || t == char.class || t == Character.class) {
                return "TEXT";
            }
            return "INTEGER";
        }

        void putInto(ContentValues values, Object entity) throws DbException {
            Object v;
            try {
                v = field.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof String) {
                values.put(name, (String) v);
            } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                values.put(name, ((Number) v).intValue());
            } else if (v instanceof Long) {
                values.put(name, (Long) v);
            } else if (v instanceof Boolean) {
                values.put(name, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Float) {
                values.put(name, (Float) v);
            } else if (v instanceof Double) {
                values.put(name, (Double) v);
            } else if (v instanceof Date) {
                values.put(name, ((Date) v).getTime());
            } else if (v instanceof byte[]) {
                values.put(name, (byte[]) v);
            } else {
                values.put(name, String.valueOf(v));
            }
        }

        void setValue(Object entity, long value) throws DbException {
            try {
                Class<?> t = field.getType();
                if (t == int.class || t == Integer.class) {
                    field.set(entity, (int) value);
                } else {
                    field.set(entity, value);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void readFrom(Cursor cursor, int index, Object entity) throws DbException {
            Class<?> t = field.getType();
            try {
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(entity, null);
                    }
                    return;
                }
                if (t == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (t == byte.class || t == Byte.class) {
                    field.set(entity, (byte) cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    String s = cursor.getString(index);
                    field.set(entity, "1".equals(s) || "true".equalsIgnoreCase(s));
                } else if (t == float.class || t == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (t == double.class || t == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (t == char.class || t == Character.class) {
                    String s = cursor.getString(index);
                    if (s != null && s.length() > 0) {
                        field.set(entity, s.charAt(0));
                    }
                } else if (t == java.sql.Date.class) {
                    field.set(entity, new java.sql.Date(cursor.getLong(index)));
                } else if (Date.class.isAssignableFrom(t)) {
                    field.set(entity, new Date(cursor.getLong(index)));
                } else if (t == byte[].class) {
                    field.set(entity, cursor.getBlob(index));
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }
}
