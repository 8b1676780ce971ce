/*
 * Robolectric tests that start the app at the dashboard, open the Near Me map and check what it
 * draws against the same feeds fetched directly from their URLs. openFromDashboard sets a zip,
 * grants fine location and plants a GPS fix before pressing the dashboard button. openedNearMe
 * then takes the map and waits until the marker count matches a total computed from the feeds, one
 * KML layer is on the map and both forecast update flags are clear. Every helper that inspects the
 * screen reads the nearMe and map fields, so openedNearMe must run first. ZipGeocoder stands in
 * for Geocoder lookups, and only "98105" resolves.
 */
package sti.com.ewhsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.loopj.android.http.TextHttpResponseHandler;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import cz.msebera.android.httpclient.Header;
import sti.com.ewhsa.activities.DashboardActivity;
import sti.com.ewhsa.activities.NearMeActivity;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.utility.Utility;

/** The Near Me map's jobs, run from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NearMeJobsTest.ZipGeocoder.class)
public class NearMeJobsTest {
    /**
     * The test fetches these URLs itself, and the expected marker and placemark counts are derived
     * from their bodies.
     */
    private static final String SITES = "https://aqi-service.example/AirNow/sites?bbox=-132.0,21.0,-58.0,60.0";
    private static final String FIRES = "https://fire-service.example/hms/fire_points.txt";
    private static final String INCIDENTS = "https://fire-service.example/incidents.json";
    private static final String SMOKE = "https://fire-service.example/hms/smoke.kml";
    private static final String TEMP_MONITORS = "https://api.example/SmokeSense3/ants3/today/pm25TempMonitor";
    /**
     * The six drawables a temperature-monitor marker can carry; icon(TEMP_ICONS) matches a marker
     * bearing any of them.
     */
    private static final int[] TEMP_ICONS = {R.drawable.aqi_good, R.drawable.aqi_mod, R.drawable.aqi_usg,
            R.drawable.aqi_unh, R.drawable.aqi_vunh, R.drawable.aqi_haz};
    /**
     * HERE is the planted GPS fix. ZIP_98105 is where ZipGeocoder places that zip, so the two
     * camera targets can be told apart.
     */
    private static final LatLng HERE = new LatLng(46.87, -113.99);
    private static final LatLng ZIP_98105 = new LatLng(47.6615, -122.3022);

    /**
     * Set by openedNearMe and shared by every helper below; they are null until it has run.
     */
    private NearMeActivity nearMe;
    private GoogleMap map;

    @Test
    public void openNearMe() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        AppHarness.waitUntil(() -> zipDialogs() == 1); // the dashboard's own prompt for a new user
        dashboard.findViewById(R.id.near_me).performClick();
        // Without a saved zip, pressing Near Me raises another zip prompt instead of opening the
        // map, so two prompts are now showing.
        AppHarness.waitUntil(() -> zipDialogs() == 2);

        AppHarness.setZip("98105");
        // The GPS fix is planted but location permission is not granted, which is why the camera
        // is expected at the zip rather than at HERE.
        setGps(HERE);
        dashboard.findViewById(R.id.near_me).performClick();
        openedNearMe();
        assertEquals(ZIP_98105, map.getCameraPosition().target); // a fix but no permission yet: the zip's place
        assertEquals(7f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void nowLayers() throws Exception {
        openFromDashboard();
        // Once loading ends, any "Getting AQI sites" progress dialog that was shown must be
        // dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && "Getting AQI sites".equals(shadowOf((ProgressDialog) d).getMessage().toString())) {
                assertFalse(d.isShowing());
            }
        }

        JSONArray sites = new JSONArray(fetch(SITES));
        // Site markers are the only ones tested by having a bitmap icon; the others are told apart
        // by drawable resource id.
        List<Marker> siteMarkers = markers(m -> m.getIcon().getBitmap() != null);
        assertEquals(sites.length(), siteMarkers.size());
        int[] colors = {0, R.color.aqiGreen, R.color.aqiYellow, R.color.aqiOrange, R.color.aqiRed, R.color.aqiPurple, R.color.aqiMaroon};
        // Assumes site markers appear on the map in the same order as the JSON array.
        for (int i = 0; i < sites.length(); i++) {
            JSONObject site = sites.getJSONObject(i);
            Marker m = siteMarkers.get(i);
            assertEquals(new LatLng(site.getDouble("Latitude"), site.getDouble("Longitude")), m.getPosition());
            assertTrue(m.getTitle().startsWith("<h5>PM2.5 AQI: " + site.getInt("AQI") + " "));
            // The colors array is indexed by Category, and slot 0 is filler, so Category 1 maps to
            // aqiGreen and Category 3 to aqiOrange. The test expects the icon's top-left pixel to
            // be that color.
            assertEquals(nearMe.getColor(colors[site.getInt("Category")]), m.getIcon().getBitmap().getPixel(0, 0));
        }

        // The fire file has one header line, so a body of a header plus 40 rows gives 41 lines and
        // 40 fire markers.
        assertEquals(fetch(FIRES).trim().split("\n").length - 1, markers(icon(R.drawable.map_fire)).size());
        JSONArray incidents = new JSONArray(fetch(INCIDENTS));
        assertEquals(incidents.length(), markers(icon(R.drawable.inci_fire, R.drawable.inci_fire_prescribed)).size());
        List<Marker> prescribed = markers(icon(R.drawable.inci_fire_prescribed));
        // split("Prescribed").length - 1 counts how often the word appears in the raw JSON; three
        // occurrences give four pieces. The test expects one prescribed-icon marker per
        // occurrence.
        assertEquals(fetch(INCIDENTS).split("Prescribed").length - 1, prescribed.size());
        for (Marker m : prescribed) assertTrue(m.getTitle().contains("Prescribed"));

        String tempKml = fetch(TEMP_MONITORS);
        // One piece precedes the first <Placemark> and one more placemark is not expected as a
        // marker, hence minus 2. For example, 12 pieces give 10 markers.
        assertEquals(tempKml.split("<Placemark>").length - 2, markers(icon(TEMP_ICONS)).size());
        // Placemarks whose style reference ends in Hazardous are expected to carry the aqi_haz
        // icon.
        assertEquals(tempKml.split("#Hazardous<").length - 1, markers(icon(R.drawable.aqi_haz)).size());

        assertEquals(1, map.getKmlLayers().size());
        // Smoke is drawn as a single KML layer holding every placemark of the smoke file.
        assertEquals(fetch(SMOKE).split("<Placemark>").length - 1, map.getKmlLayers().get(0).getPlacemarkCount());
    }

    @Test
    public void tapAMarker() throws Exception {
        openFromDashboard();
        View topGraphics = nearMe.findViewById(R.id.topGraphics);

        Marker site = markers(m -> m.getIcon().getBitmap() != null).get(0);
        // A site's caption is its HTML title rendered to plain text. Tapping a site leaves the top
        // graphics visible.
        assertEquals(android.text.Html.fromHtml(site.getTitle()).toString(), caption(site));
        assertEquals(View.VISIBLE, topGraphics.getVisibility());

        // Picks an incident marker whose title has an update line, so the caption check below has
        // something to find.
        Marker incident = markers(m -> m.getTitle().contains("Last updated") && icon(R.drawable.inci_fire).test(m)).get(0);
        assertTrue(caption(incident).contains("Last updated"));
        // An incident's info window anchors at v = 7, and opening it hides the top graphics.
        assertEquals(7f, incident.getInfoWindowAnchorV(), 0f);
        assertEquals(View.GONE, topGraphics.getVisibility());

        // Clicking the open info window closes it and brings the top graphics back.
        map.getOnInfoWindowClickListener().onInfoWindowClick(incident);
        assertFalse(incident.isInfoWindowShown());
        assertEquals(View.VISIBLE, topGraphics.getVisibility());
    }

    @Test
    public void legendTogglesEachLayer() throws Exception {
        openFromDashboard();
        nearMe.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, nearMe.findViewById(R.id.map_legend).getVisibility());

        // rows[i] toggles layers.get(i); the two lists must stay index-aligned.
        int[] rows = {R.id.site_selector, R.id.temp_monitor_selector, R.id.fire_selector};
        List<List<Marker>> layers = new ArrayList<>();
        layers.add(markers(m -> m.getIcon().getBitmap() != null));
        layers.add(markers(icon(TEMP_ICONS)));
        layers.add(markers(icon(R.drawable.map_fire, R.drawable.inci_fire, R.drawable.inci_fire_prescribed)));
        for (int i = 0; i < rows.length; i++) {
            // Each row is tapped twice: the first tap hides its whole layer and the second shows
            // it again.
            tap(rows[i]);
            for (Marker m : layers.get(i)) assertFalse(m.isVisible());
            tap(rows[i]);
            for (Marker m : layers.get(i)) assertTrue(m.isVisible());
        }
        // The smoke row removes the KML layer outright rather than hiding it, and a second tap
        // adds it back.
        tap(R.id.smoke_selector);
        assertTrue(map.getKmlLayers().isEmpty());
        tap(R.id.smoke_selector);
        assertEquals(1, map.getKmlLayers().size());
    }

    @Test
    public void forecast() throws Exception {
        // The clock stands still, so the hour can't turn while the test runs.
        long now = System.currentTimeMillis();
        DateTimeUtils.setCurrentMillisFixed(now);
        try {
            // The first forecast frame expected is the next whole hour: 14:20 rounds up to 15:00,
            // while exactly 14:00 stays 14:00.
            forecastAt(new DateTime(now).hourOfDay().roundCeilingCopy(), now);
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    private void forecastAt(DateTime start, long now) throws Exception {
        openFromDashboard();
        TextView time = nearMe.findViewById(R.id.dateTimeBar);

        // Future mode shows the smoke image as a half-transparent ground overlay. It hides or
        // zeroes the alpha of every marker except small_fire ones and removes the smoke KML.
        nearMe.findViewById(R.id.mapFuture).performClick();
        assertTrue(overlay().getImage().getBitmap().sameAs(frame("smoke", start)));
        assertEquals(0.5f, overlay().getTransparency(), 0f);
        assertTrue(time.getText().toString().contains(start.toString("HH:00 yyyy/MM/dd")));
        for (Marker m : map.getMarkers()) assertTrue(!m.isVisible() || m.getAlpha() == 0f || m.getIcon().getResourceId() == R.drawable.small_fire);
        assertTrue(map.getKmlLayers().isEmpty());

        // Switching product swaps both the overlay image and the scale's unit label.
        nearMe.findViewById(R.id.futureOzone).performClick();
        assertTrue(overlay().getImage().getBitmap().sameAs(frame("ozone", start)));
        assertEquals(nearMe.getString(R.string.scale_unit_ozone), ((TextView) nearMe.findViewById(R.id.scaleUnits)).getText().toString());
        nearMe.findViewById(R.id.futureSmoke).performClick();
        assertTrue(overlay().getImage().getBitmap().sameAs(frame("smoke", start)));
        assertEquals(nearMe.getString(R.string.scale_unit_pm), ((TextView) nearMe.findViewById(R.id.scaleUnits)).getText().toString());

        // Playback advances one hour per frame. The test waits until the bar shows start + 2 h,
        // then pauses, and frame index n must show start + n hours.
        nearMe.findViewById(R.id.playPause).performClick();
        AppHarness.waitUntil(() -> time.getText().toString().contains(start.plusHours(2).toString("HH:00 yyyy/MM/dd")));
        nearMe.findViewById(R.id.playPause).performClick();
        int paused = nearMe.getDisplayFrame();
        assertTrue(overlay().getImage().getBitmap().sameAs(frame("smoke", start.plusHours(paused))));
        // After 1.2 s paused, the frame index must not have moved.
        sleep(1200);
        assertEquals(paused, nearMe.getDisplayFrame());
        assertTrue(time.getText().toString().contains(start.plusHours(paused).toString("HH:00 yyyy/MM/dd")));

        // Within the same hour, reload only reports that the images are current.
        nearMe.findViewById(R.id.reload).performClick();
        assertEquals("Smoke images are up-to-date until the next hour.", snackbarText());
        // Moving the Joda clock on by 3600000 ms, one hour, makes reload fetch again. Once
        // futureSmokeUpdating clears, the same index shows an hour later; for example, paused at 2
        // it shows start + 3 h.
        DateTimeUtils.setCurrentMillisFixed(now + 3600000);
        nearMe.findViewById(R.id.reload).performClick();
        assertEquals("Reloading future smoke images....", snackbarText());
        AppHarness.waitUntil(() -> !NearMeActivity.futureSmokeUpdating);
        assertTrue(time.getText().toString().contains(start.plusHours(1 + paused).toString("HH:00 yyyy/MM/dd")));
        assertTrue(overlay().getImage().getBitmap().sameAs(frame("smoke", start.plusHours(1 + paused))));

        View slider = nearMe.findViewById(R.id.opacitySlider);
        // A press at the slider's right edge is expected to make the overlay fully opaque, which
        // is transparency 0.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth(), slider.getHeight() / 2f, 0));
        assertEquals(0f, overlay().getTransparency(), 0f);

        // Returning to now makes the overlay fully transparent, restores every marker and the KML
        // layer, and leaves the four legend rows with a transparent background.
        nearMe.findViewById(R.id.mapNow).performClick();
        assertEquals(1f, overlay().getTransparency(), 0f);
        for (Marker m : map.getMarkers()) {
            assertTrue(m.isVisible());
            assertEquals(1f, m.getAlpha(), 0f);
        }
        assertEquals(1, map.getKmlLayers().size());
        for (int row : new int[]{R.id.site_overlay, R.id.temp_monitor_overlay, R.id.fire_overlay, R.id.smoke_overlay}) {
            assertEquals(nearMe.getColor(R.color.Transparent), ((ColorDrawable) nearMe.findViewById(row).getBackground()).getColor());
        }
    }

    @Test
    public void mapControls() throws Exception {
        openFromDashboard();
        // The camera is moved away first so that the location button has to recentre on the
        // planted fix, which works here because openFromDashboard granted permission.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(30, -90)));
        nearMe.findViewById(R.id.loc_fab).performClick();
        assertEquals(HERE, map.getCameraPosition().target);

        nearMe.findViewById(R.id.sat_fab).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        nearMe.findViewById(R.id.sat_fab).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // The info popup is checked in future mode, and dismissing it must leave the lower
        // forecast controls showing.
        nearMe.findViewById(R.id.mapFuture).performClick();
        View info = nearMe.findViewById(R.id.noaa_popup_info);
        nearMe.findViewById(R.id.info_button_near_me).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        assertNotEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.VISIBLE, nearMe.findViewById(R.id.futureLowerLayout).getVisibility());

        View toolbar = nearMe.findViewById(R.id.toolbar_actionbar);
        // Each map click toggles the toolbar, the top graphics and the lower forecast layout
        // together.
        map.getOnMapClickListener().onMapClick(new LatLng(40, -100));
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.GONE, nearMe.findViewById(R.id.topGraphics).getVisibility());
        assertEquals(View.GONE, nearMe.findViewById(R.id.futureLowerLayout).getVisibility());
        map.getOnMapClickListener().onMapClick(new LatLng(40, -100));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, nearMe.findViewById(R.id.topGraphics).getVisibility());
        assertEquals(View.VISIBLE, nearMe.findViewById(R.id.futureLowerLayout).getVisibility());
    }

    @Test
    public void explorerBadge() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        AppHarness.setZip("98105");
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        // Opening Near Me from the drawer, not the dashboard button, should still award the badge
        // and show its toast.
        drawer.getMenu().performIdentifierAction(R.id.nav_nearme, 0);
        openedNearMe();
        String awarded = nearMe.getString(R.string.near_me_badge_received);
        AppHarness.waitUntil(() -> awarded.equals(ShadowToast.getTextOfLatestToast()));

        AtomicBoolean hasBadge = new AtomicBoolean();
        // Queries the server for this user's badges. A failure throws from the handler; success
        // sets the flag once badge 3 appears in the response.
        APIService.userBadgeGetByGuid(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throw new AssertionError(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hasBadge.set(responseString.contains("\"badgeID\":3"));
            }
        });
        AppHarness.waitUntil(hasBadge::get);
    }

    // ----- helpers -----

    /** The device's geocoder (Robolectric has no geocoding service at this SDK): knows one zip. */
    @Implements(Geocoder.class)
    public static class ZipGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            List<Address> found = new ArrayList<>();
            // Only the exact string "98105" resolves; any other name returns an empty list, and
            // never more than one address whatever maxResults is.
            if (locationName.equals("98105")) {
                Address address = new Address(Locale.US);
                address.setLatitude(ZIP_98105.latitude);
                address.setLongitude(ZIP_98105.longitude);
                found.add(address);
            }
            return found;
        }
    }

    /** A user with a zip and a GPS fix, who let the app use it, opens Near Me from the dashboard. */
    private void openFromDashboard() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        AppHarness.setZip("98105");
        // Permission is granted before the screen opens, unlike in openNearMe, so the screen can
        // use the GPS fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setGps(HERE);
        dashboard.findViewById(R.id.near_me).performClick();
        openedNearMe();
    }

    /** Brings up the Near Me screen the app started and waits until every layer and forecast frame is in. */
    private void openedNearMe() throws Exception {
        nearMe = AppHarness.next(NearMeActivity.class);
        GoogleMap[] ready = new GoogleMap[1];
        ((MapFragment) nearMe.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> ready[0] = m);
        AppHarness.waitUntil(() -> ready[0] != null);
        map = ready[0];
        // The expected marker count is sites + fire rows + incidents + temp monitors. For example,
        // 10 sites, 41 fire lines (40 rows), 5 incidents and 12 placemark pieces (10 monitors)
        // give 65.
        int expected = new JSONArray(fetch(SITES)).length() + fetch(FIRES).trim().split("\n").length - 1
                + new JSONArray(fetch(INCIDENTS)).length() + fetch(TEMP_MONITORS).split("<Placemark>").length - 2;
        AppHarness.waitUntil(() -> map.getMarkers().size() == expected && map.getKmlLayers().size() == 1
                && !NearMeActivity.futureSmokeUpdating && !NearMeActivity.futureOzoneUpdating);
    }

    /**
     * Filters the map's current markers and keeps their map order.
     */
    private List<Marker> markers(Predicate<Marker> which) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            if (which.test(m)) found.add(m);
        }
        return found;
    }

    /**
     * Matches a marker whose icon resource id equals any of the given drawables; with no drawables
     * it matches nothing.
     */
    private static Predicate<Marker> icon(int... drawables) {
        return m -> {
            for (int d : drawables) {
                if (m.getIcon().getResourceId() == d) return true;
            }
            return false;
        };
    }

    /** The one forecast overlay on the map. */
    private GroundOverlay overlay() {
        // Fails unless exactly one ground overlay is on the map.
        assertEquals(1, map.getGroundOverlays().size());
        return map.getGroundOverlays().get(0);
    }

    /** What the info window shows when the marker is tapped. */
    private String caption(Marker marker) {
        // The info window is opened first, then the map's adapter is asked for the view it builds
        // for that marker.
        marker.showInfoWindow();
        View window = map.getInfoWindowAdapter().getInfoWindow(marker);
        return ((TextView) window.findViewById(R.id.popup_caption_text)).getText().toString();
    }

    /** A short press on a legend row. */
    private void tap(int row) {
        View v = nearMe.findViewById(row);
        // Down and up at the same point 10 ms apart, so the row receives a short press with no
        // movement.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private String snackbarText() {
        AppHarness.waitUntil(() -> true);
        TextView text = nearMe.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }

    private static int zipDialogs() {
        // Counts only AlertDialogs still showing whose message equals the dashboard's zip prompt
        // text.
        String zipText = RuntimeEnvironment.getApplication().getString(R.string.dashboard_zip_dialog);
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && zipText.equals(shadowOf((AlertDialog) d).getMessage().toString())) n++;
        }
        return n;
    }

    private static void sleep(long ms) {
        // Polls through waitUntil until the wall clock passes the deadline.
        long end = System.currentTimeMillis() + ms;
        AppHarness.waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static Bitmap frame(String product, DateTime hour) throws Exception {
        // The file name uses the hour in UTC. For example, 15:00 in a zone seven hours behind UTC
        // gives hour 22 in the name.
        String url = "https://forecast-service.example/" + product + "/" + hour.withZone(DateTimeZone.UTC).toString("yyyyMMddHH") + ".png";
        HttpURLConnection c = (HttpURLConnection) new URL(Utility.outsideUrl(url)).openConnection();
        try (InputStream in = c.getInputStream()) {
            // Decoded to a Bitmap so it can be compared with the overlay image using sameAs.
            return BitmapFactory.decodeStream(in);
        }
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Utility.outsideUrl(url)).openConnection();
        try (InputStream in = c.getInputStream()) {
            // Reads the whole body and decodes it as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void setGps(LatLng where) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(where.latitude);
        here.setLongitude(where.longitude);
        // The fix carries the current wall-clock and elapsed-realtime stamps, so it is dated now.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Planted as the last known GPS location on the shadowed LocationManager.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }
}
