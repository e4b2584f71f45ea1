/* Stand-in for ActiveAndroid's From (see com.activeandroid.ActiveAndroid): the rest of a select or delete. */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers no join, groupBy, limit or offset, all of which ActiveAndroid's From has.
 */
public final class From {
	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private String mWhere;
	private Object[] mArgs = new Object[0];
	private String mOrderBy;

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	public From where(String clause, Object... args) {
		mWhere = clause;
		mArgs = args;
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	/**
	 * A delete runs and gives null; a select gives its rows.
	 */
	public <T extends Model> List<T> execute() {
		String sql = (mDelete ? "DELETE" : "SELECT *") + " FROM " + ActiveAndroid.tableOf(mType)
				+ (mWhere == null ? "" : " WHERE " + mWhere);
		if (mDelete) {
			Object[] args = new Object[mArgs.length];
			for (int i = 0; i < args.length; i++) {
				args[i] = ActiveAndroid.toSql(mArgs[i]);
			}
			ActiveAndroid.getDatabase().execSQL(sql, args);
			return null;
		}
		return query(sql + (mOrderBy == null ? "" : " ORDER BY " + mOrderBy));
	}

	/**
	 * Always runs a select, even on a From built by Delete; ActiveAndroid's executeSingle on a
	 * Delete deletes and gives null.
	 */
	public <T extends Model> T executeSingle() {
		List<T> rows = query("SELECT * FROM " + ActiveAndroid.tableOf(mType) + (mWhere == null ? "" : " WHERE " + mWhere)
				+ (mOrderBy == null ? "" : " ORDER BY " + mOrderBy) + " LIMIT 1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	@SuppressWarnings("unchecked")
	private <T extends Model> List<T> query(String sql) {
		String[] args = new String[mArgs.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(ActiveAndroid.toSql(mArgs[i]));
		}
		List<T> rows = new ArrayList<T>();
		Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				rows.add((T) Model.load(mType, cursor));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}
}
