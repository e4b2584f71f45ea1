/* Stand-in for ActiveAndroid's Model (see com.activeandroid.ActiveAndroid): one row of a table. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.Date;

public abstract class Model {
	private Long mId;

	/**
	 * Inserts the row, or updates it when it was loaded or saved before. Returns its Id.
	 */
	public final Long save() {
		String table = ActiveAndroid.tableOf(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : getClass().getFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null) {
					continue;
				}
				Object value = ActiveAndroid.toSql(field.get(this));
				if (value == null) {
					values.putNull(column.name());
				} else if (value instanceof String) {
					values.put(column.name(), (String) value);
				} else {
					// Any value that is not a String is cast to Number, so a Boolean or enum field
					// throws ClassCastException here; ActiveAndroid's own Model stores those
					// types.
					values.put(column.name(), ((Number) value).longValue());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (mId == null) {
			mId = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
		} else {
			ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[]{String.valueOf(mId)});
		}
		return mId;
	}

	public static <T extends Model> T load(Class<T> type, Cursor cursor) throws Exception {
		T model = type.newInstance();
		((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
		for (Field field : type.getFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null) {
				continue;
			}
			int index = cursor.getColumnIndexOrThrow(column.name());
			Class<?> kind = field.getType();
			if (kind == String.class) {
				field.set(model, cursor.getString(index));
			} else if (kind == Date.class) {
				field.set(model, cursor.isNull(index) ? null : new Date(cursor.getLong(index)));
			} else if (kind == long.class || kind == Long.class) {
				field.set(model, cursor.getLong(index));
			} else {
				field.set(model, cursor.getInt(index));
			}
		}
		return model;
	}
}
