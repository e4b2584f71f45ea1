/*
 * Maps the Pottiyil table through ActiveAndroid, with one instance per row. Static helpers return
 * every row in Id order (null on failure), wipe the table and restart its id sequence, or set
 * NILAVARAM on rows matched by POTTI_EN.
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

@Table(name = "Pottiyil")
public class Pottiyil extends Model {
	@Column(name = "POTTI_EN")
	public String POTTI_EN;
	@Column(name = "ETHIR_VEEDU")
	public String ETHIR_VEEDU;
	@Column(name = "NAMMA_VEEDU")
	public String NAMMA_VEEDU;
	@Column(name = "NILAVARAM")
	public int NILAVARAM;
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

	public static List<Pottiyil> getAll() {
		try {
			return new Select().from(Pottiyil.class).orderBy("Id ASC")
					.execute();
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Runs three steps in order: a raw delete of all rows, removal of the table's sqlite_sequence
	 * entry so new ids restart from 1, and a query-API delete. An exception at any step skips the
	 * rest silently.
	 */
	public static void reset() {
		try {
			ActiveAndroid.execSQL("delete from " + Pottiyil.class.getSimpleName() + ";");
			ActiveAndroid.execSQL("delete from sqlite_sequence where name='"
					+ Pottiyil.class.getSimpleName() + "';");
			new Delete().from(Pottiyil.class).execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Sets NILAVARAM to nv on rows whose POTTI_EN matches the bound id. If nothing matches, no row
	 * changes, and exceptions are swallowed.
	 */
	public static void updateNilavaram(int nv, int id) {
		try {
			new Update(Pottiyil.class).set("NILAVARAM= ?", nv)
					.where("POTTI_EN = ?", id).execute();
		} catch (Exception e) {
		}
	}
}
