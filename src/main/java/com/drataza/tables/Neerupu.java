package com.drataza.tables;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A push registration id waiting to be sent to the push server.
 */
@Table(name = "Neerupu")
public class Neerupu extends Model {
	@Column(name = "MESSAGEID")
	public String MESSAGEID;

	/**
	 * Rows come back in insertion (Id) order, or null if the query fails.
	 */
	public static List<Neerupu> getAll() {
		try {
			return new Select().from(Neerupu.class).orderBy("Id ASC").execute();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Deletes every row. Any failure is swallowed.
	 */
	public static void reset() {
		try {
			new Delete().from(Neerupu.class).execute();
		} catch (Exception e) {
		}
	}
}
