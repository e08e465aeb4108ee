package za.meldatix.meraka.eosit.afis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import fireservice.FireService;
import za.meldatix.meraka.eosit.afis.activities.AfisController;
import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;

/**
 * Starts the app the way Android does, with Robolectric as the device: the fire service stand-in
 * runs, the device has a location fix (-Dlat, -Dlon) and, with -Dqualifiers (e.g. xlarge-land),
 * a tablet screen. Prints what the screen shows and writes target/screen-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        FireService.ensureRunning();
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        AppDriver.setFix(new LatLng(Double.parseDouble(System.getProperty("lat", "-25.7479")),
                Double.parseDouble(System.getProperty("lon", "28.2293"))));

        Activity activity = Robolectric.buildActivity(AfisController.class).setup().get();
        // The forecast and the nearby fires come on background threads; a few seconds more let
        // the notices slide away.
        for (int i = 0; i < 300 && (i < 30 || !AppDriver.loaded(FireInfoStore.getCurrentLocation())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }

        View window = activity.getWindow().getDecorView();
        System.out.println("Screen (" + (qualifiers.isEmpty() ? "phone" : qualifiers) + "):");
        print(window);
        MapView map = (MapView) activity.findViewById(R.id.myMapFragment);
        for (Marker marker : map.getMap().getMarkers()) {
            System.out.println("  marker at " + marker.getPosition() + (marker.getTitle() == null ? "" : ": " + marker.getTitle()));
        }
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        String png = "target/screen-" + (qualifiers.isEmpty() ? "phone" : qualifiers) + ".png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png);
    }

    private static void print(View view) {
        // A view slid away keeps its ended animation; a drawing outside the host's frame clock
        // would paint it where that animation began.
        if (view.getVisibility() != View.VISIBLE && view.getAnimation() != null && view.getAnimation().hasEnded()) {
            view.clearAnimation();
        }
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
