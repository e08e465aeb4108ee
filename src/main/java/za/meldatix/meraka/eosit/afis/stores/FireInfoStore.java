/*
 * Keeps the app's locations in static memory as one current-location entry, one dropped pin and a
 * list of saved locations, and moves that state between intents, instance-state bundles and two
 * private files. Loading tries an intent first, then a bundle, then the files, stopping at the
 * first source that supplies the saved list. Adding or refreshing an entry checks its status and
 * age, marks it in progress, and starts a background forecast or nearby-fires task that reports
 * through caller-supplied callbacks. A combined view orders the pin, then the current location,
 * then saved entries, for list positions. The nested file handler writes the full serialized list
 * plus a backup of plain location records, and reads the backup when the full list no longer
 * deserializes.
 */
package za.meldatix.meraka.eosit.afis.stores;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

import za.meldatix.meraka.eosit.afis.Constants;
import za.meldatix.meraka.eosit.afis.R;
import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.models.FireInfoLocation;
import za.meldatix.meraka.eosit.afis.network.GetFdiForecast;
import za.meldatix.meraka.eosit.afis.network.GetNearbyFires;
import za.meldatix.meraka.eosit.afis.utilities.ComputationUtility;

/**
 * All state lives in static fields, so every caller in the process shares the same entries, and
 * the intent and bundle loaders replace the saved list rather than merging into it.
 */
public class FireInfoStore {
    private static final String TAG = "FireInfoStore";
    private static final String StorageTAG = "FireInfoList";
    private static final String StorageBackupTAG = "FireInfoListBackup";
    private static final String CurrentLocationTAG = "CurrentLocation";

    /**
     * A negative interval is what isUpdatable and isUpdatableFires treat as "update now".
     */
    private static final double FORCE_UPDATE = -1.00;
    /**
     * Because this is non-null, needsUpdate measures freshness against the time left until 23:00
     * rather than a fixed interval.
     */
    private static final Double FORECAST_UPDATE_TIME = (double) Constants.DAYS;
    private static final double FORECAST_UPDATE_INTERVAL = 2 * Constants.HOURS;
    /**
     * Set to FORCE_UPDATE, so nearby-fire requests are not throttled by age.
     */
    private static final double NEARBY_FIRES_UPDATE_INTERVAL = FORCE_UPDATE;

    private static FireInfoStore ourInstance = new FireInfoStore();

    /**
     * Holds only saved entries; the current-location and pin entries are kept apart and are not
     * written to the files by save(Context).
     */
    private static ArrayList<FireInfo> fireLocations = new ArrayList<>();

    private static FireInfo pinLocation;
    private static FireInfo currentLocation;

    public static FireInfoStore getInstance() {
        return ourInstance;
    }

    private FireInfoStore() {
    }

    public static FireInfo getFireLocationAt(int pos) {
        return fireLocations.get(pos);
    }

    public static ArrayList<FireInfo> getFireLocations() {
        return fireLocations;
    }

    public static FireInfo getPinLocation() {
        return pinLocation;
    }

    public static void setPinLocation(FireInfo pin) {
        pinLocation = pin;
    }

    /**
     * Counts the saved locations whose name is contained in the given location's name.
     */
    private static int getUniqueCount(FireInfo fireInfo) {
        int count = 0;
        for (int i = 0; i < fireLocations.size(); i++) {
            // Matching is by substring, so a saved "A" is counted for a new name "AB", and an
            // empty saved name is contained in every name.
            if (fireInfo.getLocationName().contains(fireLocations.get(i).getLocationName())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Requires pinLocation to be non-null. It renames the default pin label, then appends a suffix
     * when earlier saved names occur inside it. Example: if exactly one saved name is contained in
     * the new name, the count is 1 and "2" is appended. The pin then moves into the saved list and
     * is persisted.
     */
    public static void setPinToSaved(Context context) {
        pinLocation.setType(Constants.TYPE_SAVED_LOCATION);
        if (pinLocation.getLocationName().equals(context.getString(R.string.pin_location_name))) {
            pinLocation.setLocationName(context.getString(R.string.pin_location_name_saved));
        }
        int unique_count = FireInfoStore.getUniqueCount(pinLocation);
        if (unique_count > 0) {
            pinLocation.setLocationName(pinLocation.getLocationName() + String.valueOf(unique_count + 1));
        }
        fireLocations.add(pinLocation);
        pinLocation = null;
        save(context);
    }

    public static FireInfo getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(FireInfo loc) {
        currentLocation = loc;
    }

    /**
     * found becomes true whenever readFireInfoList returns, and that method catches its own I/O
     * errors, so an unreadable or absent file usually still returns true with an empty list.
     */
    public static boolean loadFromFile(Context context) {
        boolean found = false;
        try {
            fireLocations = FireInfoFileHandler.readFireInfoList(StorageTAG, StorageBackupTAG, context);
            found = true;
        } catch (Exception ignored) {
            //File not founud or something
        }
        return found;
    }

    public static boolean loadFromSavedInstanceState(Bundle savedInstanceState) {
        boolean found = false;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(StorageTAG)) {
                currentLocation = (FireInfo) savedInstanceState.getSerializable(CurrentLocationTAG);
            }
            if (savedInstanceState.containsKey(StorageTAG)) {
                // The list taken from the bundle replaces the in-memory list; found is only true
                // when this list key is present.
                fireLocations = (ArrayList<FireInfo>) savedInstanceState.getSerializable(StorageTAG);
                found = true;
            }
        }
        return found;
    }

    public static boolean loadFromSavedInstanceState(Bundle savedInstanceState, Context context) {
        // Short-circuits: the file is read only when the bundle does not supply the saved list.
        return loadFromSavedInstanceState(savedInstanceState) || loadFromFile(context);
    }

    public static boolean loadFromIntent(Intent intent) {
        boolean found = false;
        if (intent != null) {
            // currentLocation is restored even when the list extra is absent, while found still
            // reports only the list.
            if (intent.hasExtra(CurrentLocationTAG)) {
                currentLocation = (FireInfo) intent.getSerializableExtra(CurrentLocationTAG);
            }
            if (intent.hasExtra(StorageTAG)) {
                fireLocations = (ArrayList<FireInfo>) intent.getSerializableExtra(StorageTAG);
                found = true;
            }
        }
        return found;
    }

    public static boolean loadFromIntent(Intent intent, Context context) {
        return loadFromIntent(intent) || loadFromFile(context);
    }

    public static boolean loadAll(Intent intent, Bundle savedInstanceState, Context context) {
        // The first source that supplies the saved list wins; later ones are not read, so an
        // intent's list takes priority over both the bundle and the file.
        return loadFromIntent(intent) || loadFromSavedInstanceState(savedInstanceState) || loadFromFile(context);
    }

    /**
     * The entry is routed by its type, then a forecast refresh starts if needsUpdate allows it.
     * Nothing is written to the file here; callers persist with save.
     */
    public static void addFireInfo(Context context, FireInfo fireInfo, Callable loadingFunction, Callable successFunction, Callable failFunction) {
        if (fireInfo.getType() == Constants.TYPE_CURRENT_LOCATION) {
            currentLocation = fireInfo;
        } else if (fireInfo.getType() == Constants.TYPE_PIN_LOCATION) {
            pinLocation = fireInfo;
        } else {
            fireLocations.add(fireInfo);
        }
        updateFireInfo(context, fireInfo, loadingFunction, successFunction, failFunction);
    }

    /**
     * Only the saved list and the current location travel in the intent; the pin is left out, so a
     * receiver loading from this intent keeps whatever pin it already had.
     */
    public static Intent save(Intent intent) {
        if (fireLocations != null) {
            intent.putExtra(StorageTAG, fireLocations);
        }
        if (currentLocation != null) {
            intent.putExtra(CurrentLocationTAG, currentLocation);
        }
        return intent;
    }

    public static void save(Context context) {
        FireInfoFileHandler.writeFireInfoList(fireLocations, StorageTAG, StorageBackupTAG, context);
    }

    /**
     * Like the intent version, the pin is not stored, and a null current location is written as a
     * null value.
     */
    public static void save(Bundle outState) {
        outState.putSerializable(StorageTAG, fireLocations);
        outState.putSerializable(CurrentLocationTAG, currentLocation);
    }

    public static void removeFireInfoAtPosNoPin(Context context, int pos) {
        // Passing true makes positions skip the pin, so pos counts the current location (if any)
        // and then saved entries.
        removeFireInfo(context, getFireInfoForAll(pos, true));
    }

    public static void removeFireInfoAtPosNoPin(Context context, int pos, Callable successFunction, Callable failFunction) {
        removeFireInfo(context, getFireInfoForAll(pos, true), successFunction, failFunction);
    }

    public static void removeFireInfoAtPos(Context context, int pos) {
        removeFireInfo(context, getFireInfoForAll(pos));
    }

    public static void removeFireInfoAtPos(Context context, int pos, Callable successFunction, Callable failFunction) {
        removeFireInfo(context, getFireInfoForAll(pos), successFunction, failFunction);
    }

    public static void removeFireInfo(Context context, FireInfo fireInfo) {
        removeFireInfo(context, fireInfo, null, null);
    }

    /**
     * Current and pin entries are matched by reference, while the saved list uses contains and
     * remove, which rely on equals. The success callback runs after a match on any of the three;
     * the fail callback runs only when a saved-list lookup finds nothing. Callback exceptions are
     * printed and swallowed. The list is written to the file in every case, including when only
     * the current or pin entry changed.
     */
    public static void removeFireInfo(Context context, FireInfo fireInfo, Callable successFunction, Callable failFunction) {
        if (fireInfo == currentLocation) {
            currentLocation = null;
            if (successFunction != null) {
                try {
                    successFunction.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (fireInfo == pinLocation) {
            pinLocation = null;
            if (successFunction != null) {
                try {
                    successFunction.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (fireLocations.contains(fireInfo)) {
                fireLocations.remove(fireInfo);
                if (successFunction != null) {
                    try {
                        successFunction.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (failFunction != null) {
                    try {
                        failFunction.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        FireInfoStore.save(context);
    }

    /**
     * Does nothing when needsUpdate refuses, so none of the callbacks run for an entry that is
     * fresh, already in flight or has TYPE_NONE.
     */
    public static void updateFireInfo(Context context, FireInfo fireInfo, Callable<Boolean> loadingFunction, Callable<Boolean> successFunction, Callable<Boolean> failFunction) {
        Log.i(TAG, fireInfo.getLocationName() + " Update check... ");
        boolean needsUpdate = needsUpdate(fireInfo);
        Log.i(TAG, fireInfo.getLocationName() + " Needs Update? " + needsUpdate);
        if (needsUpdate) {
            // Setting the in-progress status before the task starts makes a second updateFireInfo
            // call on the same entry refuse, because isUpdatable rejects in-progress entries.
            fireInfo.setStatus(Constants.GET_REQUEST_STATUS_IN_PROGRESS);
            try {
                // A null loadingFunction throws a NullPointerException here, which the catch below
                // prints and ignores, so the request still starts.
                loadingFunction.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            GetFdiForecast task = new GetFdiForecast(fireInfo, context);
            // The third callback is a no-op that returns null.
            task.setCallbacks(successFunction, failFunction, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return null;
                }
            });
            // From Honeycomb on, AsyncTask.execute runs tasks one after another, so the
            // thread-pool executor lets several locations load in parallel; older versions fall
            // back to execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The task already holds its entry from the constructor, so an empty parameter
                // array is passed.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FireInfo[0]);
            } else {
                task.execute(new FireInfo[0]);
            }
        }
    }

    public static FireInfo getFireInfo(LatLng latLng) {
        // getLatLng builds a new LatLng each time, so every entry is matched by its coordinate
        // values.
        if (currentLocation != null && currentLocation.getLatitude() == latLng.latitude && currentLocation.getLongitude() == latLng.longitude) {
            return currentLocation;
        } else if (pinLocation != null && pinLocation.getLatitude() == latLng.latitude && pinLocation.getLongitude() == latLng.longitude) {
            return pinLocation;
        } else {
            for (int i = 0; i < fireLocations.size(); i++) {
                if (fireLocations.get(i).getLatLng().latitude == latLng.latitude && fireLocations.get(i).getLatLng().longitude == latLng.longitude) {
                    return fireLocations.get(i);
                }
            }
        }
        return null;
    }

    public static FireInfo getFireInfoForAll(int index) {
        return FireInfoStore.getFireInfoForAll(index, false);
    }

    /**
     * Maps a position in the combined list ordered pin, current, then saved. Example: with both
     * pin and current set, index 0 is the pin, 1 is current and 3 is fireLocations.get(1). With
     * ignorePin true the pin is not counted, so index 0 is the current location if set. An index
     * past the end throws from ArrayList.get; the only null return is when nothing is stored at
     * all.
     */
    public static FireInfo getFireInfoForAll(int index, boolean ignorePin) {
        boolean currentLocationAvailable = currentLocation != null;
        boolean pinAvailable = pinLocation != null && !ignorePin;

        FireInfo fireInfo;
        if (currentLocationAvailable && pinAvailable) {
            if (index == 0) {
                fireInfo = FireInfoStore.pinLocation;
            } else if (index == 1) {
                fireInfo = FireInfoStore.currentLocation;
            } else {
                fireInfo = FireInfoStore.fireLocations.get(index - 2);
            }
        } else if (pinAvailable) {
            if (index == 0) {
                fireInfo = FireInfoStore.pinLocation;
            } else {
                fireInfo = FireInfoStore.fireLocations.get(index - 1);
            }
        } else if (currentLocationAvailable) {
            if (index == 0) {
                fireInfo = FireInfoStore.currentLocation;
            } else {
                fireInfo = FireInfoStore.fireLocations.get(index - 1);
            }
        } else if (FireInfoStore.fireLocations.size() != 0) {
            fireInfo = FireInfoStore.fireLocations.get(index);
        } else {
            fireInfo = null;
        }
        return fireInfo;
    }

    /**
     * The inverse of getFireInfoForAll without ignorePin: the pin, when set, always takes position
     * 0. A saved entry not found adds the offset to indexOf's -1.
     */
    public static int indexForAll(FireInfo fireInfo) {
        boolean currentLocationAvailable = currentLocation != null;
        boolean pinAvailable = pinLocation != null;

        int index;
        if (currentLocationAvailable && pinAvailable) {
            if (fireInfo == pinLocation) {
                index = 0;
            } else if (fireInfo == currentLocation) {
                index = 1;
            } else {
                index = FireInfoStore.fireLocations.indexOf(fireInfo) + 2;
            }
        } else if (pinAvailable) {
            if (fireInfo == pinLocation) {
                index = 0;
            } else {
                index = FireInfoStore.fireLocations.indexOf(fireInfo) + 1;
            }
        } else if (currentLocationAvailable) {
            if (fireInfo == currentLocation) {
                index = 0;
            } else {
                index = FireInfoStore.fireLocations.indexOf(fireInfo) + 1;
            }
        } else {
            index = FireInfoStore.fireLocations.indexOf(fireInfo);
        }
        return index;
    }

    public static int sizeForAll() {
        // Counts the pin whenever it is set, matching indexForAll and getFireInfoForAll(index,
        // false).
        return (currentLocation == null ? 0 : 1) + (pinLocation == null ? 0 : 1) + (FireInfoStore.fireLocations.size());
    }

    public static void getNearbyFires(FireInfo fireInfo, int distanceKm, Callable<Boolean> successFunction, Callable<Boolean> failFunction) {
        // The status flag here is separate from the forecast status, so a fires request and a
        // forecast request can be in flight for the same entry.
        if (needsUpdateFires(fireInfo)) {
            fireInfo.setStatusFires(Constants.GET_REQUEST_STATUS_IN_PROGRESS);

            // Unlike the forecast task, no loading callback is called and no context is passed.
            GetNearbyFires task = new GetNearbyFires(fireInfo, distanceKm);
            task.setCallbacks(successFunction, failFunction);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FireInfo[0]);
            } else {
                task.execute(new FireInfo[0]);
            }
        }
    }

    /**
     * The slot is chosen by the old entry's type. A saved entry is found with indexOf, so it
     * relies on equals and leaves the list unchanged when absent. Entries of any other type are
     * not replaced.
     */
    public static void hardSetFireInfo(FireInfo old, FireInfo n) {
        switch (old.getType()) {
            case Constants.TYPE_CURRENT_LOCATION:
                FireInfoStore.currentLocation = n;
                break;
            case Constants.TYPE_SAVED_LOCATION:
                int loc = FireInfoStore.fireLocations.indexOf(old);
                if (loc > -1) {
                    FireInfoStore.fireLocations.set(loc, n);
                }
                break;
            case Constants.TYPE_PIN_LOCATION:
                FireInfoStore.pinLocation = n;
                break;
        }
    }

    /**
     * A negative interval forces an update, and so does an entry that has never been updated. An
     * entry with an in-progress status or TYPE_NONE is never updated.
     */
    private static boolean isUpdatable(FireInfo fireInfo, double interval) {
        boolean update = false;
        Log.i(TAG, fireInfo.getLocationName() + ", " + fireInfo.getStatusText());
        if (fireInfo.getStatus() != Constants.GET_REQUEST_STATUS_IN_PROGRESS) {
            if (fireInfo.getType() == Constants.TYPE_NONE) {
                Log.e(TAG, fireInfo.getLocationName() + " has no type!");
            } else if (fireInfo.getStatus() != Constants.GET_REQUEST_STATUS_IN_PROGRESS) {
                if (interval < 0) {
                    update = true;
                } else {
                    if (fireInfo.getLastUpdated() == null) {
                        update = true;
                        Log.e(TAG, fireInfo.getLocationName() + " has not been updated yet!");
                    } else {
                        // Both values are milliseconds since the epoch, so the difference is the
                        // entry's age in milliseconds, compared directly with the interval.
                        long timeDifference = (new Date().getTime()) - fireInfo.getLastUpdated();
                        Log.i(TAG, fireInfo.getLocationName() + " last Updated on " + ComputationUtility.dateToString(new Date(fireInfo.getLastUpdated())));
                        Log.i(TAG, "Time difference: " + ComputationUtility.longToDateString(timeDifference));
                        Log.i(TAG, "Update Interval: " + ComputationUtility.longToDateString((long) interval));
                        if (timeDifference >= interval) {
                            Log.i(TAG, timeDifference + " >= " + interval);
                            Log.e(TAG, fireInfo.getLocationName() + " has not been updated recently");
                            //only update if more than the interval has passed
                            update = true;
                        } else {
                            Log.e(TAG, fireInfo.getLocationName() + " does not need to update");
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, fireInfo.getLocationName() + " does not need to update");
        }
        return update;
    }

    /**
     * setHours keeps minutes and seconds, so the interval is a whole number of hours until 23:00
     * in the local time zone. Example: at 20:40 it is 3 hours, so an entry updated 4 hours ago
     * refreshes and one updated 2 hours ago does not. During the 23:00 hour the interval is 0, so
     * any entry with a recorded update time refreshes.
     */
    public static boolean needsUpdate(FireInfo fireInfo) {
        double interval;
        if (FORECAST_UPDATE_TIME != null) {
            Date midnight = new Date();
            midnight.setHours(23);
            interval = midnight.getTime() - (new Date()).getTime(); //get time till 11 pm
        } else {
            interval = FORECAST_UPDATE_INTERVAL;
        }
        return isUpdatable(fireInfo, interval);
    }

    /**
     * When the status is not in progress and the type is not TYPE_NONE, both branches set update,
     * so the interval has no effect on the result.
     */
    private static boolean isUpdatableFires(FireInfo fireInfo, double interval) {
        boolean update = false;
        if (fireInfo.getStatusFires() != Constants.GET_REQUEST_STATUS_IN_PROGRESS) {
            if (fireInfo.getType() == Constants.TYPE_NONE) {
                Log.e(TAG, fireInfo.getLocationName() + " has no type!");
            } else if (fireInfo.getStatusFires() != Constants.GET_REQUEST_STATUS_IN_PROGRESS) {
                if (interval < 0) {
                    update = true;
                } else {
                    update = true;
                }
            }
        } else {
            update = false;
            Log.e(TAG, fireInfo.getStatusText() + " " + fireInfo.getLocationName() + " does not need to update");
        }
        return update;
    }

    public static boolean needsUpdateFires(FireInfo fireInfo) {
        return isUpdatableFires(fireInfo, NEARBY_FIRES_UPDATE_INTERVAL);
    }

    public static ArrayList<FireInfo> getAllLocations() {
        return FireInfoStore.getAllLocations(true);
    }

    /**
     * This order puts the current location before the pin, which differs from the pin-first order
     * of getFireInfoForAll when a pin is included.
     */
    public static ArrayList<FireInfo> getAllLocations(boolean ignore_pin) {
        ArrayList<FireInfo> list = new ArrayList<>();

        if (currentLocation != null) {
            list.add(currentLocation);
        }
        if (!ignore_pin && pinLocation != null) {
            list.add(pinLocation);
        }

        list.addAll(fireLocations);

        return list;
    }

    /**
     * Builds one row per entry from getAllLocations(), so the pin is never listed. Coordinates are
     * formatted to at most three decimals, e.g. -25.74567 becomes "-25.746". The remove key is
     * filled only for entries that are not the current location, holding a drawable resource id as
     * text.
     */
    public static ArrayList<HashMap<String, String>> getBasicHashMap(String loc_name_string, String latlon_string, String remove_string) {
        ArrayList<HashMap<String, String>> hashMap = new ArrayList<>();
        DecimalFormat dcf = new DecimalFormat("#.###");
        // getAllLocations builds a fresh list on each call, so the size check and the lookup each
        // copy the entries.
        for (int i = 0; i < getAllLocations().size(); i++) {
            HashMap<String, String> hm = new HashMap<>();
            FireInfo fireInfo = getAllLocations().get(i);
            String locationName = fireInfo.getLocationName();
            String latVal = dcf.format(fireInfo.getLatitude());
            String lonVal = dcf.format(fireInfo.getLongitude());
            hm.put(loc_name_string, locationName);
            hm.put(latlon_string, latVal + ", " + lonVal);
            if (fireInfo.getType() != Constants.TYPE_CURRENT_LOCATION) {
                hm.put(remove_string, Integer.toString(R.drawable.fire_report_tabbar));
            }
            hashMap.add(hm);
        }
        return hashMap;
    }

    public static class FireInfoFileHandler {
        private static final String TAG = "FireInfoFileHandler";
        private FireInfoFileHandler ourInstance = new FireInfoFileHandler();

        private FireInfoFileHandler() {
        }

        public FireInfoFileHandler getInstance() {
            return ourInstance;
        }

        /**
         * openFileOutput in private mode truncates the file, so after closing it holds only a
         * serialization stream header.
         */
        public static void clearFile(String FILENAME, Context ctx) {
            try {
                FileOutputStream fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.reset();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the full serialized list first. When that stream ends early or holds an
         * incompatible class version, it rereads the backup of plain location records and wraps
         * each one in a new FireInfo, so only name, coordinates and type survive. Other I/O or
         * class errors are printed and an empty list is returned.
         */
        public static ArrayList<FireInfo> readFireInfoList(String FILENAME, String FILENAME_BACKUP, Context ctx) {
            File f = ctx.getDir(FILENAME, Context.MODE_PRIVATE);
            ArrayList<FireInfo> fireInfoList = new ArrayList<>();
            ArrayList<FireInfoLocation> fireInfoLocationList = new ArrayList<>();

            if (f.exists()) {
                FileInputStream fs;
                ObjectInputStream os = null;
                try {
                    fs = ctx.openFileInput(FILENAME);
                    os = new ObjectInputStream(fs);
                    try {
                        fireInfoList = (ArrayList<FireInfo>) os.readObject();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (EOFException | InvalidClassException e) {
                        // fall back to the backup list of plain locations
                        os.close();
                        fs = ctx.openFileInput(FILENAME_BACKUP);
                        os = new ObjectInputStream(fs);
                        fireInfoLocationList = (ArrayList<FireInfoLocation>) os.readObject();
                        for (int i = 0; i < fireInfoLocationList.size(); i++) {
                            fireInfoList.add(new FireInfo(fireInfoLocationList.get(i)));
                        }
                    } finally {
                        // After the fallback this closes the backup stream, because os was
                        // reassigned.
                        os.close();
                    }
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < fireInfoList.size(); i++) {
                Log.i(TAG, fireInfoList.get(i).toString());
            }
            return fireInfoList;
        }

        /**
         * Besides writing, this changes the passed entries in place: fire statuses become failed
         * and active-fire lists are emptied, so saving the store's own list drops fetched fire
         * data from memory too. The full list is written before the backup, and the return value
         * is true only when the backup write succeeds.
         */
        public static boolean writeFireInfoList(ArrayList<FireInfo> fireInfoList, String FILENAME, String FILENAME_BACKUP, Context ctx) {
            clearFile(FILENAME, ctx);
            FileOutputStream fos;
            for (int i = 0; i < fireInfoList.size(); i++) {
                Log.i(TAG, fireInfoList.get(i).toString());
            }
            // Each backup record keeps just name, latitude, longitude and type, the same fields
            // readFireInfoList restores when the full list cannot be read.
            ArrayList<FireInfoLocation> fireInfoLocations = new ArrayList<>();
            for (int i = 0; i < fireInfoList.size(); i++) {
                FireInfo fireInfo = fireInfoList.get(i);
                fireInfoLocations.add(new FireInfoLocation(fireInfo.getLocationName(),
                        fireInfo.getLatitude(),
                        fireInfo.getLongitude(),
                        fireInfo.getType()));
                // An in-progress status means a request is in flight, and isUpdatable refuses to
                // refresh such an entry, so it is stored as failed instead to keep a restored entry
                // refreshable.
                if (fireInfo.getStatus() == Constants.GET_REQUEST_STATUS_IN_PROGRESS) {
                    fireInfo.setStatus(Constants.GET_REQUEST_STATUS_FAIL);
                }
                fireInfo.setStatusFires(Constants.GET_REQUEST_STATUS_FAIL);
                fireInfo.setActiveFires(new ArrayList<>());
            }
            try {
                fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(fireInfoList);
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos = ctx.openFileOutput(FILENAME_BACKUP, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(fireInfoLocations);
                os.flush();
                os.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
