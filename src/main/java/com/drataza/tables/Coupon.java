/*
 * Maps the Coupon table through ActiveAndroid, with one instance per row. Static helpers read
 * every row, empty the table, or set NILAVARAM for a given COUPON_ID, and each helper swallows its
 * own failures.
 */
package com.drataza.tables;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.Date;
import java.util.List;

@Table(name = "Coupon")
public class Coupon extends Model {
	@Column(name = "COUPON_ID")
	public int COUPON_ID;
	@Column(name = "COUPON_NAME")
	public String COUPON_NAME;
	@Column(name = "NILAVARAM")
	public int NILAVARAM;
	@Column(name = "COUPON_SCHEME")
	public String COUPON_SCHEME;
	@Column(name = "COUPON_DESC")
	public String COUPON_DESC;
	@Column(name = "VILLIYATU_EN")
	public String VILLIYATU_EN;
	@Column(name = "kuudulthal1")
	public int kuudulthal1;
	@Column(name = "kuudulthal2")
	public int kuudulthal2;
	@Column(name = "kuudulthal3")
	public String kuudulthal3;
	@Column(name = "neeramuthirai")
	public String neeramuthirai;
	@Column(name = "kuudulthal4")
	public String kuudulthal4;
	@Column(name = "kuudulthal5")
	public String kuudulthal5;
	@Column(name = "timestamp", index = true)
	public Date timestamp;

	/**
	 * Rows come back in ascending order of ActiveAndroid's Id column. Any exception returns null
	 * rather than an empty list, so callers must check for both.
	 */
	public static List<Coupon> getAll() {
		try {
			return new Select().from(Coupon.class).orderBy("Id ASC").execute();
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Clears every Coupon row and its sqlite_sequence entry, so new Coupon ids start again
	 * from 1. A failure ends the method silently and skips the later steps.
	 */
	public static void reset() {
		try {
			ActiveAndroid.execSQL("delete from " + Coupon.class.getSimpleName() + ";");
			// The sqlite_sequence entry is keyed by table name, which matches the simple class
			// name "Coupon" used in @Table.
			ActiveAndroid.execSQL("delete from sqlite_sequence where name='"
					+ Coupon.class.getSimpleName() + "';");
			// Clears the table again through the query API after the raw SQL delete, so it
			// normally finds no rows.
			new Delete().from(Coupon.class).execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Sets NILAVARAM to nv on every row whose COUPON_ID equals id. A missing id changes nothing,
	 * and errors are dropped silently.
	 */
	public static void updateNilavaram(int nv, int id) {
		try {
			new Update(Coupon.class).set("NILAVARAM= ?", nv)
					.where("COUPON_ID = ?", id).execute();
		} catch (Exception e) {
		}
	}
}
