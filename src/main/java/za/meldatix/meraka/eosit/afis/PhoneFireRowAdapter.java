/*
 * Builds one forecast row per map in locationMap, reading every field as a string by key. getView
 * reuses a recycled row when one is given. It rotates an arrow bitmap to the wind direction taken
 * from the U and V components, colours the FDI icon and value by FDI band, and converts
 * temperature and wind to the profile's units. A missing or non-numeric FDIValue, tempValue or
 * windSpeed makes parsing throw and is not caught.
 */
package za.meldatix.meraka.eosit.afis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.stores.ProfileStore;

public class PhoneFireRowAdapter extends BaseAdapter {
    static final String TAG = "PhoneFireRowAdapter";
    LayoutInflater inflater;
    Context context;
    /**
     * Each entry is one row keyed by field name, for example "FDIValue", "tempValue" and
     * "windUDirection".
     */
    ArrayList<HashMap<String, String>> locationMap = new ArrayList<HashMap<String, String>>();
    FireInfo currentLocation;

    public PhoneFireRowAdapter(Context context, ArrayList<HashMap<String, String>> locationMap, FireInfo currentLocation) {
        this.context = context;
        this.locationMap = locationMap;
        this.currentLocation = currentLocation;
    }

    @Override
    public int getCount() {
        return locationMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through getItem or getItemId; rows are built straight from
        // locationMap by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView;

        // A recycled row skips inflation, but every field below is still rewritten so no old
        // values remain.
        if (itemView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.fire_info_row, parent, false);
        }

        TextView tempValue = (TextView) itemView.findViewById(R.id.tempValue);
        TextView weekDay = (TextView) itemView.findViewById(R.id.weekDay);
        TextView windSpeed = (TextView) itemView.findViewById(R.id.windSpeed);
        TextView FDILabel = (TextView) itemView.findViewById(R.id.FDILabel);
        TextView rhLabel = (TextView) itemView.findViewById(R.id.rhLabel);
        TextView humidityValue = (TextView) itemView.findViewById(R.id.humidityValue);
        TextView dateValue = (TextView) itemView.findViewById(R.id.dateValue);
        TextView FDIValue = (TextView) itemView.findViewById(R.id.FDIValue);
        ImageView FDI_icon = (ImageView) itemView.findViewById(R.id.FDI_icon);
        ImageView wind_directionicon = (ImageView) itemView.findViewById(R.id.windDirectionIcon);

        //The following calculates the wind direction
        Bitmap imgIcon = BitmapFactory.decodeResource((context.getResources()), R.drawable.arrow);
        Matrix matrix = new Matrix();
        Double angle;
        Double windUDirection = 0.0, windVDirection = 0.0;
        try {
            // A missing component makes parseDouble throw NullPointerException. That component
            // then stays 0.0, and with both missing the arrow is not rotated.
            windUDirection = Double.parseDouble(locationMap.get(position).get("windUDirection"));
            windVDirection = Double.parseDouble(locationMap.get(position).get("windVDirection"));
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        // atan2(u, v) measures the angle from the V axis toward U. For example u = 1, v = 0 gives
        // 90°, and u = -1, v = 0 gives -90°.
        angle = Math.toDegrees(Math.atan2(windUDirection, windVDirection));
        // The cast truncates toward zero, so -45.7 becomes -45.
        int intAngle = (int) angle.doubleValue();

        // Negative angles are shifted into 0 to 359. For example -90 becomes 270 and -45 becomes
        // 315.
        if (intAngle < 0) {
            intAngle = intAngle + 360;
        }

        matrix.postRotate(intAngle);
        // Creates a new rotated bitmap for every row drawn, sized from the source arrow and
        // filtered for smoother edges.
        Bitmap icon = Bitmap.createBitmap(imgIcon, 0, 0, imgIcon.getWidth(), imgIcon.getHeight(), matrix, true);
        wind_directionicon.setImageBitmap(icon);

        int FDI = Integer.parseInt(locationMap.get(position).get("FDIValue"));
        int iconColor = colorCode(FDI);

        Drawable d = context.getResources().getDrawable(R.drawable.fire_report_tabbar);
        d.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        FDI_icon.setColorFilter(iconColor);

        weekDay.setText(locationMap.get(position).get("weekDay"));

        String tempUnit =  ProfileStore.getTempUnit( context);
        String windSpeedUnit = ProfileStore.getWindUnit( context);

        // Values are rounded before converting. 25.6 rounds to 26, which is 78.8 in Fahrenheit,
        // shown as 78. Wind of 20.4 rounds to 20, which is 12.43 in m/h, shown as 12.
        double tempVal = Math.round(Double.parseDouble(locationMap.get(position).get("tempValue")));
        double windVal = Math.round(Double.parseDouble(locationMap.get(position).get("windSpeed")));

        if (tempUnit.equals("°F")) //We need to convert to Farenheit
            tempVal = (1.8 * tempVal) + 32;

        tempValue.setText((int) tempVal + " " + tempUnit); // Set this the temperature and unit
        if (windSpeedUnit.equals("m/h")) //We need to convert to miles per hour
            windVal = 0.621371 * windVal;

        windSpeed.setText((int) windVal + " " + windSpeedUnit);

        FDILabel.setText(locationMap.get(position).get("FDILabel"));
        rhLabel.setText(locationMap.get(position).get("rhLabel"));

        humidityValue.setText(locationMap.get(position).get("humidityValue"));
        dateValue.setText(locationMap.get(position).get("dateValue"));

        int FDIValColor = colorCode(Integer.parseInt(locationMap.get(position).get("FDIValue")));
        FDIValue.setText("" + locationMap.get(position).get("FDIValue"));
        FDIValue.setTextColor(FDIValColor);

        return itemView;
    }

    /**
     * An FDI below 0 or above 100 returns 0, a fully transparent colour, so the icon and value
     * become invisible.
     */
    private int colorCode(int FDI) {
        int iconColor = 0;
        if (FDI >= 0 && FDI <= 20) {
            iconColor = android.graphics.Color.BLUE; //if its between 0 and 20 make it Blue
        } else if (FDI > 20 && FDI <= 45) {
            iconColor = android.graphics.Color.GREEN; //if its between 21 and 45 make it green
        } else if (FDI > 45 && FDI <= 60) {
            iconColor = android.graphics.Color.YELLOW; //if its between 46 and 60 make it yellow
        } else if (FDI > 60 && FDI <= 75) {
            iconColor = android.graphics.Color.parseColor("#FFA500"); //if its between 61 and 75 make it Orange
        } else if (FDI > 75 && FDI <= 100) {
            iconColor = android.graphics.Color.RED;     //if its between 76 and 100 make it Red
        }

        return iconColor;
    }

}
