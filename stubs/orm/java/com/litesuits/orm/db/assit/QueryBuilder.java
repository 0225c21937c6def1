/*
 * A stand-in for the LiteOrm library (com.litesuits.orm), which no registry here serves.
 * Only what AiOrm calls.
 */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

/**
 * The public final fields are read by LiteOrm.query. Values go in whereArgs, never into the SQL.
 */
public class QueryBuilder<T> {
    public final Class<T> table;
    public final StringBuilder where = new StringBuilder();
    public final List<String> whereArgs = new ArrayList<>();
    public String limit;
    public String orderBy;

    public QueryBuilder(Class<T> table) {
        this.table = table;
    }

    public QueryBuilder<T> limit(String limit) {
        this.limit = limit;
        return this;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        orderBy = (orderBy == null ? "" : orderBy + ", ") + column + " DESC";
        return this;
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        if (where.length() > 0) where.append(" AND ");
        where.append(column).append(" = ?");
        whereArgs.add(String.valueOf(value));
        return this;
    }
}
