/*
 * Gathers everything known about one map location: position, name and type, the forecast, curing
 * history, past fire dates, active fires and land-cover details, plus request and parse status
 * codes for the forecast and fire fetches. Each list setter sorts the given list in place by date
 * before storing it, so after a setter call index 0 holds the earliest entry and the last index
 * the newest; getCurrentFDI, getLastCuring and getAlphaForFire depend on that order. The status
 * fields are plain ints set by callers, and the private text helpers turn them into names for the
 * toString dump. getForecastHashMap turns up to five forecast entries into string maps for
 * display.
 */
package za.meldatix.meraka.eosit.afis.models;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import za.meldatix.meraka.eosit.afis.Constants;
import za.meldatix.meraka.eosit.afis.R;
import za.meldatix.meraka.eosit.afis.utilities.ComputationUtility;

public class FireInfo implements Serializable {

	static final long serialVersionUID = -5712037574487821455L;

	/**
	 * Each comparator orders ascending by date, oldest first, and dereferences the date, so an
	 * entry with a null date throws NullPointerException while sorting.
	 */
	public class FdiForecastComparator implements Comparator<FdiWeather>{
		@Override
		public int compare(FdiWeather o1, FdiWeather o2) {

			return o1.getDate().compareTo(o2.getDate());
		}
	}

	public class CuringHistoryComparator implements Comparator<CuringSnapshot>{
		@Override
		public int compare(CuringSnapshot o1, CuringSnapshot o2) {
			return o1.getDate().compareTo(o2.getDate());
		}
	}

	public class FireHistoryComparator implements Comparator<Date>{
		@Override
		public int compare(Date o1, Date o2) {
			return o1.compareTo(o2);
		}
	}
	
	public class ActiveFireComparator implements Comparator<ActiveFire>{
		@Override
		public int compare(ActiveFire o1, ActiveFire o2) {
			return o1.getDate().compareTo(o2.getDate());
		}
	}
	
	/**
	 * status and statusFires use the statusToText codes, and statusParse and statusFiresParse the
	 * statusParseToText codes. PARSE_NONE has no name and prints as "-1000", while PARSE_ERROR
	 * starts as "ERROR".
	 */
	private int status = Constants.GET_REQUEST_STATUS_NONE;
	private int statusParse = Constants.PARSE_NONE;

	private int statusFires = Constants.GET_REQUEST_STATUS_NONE;
	private int statusFiresParse = Constants.PARSE_ERROR;

	protected ArrayList<FdiWeather> fdiWeathers;
	private ArrayList<Date> fireHistory;
	private ArrayList<ActiveFire> activeFires;
	private ArrayList<CuringSnapshot> curingHistory;
	/**
	 * lastFireFetched and lastUpdated hold epoch milliseconds, as taken by new Date(long), and
	 * stay null until set; null prints as "None" in toString and "Unknown" in
	 * getLastUpdatedString.
	 */
	private Long lastFireFetched;
 
	private Long lastUpdated;
	
	private double latitude;
	private double longitude;

	private String locationName;

	/**
	 * Stays -1 when built from a LatLng; only the FireInfoLocation constructor or setType gives it
	 * another value.
	 */
	private int type = -1;

	private String lastBurnDate;
	private String burnFreq;
	private String landCoverType;
	private String landCoverDescription;

	public FireInfo(LatLng location, String locationName) {
		this.latitude = location.latitude;
		this.longitude = location.longitude;
		this.locationName = locationName;
	}
	
	/**
	 * Reads FireInfoLocation's protected fields directly, which works because both classes are in
	 * the same package.
	 */
	public FireInfo(FireInfoLocation fireInfoLocation) {
		this.latitude = fireInfoLocation.latitude;
		this.longitude = fireInfoLocation.longitude;
		this.locationName = fireInfoLocation.locationName;
		this.type = fireInfoLocation.type;
	}
	
	/**
	 * Returns the stored list itself, so a caller's changes affect this record and can undo the
	 * date order the other methods rely on.
	 */
	public ArrayList<FdiWeather> getFdiWeather() {
		return fdiWeathers;
	}
	
	public void setFdiWeathers(ArrayList<FdiWeather> fdiWeathers) {
		// Sorts the caller's list in place and then keeps a reference to it, so the caller's list
		// is reordered too; a null list throws NullPointerException from Collections.sort.
		Collections.sort(fdiWeathers, new FdiForecastComparator());
		this.fdiWeathers = fdiWeathers;
	}

	public ArrayList<CuringSnapshot> getCuringHistory() {
		return curingHistory;
	}

	public String getLastBurnDate() {
		return lastBurnDate;
	}

	public String getBurnFreq() {
		return burnFreq;
	}

	public String getLandCoverType() {
		return landCoverType;
	}

	public String getLandCoverDescription() {
		return landCoverDescription;
	}

	public void setCuringHistory(ArrayList<CuringSnapshot> curingHistory) {
		Collections.sort(curingHistory, new CuringHistoryComparator());
		this.curingHistory = curingHistory;
	}
	
	/**
	 * The last entry is the newest only because setCuringHistory sorted by date; a missing or
	 * empty history gives null rather than a default value.
	 */
	public Integer getLastCuring() {
		if (this.curingHistory == null || this.curingHistory.size() == 0) return null;
		return this.curingHistory.get(this.curingHistory.size() - 1).getCuring();
	}

	public void setLastBurnDate(String lastBurnDate) {
		this.lastBurnDate = lastBurnDate;
	}

	public void setBurnFreq(String burnFreq) {
		this.burnFreq = burnFreq;
	}

	public void setLandCoverType(String landCoverType) {
		this.landCoverType = landCoverType;
	}

	public void setLandCoverDescription(String landCoverDescription) {
		this.landCoverDescription = landCoverDescription;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);	
	}
	
	public void setLatLng(LatLng latLng) {
		this.latitude = latLng.latitude;
		this.longitude = latLng.longitude;	
	}
	
	public String getLocationName() {
		return locationName;
	}
	
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	
	public Long getLastUpdated() {
		return lastUpdated;
	}

	/**
	 * Date.toString formats in the device's default time zone.
	 */
	public String getLastUpdatedString() {
		return (lastUpdated == null)? "Unknown" : new Date(lastUpdated).toString();
	}
	
	public void setLastUpdated(Long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	
	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusToText(status);
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatusParse() {
		return statusParse;
	}
	
	public String getStatusParseText() {
		return statusParseToText(statusParse);
	}
	
	public void setStatusParse(int statusParse) {
		this.statusParse = statusParse;
	}
	
	public int getType() {
		return type;
	}
	
	public String getTypeText() {
		return typeToText(type);
	}
	
	/**
	 * Maps the location type to the marker list it belongs in; any type not matched below gives
	 * null.
	 */
	public String getListName() {
		String listName = null;
		switch(this.type) {
			case Constants.TYPE_CURRENT_LOCATION:
				listName = Constants.CURRENT_LOCATION_MARKER_LIST;
				break;
			case Constants.TYPE_SAVED_LOCATION:
				listName = Constants.FIRE_INFO_MARKER_LIST;
				break;
			case Constants.TYPE_PIN_LOCATION:
				listName = Constants.PIN_MARKER_LIST;

		}
		return listName;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<Date> getFireHistory() {
		return fireHistory;
	}

	public void setFireHistory(ArrayList<Date> fireHistory) {
		Collections.sort(fireHistory, new FireHistoryComparator());

		this.fireHistory = fireHistory;
	}

	public ArrayList<ActiveFire> getActiveFires() {
		return activeFires;
	}

	public void setActiveFires(ArrayList<ActiveFire> activeFires) {
		Collections.sort(activeFires, new ActiveFireComparator());
		this.activeFires = activeFires;
	}
	
	public Long getLastFireFetched() {
		return lastFireFetched;
	}

	public void setLastFireFetched(Long lastFireFetched) {
		this.lastFireFetched = lastFireFetched;
	}

	public int getStatusFires() {
		return statusFires;
	}

	public String getStatusFiresText() {
		return statusToText(statusFires);
	}

	public void setStatusFires(int statusFires) {
		this.statusFires = statusFires;
	}

	public int getStatusFiresParse() {
		return statusFiresParse;
	}

	public void setStatusFiresParse(int statusFiresParse) {
		this.statusFiresParse = statusFiresParse;
	}

	public String getStatusFiresParseText() {
		return statusParseToText(statusFiresParse);
	}
	
	/**
	 * Uses the earliest-dated forecast entry, or -1 when there is none or it has no FDI value.
	 */
	public double getCurrentFDI(){
		if(fdiWeathers != null && fdiWeathers.size() > 0 && fdiWeathers.get(0).getFDI() != null)
			return fdiWeathers.get(0).getFDI();
		else
			return -1;
	}

	/**
	 * Unlike getCurrentFDI this does not check the first entry's FDI, so it returns that entry's
	 * colour even when it is null; black "#000000" covers only a missing or empty list.
	 */
	public String getCurrentFDIColor(){
		if(fdiWeathers != null && fdiWeathers.size() > 0)
			return fdiWeathers.get(0).getFDIColour();
		else
			return "#000000";
	}
	
	/**
	 * Unknown codes fall back to their decimal text, so a status matching no constant, such as 7,
	 * gives "7".
	 */
	private String statusToText(int status) {
		String statusString = null;
		
		switch (status) {
			case Constants.GET_REQUEST_STATUS_NONE:
				statusString = "NONE";
				break;
			case Constants.GET_REQUEST_STATUS_IN_PROGRESS:
				statusString = "IN_PROGRESS";
				break;
			case Constants.GET_REQUEST_STATUS_SUCCESS:
				statusString = "SUCCESS";
				break;
			case Constants.GET_REQUEST_STATUS_FAIL:
				statusString = "FAILED";
				break;
			default:
				statusString = "" + status;
				break;
		}
		
		return statusString;
	}
	
	/**
	 * Uses the same fallback, so a type never set prints "-1" unless Constants.TYPE_NONE is -1.
	 */
	private String typeToText(int type) {
		String typeString = null;
		
		switch (type) {
			case Constants.TYPE_NONE:
				typeString = "NONE";
				break;
			case Constants.TYPE_CURRENT_LOCATION:
				typeString = "CURRENT_LOCATION";
				break;
			case Constants.TYPE_SAVED_LOCATION:
				typeString = "SAVED_LOCATION";
				break;
			case Constants.TYPE_PIN_LOCATION:
				typeString = "PIN_LOCATION";
				break;
			default:
				typeString = "" + type;
				break;
		}
		
		return typeString;
	}
	
	private String statusParseToText(int statusParse) {
		String statusParseString = null;
		
		switch (statusParse) {
			case Constants.PARSE_SERVER_DOWN:
				statusParseString = "SERVER_DOWN";
				break;
			case Constants.PARSE_VALID:
				statusParseString = "VALID";
				break;
			case Constants.PARSE_NO_DATA:
				statusParseString = "NO_DATA";
				break;
			case Constants.PARSE_ERROR:
				statusParseString = "ERROR";
				break;
			default:
				statusParseString = "" + statusParse;
				break;
		}
		
		return statusParseString;
	}
	
	/**Returns the transparency metric for the active fire marker
	 */
	public float getAlphaForFire(ActiveFire activeFire) {
        
		// Needs activeFires non-null and non-empty and sorted by setActiveFires, so index 0 holds
		// the oldest fire and the last index the newest.
		Date first = this.activeFires.get(0).getDate();

		Date newest = this.activeFires.get(this.activeFires.size() - 1).getDate();

		Date fire_time = activeFire.getDate();

		// Both gaps are millisecond counts; wrapping them in Date only carries the long through to
		// getTime.
		Date latest_date_diff = new Date(newest.getTime() - fire_time.getTime());
		Date total_date_diff = new Date(newest.getTime() - first.getTime());

		// Long division truncates before the float conversion, so gaps count in whole hours: 5.5
		// hours becomes 5 and any gap under an hour becomes 0.
		float latest_diff = latest_date_diff.getTime() / (3600000L);// 1000*60*60 miliseconds
		float total_diff = total_date_diff.getTime() / (3600000L);// 1000*60*60 miliseconds
				
		// The newest fire gives 1 and the oldest 0. For example, with fires from 00:00 to 10:00,
		// one at 04:30 gives 5 of 10 hours and alpha 0.5. Fires all within the newest hour are
		// all newest and give 1.
		return total_diff == 0 ? 1 : 1 - (latest_diff / total_diff);
	}
	
	/**
	 * showForecast is unboxed, so passing null throws NullPointerException.
	 */
	public String toString(Boolean showForecast) {
		String lastUpdatedString  = null;
		String lastUpdatedFireString  = null;
		
		if (lastUpdated == null) {
			lastUpdatedString = "None";
		} else {
			lastUpdatedString = ComputationUtility.dateToString(new Date(lastUpdated));
		}
		
		if (lastFireFetched == null) {
			lastUpdatedFireString = "None";
		} else {
			lastUpdatedFireString = ComputationUtility.dateToString(new Date(lastFireFetched));
		}
		
		String result = 	"| Type: " 			+ typeToText(type) + " |" +
							"\n| Name: " 			+ locationName + " |" +
							"\n| LatLng: " 		+ latitude + ", " + longitude + " |" +
							"\n| Current FDI: " + getCurrentFDI() + " |" + 
							"\n| FDI Updated: " 	+ lastUpdatedString + " |" +
							"\n| FDI Status: " 	+ statusToText(status) + " |" +
							"\n| FDI Info: " 		+ statusParseToText(statusParse) + " |" +
							"\n| Fires Updated: " 	+ lastUpdatedFireString + " |" +
							"\n| Fires Status: " 	+ statusToText(statusFires) + " |" +
							"\n| Fires Info: " 		+ statusParseToText(statusFiresParse) + " |" +
							"\nLast Burned: " 	+ lastBurnDate +
							", Burn Frequency: " 	+ burnFreq +
							", Land Cover Type: " + landCoverType +
							", Land Cover Description: " + landCoverDescription;
		
		// Each forecast entry goes on its own line in date order; a null list prints "NULL"
		// instead.
		if (showForecast) {
			result += "\nForecast:\n";
			if (fdiWeathers != null) {
				for (int i = 0; i < fdiWeathers.size(); i++) {
					result += fdiWeathers.get(i).toString() + "\n";
				}
			} else {
				result += "NULL";
			}
		}
		
		return result;
			
	}
		
	/**
	 * The plain form leaves the forecast out.
	 */
	public String toString() {
		return toString(false);
	}


	/**Returns all the hashmap data for the forecast displays.
	 * Multiple hashmap objects of the same type.
	 */
	public ArrayList<HashMap<String, String>> getForecastHashMap(){
		
		// One map per forecast entry, every value a String and each missing value "?".
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		int no_of_days_available = 0;
		
		// Only the first five entries, the five earliest dates, are used, so 7 entries give 5 maps
		// and 3 give 3; a null or empty list gives an empty result.
		if(fdiWeathers == null) 
			no_of_days_available = 0;
		else if (fdiWeathers.size() > 5)
			no_of_days_available = 5;// forecasts for 5 days
		else
			no_of_days_available = fdiWeathers.size();
		
		for (int i = 0; i < no_of_days_available; i++) {
			FdiWeather fdiWeather = fdiWeathers.get(i);
			HashMap<String, String> item = new HashMap<String, String>();
			
			// Every entry gets the same drawable resource id, written as decimal text.
			String FDI_icon = Integer.toString(R.drawable.fire_report_tabbar);
			String tempValue;
			if(fdiWeather.getTemperature() == null)
				tempValue = "?";
			else
				tempValue = String.valueOf(fdiWeather.getTemperature().intValue()); 
			String windSpeed;
			if(fdiWeather.getWindSpeed() == null)
				windSpeed = "?";
			else
				windSpeed = String.valueOf(fdiWeather.getWindSpeed().intValue()); 
			String weekDay;
			if(fdiWeather.getDate() == null)
				weekDay = "?";
			else {
				weekDay = fdiWeather.getDate().toString(); // date
				// This keeps the weekday abbreviation that leads Date.toString's
				// "EEE MMM dd HH:mm:ss zzz yyyy" form.
				weekDay = weekDay.substring(0, weekDay.indexOf(" "));
			}
			String windUDirection;
			if(fdiWeather.getWindUDirection() == null)
				windUDirection = "?";
			else
				windUDirection = String.valueOf(fdiWeather.getWindUDirection()); // windUdirection
			String windVDirection;
			if(fdiWeather.getWindVDirection() == null)
				windVDirection = "?";
			else
				windVDirection = String.valueOf(fdiWeather.getWindVDirection()); // windVdirection
			String FDILabel= "FDI";
			String rhLabel = "RH";
			String humidityValue;
			if(fdiWeather.getHumidity() == null)
				humidityValue = "?";
			else
				humidityValue = String.valueOf(fdiWeather.getHumidity().intValue()); // humidity value
			String dateValue;
			if(fdiWeather.getDate() == null)
				dateValue = "?";
			else
				dateValue = (fdiWeather.getPeakHour() + ":00"); // clock/time
			String FDIValue;
			if(fdiWeather.getFDI() == null)
				FDIValue = "?";
			else
				FDIValue = String.valueOf(fdiWeather.getFDI().intValue()); // FDI Value
			
			// putting all the data in hashmap object
			
			item.put("FDI_icon", FDI_icon);
			item.put("tempValue", tempValue);
			item.put("windSpeed",  windSpeed);
			item.put("weekDay",  weekDay);
			item.put("windUDirection", windUDirection);
			item.put("windVDirection",  windVDirection);
			item.put("FDILabel",  FDILabel);
			item.put("rhLabel",  rhLabel);
			item.put("humidityValue",  humidityValue + " \u0025"); // Percentage symbol
			item.put("dateValue",  dateValue);
			item.put("FDIValue", FDIValue);
			
			data.add(item);
		}
		
		return data;
	}
}
