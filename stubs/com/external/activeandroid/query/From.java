// Working replacement of the ORM's query body; the where arguments are bound as parameters.
package com.external.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.external.activeandroid.Model;
import com.external.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
    private final Class<T> type;
    private final boolean delete;
    private String where;
    private String[] args;
    private String orderBy;

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From<T> where(String clause, Object... values) {
        where = clause;
        args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each value is bound as its String.valueOf text; ActiveAndroid first turns a Boolean
            // into 1 or 0, which does not happen here.
            args[i] = String.valueOf(values[i]);
        }
        return this;
    }

    public From<T> orderBy(String order) {
        orderBy = order;
        return this;
    }

    /** The matching rows; for a delete, the rows are removed and an empty list is returned. */
    public List<T> execute() {
        return run(null);
    }

    public T executeSingle() {
        List<T> rows = run("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> run(String limit) {
        SQLiteDatabase db = ActiveAndroid.database(type);
        List<T> rows = new ArrayList<T>();
        if (delete) {
            db.delete(ActiveAndroid.tableName(type), where, args);
            return rows;
        }
        Cursor cursor = db.query(ActiveAndroid.tableName(type), null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                rows.add(ActiveAndroid.read(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
