package za.meldatix.meraka.eosit.afis;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import za.meldatix.meraka.eosit.afis.stores.FireInfoStore;
import za.meldatix.meraka.eosit.afis.utilities.ImageUtility;

/**
 * Uploads a JPEG, adding a geotag first if needed. The result code goes to PostExecuteListener on
 * the UI thread.
 */
public class ImageShare extends AsyncTask<String, Void, Integer> {
    private static final String TAG = ImageShare.class.getSimpleName();
    PostExecuteListener onPostExecute;
    private final String mUrl = "http://photo-store.example/photo_store/";
    private Activity mActivity;
    private boolean mGeoTaggable = true;

    public ImageShare(Activity activity) {
        mActivity = activity;
    }

    public void setOnPostExecute(PostExecuteListener postExecute) {
        onPostExecute = postExecute;
    }


    public void setGeoTaggable(boolean geotaggable) {
        mGeoTaggable = geotaggable;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onPostExecute(Integer result) {
        if (onPostExecute != null)
            onPostExecute.onPostExecute(result);
    }

    /**
     * Post image to URL
     *
     * @param params path of the image to post
     * @return result code of the upload
     */
    protected Integer doInBackground(String... params) {
        // A null path throws NullPointerException at substring and returns IMAGE_NOT_EXIST.
        String srcImagePath = params[0];
        String srcFileFolder;
        try {
            srcFileFolder = srcImagePath.substring(0, srcImagePath.lastIndexOf("/"));
        } catch (NullPointerException e) {
            return ImageUtility.IMAGE_NOT_EXIST; // image not posted
        }

        //name the uploaded file after the android version and the app version
        String srcFilename = "android_v_" + Build.VERSION.SDK_INT + "_" + mActivity.getString(R.string.appVersion).trim().replaceAll(" ", "_");

        String destImagePath = srcFileFolder + "/" + srcFilename + ".jpg";

        File file = new File(srcImagePath);
        // A file that is missing or empty returns IMAGE_NOT_EXIST without any checks.
        if (file.exists() && file.length() > 0) {
            //Check that it is a jpg file
            try {
                if (!ImageUtility.checkFileTypeJpeg(file))
                    return ImageUtility.IMAGE_TYPE_EXCEPTION; // image type invalid

                //Check if has geotag otherwise add geotag
                if (!ImageUtility.hasGeoTag(file)) {
                    //Add current latLng to images geotag
                    if (FireInfoStore.getCurrentLocation() == null)
                        return ImageUtility.IMAGE_NOT_GEOTAGGED; // geotag invalid

                    // When geotagging is turned off and a location exists, the untagged image is
                    // posted as it is.
                    if (mGeoTaggable) {
                        if (!ImageUtility.setGeoTag(file, FireInfoStore.getCurrentLocation().getLatLng()))
                            return ImageUtility.IMAGE_NOT_GEOTAGGED;

                        //Check if the geotag is valid if tagging was done successfuly
                        if (!ImageUtility.validLatLng(ImageUtility.getGeoTag(file)))
                            return ImageUtility.IMAGE_NOT_GEOTAGGED;
                    }
                }

                // Any other code comes straight from ImageUtility.postImage.
                return ImageUtility.postImage(file, mUrl, destImagePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return ImageUtility.IMAGE_NOT_EXIST;
            } catch (IOException e) {
                e.printStackTrace();
                return ImageUtility.IMAGE_NOT_EXIST;
            }
        } else return ImageUtility.IMAGE_NOT_EXIST;
    }

    private void toast(int message) {
        Toast.makeText(mActivity, mActivity.getResources().getText(message), Toast.LENGTH_LONG).show();
    }

    public interface PostExecuteListener {
        public void onPostExecute(Integer result);
    }
}
