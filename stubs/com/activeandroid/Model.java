// Stand-in for ActiveAndroid (com.activeandroid), which no registry here serves: a model saved in
// Android's SQLite, one table per @Table class, one column per @Column field.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

    private static SQLiteDatabase database;

    public static synchronized SQLiteDatabase database(Class<?> type) {
        if (database == null) {
            // An in-memory database, so saved rows last only while the process runs, where
            // ActiveAndroid keeps its tables in a database file.
            database = SQLiteDatabase.create(null);
        }
        StringBuilder columns = new StringBuilder();
        for (Field field : columnFields(type)) {
            Column column = field.getAnnotation(Column.class);
            columns.append(columns.length() == 0 ? "" : ", ").append(column.name());
            if (column.unique()) {
                columns.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
        }
        // The table gets only the annotated columns and no Id primary key, which ActiveAndroid
        // adds to every table.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName(type) + " (" + columns + ")");
        return database;
    }

    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(getClass())) {
                Object value = field.get(this);
                String name = field.getAnnotation(Column.class).name();
                if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else {
                    values.put(name, value == null ? null : value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Always inserts a new row and returns nothing, where ActiveAndroid's save updates the row
        // with the model's id and returns that id.
        database(getClass()).insert(tableName(getClass()), null, values);
    }

    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        try {
            T model = type.getDeclaredConstructor().newInstance();
            for (Field field : columnFields(type)) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                if (fieldType == int.class) {
                    field.setInt(model, cursor.getInt(index));
                } else if (fieldType == long.class) {
                    field.setLong(model, cursor.getLong(index));
                } else if (fieldType == boolean.class) {
                    field.setBoolean(model, cursor.getInt(index) != 0);
                } else if (fieldType == double.class) {
                    field.setDouble(model, cursor.getDouble(index));
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
