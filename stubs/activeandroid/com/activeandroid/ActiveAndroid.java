/*
 * Stand-in for the ActiveAndroid ORM, which no registry here serves. It holds only the members this
 * project calls, written from those calls, and keeps its rows in Android's SQLite. A table is
 * created from its model's annotations the first time a query or save reaches it.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
	private static SQLiteDatabase sDatabase;
	private static final Set<Class<?>> sCreated = new HashSet<Class<?>>();

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		dispose();
		sDatabase = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized void dispose() {
		if (sDatabase != null) {
			sDatabase.close();
		}
		sDatabase = null;
		sCreated.clear();
	}

	public static void execSQL(String sql) {
		getDatabase().execSQL(sql);
	}

	public static synchronized SQLiteDatabase getDatabase() {
		if (sDatabase == null) {
			throw new IllegalStateException("ActiveAndroid.initialize was not called");
		}
		return sDatabase;
	}

	/**
	 * The table name of a model class, creating the table and its indexes on first use.
	 */
	public static synchronized String tableOf(Class<?> type) {
		String name = type.getAnnotation(Table.class).name();
		if (sCreated.contains(type)) {
			return name;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : type.getFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				sql.append(", ").append(column.name()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
			}
		}
		getDatabase().execSQL(sql.append(")").toString());
		for (Field field : type.getFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column != null && column.index()) {
				getDatabase().execSQL("CREATE INDEX IF NOT EXISTS index_" + name + "_" + column.name() + " ON " + name + " (" + column.name() + ")");
			}
		}
		sCreated.add(type);
		return name;
	}

	/**
	 * A query argument as SQLite binds it: dates as epoch milliseconds.
	 */
	public static Object toSql(Object value) {
		return value instanceof Date ? ((Date) value).getTime() : value;
	}
}
