/*
 * A stand-in for the LiteOrm library (com.litesuits.orm), which no registry here serves.
 * Only what AiOrm calls.
 */
package com.litesuits.orm.db.assit;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteHelper {

    public interface OnUpdateListener {
        void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
