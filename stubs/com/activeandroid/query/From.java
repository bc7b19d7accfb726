// Stand-in for ActiveAndroid (com.activeandroid), which no registry here serves: runs a SELECT on Android's SQLite.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class From {

    private final Class<? extends Model> table;
    private String where;
    private String orderBy;

    From(Class<? extends Model> table) {
        this.table = table;
    }

    public From where(String clause) {
        where = clause;
        return this;
    }

    public From orderBy(String clause) {
        orderBy = clause;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> models = new ArrayList<>();
        Cursor cursor = Model.database(table).query(Model.tableName(table), null, where, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                models.add((T) Model.load(table, cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public <T extends Model> T executeSingle() {
        List<T> models = execute();
        // Loads every matching row and keeps the first, where ActiveAndroid's executeSingle limits
        // the query to one row.
        return models.isEmpty() ? null : models.get(0);
    }
}
