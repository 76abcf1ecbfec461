// Working replacement of the ORM's base class: a row of the class's @Table, saved by save().
package com.external.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId;

    /** Inserts the row the first time, then updates it. */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                Object value = field.get(this);
                String column = field.getAnnotation(com.external.activeandroid.annotation.Column.class).name();
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else {
                    // Every field that is not a String is cast to Number, so Boolean, Date or
                    // related-model fields are not handled here, though ActiveAndroid stores them.
                    values.put(column, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.database(getClass()).insert(table, null, values);
        } else {
            ActiveAndroid.database(getClass()).update(table, values, "Id = ?", new String[]{mId.toString()});
        }
    }

    void load(Cursor cursor) throws IllegalAccessException {
        mId = cursor.getLong(cursor.getColumnIndex("Id"));
        for (Field field : ActiveAndroid.columns(getClass())) {
            int index = cursor.getColumnIndex(field.getAnnotation(com.external.activeandroid.annotation.Column.class).name());
            Class<?> t = field.getType();
            if (t == String.class) {
                field.set(this, cursor.isNull(index) ? null : cursor.getString(index));
            } else if (t == int.class) {
                field.setInt(this, cursor.getInt(index));
            } else {
                field.setLong(this, cursor.getLong(index));
            }
        }
    }
}
