/*
 * Saves and reads string values in the one private preferences file named by PREF_FILE_NAME. Each
 * value is stored through its toString and read back as a string.
 */
package za.meldatix.meraka.eosit.afis.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtility {

    public static final String   PREF_FILE_NAME = "AFIS_PREFERENCES";

    public static PreferenceUtility getInstance() {
        return ourInstance;
    }

    private PreferenceUtility() {


    }


    /**
     * getSharedPreferences returns an object whether or not anything was stored, so entries are
     * never checked here.
     */
    public static boolean exists(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceUtility.PREF_FILE_NAME, Activity.MODE_PRIVATE);
        if(sharedPreferences != null){
            return true;
        } else
            return false;
    }

    /**
     * apply writes in the background; a value such as 42 is stored as "42", and a null value fails
     * at toString.
     */
    public static void saveToPreferences(Context context, String preferenceName, Object preferenceValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceUtility.PREF_FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue.toString());
        editor.apply();
    }

    /**
     * The default goes through String.valueOf, so a null default comes back as the text "null".
     */
    public static String readFromPreferences(Context context, String preferenceName, Object defaultValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceUtility.PREF_FILE_NAME, Activity.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName, String.valueOf(defaultValue));
    }

    private static PreferenceUtility ourInstance = new PreferenceUtility();
}
