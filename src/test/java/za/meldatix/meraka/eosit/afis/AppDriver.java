package za.meldatix.meraka.eosit.afis;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import fireservice.FireService;
import za.meldatix.meraka.eosit.afis.activities.AfisController;
import za.meldatix.meraka.eosit.afis.models.FireInfo;
import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;

/**
 * Plays the user and the device for the tests: location fixes, touches on the map, waiting for
 * the app's background requests, and reading what the screen shows.
 */
final class AppDriver {
    static final LatLng PRETORIA = new LatLng(-25.7479, 28.2293);
    static final LatLng SKUKUZA = new LatLng(-24.9948, 31.5969);
    static final LatLng CAPE_TOWN = new LatLng(-33.9249, 18.4241);
    /** A point the fire service has no data for. */
    static final LatLng KAROO = new LatLng(-31.0, 23.0);
    /** A place whose forecast lacks today's rain value. */
    static final LatLng DURBAN = new LatLng(-29.8587, 31.0218);

    private AppDriver() {
    }

    /**
     * The stand-in service runs, requests an earlier test left running have ended, and the app's
     * stores hold nothing from an earlier test.
     */
    static void freshDevice() throws IOException {
        FireService.ensureRunning();
        settleRequests();
        FireInfoStore.setCurrentLocation(null);
        FireInfoStore.setPinLocation(null);
        FireInfoStore.getFireLocations().clear();
    }

    /** As settle, until the app's background requests have ended. */
    static void settleRequests() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        settle(() -> background.getActiveCount() == 0);
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs the steps while the fire service answers every request with a bare "{}". */
    static void withShortAnswers(Step steps) throws Exception {
        FireService.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            steps.run();
        } finally {
            server.stop(0);
            FireService.ensureRunning();
        }
    }

    static void setFix(LatLng at) {
        setFix(at, 10);
    }

    static void setFix(LatLng at, float accuracyMetres) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at.latitude);
        fix.setLongitude(at.longitude);
        fix.setAccuracy(accuracyMetres);
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Starts the app as Android does; with a fix, until the current location's forecast is in. */
    static Activity startAt(LatLng fix) {
        if (fix != null) {
            setFix(fix);
        }
        Activity activity = Robolectric.buildActivity(AfisController.class).setup().get();
        settle(() -> fix == null || loaded(FireInfoStore.getCurrentLocation()));
        return activity;
    }

    /** Runs the main looper, letting background requests finish, until done says so. */
    static void settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 40000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("the app did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As settle, and the window is drawn each time, as a device draws its frames. */
    static void drawFrames(Activity activity, BooleanSupplier done) {
        View window = activity.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        settle(() -> {
            window.draw(screen);
            return done.getAsBoolean();
        });
    }

    static boolean loaded(FireInfo fireInfo) {
        return fireInfo != null && fireInfo.getStatus() > Constants.GET_REQUEST_STATUS_IN_PROGRESS;
    }

    static MapView map(Activity activity) {
        return (MapView) activity.findViewById(R.id.myMapFragment);
    }

    /** The marker of a list at a place, if the map shows one. */
    static Marker markerAt(Activity activity, LatLng at) {
        for (Marker marker : map(activity).getMap().getMarkers()) {
            if (marker.getPosition().latitude == at.latitude && marker.getPosition().longitude == at.longitude) {
                return marker;
            }
        }
        return null;
    }

    /** The user zooms the map in on a place. */
    static void zoomTo(Activity activity, LatLng at) {
        map(activity).getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(at, 10));
    }

    private static void touch(Activity activity, Point p, long holdMillis) {
        View view = map(activity);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPress(Activity activity, LatLng at) {
        touch(activity, map(activity).getMap().getProjection().toScreenLocation(at), ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** Taps the marker that stands at a place, just above its foot. */
    static void tapMarker(Activity activity, LatLng at) {
        Point p = map(activity).getMap().getProjection().toScreenLocation(at);
        p.offset(0, -20);
        touch(activity, p, 50);
    }

    /** The colour of a marker's image just above its foot, where no text or symbol is drawn. */
    static int colour(Marker marker) {
        Bitmap icon = marker.getIcon().getBitmap(RuntimeEnvironment.getApplication().getResources());
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() - 15);
    }

    static String notice(Activity activity) {
        return ((TextView) activity.findViewById(R.id.app_notification_text)).getText().toString();
    }

    /** The content of the popup window the app showed last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    static void selectTab(Activity activity, int index) {
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The view of the FDI or history page whose place has this name. */
    static View page(Activity activity, int pagerId, int nameId, String name) {
        ViewGroup pager = (ViewGroup) activity.findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = (TextView) pager.getChildAt(i).findViewById(nameId);
            if (title != null && title.getText().toString().equals(name)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
