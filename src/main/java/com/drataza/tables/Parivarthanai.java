package com.drataza.tables;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

/**
 * The last purchase request (Thagaval, encrypted) and its state: 1 sent, 2 answered.
 */
@Table(name = "Parivarthanai")
public class Parivarthanai extends Model {
	@Column(name = "Thagaval")
	public String Thagaval;
	@Column(name = "Thagaval_Nilavaram")
	public int Thagaval_Nilavaram;

	/**
	 * Deletes every row. Any failure is swallowed.
	 */
	public static void reset() {
		try {
			new Delete().from(Parivarthanai.class).execute();
		} catch (Exception e) {
		}
	}
}
