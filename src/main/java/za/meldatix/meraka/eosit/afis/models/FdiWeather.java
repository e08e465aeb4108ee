/*
 * Holds one forecast entry: a date, an FDI value with its colour string, weather values and a peak
 * hour. The constructor routes every value through its setter, so the setters' rounding of
 * temperature, humidity, rain and wind speed and the time-zone shift of the peak hour apply from
 * the start. FireInfo sorts these by date and turns the first five into display maps.
 */
package za.meldatix.meraka.eosit.afis.models;

import java.io.Serializable;
import java.util.Date;

import za.meldatix.meraka.eosit.afis.utilities.ComputationUtility;

public class FdiWeather implements Serializable {

	static final long serialVersionUID = -5712037574487821459L;

	private Date date;
	private Integer FDI;
	private String FDIColour;
	private Double temperature;
	private Double humidity;
	private Double rain;
	private Double windSpeed;
	private Double windUDirection;
	private Double windVDirection;
    /**
     * Stored already shifted into local hours; getPeakHour returns the shifted value.
     */
    private int ft;
	
	public FdiWeather(Date date, Integer FDI, String FDIColour, Double temperature, Double humidity, Double rain, Double windSpeed, Double windUDirection, Double windVDirection, int ft) {
		this.setDate(date);
		this.setFDI(FDI);
		this.setFDIColour(FDIColour);
		this.setTemperature(temperature);
		this.setHumidity(humidity);
		this.setRain(rain);
		this.setWindSpeed(windSpeed);
		this.setWindUDirection(windUDirection);
		this.setWindVDirection(windVDirection);
		this.setPeakHour(ft);
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public Integer getFDI() {
		return FDI;
	}
	
	public void setFDI(Integer FDI) {
		this.FDI = FDI;
	}
	
	public String getFDIColour() {
		return FDIColour;
	}
	
	public void setFDIColour(String FDIColour) {
		this.FDIColour = FDIColour;
	}
	
	public Double getTemperature() {
		return temperature;
	}
	
	public void setTemperature(Double temperature) {
		// The argument must be non-null, because unboxing null throws NullPointerException.
		// Math.round gives a long that is widened back to double, so 23.5 becomes 24.0 and 23.4
		// becomes 23.0; the humidity, rain and wind speed setters round the same way.
		this.temperature = (double) Math.round(temperature);
	}
	
	public Double getHumidity() {
		return humidity;
	}
	
	public void setHumidity(Double humidity) {
		this.humidity = (double) Math.round(humidity);
	}
	
	public Double getRain() {
		return rain;
	}
	
	public void setRain(Double rain) {
		this.rain = (double) Math.round(rain);
	}
	
	public Double getWindSpeed() {
		return windSpeed;
	}
	
	public void setWindSpeed(Double windSpeed) {
		this.windSpeed = (double) Math.round(windSpeed);
	}
	
	public Double getWindUDirection() {
		return windUDirection;
	}
	
	public void setWindUDirection(Double windUDirection) {
		this.windUDirection = windUDirection;
	}
	
	public Double getWindVDirection() {
		return windVDirection;
	}
	
	public void setWindVDirection(Double windVDirection) {
		this.windVDirection = windVDirection;
	}
	
	public int getPeakHour() {
		return ft;
	}
	
	public void setPeakHour(int ft) {
		// The offset from getTzOffset is divided by 60 in integer division and added, so an offset
		// of 120 turns 12 into 14 and an offset of 90 adds only 1. Passing in a value read from
		// getPeakHour shifts it a second time.
		this.ft = ft + (ComputationUtility.getTzOffset() / 60);
	}
	
	public String toString() {
		// Dereferences the date, so this needs a non-null date.
		return "[" + this.getDate().toLocaleString() + "] FDI: " + this.getFDI() + ", Temp: " + this.getTemperature() + ", Wind: " + this.getWindSpeed() + " , Rain: " + this.getRain() + ", Humidity: " + this.getHumidity() + ", Peak Hour: " + this.getPeakHour();
	}
}
