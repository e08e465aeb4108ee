package za.meldatix.meraka.eosit.afis;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Tile providers for the WMS layers of the fire information service.
 */
public class TileProviderFactory {

    private static final String BURNED_AREA_WMS = "http://fire-service.example/geoserver/wms?service=WMS&version=1.1.1"
            + "&request=GetMap&layers=burned_area&styles=&format=image/png&transparent=true&srs=EPSG:900913"
            + "&width=256&height=256&bbox=%f,%f,%f,%f";

    /**
     * Half the width of the spherical mercator world in metres.
     */
    private static final double ORIGIN_SHIFT = 20037508.34789244;

    /**
     * Each 256 px tile (x, y, zoom) asks the WMS for its own mercator bounding box; tile (0, 0, 0) is
     * the whole world.
     */
    public static TileProvider getOsgeoWmsTileProvider() {
        return new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                double tileSize = 2 * ORIGIN_SHIFT / Math.pow(2, zoom);
                double minX = -ORIGIN_SHIFT + x * tileSize;
                double maxY = ORIGIN_SHIFT - y * tileSize;
                try {
                    return new URL(String.format(Locale.US, BURNED_AREA_WMS, minX, maxY - tileSize, minX + tileSize, maxY));
                } catch (MalformedURLException e) {
                    return null;
                }
            }
        };
    }
}
