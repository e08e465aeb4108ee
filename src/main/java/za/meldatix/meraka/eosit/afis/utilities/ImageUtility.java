/*
 * Reads and writes GPS EXIF tags on image files, checks extensions and coordinate ranges, and
 * uploads an image as a multipart HTTP POST. Outcomes are int status codes, and getStatusString
 * turns each code into its name. An upload passes from the path overload of postImage to the File
 * overload. That overload reads the whole file into memory through fileToByteArray, sends it with
 * a fixed mimeType part, and maps the response body to a status. Every method is static, and no
 * state is shared beyond the constants.
 */
package za.meldatix.meraka.eosit.afis.utilities;

import android.media.ExifInterface;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageUtility {

    /**
     * General outcome codes returned by postImage.
     */
    public static final int SUCCESS = 1001;
    public static final int ERROR = 4004;
    public static final int TIMEOUT = 3003;

    /**
     * Image-specific codes; postImage returns IMAGE_TYPE_EXCEPTION and IMAGE_NOT_EXIST.
     */
    public static final int IMAGE_TYPE_EXCEPTION = 2001;
    public static final int IMAGE_NOT_GEOTAGGED = 2002;
    public static final int IMAGE_NOT_EXIST = 2003;

    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static ImageUtility ourInstance = new ImageUtility();

    public static ImageUtility getInstance() {
        return ourInstance;
    }

    private ImageUtility() {
    }

    /**
     * Any unknown code maps to null.
     */
    public static String getStatusString(int status){
        switch (status){
            case SUCCESS:
                return "SUCCESS";
            case TIMEOUT:
                return "TIMEOUT";
            case ERROR:
                return "ERROR";
            case IMAGE_TYPE_EXCEPTION:
                return "IMAGE_TYPE_EXCEPTION";
            case IMAGE_NOT_GEOTAGGED:
                return "IMAGE_NOT_GEOTAGGED";
            case IMAGE_NOT_EXIST:
                return "IMAGE_NOT_EXIST";
        }
        return null;
    }


    /**
     * A tag with latitude or longitude exactly 0 counts as absent, so a point on the equator or
     * the prime meridian gives false. An IOException from reading the file propagates.
     */
    public static boolean hasGeoTag(File image) throws IOException {
        LatLng geoTag = getGeoTag(image);
        if(geoTag == null)
            return false;
        if(geoTag.latitude == 0 || geoTag.longitude == 0)
            return false;
        return true;
    }

    public static LatLng getGeoTag(File image) throws IOException {
        // getLatLong fills the array as [latitude, longitude] in decimal degrees and returns false
        // when the GPS tags are missing, which gives null.
        ExifInterface exif = new ExifInterface(image.getAbsolutePath());
        float[] latLngContainer = new float[2];
        boolean hasGeo = exif.getLatLong(latLngContainer);
        return  hasGeo ? new LatLng(latLngContainer[0], latLngContainer[1]) : null;
    }

    public static boolean checkFileTypeJpeg(File f){
        // Only the name is checked, case-insensitively, so "photo.JPG" is true whatever the bytes
        // are.
        return f.getName().toLowerCase().endsWith(".jpeg") || f.getName().toLowerCase().endsWith(".jpg");
    }

    public static boolean checkFileTypePng(File f){
        return f.getName().toLowerCase().endsWith(".png");
    }

    /**
     * Writes the absolute values as degrees, minutes and thousandths of an arcsecond, with the
     * hemisphere taken from the sign. Returns false for a null geoTag or on a logged IOException.
     */
    public static boolean setGeoTag(File image, LatLng geoTag) {
        try {
            if (geoTag != null) {
                ExifInterface exif = new ExifInterface(image.getAbsolutePath());
                double latitude = Math.abs(geoTag.latitude);
                double longitude = Math.abs(geoTag.longitude);

                // Example: latitude 25.7479 gives 25 degrees, 0.7479*60 = 44.874 floored to 44
                // minutes, then (25.7479 - 25.7333...)*3600000, about 52440, stored over 1000 as
                // 52.44 seconds.
                int num1Lat = (int) Math.floor(latitude);
                int num2Lat = (int) Math.floor((latitude - num1Lat) * 60);
                double num3Lat = (latitude - (num1Lat + ((double) num2Lat / 60))) * 3600000;

                int num1Lon = (int) Math.floor(longitude);
                int num2Lon = (int) Math.floor((longitude - num1Lon) * 60);
                double num3Lon = (longitude - (num1Lon + ((double) num2Lon / 60))) * 3600000;

                String lat = num1Lat + "/1," + num2Lat + "/1," + num3Lat + "/1000";
                String lon = num1Lon + "/1," + num2Lon + "/1," + num3Lon + "/1000";

                // Only strictly positive values pick N or E, so 0 is written as S or W.
                if (geoTag.latitude > 0) {
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
                } else{
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
                }

                if (geoTag.longitude > 0) {
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
                } else {
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
                }

                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lon);
                // Rewrites the file's EXIF data; an IOException here also ends in the catch and
                // gives false.
                exif.saveAttributes();
                return true;
            }
        } catch (IOException e) {
            Log.e("ImageUtility", e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Bounds are inclusive (90 and -180 pass), but a coordinate of exactly 0 is rejected along
     * with null and out-of-range values.
     */
    public static boolean validLatLng(LatLng loc) {
        if (loc != null &&
                (loc.latitude != 0 && !(loc.latitude < -90) && !(loc.latitude > 90)) &&
                (loc.longitude != 0 && !(loc.longitude < -180) && !(loc.longitude > 180)))
            return true;
        else
            return false;
    }


    /**
     * Copies the file into memory in 100-byte reads; outputName becomes the file name of the
     * multipart body.
     */
    private static ByteArrayBody fileToByteArray(File file, String outputName) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[100];
        int bytesRead = -1;
        while ((bytesRead = fis.read(b)) != -1) {
            bos.write(b, 0, bytesRead);
        }
        byte[] photoOut = bos.toByteArray();
        fis.close();
        bos.close();
        return new ByteArrayBody(photoOut, outputName);
    }

    public static int postImage(final String filePath, final String POST_URL, String imageId ) throws IOException{
        File file = new File(filePath);
        return postImage(file, POST_URL, imageId);
    }

    /**
     * A null image or a length of 0 gives IMAGE_NOT_EXIST, and File.length is 0 for a file that
     * does not exist. The body carries the bytes as part "photo", named imageId, plus a "mimeType"
     * part that is always "image/jpg".
     */
    public static int postImage(final File image, final String POST_URL, String imageId ) throws IOException{
        if (image != null && image.length() > 0) {
            ByteArrayBody photo = fileToByteArray(image, imageId);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(POST_URL);
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("photo", photo);
            try {
                reqEntity.addPart("mimeType", new StringBody("image/jpg"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return IMAGE_TYPE_EXCEPTION;
            }
            httpPost.setEntity(reqEntity);
            String jsonString;
            try {
                ResponseHandler<String> responsehandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body text and throws HttpResponseException, a
                // ClientProtocolException, for a status of 300 or more, which becomes ERROR. Other
                // IOExceptions propagate after the finally block.
                jsonString = httpclient.execute(httpPost, responsehandler);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return ERROR;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return ERROR;
            } finally {
                // Every way out of the request, failures included, releases the connections.
                httpclient.getConnectionManager().shutdown();
            }
            // Success depends on the body text containing "201" anywhere; any other body falls
            // through to ERROR.
            if(jsonString != null && jsonString.contains("201"))
                return SUCCESS;

        } else
            return IMAGE_NOT_EXIST;
        return ERROR;
    }
}
