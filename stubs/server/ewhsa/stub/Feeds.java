// Stand-in for the app's data feeds: AirNow-style AQI and monitoring sites
// (aqi-service.example), Google reverse geocoding (maps.googleapis.com), the store page
// (play.google.com), fire detections, incidents and smoke polygons (fire-service.example), hourly
// smoke and ozone forecast frames (forecast-service.example) and the temporary-monitor KML
// (api.example/SmokeSense3/ants3/<id>/pm25TempMonitor). Everything is built from the seed data.
package ewhsa.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import ewhsa.stub.StubServer.Resp;

final class Feeds {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final double LON_MIN = -132, LAT_MAX = 60;
    static final int FRAME_WIDTH = 74, FRAME_HEIGHT = 39;
    private static final String[] CATEGORY_NAMES = {"Unavailable", "Good", "Moderate",
            "Unhealthy for Sensitive Groups", "Unhealthy", "Very Unhealthy", "Hazardous"};
    private static final String[] KML_STYLES = {"Good", "Good", "Moderate", "UnhealthySG", "Unhealthy",
            "VeryUnhealthy", "Hazardous"};
    private static final String[] CATEGORY_COLORS = {"ff999999", "ff00e400", "ff00ffff", "ff007eff",
            "ff0000ff", "ff973f8f", "ff23007e"};

    private final Seed seed;

    Feeds(Seed seed) {
        this.seed = seed;
    }

    /** AQI category number: 0-50 good = 1 ... 301+ hazardous = 6; 0 or less = 0. */
    static int category(int aqi) {
        // Here any AQI of 0 or less falls in category 0, "Unavailable", whereas on the EPA scale
        // an AQI of 0 is Good and AirNow numbers its Unavailable category 7.
        if (aqi <= 0) return 0;
        if (aqi <= 50) return 1;
        if (aqi <= 100) return 2;
        if (aqi <= 150) return 3;
        if (aqi <= 200) return 4;
        if (aqi <= 300) return 5;
        return 6;
    }

    /** AQI of a 24-hour PM2.5 concentration in ug/m3 (EPA breakpoints). */
    static int pm25Aqi(double concentration) {
        double[][] breakpoints = {{0.0, 9.0, 0, 50}, {9.1, 35.4, 51, 100}, {35.5, 55.4, 101, 150},
                {55.5, 125.4, 151, 200}, {125.5, 225.4, 201, 300}, {225.5, 325.4, 301, 500}};
        double c = Math.floor(concentration * 10) / 10;
        if (c < 0) return 0;
        for (double[] b : breakpoints) {
            if (c <= b[1]) {
                return (int) Math.round((b[3] - b[2]) / (b[1] - b[0]) * (Math.max(c, b[0]) - b[0]) + b[2]);
            }
        }
        return 500;
    }

    Resp allAqi(String zipCode) {
        JsonArray out = new JsonArray();
        JsonObject readings = seed.aqi.getAsJsonObject("readings");
        if (zipCode != null && readings.has(zipCode)) {
            JsonObject zip = readings.getAsJsonObject(zipCode);
            LocalDate today = LocalDate.now();
            addReadings(out, zip.getAsJsonObject("observation"), today, "observation");
            addReadings(out, zip.getAsJsonObject("forecast"), today.plusDays(1), "forecast");
        }
        return Resp.json(GSON.toJson(out));
    }

    private static void addReadings(JsonArray out, JsonObject values, LocalDate date, String type) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            int aqi = e.getValue().getAsInt();
            JsonObject category = new JsonObject();
            category.addProperty("Number", category(aqi));
            category.addProperty("Name", CATEGORY_NAMES[category(aqi)]);
            JsonObject o = new JsonObject();
            o.addProperty("Date", date.toString());
            o.addProperty("ParameterName", e.getKey());
            o.addProperty("AQI", aqi);
            o.add("Category", category);
            o.addProperty("AqiType", type);
            out.add(o);
        }
    }

    Resp sites(String bbox) {
        if (bbox == null || bbox.split(",").length != 4) {
            throw new IllegalArgumentException("bbox must be WEST,SOUTH,EAST,NORTH");
        }
        String[] b = bbox.split(",");
        double west = Double.parseDouble(b[0]), south = Double.parseDouble(b[1]);
        double east = Double.parseDouble(b[2]), north = Double.parseDouble(b[3]);
        String utc = DateTime.now(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:00");
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.aqi.getAsJsonArray("sites")) {
            JsonObject site = e.getAsJsonObject();
            double lat = site.get("lat").getAsDouble(), lon = site.get("lon").getAsDouble();
            if (lon < west || lon > east || lat < south || lat > north) {
                continue;
            }
            double value = site.get("pm25").getAsDouble();
            int aqi = pm25Aqi(value);
            JsonObject o = new JsonObject();
            o.addProperty("Latitude", lat);
            o.addProperty("Longitude", lon);
            o.addProperty("UTC", utc);
            o.addProperty("Parameter", "PM2.5");
            o.addProperty("Unit", "UG/M3");
            o.addProperty("Value", value);
            o.addProperty("AQI", aqi);
            o.addProperty("Category", category(aqi));
            out.add(o);
        }
        return Resp.json(GSON.toJson(out));
    }

    /** The seed zip whose point lies nearest to latlng, within 100 km. */
    Resp reverseGeocode(String latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("missing latlng");
        }
        String[] parts = latlng.split(",");
        double lat = Double.parseDouble(parts[0].trim()), lon = Double.parseDouble(parts[1].trim());
        String best = null;
        double bestKm = 100;
        for (Map.Entry<String, JsonElement> e : seed.aqi.getAsJsonObject("zips").entrySet()) {
            JsonObject point = e.getValue().getAsJsonObject();
            double km = distanceKm(lat, lon, point.get("lat").getAsDouble(), point.get("lon").getAsDouble());
            if (km <= bestKm) {
                best = e.getKey();
                bestKm = km;
            }
        }
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        // Google's reverse geocoding answers with full results (formatted_address, geometry,
        // place_id and many address components), while this stub sends back at most one result
        // holding just a postal_code component, and ZERO_RESULTS whenever no seed zip lies within
        // 100 km.
        if (best != null) {
            JsonObject component = new JsonObject();
            component.addProperty("long_name", best);
            component.addProperty("short_name", best);
            JsonArray types = new JsonArray();
            types.add("postal_code");
            component.add("types", types);
            JsonArray components = new JsonArray();
            components.add(component);
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            results.add(result);
        }
        o.addProperty("status", best != null ? "OK" : "ZERO_RESULTS");
        o.add("results", results);
        return Resp.json(GSON.toJson(o));
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** A store page whose script holds the version on one line as [["X.Y.Z"]]. */
    Resp storePage(String id, String version) {
        // The real Play listing is a large page and gives 404 for an unknown app id; this one
        // holds only the title and the single script line with the version, and it comes back with
        // status 200 for any id, null included.
        String html = "<!DOCTYPE html>\n<html><head><title>" + (id == null ? "" : id) + "</title></head><body>\n"
                + "<h1>App details</h1>\n"
                + "<script>var details = {id: \"" + (id == null ? "" : id) + "\", version: [[\"" + version + "\"]]};</script>\n"
                + "</body></html>\n";
        return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    Resp firePoints() {
        String yearDay = DateTime.now(DateTimeZone.UTC).toString("yyyyDDD");
        StringBuilder text = new StringBuilder("Lon, Lat, YearDay, Time, Satellite, Method, Ecosystem, FRP\n");
        for (JsonElement e : seed.fires.getAsJsonArray("detections")) {
            JsonObject f = e.getAsJsonObject();
            text.append(String.format(java.util.Locale.US, "%9.3f, %8.3f, %s, %s, %s, %s, %s, %s%n",
                    f.get("lon").getAsDouble(), f.get("lat").getAsDouble(), yearDay, f.get("time").getAsString(),
                    f.get("satellite").getAsString(), f.get("method").getAsString(),
                    f.get("ecosystem").getAsString(), f.get("frp").getAsString()));
        }
        return new Resp(200, "text/plain; charset=utf-8", text.toString().getBytes(StandardCharsets.UTF_8));
    }

    Resp incidents() {
        return Resp.json(GSON.toJson(seed.fires.getAsJsonArray("incidents")));
    }

    Resp smokeKml() {
        StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<name>Smoke</name>\n");
        String[][] styles = {{"Light", "66d3d3d3", "ffb0b0b0"}, {"Medium", "88a0a0a0", "ff808080"},
                {"Heavy", "aa505050", "ff303030"}};
        for (String[] s : styles) {
            kml.append("<Style id=\"").append(s[0]).append("\"><LineStyle><color>").append(s[2])
                    .append("</color><width>1</width></LineStyle><PolyStyle><color>").append(s[1])
                    .append("</color></PolyStyle></Style>\n");
        }
        for (JsonElement e : seed.fires.getAsJsonArray("smoke")) {
            JsonObject polygon = e.getAsJsonObject();
            String density = polygon.get("density").getAsString();
            kml.append("<Placemark>\n<name>Smoke (").append(density).append(")</name>\n<styleUrl>#")
                    .append(density).append("</styleUrl>\n<Polygon><outerBoundaryIs><LinearRing><coordinates>");
            for (JsonElement point : polygon.getAsJsonArray("ring")) {
                JsonArray p = point.getAsJsonArray();
                kml.append(p.get(0).getAsDouble()).append(',').append(p.get(1).getAsDouble()).append(",0 ");
            }
            kml.append("</coordinates></LinearRing></outerBoundaryIs></Polygon>\n</Placemark>\n");
        }
        kml.append("</Document>\n</kml>\n");
        return new Resp(200, "application/vnd.google-earth.kml+xml; charset=utf-8", kml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** One frame: 74x39 pixels, one per degree, lon -132..-58 left to right, lat 60..21 top to bottom. */
    Resp forecastFrame(String product, String yyyyMMddHH) throws IOException {
        DateTime hour;
        try {
            hour = DateTimeFormat.forPattern("yyyyMMddHH").withZoneUTC().parseDateTime(yyyyMMddHH);
        } catch (IllegalArgumentException e) {
            return Resp.text(404, "No frame " + yyyyMMddHH);
        }
        int h = hour.getHourOfDay();
        JsonArray sources = seed.forecast.getAsJsonArray(product);
        BufferedImage image = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < FRAME_WIDTH; x++) {
            for (int y = 0; y < FRAME_HEIGHT; y++) {
                double lon = LON_MIN + x + 0.5, lat = LAT_MAX - y - 0.5;
                double value = 0;
                for (JsonElement e : sources) {
                    JsonObject s = e.getAsJsonObject();
                    double cLon = s.get("lon").getAsDouble() + s.get("driftLon").getAsDouble() * h;
                    double cLat = s.get("lat").getAsDouble() + s.get("driftLat").getAsDouble() * h;
                    double distance = Math.hypot(lon - cLon, lat - cLat);
                    double scale = 0.6 + 0.4 * Math.cos(2 * Math.PI * (h - s.get("peakHour").getAsDouble()) / 24);
                    value += s.get("value").getAsDouble() * scale * Math.max(0, 1 - distance / s.get("radius").getAsDouble());
                }
                image.setRGB(x, y, value < 1 ? 0 : color(product, value));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Resp(200, "image/png", png.toByteArray());
    }

    /** ARGB colour of a forecast value: smoke by its PM2.5 AQI, ozone (ppb) by the 8-hour bands. */
    private static int color(String product, double value) {
        int cat;
        if (product.equals("smoke")) {
            cat = category(pm25Aqi(value));
        } else {
            cat = value <= 54 ? 1 : value <= 70 ? 2 : value <= 85 ? 3 : value <= 105 ? 4 : value <= 200 ? 5 : 6;
        }
        int[] rgb = {0x999999, 0x00e400, 0xffff00, 0xff7e00, 0xff0000, 0x8f3f97, 0x7e0023};
        return 0xc0000000 | rgb[Math.max(1, cat)];
    }

    /** Temporary monitors as KML placemarks (plus the legend placemark the app skips). */
    Resp tempMonitors(String id) {
        if (!seed.tempMonitors.has(id)) {
            return Resp.text(404, "No temporary monitors for " + id);
        }
        String updated = DateTime.now(DateTimeZone.UTC).toString("yyyy-MM-dd HH:00");
        StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<name>Temporary PM2.5 monitors</name>\n");
        for (int c = 1; c < KML_STYLES.length; c++) {
            kml.append("<Style id=\"").append(KML_STYLES[c]).append("\"><IconStyle><color>")
                    .append(CATEGORY_COLORS[c]).append("</color></IconStyle></Style>\n");
        }
        kml.append("<Placemark>\n<name>AQI Legend</name>\n<description><![CDATA[AQI Legend]]></description>\n"
                + "<styleUrl>#Good</styleUrl>\n<Point><coordinates>-98.35,39.5,0</coordinates></Point>\n</Placemark>\n");
        for (JsonElement e : seed.tempMonitors.getAsJsonArray(id)) {
            JsonObject m = e.getAsJsonObject();
            double value = m.get("pm25").getAsDouble();
            int aqi = pm25Aqi(value);
            int cat = category(aqi);
            String description = "<b>Temporary Monitor</b>\t<b>" + m.get("name").getAsString() + "</b>\t"
                    + "PM2.5 AQI: " + aqi + " (" + CATEGORY_NAMES[cat] + ", " + value + " &micro;g/m&sup3;)\t"
                    + "Last updated: " + updated + " UTC\t"
                    + "Source: " + m.get("agency").getAsString();
            kml.append("<Placemark>\n<name>").append(m.get("name").getAsString()).append("</name>\n")
                    .append("<description><![CDATA[").append(description).append("]]></description>\n")
                    .append("<styleUrl>#").append(KML_STYLES[cat]).append("</styleUrl>\n")
                    .append("<Point><coordinates>").append(m.get("lon").getAsDouble()).append(',')
                    .append(m.get("lat").getAsDouble()).append(",0</coordinates></Point>\n</Placemark>\n");
        }
        kml.append("</Document>\n</kml>\n");
        return new Resp(200, "application/vnd.google-earth.kml+xml; charset=utf-8", kml.toString().getBytes(StandardCharsets.UTF_8));
    }
}
