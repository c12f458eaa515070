/*
 * Wraps an xUtils DbUtils instance for the app's database, and open must run first. Until open has
 * set dbUtils, every other method does nothing or returns null or zero. Calls taking entities or
 * selectors pass straight to DbUtils. The read and delete helpers catch DbException and only log
 * or print it, while save, saveAll and update let it reach the caller. open also installs an
 * upgrade step that rebuilds the three message and notify tables and keeps their rows.
 */
package com.elvivio.boluojie.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.entity.db.TbMessage;
import com.elvivio.boluojie.entity.db.TbMessageList;
import com.elvivio.boluojie.entity.db.TbNotify;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.utils.StringUtils;

import java.util.List;

public class SqliteHelper {
    private DbUtils dbUtils = null;
    private SQLiteDatabase database;

    public DbUtils open(String dbName, Context mContext) {
        AppLogger.logInfo("SqliteHelper-open");
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(mContext);
        config.setDbName(dbName);
        // Raising this number is what makes DbUtils run the onUpgrade listener below on an
        // existing database of a lower version.
        config.setDbVersion(2);
        config.setDbDir(CacheDirs.getDbDir());
        config.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {

            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                AppLogger.logInfo("onUpgrade-oldVersion=" + oldVersion
                        + "-newVersion-" + newVersion);
                // The rebuild runs inside one transaction on the underlying SQLiteDatabase and is
                // marked successful only when every step succeeds. A DbException therefore leaves
                // endTransaction to roll back, so the old tables stay as they were.
                SQLiteDatabase upgradeDb = db.getDatabase();
                upgradeDb.beginTransaction();
                try {
                    // 备份数据后重建表并写回
                    List<TbMessage> result1 = db.findAll(Selector
                            .from(TbMessage.class));
                    List<TbMessageList> result2 = db.findAll(Selector
                            .from(TbMessageList.class));
                    List<TbNotify> result3 = db.findAll(Selector
                            .from(TbNotify.class));
                    db.dropTable(TbMessage.class);
                    db.dropTable(TbMessageList.class);
                    db.dropTable(TbNotify.class);
                    db.saveAll(result1);
                    db.saveAll(result2);
                    db.saveAll(result3);
                    db.findAll(Selector.from(TbMessage.class));
                    db.findAll(Selector.from(TbMessageList.class));
                    db.findAll(Selector.from(TbNotify.class));
                    upgradeDb.setTransactionSuccessful();
                } catch (DbException e) {
                    AppLogger.logInfo("onUpgrade-DbException-" + e.getMessage());
                } finally {
                    upgradeDb.endTransaction();
                }

            }
        });
        dbUtils = DbUtils.create(config);
        dbUtils.configDebug(true);
        dbUtils.configAllowTransaction(true);
        return dbUtils;
    }

    public DbUtils getDbUtils() {
        return dbUtils;
    }

    public void close() {
        if (dbUtils != null) {
            dbUtils.close();
        }
    }

    public void createTable(Class<?> entityType) {
        if (entityType != null) {
            // A null type or an unopened database is ignored, and creation errors are only
            // printed.
            if (dbUtils != null) {
                try {
                    dbUtils.createTableIfNotExist(entityType);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void save(Object entity) throws DbException {
        if (entity != null) {
            if (dbUtils != null) {
                dbUtils.save(entity);
            }
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities != null) {
            if (dbUtils != null) {
                dbUtils.saveAll(entities);
            }
        }
    }

    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames)
            throws DbException {
        if (entity != null) {
            if (dbUtils != null) {
                dbUtils.update(entity, whereBuilder, updateColumnNames);
            }
        }
    }

    /**
     * Returns null both when no database is open and when the query fails, so callers must handle
     * null as well as an empty list.
     */
    public <T> List<T> query(Selector selector) {
        List<T> list = null;
        if (dbUtils != null) {
            try {
                list = dbUtils.findAll(selector);
            } catch (DbException e) {
                AppLogger.logError("SqliteHelper.query.e=" + e.getMessage());
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Runs raw SQL and reads the first column of each row as an integer, keeping the last row's
     * value; for example, rows 4 and 7 give 7.
     */
    public Integer queryCount(String sql) {
        Cursor c = null;
        Integer count = 0;
        if (dbUtils != null) {
            try {
                c = dbUtils.execQuery(sql);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    count = StringUtils.toInt(c.getString(0));
                    c.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.logInfo("SqliteHelper.getCount" + e.getMessage());
                // Any exception yields 0, the same as an empty result, and the finally block still
                // closes the cursor.
                return 0;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return count;

    }

    /**
     * Returns null when nothing matches, when the database is unopened, or when the lookup throws.
     */
    public <T> T findFirst(Selector selector) {
        T object = null;
        if (dbUtils != null) {
            try {
                object = dbUtils.findFirst(selector);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) {
        if (dbUtils != null) {
            try {
                // Errors are only printed, so callers cannot tell whether any rows were removed.
                dbUtils.delete(entityType, whereBuilder);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public void dropTable(Class<?> entityType) {
        if (dbUtils != null) {
            try {
                dbUtils.dropTable(entityType);
            } catch (DbException e) {
                // A failed drop is logged and not rethrown.
                AppLogger.logError("drop-DbException-" + e.getMessage());
            }
        }
    }

}
