/*
 * Maps the Kuripu table, which holds a stored string, a NILAVARAM value and a timestamp. Helpers
 * read all rows in Id order or delete the rows older than a given moment.
 */
package com.drataza.tables;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.drataza.core.MiddleWare;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Table(name = "Kuripu")
public class Kuripu extends Model {
	@Column(name = "THARAVU")
	public String THARAVU;
	@Column(name = "NILAVARAM")
	public int NILAVARAM;
	@Column(name = "neeramuthirai")
	public String neeramuthirai;

	@Column(name = "timestamp", index = true)
	public Date timestamp;

	public static List<Kuripu> getAll() {
		try {
			return new Select().from(Kuripu.class).orderBy("Id ASC").execute();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Loads time into the calendar from MiddleWare.getVC_Calendar and deletes the rows whose
	 * timestamp is strictly earlier than its millisecond value. Rows at exactly that time are
	 * kept, and a null time throws inside the try, so nothing is deleted.
	 */
	public static void resetData(Date time) {
		try {
			Calendar vCal = MiddleWare.getVC_Calendar();
			vCal.setTime(time);
			new  Delete().from(Kuripu.class)
			.where("timestamp < ?", vCal.getTimeInMillis()).execute();
		}catch (Exception e){}
	}

}
