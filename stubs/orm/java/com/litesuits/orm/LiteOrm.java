/*
 * A stand-in for the LiteOrm library (com.litesuits.orm), which no registry here serves.
 * Only what AiOrm calls.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One table per entity class, named after its simple name, one column per non-static field
 * (long/int INTEGER, double/float REAL, String TEXT). A field "long id" is the
 * INTEGER PRIMARY KEY AUTOINCREMENT. Tables are created on use (CREATE TABLE IF NOT EXISTS).
 */
public class LiteOrm {

    private final SQLiteOpenHelper helper;

    private LiteOrm(final DataBaseConfig config) {
        helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override public void onCreate(SQLiteDatabase db) {
            }

            @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (config.onUpdateListener != null) {
                    config.onUpdateListener.onUpdate(db, oldVersion, newVersion);
                }
            }
        };
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    /**
     * The stand-in has no SQL log, so the flag changes nothing.
     */
    public void setDebugged(boolean debugged) {
    }

    public long save(Object entity) throws IllegalAccessException {
        SQLiteDatabase db = open(entity.getClass());
        long id = db.insertOrThrow(entity.getClass().getSimpleName(), null, values(entity));
        for (Field f : fields(entity.getClass())) {
            if (isId(f)) f.setLong(entity, id);
        }
        return id;
    }

    public int update(Collection<?> entities) throws IllegalAccessException {
        int count = 0;
        for (Object entity : entities) {
            SQLiteDatabase db = open(entity.getClass());
            for (Field f : fields(entity.getClass())) {
                if (isId(f)) {
                    count += db.update(entity.getClass().getSimpleName(), values(entity), "id = ?",
                            new String[]{String.valueOf(f.getLong(entity))});
                }
            }
        }
        return count;
    }

    public int delete(WhereBuilder where) {
        return open(where.table).delete(where.table.getSimpleName(), where.where.toString(),
                where.whereArgs.toArray(new String[0]));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> qb) throws ReflectiveOperationException {
        String selection = qb.where.length() == 0 ? null : qb.where.toString();
        Cursor cursor = open(qb.table).query(qb.table.getSimpleName(), null, selection,
                qb.whereArgs.toArray(new String[0]), null, null, qb.orderBy, qb.limit);
        ArrayList<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T item = qb.table.getDeclaredConstructor().newInstance();
                for (Field f : fields(qb.table)) {
                    int i = cursor.getColumnIndexOrThrow(f.getName());
                    Class<?> t = f.getType();
                    if (t == long.class) f.setLong(item, cursor.getLong(i));
                    else if (t == int.class) f.setInt(item, cursor.getInt(i));
                    else if (t == double.class) f.setDouble(item, cursor.getDouble(i));
                    else if (t == float.class) f.setFloat(item, cursor.getFloat(i));
                    else f.set(item, cursor.getString(i));
                }
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private SQLiteDatabase open(Class<?> table) {
        SQLiteDatabase db = helper.getWritableDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(table.getSimpleName()).append(" (");
        List<Field> fields = fields(table);
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            Class<?> t = f.getType();
            sql.append(i == 0 ? "" : ", ").append(f.getName()).append(' ').append(isId(f)
                    ? "INTEGER PRIMARY KEY AUTOINCREMENT"
                    : t == long.class || t == int.class ? "INTEGER"
                    : t == double.class || t == float.class ? "REAL" : "TEXT");
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    private static ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            if (isId(f)) continue;
            Object v = f.get(entity);
            if (v instanceof Long || v instanceof Integer) values.put(f.getName(), ((Number) v).longValue());
            else if (v instanceof Double || v instanceof Float) values.put(f.getName(), ((Number) v).doubleValue());
            else values.put(f.getName(), v == null ? null : v.toString());
        }
        return values;
    }

    private static boolean isId(Field f) {
        return f.getName().equals("id") && f.getType() == long.class;
    }

    /**
     * The single reflection helper: the non-static fields of the class, made accessible.
     */
    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }
}
