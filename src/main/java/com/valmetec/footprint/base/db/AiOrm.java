package com.valmetec.footprint.base.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valmetec.footprint.util.UIUtil;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLiteHelper;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Enum singleton: the database is opened once, the first time INSTANCE is used. All access goes
 * through synchronized methods.
 */
public enum AiOrm implements SQLiteHelper.OnUpdateListener {

    INSTANCE;

    private static final int DB_VERSION_1 = 1;

    private final LiteOrm mLiteOrm;

    AiOrm() {
        DataBaseConfig config = new DataBaseConfig(UIUtil.getContext());
        config.dbName = "ai_orm_data.db";
        config.dbVersion = DB_VERSION_1;
        config.onUpdateListener = this;
        // All reads and writes share this single LiteOrm instance.
        mLiteOrm = LiteOrm.newSingleInstance(config);
        mLiteOrm.setDebugged(false);
    }

    /**
     * Errors are logged and swallowed, so callers get no sign that a save failed.
     */
    public synchronized <T> void save(T item) {
        try {
            mLiteOrm.save(item);
        } catch (Exception e) {
            Log.d("mLiteOrm_save", e.getMessage(), e);
        }
    }

    public synchronized <T> void update(List<T> list) {
        try {
            mLiteOrm.update(list);
        } catch (Exception e) {
            Log.d("mLiteOrm_save", e.getMessage(), e);
        }
    }

    /**
     * Deletes every row whose column s is less than o. Failures are silently ignored.
     */
    public synchronized <T> void deleteWhere(Class<T> tClass, String s, Object o) {
        try {
            mLiteOrm.delete(WhereBuilder.create(tClass).lessThan(s, o));
        } catch (Exception e) {
        }
    }

    /**
     * Returns at most one row, the one with the highest value in column string. On any error it
     * returns null, not an empty list.
     */
    public synchronized <T> ArrayList<T> query(Class<T> tClass, String string) {
        try {
            QueryBuilder<T> qb = new QueryBuilder<>(tClass);
            return mLiteOrm.query(qb.limit("1").appendOrderDescBy(string));
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized <T> ArrayList<T> queryByTime(Class<T> tClass, long createTime) {
        try {
            QueryBuilder<T> qb = new QueryBuilder<>(tClass);
            return mLiteOrm.query(qb.whereEquals("createTime", createTime));
        } catch (Exception e) {
            return null;
        }
    }

    // 单独查询未上传的数据
    public synchronized <T> ArrayList<T> queryByReport(Class<T> tClass) {
        try {
            QueryBuilder<T> qb = new QueryBuilder<>(tClass);
            return mLiteOrm.query(qb.whereEquals("is_reported", 0));
        } catch (Exception e) {
            return null;
        }
    }

    // 查询全部数据
    public synchronized <T> ArrayList<T> queryAll(Class<T> tClass) {
        try {
            QueryBuilder<T> qb = new QueryBuilder<>(tClass);
            return mLiteOrm.query(qb);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Left empty, so no upgrade steps run while the version stays 1.
     */
    @Override
    public void onUpdate(SQLiteDatabase sdb, int oldVersion, int newVersion) {

    }
}
