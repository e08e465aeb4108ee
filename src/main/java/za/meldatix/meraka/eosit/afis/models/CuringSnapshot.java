/*
 * Pairs an integer curing value with the date it applies to; FireInfo sorts lists of these by date
 * and reads the last one as the current curing.
 */
package za.meldatix.meraka.eosit.afis.models;

import java.io.Serializable;
import java.util.Date;

public class CuringSnapshot implements Serializable {

	static final long serialVersionUID = -5712037574487821471L;

	private int curing;
	private Date date;
	
	public CuringSnapshot(int curing, Date date) {
		this.curing = curing;
		this.date = date;
	}
	
	public int getCuring() {
		return curing;
	}
	
	public void setCuring(int curing) {
		this.curing = curing;
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
}
