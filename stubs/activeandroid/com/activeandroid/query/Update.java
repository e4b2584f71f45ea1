/* Stand-in for ActiveAndroid's Update (see com.activeandroid.ActiveAndroid). */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Update {
	private final Class<? extends Model> mType;
	private String mSet;
	private String mWhere;
	private final List<Object> mArgs = new ArrayList<Object>();

	public Update(Class<? extends Model> table) {
		mType = table;
	}

	/**
	 * Returns this Update, which carries where and execute itself; ActiveAndroid's set returns a
	 * separate Set object that carries them.
	 */
	public Update set(String set, Object... args) {
		mSet = set;
		mArgs.addAll(Arrays.asList(args));
		return this;
	}

	public Update where(String where, Object... args) {
		mWhere = where;
		mArgs.addAll(Arrays.asList(args));
		return this;
	}

	public void execute() {
		Object[] args = new Object[mArgs.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = ActiveAndroid.toSql(mArgs.get(i));
		}
		ActiveAndroid.getDatabase().execSQL("UPDATE " + ActiveAndroid.tableOf(mType) + " SET " + mSet
				+ (mWhere == null ? "" : " WHERE " + mWhere), args);
	}
}

