/*
 * Tests sharing a photo from the main activity's Share button, either by taking one with the
 * camera or by picking one from the library. It checks that accepted photos reach the upload
 * folder carrying a location, and that unusable ones produce a notice. MediaStoreDevice is
 * registered at the media store's authority, so the camera output and library picks resolve to
 * files the test writes itself. share opens the options dialog and returns the intent the app
 * started for a result; takePhoto and pickFromLibrary then answer that intent as the camera or
 * picker would.
 */
package za.meldatix.meraka.eosit.afis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.meldatix.meraka.eosit.afis.AppDriver.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;


/** Sharing photos from the camera and the library with the photo store stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShareTest {
    /**
     * Tests compare this folder's file names before and after sharing instead of expecting it to
     * start empty.
     */
    private static final File STORE = new File("target/photo_store");

    /** The device's media store: each row is a photo file. */
    public static class MediaStoreDevice extends ContentProvider {
        /**
         * Rows live in a static map keyed by id, so tests can read the path the provider handed
         * out for a URI; onCreate clears the map each time the provider is set up.
         */
        static final Map<Long, String> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids are the row count plus one, starting at 1, and stay unique because nothing is
            // deleted. A row without a DATA path gets a cache path named after its id, such as
            // DCIM/IMG_1.jpg for the first row.
            long id = rows.size() + 1;
            String path = values.getAsString(MediaStore.Images.Media.DATA);
            rows.put(id, path != null ? path : new File(getContext().getCacheDir(), "DCIM/IMG_" + id + ".jpg").getPath());
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row for the id at the end of the URI: the _ID column gets
            // the id and any other requested column gets the file path, whatever the selection or
            // order.
            long id = ContentUris.parseId(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(MediaStore.Images.Media._ID) ? id : rows.get(id);
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        freshDevice();
        // Registered under the media store authority, so the app's content resolver calls for
        // images reach MediaStoreDevice.
        Robolectric.setupContentProvider(MediaStoreDevice.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a blank 64×48 image, as PNG if the name ends in .png and as JPEG otherwise, creating
     * parent folders first.
     */
    private static File photo(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), file.getName().endsWith(".png") ? "png" : "jpg", file);
        return file;
    }

    /** A photo in the device's library. */
    private static Uri libraryPhoto(String name, boolean onDisk) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Pictures/" + name);
        // With onDisk false the row points to a file that is never written.
        if (onDisk) {
            photo(file);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /**
     * Option 0 in the dialog is the camera and option 1 the library. After the click, 100 ms of
     * main-looper time runs before the started intent is read.
     */
    private ShadowActivity.IntentForResult share(int option) {
        ArrayList<View> shareButton = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(shareButton, "Share", View.FIND_VIEWS_WITH_TEXT);
        shareButton.get(0).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(option);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The camera app writes its photo where it was asked to and hands the result back. */
    private void takePhoto() throws IOException {
        ShadowActivity.IntentForResult camera = share(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera intent names its output URI, and the provider row for that id gives the file
        // path; the photo is written there before the OK result is delivered.
        photo(new File(MediaStoreDevice.rows.get(ContentUris.parseId(output))));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private void pickFromLibrary(Uri picked) {
        ShadowActivity.IntentForResult chooser = share(1);
        // The app wraps its GET_CONTENT request in a chooser, so the inner intent is read from
        // EXTRA_INTENT; the result carries the picked URI as its data.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static List<String> stored() {
        // File.list returns null when the folder does not exist, which counts as no stored photos.
        String[] names = STORE.list();
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }

    @Test
    public void cameraPhotosAreGeotaggedAndUploadedEachTime() throws Exception {
        activity = startAt(PRETORIA);
        List<String> before = stored();

        takePhoto();
        settle(() -> notice(activity).equals("Photo shared, thank you"));
        takePhoto();
        // The second photo must upload again, so the count rises by two, not one.
        settle(() -> stored().size() == before.size() + 2);

        List<String> uploaded = stored();
        uploaded.removeAll(before);
        // The test image is written with no GPS tags, so the EXIF position must come from the app
        // and match Pretoria within 0.001 degrees.
        ExifInterface exif = new ExifInterface(new File(STORE, uploaded.get(0)).getPath());
        float[] latLng = new float[2];
        assertTrue(exif.getLatLong(latLng));
        assertEquals(PRETORIA.latitude, latLng[0], 0.001);
        assertEquals(PRETORIA.longitude, latLng[1], 0.001);
        // The uploaded file name ends with a fixed suffix carrying platform and app details.
        assertTrue(uploaded.get(0).endsWith("_android_v_35_FireDanger_version_2.0.jpg"));
    }

    @Test
    public void aLibraryPhotoIsUploaded() throws Exception {
        activity = startAt(SKUKUZA);
        List<String> before = stored();

        pickFromLibrary(libraryPhoto("bush.jpg", true));
        settle(() -> notice(activity).equals("Photo shared, thank you"));
        assertEquals(before.size() + 1, stored().size());
    }

    @Test
    public void photosThatCannotBeSharedAreRefused() throws Exception {
        // startAt(null) leaves the device location unknown. A PNG is refused as non-JPEG, a camera
        // photo with no position of its own cannot be placed, and a row whose file was never
        // written cannot be found.
        activity = startAt(null);

        pickFromLibrary(libraryPhoto("drawing.png", true));
        settle(() -> notice(activity).equals("Only JPEG photos can be shared"));
        takePhoto();
        settle(() -> notice(activity).equals("The photo has no location and yours is not known"));
        pickFromLibrary(libraryPhoto("gone.jpg", false));
        settle(() -> notice(activity).equals("The photo could not be found"));
    }
}
