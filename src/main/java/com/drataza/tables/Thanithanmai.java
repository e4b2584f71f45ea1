package com.drataza.tables;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

/**
 * The terminal details: stake limits per class, the stake multiple and the minimum total.
 */
@Table(name = "Thanithanmai")
public class Thanithanmai extends Model {
	@Column(name = "MAX_STAKE_3")
	public int MAX_STAKE_3;
	@Column(name = "MAX_STAKE_4")
	public int MAX_STAKE_4;
	@Column(name = "MAX_STAKE_5")
	public int MAX_STAKE_5;
	@Column(name = "MAX_STAKE_6")
	public int MAX_STAKE_6;
	@Column(name = "MUL_STAKE")
	public int MUL_STAKE;
	@Column(name = "MIN_STAKE")
	public int MIN_STAKE;

	/**
	 * Deletes every row. Any failure is swallowed.
	 */
	public static void reset() {
		try {
			new Delete().from(Thanithanmai.class).execute();
		} catch (Exception e) {
		}
	}
}
