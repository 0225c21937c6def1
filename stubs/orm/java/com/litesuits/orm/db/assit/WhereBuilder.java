/*
 * A stand-in for the LiteOrm library (com.litesuits.orm), which no registry here serves.
 * Only what AiOrm calls.
 */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

/**
 * The public final fields are read by LiteOrm.delete. Values go in whereArgs, never into the SQL.
 */
public class WhereBuilder {
    public final Class<?> table;
    public final StringBuilder where = new StringBuilder();
    public final List<String> whereArgs = new ArrayList<>();

    private WhereBuilder(Class<?> table) {
        this.table = table;
    }

    public static WhereBuilder create(Class<?> table) {
        return new WhereBuilder(table);
    }

    public WhereBuilder lessThan(String column, Object value) {
        if (where.length() > 0) where.append(" AND ");
        where.append(column).append(" < ?");
        whereArgs.add(String.valueOf(value));
        return this;
    }
}
