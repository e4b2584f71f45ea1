/*
 * Maps one table of draws through ActiveAndroid, with static helpers that read every row or delete
 * every row, each catching its own exceptions.
 */
package com.drataza.tables;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * One draw of a game, as the games reply gives it. Text columns hold MiddleWare.encrypt(...)ed values.
 */
@Table(name = "Villiyatu")
public class Villiyatu extends Model {
	@Column(name = "VILLIYATU_EN")
	public String VILLIYATU_EN;
	@Column(name = "KUZHU_EN")
	public String KUZHU_EN;
	@Column(name = "ARASU_EN")
	public String ARASU_EN;
	@Column(name = "KULUKAL_EN")
	public String KULUKAL_EN;
	@Column(name = "KULUKAL_THETHI")
	public String KULUKAL_THETHI;
	@Column(name = "KULUKAL_NEARAM")
	public String KULUKAL_NEARAM;
	@Column(name = "VILLAI")
	public String VILLAI;
	@Column(name = "NEARAM_VINADIGAL")
	public int NEARAM_VINADIGAL;
	@Column(name = "KUZHU_PEYAR")
	public String KUZHU_PEYAR;
	@Column(name = "VILAIYATU_PEYAR")
	public String VILAIYATU_PEYAR;
	@Column(name = "SELLUPATIAGUM")
	public String SELLUPATIAGUM;
	@Column(name = "VILAMPARA_PEYAR")
	public String VILAMPARA_PEYAR;

	/**
	 * Rows come back in ascending Id order, which with ActiveAndroid's auto-increment key is
	 * insertion order; any query failure gives null rather than an empty list, so callers must
	 * check for null.
	 */
	public static List<Villiyatu> getAll() {
		try {
			return new Select().from(Villiyatu.class).orderBy("Id ASC").execute();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Deletes every row. Any failure is swallowed.
	 */
	public static void reset() {
		try {
			// If this delete fails, rows can remain, and a later getAll may still return old
			// draws.
			new Delete().from(Villiyatu.class).execute();
		} catch (Exception e) {
		}
	}
}
