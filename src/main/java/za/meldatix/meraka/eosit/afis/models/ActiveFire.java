/*
 * Holds one detected fire: brightness, FRP and position as boxed doubles plus a Date, with helpers
 * that turn the position into a map LatLng and the date into display text. It is Serializable so
 * it can be stored inside FireInfo, which sorts its list of these by date.
 */
package za.meldatix.meraka.eosit.afis.models;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActiveFire implements Serializable {
   
	final static String TAG = "ActiveFire";

	static final long serialVersionUID = 149012085972420753L;

	/**
	 * These four are only ever assigned from primitive doubles by the constructor and setters, so
	 * they are never null despite the boxed type.
	 */
	Double brightness;
    Double frp;
    Double latitude;
    Double longitude;
    Date date;


	public ActiveFire(double brightness, double frp, double latitude, double longitude, long time) {
		this.brightness = brightness;
		this.frp = frp;
		this.latitude = latitude;
		this.longitude = longitude;
		// time is in seconds since the epoch and Date wants milliseconds, so 1,000 seconds becomes
		// 1,000,000 ms; the long operand makes the product long, so it does not overflow int.
		this.date = new Date(1000 * time);
	}
    
    public double getBrightness() {
		return brightness;
	}


	public void setBrightness(double brightness) {
		this.brightness = brightness;
	}


	public Double getFrp() {
		return frp;
	}


	public void setFrp(double frp) {
		this.frp = frp;
	}


	public Double getLatitude() {
		return latitude;
	}


	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}


	public Double getLongitude() {
		return longitude;
	}


	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public LatLng getLatLng() {
		return new LatLng(this.latitude, this.longitude);
	}
	
	public Date getDate() {
		return date;
	}
	
	public String getDateText() {
		// A new formatter is built on each call and uses the device's default time zone, with
		// 24-hour hours, so 2 pm shows as 14:00.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd : HH:mm");
		
		return df.format(this.date);
	}

	public void setTime(Date time) {
		this.date = time;
	}



	public String toString() {
		return "Active Fire::" + 
		"\n---------------------------------------------------------" + 
		"\nTime: " + this.getDateText() + 
		"\nBrightness: " + this.brightness +
		"\nFRP: " + this.frp + 
		"\nLocation: LAT/LON(" + this.latitude + "," + this.longitude + ")\n";
	}
}
