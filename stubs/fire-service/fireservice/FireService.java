/*
 * Stand-in for the fire information service and the photo store, which cannot be had here: a small JDK HTTP
 * server on 127.0.0.1:80 (stubs/hosts points fire-service.example and photo-store.example at it). It answers
 * what the app parses, computed from the request and the data files in stubs/fire-service/data:
 *   GET  /mobileFireReport/?lat&lon&tz        the forecast, land cover, curing and burn history of the
 *                                             nearest place within 25 km, else {"error": ...}
 *   GET  /modis_active_fires_today/?dfrom=lon,lat,radiusDegrees   today's fires within the radius
 *   POST /photo_store/                        saves the multipart part "photo" under target/photo_store
 * Tests and the start example call ensureRunning(); main() runs it on its own.
 */
package fireservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.JulianFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class FireService {
    /** The farthest a request may lie from a place and still get that place's data. */
    static final double MAX_DISTANCE_KM = 25;
    static final double EARTH_RADIUS_KM = 6371.009;
    static final int EVI_STEP_DAYS = 16;

    private static final Path DATA = Paths.get(System.getProperty("fireservice.data", "stubs/fire-service/data"));
    private static final Path PHOTOS = Paths.get(System.getProperty("fireservice.photos", "target/photo_store"));
    private static HttpServer server;

    private FireService() {
    }

    public static void main(String[] args) throws IOException {
        if (!ensureRunning()) {
            System.err.println("port 80 is taken");
        }
    }

    /** Starts the server unless something already listens on port 80; false when that is another one. */
    public static synchronized boolean ensureRunning() throws IOException {
        if (server != null) {
            return true;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return false;
        }
        server.createContext("/mobileFireReport/", exchange -> answer(exchange, forecast(query(exchange))));
        server.createContext("/modis_active_fires_today/", exchange -> answer(exchange, fires(query(exchange))));
        server.createContext("/photo_store/", exchange -> answer(exchange, savePhoto(exchange)));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return true;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** Rows of a data file, comments and blank lines left out. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    /** The Lowveld fire danger index of a day's temperature (°C), humidity (%) and wind (km/h), 0 to 100. */
    static int lowveldFdi(double tempC, double rhPct, double windKmh) {
        int[] windSteps = {3, 9, 17, 26, 33, 37, 42, 46};
        int windCorrection = 0;
        for (int step : windSteps) {
            if (windKmh >= step) {
                windCorrection += 5;
            }
        }
        long fdi = Math.round(30.834 + 1.033 * tempC - 0.370 * rhPct + windCorrection);
        return (int) Math.max(0, Math.min(100, fdi));
    }

    /** The class colour of an index: low, moderate, high, very high, extreme. */
    static String fdiColour(int fdi) {
        return fdi <= 20 ? "0000ff" : fdi <= 45 ? "00ff00" : fdi <= 60 ? "ffff00" : fdi <= 75 ? "ffa500" : "ff0000";
    }

    static String forecast(Map<String, String> params) throws IOException {
        if (!params.containsKey("lat") || !params.containsKey("lon")) {
            return "{\"error\":\"lat and lon are required\"}";
        }
        double lat = Double.parseDouble(params.get("lat")), lon = Double.parseDouble(params.get("lon"));
        String[] place = null;
        double nearest = MAX_DISTANCE_KM;
        for (String[] row : rows("points.csv")) {
            double d = distanceKm(lat, lon, Double.parseDouble(row[1]), Double.parseDouble(row[2]));
            if (d <= nearest) {
                nearest = d;
                place = row;
            }
        }
        if (place == null) {
            return "{\"error\":\"No data for this point\"}";
        }
        // Day 0 is today where the device is: tz is its offset from UTC in minutes.
        ZoneOffset zone = ZoneOffset.ofTotalSeconds(Integer.parseInt(params.getOrDefault("tz", "0")) * 60);
        LocalDate today = LocalDate.now(zone);
        StringBuilder json = new StringBuilder("{\"FDI\":{");
        String separator = "";
        for (String[] w : rows("weather.csv")) {
            if (w[0].equals(place[0])) {
                int fdi = lowveldFdi(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                json.append(separator).append(String.format(Locale.US,
                        "\"%s\":{\"LFDI\":[%d,\"%s\"],\"peak_hour\":%s,\"temp_c\":\"%s\",\"rh_pct\":\"%s\",\"ws_kmh\":\"%s\","
                                + "\"rain_mm\":\"%s\",\"uwind_ms\":\"%s\",\"vwind_ms\":\"%s\"}",
                        today.plusDays(Long.parseLong(w[1])), fdi, fdiColour(fdi), w[8], w[2], w[3], w[4], w[5], w[6], w[7]));
                separator = ",";
            }
        }
        json.append("},\"NLC\":{\"class\":\"").append(place[3]).append("\",\"desc\":\"").append(place[4]).append("\"}");

        String[] evi = place[6].split(";");
        List<String> times = new ArrayList<>();
        for (int i = 0; i < evi.length; i++) {
            times.add(String.valueOf(epochMillis(today.minusDays((long) (evi.length - 1 - i) * EVI_STEP_DAYS))));
        }
        json.append(",\"EVI\":{\"y\":[").append(String.join(",", evi)).append("]},\"time\":[")
                .append(String.join(",", times)).append("]");

        // Frequency is burns per decade over the last ten years; "0.0" with no last burn when it never burnt.
        List<String> burnDates = new ArrayList<>();
        LocalDate lastBurn = null;
        int lastDecade = 0;
        for (String day : place[5].isEmpty() ? new String[0] : place[5].split(";")) {
            LocalDate burnt = LocalDate.parse(day);
            burnDates.add(String.valueOf(epochMillis(burnt)));
            lastBurn = lastBurn == null || burnt.isAfter(lastBurn) ? burnt : lastBurn;
            lastDecade += burnt.isAfter(today.minusYears(10)) ? 1 : 0;
        }
        json.append(",\"burndate\":{\"frequency\":\"").append((double) lastDecade).append('"');
        if (lastBurn != null) {
            json.append(",\"lastBurnDate\":\"").append(lastBurn.getLong(JulianFields.JULIAN_DAY)).append('"');
        }
        return json.append(",\"dates\":[").append(String.join(",", burnDates)).append("]}}").toString();
    }

    private static long epochMillis(LocalDate day) {
        return day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    static String fires(Map<String, String> params) throws IOException {
        String[] from = params.getOrDefault("dfrom", "").split(",");
        if (from.length != 3) {
            return "[]";
        }
        double lon = Double.parseDouble(from[0]), lat = Double.parseDouble(from[1]);
        double radiusKm = Math.toRadians(Double.parseDouble(from[2])) * EARTH_RADIUS_KM;
        long now = System.currentTimeMillis() / 1000;
        List<String> found = new ArrayList<>();
        for (String[] fire : rows("fires.csv")) {
            double fireLat = Double.parseDouble(fire[0]), fireLon = Double.parseDouble(fire[1]);
            if (distanceKm(lat, lon, fireLat, fireLon) <= radiusKm) {
                found.add(String.format(Locale.US, "{\"brightness\":%s,\"frp\":%s,\"time\":%d,\"coords\":[%s,%s]}",
                        fire[2], fire[3], now - Long.parseLong(fire[4]) * 3600, fire[1], fire[0]));
            }
        }
        return "[" + String.join(",", found) + "]";
    }

    /** Saves the "photo" part of a multipart POST; the answer holds 201 when it was saved. */
    static String savePhoto(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return "{\"status\":400,\"error\":\"multipart body expected\"}";
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char and back, so the photo's bytes survive the string work.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"photo\"")) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            int nameStart = headers.indexOf("filename=\"");
            String name = nameStart < 0 ? "photo.jpg" : headers.substring(nameStart + 10, headers.indexOf('"', nameStart + 10));
            name = System.currentTimeMillis() + "_" + name.substring(name.lastIndexOf('/') + 1);
            String content = part.substring(headersEnd + 4, part.length() - 2);
            Files.createDirectories(PHOTOS);
            Files.write(PHOTOS.resolve(name), content.getBytes(StandardCharsets.ISO_8859_1));
            return "{\"status\":201,\"file\":\"" + name + "\"}";
        }
        return "{\"status\":400,\"error\":\"no photo part\"}";
    }
}
