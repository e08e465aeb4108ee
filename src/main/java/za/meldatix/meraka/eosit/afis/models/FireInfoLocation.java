/*
 * Keeps just the name, position and type of a location in Serializable form; FireInfo's
 * constructor copies these fields to build a full record, and the copy constructor duplicates one
 * instance field by field.
 */
package za.meldatix.meraka.eosit.afis.models;

import java.io.Serializable;

public class FireInfoLocation implements Serializable {
	
	static final long serialVersionUID = -5712037574487821457L;

	protected int type = -1;
	protected double latitude;
	protected double longitude;
	protected String locationName;
	
	public FireInfoLocation(String locationName, double latitude, double longitude, int type) {
		this.locationName = locationName;
		this.latitude = latitude;
		this.longitude = longitude;
		this.type = type;
	}
	
	public FireInfoLocation(FireInfoLocation fireInfoLocation) {
		this.locationName = fireInfoLocation.locationName;
		this.latitude  = fireInfoLocation.latitude;
		this.longitude  = fireInfoLocation.longitude;
		this.type =fireInfoLocation.type;
	}
}
