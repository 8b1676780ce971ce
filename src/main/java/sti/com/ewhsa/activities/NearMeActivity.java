/*
 * Shows a map of current air-quality data (AQI observation sites, temporary monitors, fire points,
 * fire incidents and a smoke KML layer) and a "future" mode that draws hourly smoke or ozone
 * forecast frames as a ground overlay, with play, reload and opacity controls. onCreate inflates
 * the layout, starts background loads that are handed this activity, wires every listener and
 * begins fetching forecast frames, and onConnected centers the camera once the location client
 * connects. Mode and layer state is kept as "true"/"false" strings in view tags: the is... helpers
 * read them, and the transition and set...Visible methods flip them. The static frame lists, start
 * hours and Boolean loading flags outlive the activity, and requestNearMeActivity sets them up, so
 * it has to run before the activity is created.
 */
package sti.com.ewhsa.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.data.kml.KmlLayer;
import com.google.maps.android.ui.IconGenerator;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belronia.smokesense.model.BadgeReceived;
import com.belronia.smokesense.model.User;
import com.belronia.smokesense.model.Week;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import sti.com.ewhsa.R;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.utility.AnimateFutureOverlay;
import sti.com.ewhsa.utility.GetFireLocations;
import sti.com.ewhsa.utility.GetFutureOzoneKMLTask;
import sti.com.ewhsa.utility.GetFutureSmokeKMLTask;
import sti.com.ewhsa.utility.GetInciFireLocations;
import sti.com.ewhsa.utility.GetSitesTask;
import sti.com.ewhsa.utility.GetSmokeKMLTask;
import sti.com.ewhsa.utility.Utility;

/**
 * Implements the location client's callbacks. onCreate builds the client, onStart connects it and
 * onStop disconnects it, and in between it reports to onConnected, onConnectionSuspended or
 * onConnectionFailed.
 */
public class NearMeActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    private static final String TAG = "NearMeActivity";
    public static final boolean debug = false;
    /**
     * Alias of the activity for anonymous handlers, where this would mean the handler; the badge
     * response uses it as the Toast context.
     */
    private final NearMeActivity me = this;
    /**
     * Holds both fire measurement markers from addOneFireToMap and incident markers from
     * addOneInciFireToMap; sizeFiresOnMap tells them apart only by their title text.
     */
    private final List<Marker> firelayer = new ArrayList<>();
    /**
     * Filled on the UI thread by the temporary monitor loader; the legend selector ignores taps
     * while it is empty.
     */
    private final List<Marker> tempMonitorLayer = new ArrayList<>();
    /**
     * Markers made by addOneSiteToMap; the site selector ignores taps while this list is empty.
     */
    private final List<Marker> sitelayer = new ArrayList<>();
    /**
     * Zip code of the user passed in the intent; it is geocoded whenever no device location is
     * known.
     */
    private String userZip;


    private LinearLayout mapLegend;
    private FloatingActionButton locationFab;
    private FloatingActionButton satelliteFab;
    private FloatingActionButton layerFab;
    private LinearLayout siteSelector;
    private LinearLayout tempMonitorSelector;
    private LinearLayout fireSelector;
    private LinearLayout smokeSelector;
    /**
     * Each of these four views carries its layer's shown/hidden tag. It is tinted WhiteOverlay40
     * when the layer is off or greyed out by future mode, and Transparent otherwise.
     */
    private View siteOverlay;
    private View tempMonitorOverlay;
    private View fireOverlay;
    private View smokeOverlay;
    /**
     * Set only in onConnected, and only when a location permission is already granted; while it is
     * null, both camera paths fall back to the zip code.
     */
    private Location currentLocation;

    private Animation animateMapLegendDownToHide;
    private Animation animateSomethingLeftBackIntoView;
    private Animation animateFloatingActionButtonsToHideInPlace;
    private Animation animateFloatingActionButtonsRightToHide;

    /**
     * Static, so the single snackbar built in onCreate is reused by postToSnackBar and dismissed
     * from finish, onStop and the connection callbacks.
     */
    private static Snackbar popupSnackbar;

    /**
     * Static and assigned only when getMapAsync delivers the map, so any code that touches it
     * assumes that callback has already run.
     */
    private static GoogleMap gMap;


    /**
     * Parsed smoke KML. It stays null until createSmokeKmlLayer succeeds, and each new parse
     * replaces it after taking the previous layer off the map.
     */
    private KmlLayer smokeLayer;
    private KmlLayer tempMonitors;


    /**
     * Number of hourly frames in a full forecast set. The collect methods refetch whenever a list
     * size differs from this, so a partial set is never treated as current.
     */
    public static final int maxFutureFrames = 45; // frames
    /**
     * First hour of the loaded smoke and ozone frame sets; frame i shows this hour plus i hours.
     * These are static like the frame lists, so a relaunched activity can reuse frames fetched for
     * the same hour.
     */
    private static DateTime lastFutureSmokeStart = new DateTime();
    private static DateTime lastFutureOzoneStart = new DateTime();
    /**
     * Boxed flags that stay null until requestNearMeActivity sets them to false. Every read
     * unboxes them, so reading one earlier throws NullPointerException.
     */
    public static Boolean futureSmokeUpdating;
    public static Boolean futureOzoneUpdating;
    /**
     * Frame lists shared by all instances. They are filled through clearFuture... and add...Image
     * and read by setFutureOverlayImage.
     */
    private static List<Bitmap> smokeImages;
    private static List<Bitmap> ozoneImages;

    /**
     * Bounding box in degrees. It positions the forecast overlay and limits the AQI site request
     * in onCreate.
     */
    public static final double latmin = 21.0;
    public static final double latmax = 60.0;
    public static final double lonmin = -132.0;
    public static final double lonmax = -58.0;


    /**
     * Corners in LatLng form for the LatLngBounds that places the ground overlay.
     */
    public static final LatLng swCornerLatLng = new LatLng(latmin, lonmin);
    public static final LatLng neCornerLatLng = new LatLng(latmax, lonmax);
    private GroundOverlay futureOverlay;

    /**
     * Drag threshold in dp, since distance converts pixels to dp. A legend press that moves
     * farther than this is treated as a drag, not a tap.
     */
    private static final int MAX_CLICK_DISTANCE = 15;

    /**
     * SurfaceView used only as a drawing target: updateSlider paints the track and knob into a
     * bitmap set as its background, and the touch listener reads x positions on it.
     */
    private SurfaceView opacitySliderView;

    private TextView scaleUnits;

    private RelativeLayout topGraphics;
    private TextView nowButton;
    private TextView futureButton;
    private ImageView reloadView;

    private ImageView playPauseView;
    private ImageView noaaInfoButton;

    private TextView futureOzoneButton;
    private TextView futureSmokeButton;


    private ImageView ozoneSmokeScale;

    private TextView noaaCourtesyOf;

    private TextView noaaInfoTextView;

    private TextView dateTimeBar;

    /**
     * Overlay opacity in [0, 1]. The map API takes transparency, so every call passes 1 -
     * overlayOpacity; for example 0.5 gives 0.5 and 0.8 gives 0.2.
     */
    private float overlayOpacity = .5f;

    /**
     * Read through getDisplayFrame and written through setDisplayFrame. setFutureOverlayImage uses
     * it as the list index, and setDateTimeBar adds it as hours to the start time.
     */
    private int displayFrame = 0; // index of the future frame currently shown
    /**
     * Controls that belong only to future mode; toggleFutureViewVisibility walks this list to show
     * or hide them together.
     */
    private List<View> futureViews = new ArrayList<>();

    private RelativeLayout futureLowerLayout;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Maps the styleUrl text of a temporary monitor placemark to its marker icon. The key must
     * match the text between the styleUrl tags exactly, including the leading #.
     */
    private Map<String, Integer> tempMonitorIcons = new HashMap<>();

    /**
     * setFireFieldNames sets this when addOneFireToMap meets the header row, and data rows index
     * into it, so the header has to arrive before any data row.
     */
    private String[] fireFieldNames; // header row of the fire file
    /**
     * The marker whose info window was built last, so hideAllPopups can close it.
     */
    private Marker lastClickedMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The icon table is filled before loadTempMonitorLayer runs below, because every parsed
        // monitor looks up its icon here.
        tempMonitorIcons.put("#Good", R.drawable.aqi_good);
        tempMonitorIcons.put("#Moderate", R.drawable.aqi_mod);
        tempMonitorIcons.put("#UnhealthySG", R.drawable.aqi_usg);
        tempMonitorIcons.put("#Unhealthy", R.drawable.aqi_unh);
        tempMonitorIcons.put("#VeryUnhealthy", R.drawable.aqi_vunh);
        tempMonitorIcons.put("#Hazardous", R.drawable.aqi_haz);

        System.out.println("Alex debug: onCreate");

        // Sets the standard system property that stops HttpURLConnection from reusing connections;
        // it applies to the whole process, not only this screen.
        System.setProperty("http.keepAlive", "false");

        Log.d("Location", "Near Me");
        super.onCreate(savedInstanceState);

        // The user comes from the "CurrentUser" extra that requestNearMeActivity puts; without
        // that extra user is null and getZipCode throws.
        User user = (User) getIntent().getSerializableExtra("CurrentUser");
        userZip = user.getZipCode();


        // The map layout is inflated into the stub here, so every findViewById for this screen's
        // controls has to come after this step.
        ViewStub stub = findViewById(R.id.map_stub);
        stub.setLayoutResource(R.layout.activity_near_me);
        stub.inflate();
        // Both layers load in the background: smokeLayer stays null and tempMonitorLayer stays
        // empty until their data arrives.
        loadSmokeLayer();
        loadTempMonitorLayer();

        // Start the queue for the loading dialog box
        loading.setMessage("Getting AQI sites");
        // The dialog is closed by setSitesVisible, finish, onStop or a failed or suspended
        // connection.
        loading.show();
        // The bounds go in longitude, latitude, longitude, latitude order, that is the south-west
        // corner and then the north-east corner.
        new GetSitesTask(me, lonmin, latmin, lonmax, latmax).execute();
        new GetFireLocations(this).execute();
        new GetInciFireLocations(this).execute();

        // Build the client for location and app indexing
        if (mGoogleApiClient == null) {
            // The null check means the client is built once per instance. It connects only in
            // onStart, so onConnected always runs after onCreate has finished.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(AppIndex.API).build();
        }

        animateSomethingLeftBackIntoView = AnimationUtils.loadAnimation(this, R.anim.anim_left);

        animateFloatingActionButtonsRightToHide = AnimationUtils.loadAnimation(this, R.anim.anim_right);
        // Ending the slide-out sets the three buttons GONE, so they no longer take touches once
        // they are off screen.
        animateFloatingActionButtonsRightToHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                locationFab.setVisibility(View.GONE);
                satelliteFab.setVisibility(View.GONE);
                layerFab.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The map loads asynchronously: gMap stays null until this callback runs, and the map
        // click handler is attached only then.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(googleMap -> {
            gMap = googleMap; // Set the global gMap
            gMap.getUiSettings().setMapToolbarEnabled(false);
            // Each tap on the map steps the screen chrome. If the toolbar is shown and the legend
            // is closed, it hides the toolbar, top graphics, lower future bar and buttons. If the
            // legend is open, it only closes the legend. If the toolbar is hidden, it brings
            // everything back.
            gMap.setOnMapClickListener(latLng -> {

                View view = findViewById(R.id.toolbar_actionbar);

                Animation anim = AnimationUtils.loadAnimation(getBaseContext(),
                        R.anim.nav_animate_up_into_view);
                if (view.getVisibility() == View.VISIBLE) {

                    if (mapLegend.getVisibility() == View.GONE) {
                        anim = AnimationUtils.loadAnimation(
                                getBaseContext(), R.anim.nav_anim_up);
                        Animation downOutOfViewAnim = AnimationUtils.loadAnimation(
                                getBaseContext(), R.anim.nav_animate_down_out_of_view);
                        view.setAnimation(anim);
                        view.setVisibility(View.GONE);
                        topGraphics.setAnimation(anim);
                        topGraphics.setVisibility(View.GONE);


                        // In now mode the lower future bar is already hidden, so it is set GONE
                        // without an animation.
                        if (isScreenNow()) {
                            futureLowerLayout.setVisibility(View.GONE);

                        } else {
                            futureLowerLayout.setAnimation(downOutOfViewAnim);
                            futureLowerLayout.setVisibility(View.GONE);
                        }
                        locationFab.startAnimation(animateFloatingActionButtonsRightToHide);
                        satelliteFab.startAnimation(animateFloatingActionButtonsRightToHide);
                        layerFab.startAnimation(animateFloatingActionButtonsRightToHide);
                    } else {
                        // Replaces the listener on the shared animateMapLegendDownToHide. Each
                        // legend selector does the same, so whichever handler ran last decides
                        // what happens when the legend finishes hiding.
                        animateMapLegendDownToHide.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                locationFab.show();
                                satelliteFab.show();
                                layerFab.show();
                                mapLegend.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        mapLegend.startAnimation(animateMapLegendDownToHide);
                        hideAllPopups();
                        if (isScreenNow()) {
                            futureLowerLayout.setVisibility(View.GONE);
                        } else {
                            futureLowerLayout.setAnimation(anim);
                            futureLowerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Restores the chrome. The buttons slide back with
                    // animateSomethingLeftBackIntoView, and show() undoes the GONE that was set
                    // when they slid out.
                    anim = AnimationUtils.loadAnimation(getBaseContext(),
                            R.anim.nav_anim_down);
                    view.setAnimation(anim);
                    view.setVisibility(View.VISIBLE);
                    topGraphics.setAnimation(anim);
                    topGraphics.setVisibility(View.VISIBLE);
                    if (isScreenNow()) {
                        futureLowerLayout.setVisibility(View.GONE);
                    } else {
                        futureLowerLayout.setAnimation(anim);
                        futureLowerLayout.setVisibility(View.VISIBLE);
                    }
                    locationFab.startAnimation(animateSomethingLeftBackIntoView);
                    locationFab.show();
                    satelliteFab.startAnimation(animateSomethingLeftBackIntoView);
                    satelliteFab.show();
                    layerFab.startAnimation(animateSomethingLeftBackIntoView);
                    layerFab.show();

                }
            });
        });

        // The map click listener uses the legend, so look it up early
        // to avoid a null pointer
        if (mapLegend == null) mapLegend = findViewById(R.id.map_legend);

        // The legend starts hidden
        mapLegend.setVisibility(View.GONE);

        // These animations load after the map click listener is registered. That listener can only
        // fire once the map is ready and the user taps, so they exist by then.
        animateFloatingActionButtonsToHideInPlace = AnimationUtils.loadAnimation(this, R.anim.anim_up);
        animateMapLegendDownToHide = AnimationUtils.loadAnimation(this, R.anim.anim_down);

        // Hides the three buttons as soon as the legend starts to appear, so the legend takes
        // their place.
        animateFloatingActionButtonsToHideInPlace.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                locationFab.hide();
                satelliteFab.hide();
                layerFab.hide();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        // Default listener for closing the legend. The buttons come back only when the map toolbar
        // setting is enabled, and gMap must already be set when it runs.
        animateMapLegendDownToHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mapLegend.setVisibility(View.GONE);
                if (gMap.getUiSettings().isMapToolbarEnabled()) {
                    locationFab.show();
                    satelliteFab.show();
                    layerFab.show();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mapLegend = findViewById(R.id.map_legend);
        locationFab = findViewById(R.id.loc_fab);
        satelliteFab = findViewById(R.id.sat_fab);
        layerFab = findViewById(R.id.fab);
        siteSelector = findViewById(R.id.site_selector);
        tempMonitorSelector = findViewById(R.id.temp_monitor_selector);
        fireSelector = findViewById(R.id.fire_selector);
        smokeSelector = findViewById(R.id.smoke_selector);
        siteOverlay = findViewById(R.id.site_overlay);
        // Every layer starts marked as shown; the is...LayerShown helpers read these tags.
        siteOverlay.setTag("true");
        tempMonitorOverlay = findViewById(R.id.temp_monitor_overlay);
        tempMonitorOverlay.setTag("true");
        fireOverlay = findViewById(R.id.fire_overlay);
        fireOverlay.setTag("true");
        smokeOverlay = findViewById(R.id.smoke_overlay);
        smokeOverlay.setTag("true");

        topGraphics = findViewById(R.id.topGraphics);
        nowButton = findViewById(R.id.mapNow);
        // The screen opens in now mode.
        nowButton.setTag("true");

        futureButton = findViewById(R.id.mapFuture);
        noaaInfoButton = findViewById(R.id.info_button_near_me);
        noaaCourtesyOf = findViewById(R.id.courtesyOf);
        noaaInfoTextView = findViewById(R.id.noaa_popup_info);

        ozoneSmokeScale = findViewById(R.id.ozoneSmokeScale);
        scaleUnits = findViewById(R.id.scaleUnits);
        futureLowerLayout = findViewById(R.id.futureLowerLayout);
        // These six views form the future-only set that toggleFutureViewVisibility shows and hides
        // together.
        futureViews.add(noaaInfoButton);
        futureViews.add(noaaCourtesyOf);
        futureViews.add(noaaInfoTextView);
        futureViews.add(ozoneSmokeScale);
        futureViews.add(scaleUnits);
        futureViews.add(futureLowerLayout);


        futureOzoneButton = findViewById(R.id.futureOzone);
        // The ozone tag alone decides the forecast type: "false" means smoke, and the smoke button
        // carries no tag.
        futureOzoneButton.setTag("false");
        futureSmokeButton = findViewById(R.id.futureSmoke);
        // View tags hold the page state ("true"/"false"), e.g. which mode or layer is active
        playPauseView = findViewById(R.id.playPause);
        // Play/pause starts stopped; isFutureAnimating reads this tag.
        playPauseView.setTag("false");
        reloadView = findViewById(R.id.reload);

        // One snackbar, anchored on the reload button and shown for 5000 ms; postToSnackBar
        // changes its text and duration and shows it again.
        popupSnackbar = Snackbar.make(reloadView, "", 5000);

        opacitySliderView = findViewById(R.id.opacitySlider);

        dateTimeBar = findViewById(R.id.dateTimeBar);

        Utility.getUniqueDeviceID();


        // Each transition method checks the current tags and returns before changing buttons and
        // layers when the screen is already in the requested mode.
        nowButton.setOnClickListener(view -> transitionToNow());
        futureButton.setOnClickListener(view -> transitionToFuture());

        futureOzoneButton.setOnClickListener(view -> transitionToOzone());
        futureSmokeButton.setOnClickListener(view -> transitionToSmoke());


        // info popup stuff
        noaaInfoButton.setOnClickListener((View view) -> {
            // The info text takes the place of the scale, units and lower bar. Tapping the text
            // (next handler) puts them back.
            ozoneSmokeScale.setVisibility(View.INVISIBLE);
            scaleUnits.setVisibility(View.INVISIBLE);
            // this will hide the toggle Ozone/Smoke buttons that are underneath the legend.
            futureLowerLayout.setVisibility(View.GONE);

            noaaInfoTextView.setVisibility(View.VISIBLE);
            noaaInfoTextView.setBackgroundResource(R.drawable.rounded_rectangle_on2);
        });
        noaaInfoTextView.setOnClickListener((View view) -> {
            ozoneSmokeScale.setVisibility(View.VISIBLE);
            scaleUnits.setVisibility(View.VISIBLE);
            futureLowerLayout.setVisibility(View.VISIBLE);
            noaaInfoTextView.setVisibility(View.INVISIBLE);
            ozoneSmokeScale.setVisibility(View.VISIBLE);
            scaleUnits.setVisibility(View.VISIBLE);
        });


        // Every touch event, whether down, move or up, sets the opacity from the finger's x and
        // redraws the knob, so a drag updates the overlay live. Returning true keeps the stream of
        // move events coming.
        opacitySliderView.setOnTouchListener((View v, MotionEvent event) -> {
            overlayOpacity = opacitySliderX2overlayOpacity(event.getX());
            updateSlider();
            if (futureOverlay != null) {
                futureOverlay.setTransparency(1.0f - overlayOpacity);
            }
            return true;
        });

        // Passing false lets toggleAnimation flip between playing and stopped instead of forcing a
        // stop.
        playPauseView.setOnClickListener((View v) -> {
            toggleAnimation(false);

        });

        // The collect methods return true only when they start a new fetch, and false when the
        // frames for the next hour are already complete. Every branch dims the button;
        // updatePlayPauseReload brightens it again.
        reloadView.setOnClickListener(view -> {

            if (isFutureOzone()) {
                if (futureOzoneUpdating) {
                    postToSnackBar("Ozone overlay images are already loading.", 5000);
                    reloadView.setAlpha(0.2f); // dim the button
                } else {
                    if (collectOzoneImagesAsync()) {
                        postToSnackBar("Reloading future ozone images....", 5000);
                        reloadView.setAlpha(0.2f); // dim the button
                    } else {
                        postToSnackBar("Ozone images are up-to-date until the next hour.", 5000);
                        reloadView.setAlpha(0.2f); // dim the button
                    }
                }
            } else {
                if (futureSmokeUpdating) {
                    postToSnackBar("Smoke overlay images are already loading.", 5000);
                    reloadView.setAlpha(0.2f); // dim the button
                } else {
                    if (collectSmokeImagesAsync()) {
                        postToSnackBar("Reloading future smoke images....", 5000);
                        reloadView.setAlpha(0.2f); // dim the button
                    } else {
                        postToSnackBar("Smoke images are up-to-date until the next hour.", 5000);
                        reloadView.setAlpha(0.2f); // dim the button
                    }
                }
            }
        });
        // Recenters on the last known device location, or else on the geocoded zip code.
        // geocodeLocationFromZip returns (0, 0) when it finds nothing, and that exact value is
        // taken as failure.
        locationFab.setOnClickListener(view -> {

            CameraUpdate center;
            if (currentLocation != null) { // try the device location
                center = CameraUpdateFactory.newLatLng(new LatLng(currentLocation.getLatitude(),
                        currentLocation.getLongitude()));
            } else {
                LatLng latlng = geocodeLocationFromZip(userZip);

                if (latlng.longitude == 0 && latlng.latitude == 0) {
                    latlng = new LatLng(39.5, -98.35);  //geographic center of the country if all else fails
                }
                center = CameraUpdateFactory.newLatLng(latlng);

            }

            gMap.animateCamera(center);
        });

        // Toggles between the normal and satellite map. The icon shown is the one for the other
        // map type, and hide() followed by show() animates the icon change.
        satelliteFab.setOnClickListener(view -> {
            if (gMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                satelliteFab.hide();
                satelliteFab.setImageResource(R.drawable.ic_map_white_24dp);
                satelliteFab.show();
            } else {
                gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                satelliteFab.hide();
                satelliteFab.setImageResource(R.drawable.ic_filter_hdr_white_24dp);
                satelliteFab.show();

            }
        });

        // Opening the legend also hides the lower future bar, which the legend would cover.
        // Closing runs the hide animation, whose current listener decides what reappears.
        layerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapLegend.getVisibility() == View.VISIBLE) {
                    mapLegend.startAnimation(animateMapLegendDownToHide);
                } else {
                    mapLegend.setVisibility(View.VISIBLE);
                    mapLegend.startAnimation(animateFloatingActionButtonsToHideInPlace);
                    futureLowerLayout.setVisibility(View.GONE);
                }
            }
        });

        // REGISTERS CLICKS ON LEGEND ITEMS
        final boolean[] selectorPressed = new boolean[]{false, false, false};
        // Tap state shared by the legend selectors: slot 0 of selectorPressed is fire, slot 1 is
        // used by both sites and temporary monitors, and slot 2 is smoke. touchX and touchY hold
        // the press point in one-element arrays so the lambdas can update them.
        final float[] touchX = new float[1];
        final float[] touchY = new float[1];
        // The instruction row closes the legend. Its end listener also brings the lower future bar
        // back when the screen is in future mode.
        findViewById(R.id.map_legend_instruction).setOnClickListener(view -> {
            animateMapLegendDownToHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mapLegend.setVisibility(View.GONE);

                    View view = findViewById(R.id.toolbar_actionbar);
                    if (view.getVisibility() == View.VISIBLE) {
                        locationFab.show();
                        satelliteFab.show();
                        layerFab.show();
                    }
                    // bring the future controls back when future data is shown
                    if (!isScreenNow()) {
                        futureLowerLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mapLegend.startAnimation(animateMapLegendDownToHide);
        });
        // A press counts as a tap only while the finger stays within MAX_CLICK_DISTANCE dp. For
        // example, a move of 30 px across and 40 px down is 50 px, which at density 2 is 25 dp, so
        // the press is cancelled and the legend slides away. On release, sites toggle only in now
        // mode and only once markers exist.
        siteSelector.setOnTouchListener((View v, MotionEvent event) -> {
            animateMapLegendDownToHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mapLegend.setVisibility(View.GONE);

                    View view = findViewById(R.id.toolbar_actionbar);
                    if (view.getVisibility() == View.VISIBLE) {
                        locationFab.show();
                        satelliteFab.show();
                        layerFab.show();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selectorPressed[1] = true;
                    touchX[0] = event.getX();
                    touchY[0] = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (selectorPressed[1]) {
                        if (distance(touchX[0], touchY[0], event.getX(), event.getY()) > MAX_CLICK_DISTANCE) {
                            mapLegend.startAnimation(animateMapLegendDownToHide);
                            selectorPressed[1] = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // ACTION_UP is the last case, so breaking early and falling out of the switch
                    // both just return true.
                    if (sitelayer.size() == 0) break;
                    if (!selectorPressed[1]) break;
                    if (isScreenNow()) {
                        if (!isSiteLayerShown()) {
                            setSitesVisible(true);
                        } else {
                            setSitesVisible(false);
                        }
                    }
            }
            return true;

        });

        // Same tap-or-drag handling as the site selector, using slot 1 and toggling the temporary
        // monitor markers.
        tempMonitorSelector.setOnTouchListener((View v, MotionEvent event) -> {
            animateMapLegendDownToHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mapLegend.setVisibility(View.GONE);

                    View view = findViewById(R.id.toolbar_actionbar);
                    if (view.getVisibility() == View.VISIBLE) {
                        locationFab.show();
                        satelliteFab.show();
                        layerFab.show();
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selectorPressed[1] = true;
                    touchX[0] = event.getX();
                    touchY[0] = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (selectorPressed[1]) {
                        if (distance(touchX[0], touchY[0], event.getX(), event.getY()) > MAX_CLICK_DISTANCE) {
                            mapLegend.startAnimation(animateMapLegendDownToHide);
                            selectorPressed[1] = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (tempMonitorLayer.size() == 0) break;
                    if (!selectorPressed[1]) break;
                    if (isScreenNow()) {
                        if (!isTempMonitorLayerShown()) {
                            setTempMonitorsVisible(true);
                        } else {
                            setTempMonitorsVisible(false);
                        }
                    }
            }
            return true;
        });

        // Same tap-or-drag handling using slot 0, but the release works differently (see ACTION_UP
        // below).
        fireSelector.setOnTouchListener((View v, MotionEvent event) -> {
            animateMapLegendDownToHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mapLegend.setVisibility(View.GONE);

                    View view = findViewById(R.id.toolbar_actionbar);
                    if (view.getVisibility() == View.VISIBLE) {
                        locationFab.show();
                        satelliteFab.show();
                        layerFab.show();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selectorPressed[0] = true;
                    touchX[0] = event.getX();
                    touchY[0] = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (selectorPressed[0]) {
                        if (distance(touchX[0], touchY[0], event.getX(), event.getY()) > MAX_CLICK_DISTANCE) {
                            mapLegend.startAnimation(animateMapLegendDownToHide);
                            selectorPressed[0] = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Unlike the other selectors, this toggles in either mode. A release after a
                    // cancelled drag also takes the else branch, which hides the fires.
                    if (firelayer.size() == 0) break;
                    if (selectorPressed[0] && !isFireLayerShown()) {
                        setFiresVisible(true);
                    } else {
                        setFiresVisible(false);
                    }
            }
            return true;
        });

        smokeSelector.setOnTouchListener((View v, MotionEvent event) -> {
            animateMapLegendDownToHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mapLegend.setVisibility(View.GONE);

                    View view = findViewById(R.id.toolbar_actionbar);
                    if (view.getVisibility() == View.VISIBLE) {
                        locationFab.show();
                        satelliteFab.show();
                        layerFab.show();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selectorPressed[2] = true;
                    touchX[0] = event.getX();
                    touchY[0] = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (selectorPressed[2]) {
                        if (distance(touchX[0], touchY[0], event.getX(), event.getY()) > MAX_CLICK_DISTANCE) {
                            mapLegend.startAnimation(animateMapLegendDownToHide);
                            selectorPressed[2] = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The smoke toggle needs the parsed layer, so taps do nothing until the KML
                    // has loaded.
                    if (smokeLayer == null) break;
                    if (!selectorPressed[2]) break;
                    if (isScreenNow()) {
                        if (isSmokeLayerShown()) {
                            setSmokeVisible(false);
                        } else {
                            setSmokeVisible(true);
                        }
                    }
            }
            return true;
        });

        // AQI icon for the "AQI Observation Sites" legend item
        IconGenerator iconGenerator = new IconGenerator(getBaseContext());
        // The legend entry for observation sites uses an icon built the same way as the site
        // markers, with green and the text "AQI".
        iconGenerator.setColor(getResources().getColor(R.color.aqiGreen));
        iconGenerator.setTextAppearance(R.style.iconGenText_1);
        Bitmap icon = iconGenerator.makeIcon("AQI");
        ((ImageView) findViewById(R.id.site_icon)).setImageBitmap(icon);

        // make a call to database and get this week's ID, then add the badge using it
        try {
            // Two chained asynchronous requests. The first looks up the record for the current
            // week, and its ID is then used to grant the explorer badge; both failure paths only
            // log.
            APIService.weekFilterByDate(DateTime.now(), new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "weekFilterByDate failed");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "weekFilterByDate succeeded");
                    Week week = APIService.gson.fromJson(responseString, Week.class);

                    // make a call to grant badge to user, passing the week into the database
                    try {
                        APIService.userBadgeInsert(BadgesActivity.EXPLORER_BADGE_ID, week.getWeekID(), DateTime.now(), new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.d("async_task", "userBadgeInsert failed");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                BadgeReceived badgeReceived = APIService.gson.fromJson(responseString, BadgeReceived.class);
                                Log.d("async_task", "userBadgeInsert succeeded");
                                // toast here if badge was received
                                if (!badgeReceived.getBadge().equals("No badge received")) {

                                    // Show the badge message twice
                                    // Toasts queue, so two long toasts keep the message up about
                                    // twice as long.
                                    for (int i = 0; i < 2; i++) {
                                        Toast.makeText(me, me.getResources().getString(R.string.near_me_badge_received), Toast.LENGTH_LONG).show();
                                    }

                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // start loading the future overlay images
        collectSmokeImagesAsync();
        // Both calls unbox the static loading flags and read the static frame lists, which
        // requestNearMeActivity must already have set up. A call returns without fetching when its
        // frames are already current.
        collectOzoneImagesAsync();
    }


    /**
     * Clears every marker, overlay and layer from the static map before the activity finishes, and
     * closes the dialog and snackbar so they do not outlive the window.
     */
    @Override
    public void finish() {
        System.out.println("Alex debug: finish");
        gMap.clear();

        if (loading != null) {
            loading.dismiss();
        }
        if (popupSnackbar != null) {
            popupSnackbar.dismiss();
        }

        super.finish();

    }

    /**
     *----------------------------------------------------------------------------------------------
     * Location Code
     *----------------------------------------------------------------------------------------------
     */

    @Override
    public void onConnected(Bundle bundle) {
        // Centers the camera on the device location if a permission is granted and a last fix
        // exists, otherwise on the geocoded zip, otherwise on the middle of the country. It then
        // installs the HTML info window and animates the zoom; gMap must already be ready here.
        System.out.println("Alex debug: onConnected");
        Log.d("Connection", "Connection successful!");
        // The permission request is asynchronous. The code below runs at once without waiting for
        // the answer, so until it is granted the device location is not read and the zip is used.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Check Permissions Now
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else {
            // getLastLocation can return null when no fix is cached, and that also leads to the
            // zip fallback.
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        CameraUpdate center;
        CameraUpdate zoom;
        // Set only when both the device location and geocoding fail; that whole-country view then
        // uses zoom 4 instead of 7.
        boolean continentalUS = false;

        if (currentLocation != null) { // try the device location
            center = CameraUpdateFactory.newLatLng(new LatLng(currentLocation.getLatitude(),
                    currentLocation.getLongitude()));
        } else {
            LatLng latlng = geocodeLocationFromZip(userZip);

            if (latlng.longitude == 0 && latlng.latitude == 0) {
                latlng = new LatLng(39.5, -98.35);  //geographic center of the country if all else fails
                continentalUS = true;
            }

            center = CameraUpdateFactory.newLatLng(latlng);

        }
        zoom = CameraUpdateFactory.zoomTo(7.0f);
        if (continentalUS) {
            zoom = CameraUpdateFactory.zoomTo(4.0f);
        }
        // The center moves at once, and the zoom is then animated from that spot.
        gMap.moveCamera(center);


        // Marker titles hold HTML, and the custom adapter renders them; see CustomInfoWindow.
        gMap.setInfoWindowAdapter(new CustomInfoWindow(getLayoutInflater()));


        // The big popup hides the controls, so tapping its window closes it and restores the
        // controls for the current mode.
        GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener = marker -> {
            // When the big popup is clicked
            marker.hideInfoWindow();
            showAppropriateControls();

        };

        gMap.setOnInfoWindowClickListener(onInfoWindowClickListener);

        gMap.animateCamera(zoom, new GoogleMap.CancelableCallback() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {

            }

        });

        gMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    /**
     * Closes the loading dialog and snackbar, the same cleanup as onConnectionFailed.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (loading != null) {
            loading.dismiss();
        }
        if (popupSnackbar != null) {
            popupSnackbar.dismiss();
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (loading != null) {
            loading.dismiss();
        }
        if (popupSnackbar != null) {
            popupSnackbar.dismiss();
        }
    }

    /**
     * Connecting here leads to onConnected later. The app-indexing view action started here is
     * ended in onStop.
     */
    @Override
    protected void onStart() {
        System.out.println("Alex debug: onStart");
        mGoogleApiClient.connect();
        super.onStart();


        AppIndex.AppIndexApi.start(mGoogleApiClient, getIndexApiAction());
    }


    /**
     * Forces playback to the stopped state, closes the dialogs, and ends indexing while the client
     * is still connected, before disconnecting it.
     */
    @Override
    protected void onStop() {
        System.out.println("Alex debug: onStop");
        toggleAnimation(true);
        if (loading != null) {
            loading.dismiss();
        }
        if (popupSnackbar != null) {
            popupSnackbar.dismiss();
        }
        AppIndex.AppIndexApi.end(mGoogleApiClient, getIndexApiAction());
        mGoogleApiClient.disconnect();

        super.onStop();
    }

    /**
     * Describes this screen as a completed view action. onStart and onStop each build a fresh one
     * for the start and end calls.
     */
    private Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("NearMe Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }


    /**
     * Starts a background fetch of smoke frames for the next hour, unless a fetch is running or
     * the loaded set already covers that hour. For example, with 45 frames starting at 15:00, at
     * 14:40 the next hour is 15:00, not after the start, so it only refreshes the overlay and
     * returns false. At 15:10 the next hour is 16:00, so the start moves to 16:00 and a fetch
     * begins.
     */
    private boolean collectSmokeImagesAsync() {
        // Unboxes the static flag, which requestNearMeActivity must have set to false.
        if (futureSmokeUpdating) {
            return false;  // currently loading
        } else {

            if (smokeImages != null) {
                System.out.println("In collectSmokeImagesAsync smokeImages.size() = " + smokeImages.size());
            }
            DateTime nextHour = getNextHour();
            // A count other than 45 also forces a refetch, so a set that is partial, or holds only
            // the blank placeholder, is reloaded even within the same hour.
            if (nextHour.isAfter(lastFutureSmokeStart) || smokeImages.size() != maxFutureFrames) {
                // last animation started before this hour or we don't have enough images
                lastFutureSmokeStart = nextHour;
            } else {
                // last animation is up to date and has all the images
                setFutureOverlayImage();
                return false;
            }
            // The date bar shows the new start hour before any frame has arrived.
            setDateTimeBar();

            // THREAD_POOL_EXECUTOR lets the smoke and ozone fetches run side by side; plain
            // execute would queue them on AsyncTask's serial executor.
            new GetFutureSmokeKMLTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastFutureSmokeStart);

            return true;
        }
    }


    /**
     * Ozone counterpart of collectSmokeImagesAsync, with its own flag and start time. On the first
     * call the start is the time the DateTime was created (say 14:20); the next hour, 15:00, is
     * after it, so a fetch begins.
     */
    private boolean collectOzoneImagesAsync() {
        if (futureOzoneUpdating) {
            return false;
        } else {

            if (ozoneImages != null) {
                System.out.println("ozoneImages.size() = " + ozoneImages.size());
            }


            DateTime nextHour = getNextHour();
            if (nextHour.isAfter(lastFutureOzoneStart) || ozoneImages.size() != maxFutureFrames) {
                // last animation started before this hour or we don't have enough images
                lastFutureOzoneStart = nextHour;
            } else {
                // last animation is up to date and has all the images
                setFutureOverlayImage();

                return false;
            }
            setDateTimeBar();

            new GetFutureOzoneKMLTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastFutureOzoneStart);

            return true;
        }
    }


    /**
     * Removes the previous ground overlay and adds a new one over the fixed bounds, seeded with
     * the first smoke frame, and returns true. Callers then set the frame they actually want.
     */
    private boolean initializeFutureOverlay() {
        // boolean that returns whether there are images to show
        if (futureOverlay != null) {
            try { futureOverlay.remove(); }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        // An empty smoke list gets a blank placeholder, which leaves it at one element. The next
        // collectSmokeImagesAsync still sees an incomplete set and refetches.
        if(smokeImages.size() == 0 ) {
            smokeImages.add(BitmapFactory.decodeResource(getResources(),
                    R.drawable.blank));
        }

        Bitmap firstImage = smokeImages.get(0);

        // A null first frame is replaced by the blank image, both for this overlay and in the list
        // itself.
        if (firstImage == null) {
            firstImage = BitmapFactory.decodeResource(getResources(),
                    R.drawable.blank);
            smokeImages.set(0, firstImage);
        }
        BitmapDescriptor bmfirstImage = BitmapDescriptorFactory.fromBitmap(firstImage);

        LatLngBounds bounds = new LatLngBounds(swCornerLatLng, neCornerLatLng);

        // The new overlay covers the fixed box and starts at the current opacity, so switching
        // images keeps the user's setting.
        futureOverlay = gMap.addGroundOverlay(new GroundOverlayOptions().
                image(bmfirstImage).
                positionFromBounds(bounds).
                transparency(1.0f - overlayOpacity));
        return true;
    }

    /**
     * Switches to current data. It closes popups, shows the three buttons, stops playback, makes
     * the forecast overlay fully transparent, marks the now button and restores each layer still
     * tagged shown, then refreshes the reload button.
     */
    private void transitionToNow() {
        hideAllPopups();
        locationFab.show();
        satelliteFab.show();
        layerFab.show();

        // Runs before the mode check, so the future controls are hidden even when the screen is
        // already in now mode.
        toggleFutureViewVisibility(false);

        if (isScreenNow()) return; // do nothing because it looks like we are already showing current data.
        toggleAnimation(true); // make it stop the animation if it is going

        if (futureOverlay != null) {
            // Transparency 1 makes the overlay invisible without removing it; transitionToFuture
            // builds a new one anyway.
            futureOverlay.setTransparency(1);
        }
        if (nowButton != null) {
            nowButton.setBackgroundResource(R.drawable.rounded_rectangle_on2);
            nowButton.setTextColor(getResources().getColor(R.color.White));
            nowButton.setTag("true");
        }

        if (futureButton != null) {
            futureButton.setBackgroundResource(R.drawable.rounded_rectangle_off2);
            futureButton.setTextColor(getResources().getColor(R.color.MediumBlue));
        }
        // Only layers still tagged shown get their markers back, so a layer the user switched off
        // stays off.
        if (isSiteLayerShown()) {
            setEachSiteMarkerVisibility(true);
            siteOverlay.setBackgroundColor(getResources().getColor(R.color.Transparent));
        }
        if (isTempMonitorLayerShown()) {
            setEachTempMarkerVisibility(true);
            tempMonitorOverlay.setBackgroundColor(getResources().getColor(R.color.Transparent));
        }
        sizeFiresOnMap(false); // reset them to what they used to be all over the map
        if (isFireLayerShown()) {
            setEachFireMarkerVisibility(true);
            fireOverlay.setBackgroundColor(getResources().getColor(R.color.Transparent));
        }
        // Removing before adding leaves exactly one copy of the smoke layer on the map, even if it
        // was already there.
        if (isSmokeLayerShown()) {
            smokeOverlay.setBackgroundColor(getResources().getColor(R.color.Transparent));
            try {
                smokeLayer.removeLayerFromMap();
            } catch (Exception ex) {
                ex.printStackTrace();
            } // its either already been removed or it is still loading

            try {
                smokeLayer.addLayerToMap(); // pretty quick, but null pointer if not initialized
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        updatePlayPauseReload();

    }

    /**
     * Switches to forecast data. It rebuilds the overlay with the current frame at the chosen
     * opacity and marks the future button. Each shown layer is hidden or tinted without changing
     * its shown tag, so transitionToNow can bring back exactly the layers that were on.
     */
    private void transitionToFuture() {
        hideAllPopups();
        locationFab.show();
        satelliteFab.show();
        layerFab.show();

        // Runs before the mode check, so the future controls appear even when the screen is
        // already in future mode.
        toggleFutureViewVisibility(true);

        if (!isScreenNow()) return; // do nothing because it looks like we are already showing future data.

        // setFutureOverlayImage reads only the ozone tag, so running it before the now tag changes
        // does not affect which frames appear.
        setFutureOverlayImage();

        if (futureOverlay != null) {
            futureOverlay.setTransparency(1.0f - overlayOpacity);

        }
        futureButton.setBackgroundResource(R.drawable.rounded_rectangle_on2);
        futureButton.setTextColor(getResources().getColor(R.color.White));

        nowButton.setBackgroundResource(R.drawable.rounded_rectangle_off2);
        nowButton.setTextColor(getResources().getColor(R.color.MediumBlue));
        nowButton.setTag("false");
        if (isSiteLayerShown()) {
            setEachSiteMarkerVisibility(false);
            siteOverlay.setBackgroundColor(getResources().getColor(R.color.WhiteOverlay40));

        }
        sizeFiresOnMap(true); // shrink
        // The smoke KML leaves the map while forecast frames show; transitionToNow adds it back if
        // its tag is still on.
        if (isSmokeLayerShown()) {
            smokeOverlay.setBackgroundColor(getResources().getColor(R.color.WhiteOverlay40));

            try {
                smokeLayer.removeLayerFromMap();
            } catch (Exception ex) {
                ex.printStackTrace();
            } // its either
            // already been removed or it is still loading
        }

        if (isFireLayerShown()) {
            setEachFireMarkerVisibility(false);
            fireOverlay.setBackgroundColor(getResources().getColor(R.color.WhiteOverlay40));

        }
        if (isTempMonitorLayerShown()) {
            setEachTempMarkerVisibility(false);
            tempMonitorOverlay.setBackgroundColor(getResources().getColor(R.color.WhiteOverlay40));
        }
        // Hides the layer button again, undoing the show() at the start of this method.
        layerFab.hide();

        // Redraws the slider knob at overlayOpacity. The slider must have a nonzero size by then
        // (see updateSlider).
        updateSlider();
        updatePlayPauseReload();
    }

    /**
     * Works only in future mode. It sets the ozone tag, swaps the legend scale and units, and
     * shows the ozone frame at the current index.
     */
    private void transitionToOzone() {

        if (isScreenNow()) return; // do nothing if you can't even see the button

        hideAllPopups();
        locationFab.show();
        satelliteFab.show();
        layerFab.show();

        toggleFutureViewVisibility(true);

        if (isFutureOzone()) return; // do nothing because it looks like we are already showing Ozone data.

        futureOzoneButton.setBackgroundResource(R.drawable.rounded_rectangle_on);
        futureOzoneButton.setTextColor(getResources().getColor(R.color.SkyBlue));
        futureOzoneButton.setTag("true");

        futureSmokeButton.setBackgroundResource(R.drawable.rounded_rectangle_off);
        futureSmokeButton.setTextColor(getResources().getColor(R.color.MediumBlue));

        ozoneSmokeScale.setBackgroundResource(R.drawable.legend_scale_ozone);
        scaleUnits.setText(R.string.scale_unit_ozone);

        // Runs after the tag change, so it picks the ozone list and the ozone start time for the
        // date bar.
        setFutureOverlayImage();

        if (futureOverlay != null) {
            futureOverlay.setTransparency(1.0f - overlayOpacity);
        }
        updatePlayPauseReload();

    }

    /**
     * Mirror of transitionToOzone; clearing the ozone tag is what selects the smoke frames and
     * start time.
     */
    private void transitionToSmoke() {
        if (isScreenNow()) return; // do nothing if you can't even see the button

        hideAllPopups();
        locationFab.show();
        satelliteFab.show();
        layerFab.show();

        toggleFutureViewVisibility(true);

        if (!isFutureOzone()) return; // do nothing because it looks like we are already showing Smoke data.

        futureSmokeButton.setBackgroundResource(R.drawable.rounded_rectangle_on);
        futureSmokeButton.setTextColor(getResources().getColor(R.color.SkyBlue));

        futureOzoneButton.setBackgroundResource(R.drawable.rounded_rectangle_off);
        futureOzoneButton.setTextColor(getResources().getColor(R.color.MediumBlue));
        // Smoke is selected by this tag becoming "false"; the smoke button itself has no tag to
        // set.
        futureOzoneButton.setTag("false");

        ozoneSmokeScale.setBackgroundResource(R.drawable.legend_scale_smoke);
        scaleUnits.setText(R.string.scale_unit_pm);
        setFutureOverlayImage();

        if (futureOverlay != null) {
            futureOverlay.setTransparency(1.0f - overlayOpacity);
        }
        updatePlayPauseReload();

    }


    /**
     * Hiding uses INVISIBLE, so the controls keep their layout space. Showing skips the info text,
     * which stays as it is until the info button is tapped.
     */
    private void toggleFutureViewVisibility(boolean visible) {
        for (View view : futureViews) {
            int visibility;
            if (visible) {
                visibility = View.VISIBLE;
                if (view.equals(noaaInfoTextView)) {
                    continue;
                }
            } else {
                visibility = View.INVISIBLE;
            }
            view.setVisibility(visibility);
        }
    }

    /**
     * The null checks let this run before the views are looked up or before any popup has been
     * opened.
     */
    private void hideAllPopups() {
        if (lastClickedMarker != null) {
            lastClickedMarker.hideInfoWindow();
        }
        if (mapLegend != null) {
            mapLegend.setVisibility(View.GONE);
        }
        if (noaaInfoTextView != null) {
            noaaInfoTextView.setVisibility(View.GONE);
        }
    }

    // hide the controls so the big popup has room
    private void makeRoomForBigPopup() {
        // Everything hidden here comes back through showAppropriateControls when the info window
        // is clicked.
        hideAllPopups();
        topGraphics.setVisibility(View.GONE);
        locationFab.hide();
        satelliteFab.hide();
        layerFab.hide();
    }

    /**
     * Restores the screen after the big popup by making the top graphics visible and rerunning the
     * transition for the current mode. Each transition returns early when already in its mode, so
     * the tag is set to the opposite first. In now mode, for example, the tag becomes "false",
     * transitionToNow passes its check and sets "true" again.
     */
    private void showAppropriateControls() {
        topGraphics.setVisibility(View.VISIBLE);

        // flip the tag first so the transition below is not skipped
        if (isScreenNow()) {
            nowButton.setTag("false"); // tricky;
            transitionToNow();
        } else {
            nowButton.setTag("true"); // tricky;
            transitionToFuture();
        }
    }

    /**
     * getInfoWindow returns a full view, so the Maps API uses it for the whole window and does not
     * call getInfoContents. Both methods build the same popup.
     */
    public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {

        private LayoutInflater mInflater;

        public CustomInfoWindow(LayoutInflater inflater) {
            mInflater = inflater;
        }

        // Re-render to create contents within the popup container for aqi site info
        private View createThePopup(Marker marker) {
            // Records the marker for hideAllPopups and renders its title as HTML. A title
            // containing "Last updated" gets the big treatment: the controls are hidden and the
            // window anchor moves to seven icon heights below the marker's top. Any other popup is
            // capped at a third of the screen width in height, for example 360 px on a 1080 px
            // wide screen.
            lastClickedMarker = marker;
            View view = mInflater.inflate(R.layout.marker_caption, null);
            TextView captionText = view.findViewById(R.id.popup_caption_text);
            captionText.setText(Html.fromHtml(marker.getTitle()));

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            if (marker.getTitle().contains("Last updated")) {
                makeRoomForBigPopup();
                // Big Popup anchor
                marker.setInfoWindowAnchor(0.5f, 7f);
            } else {
                // Regular popup window anchor
                captionText.setMaxHeight(width / 3);

            }
            return view;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return createThePopup(marker);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return createThePopup(marker);
        }
    }


    /**
     * Parses a new smoke layer but does not put it on the map; addSmokeLayerNow or setSmokeVisible
     * does that. If parsing fails, smokeLayer keeps its previous object, which has already been
     * taken off the map.
     */
    public void createSmokeKmlLayer(InputStream in) {

        if (smokeLayer != null) {
            try {
                smokeLayer.removeLayerFromMap();
            } catch (Exception ex) {
                ex.printStackTrace();
            } // its either already been removed or it is still loading
        }
        try {
            smokeLayer = new KmlLayer(gMap, in, getBaseContext());
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds one AQI site marker from a JSON object. Latitude, Longitude, Category, AQI, Parameter,
     * UTC, Value and Unit must all be present, or getters throw a JSONException, which is caught
     * so that the site is skipped.
     */
    public void addOneSiteToMap(JSONObject site) {
        try {

            Double latitude = site.getDouble("Latitude");
            Double longitude = site.getDouble("Longitude");

            int aqiCat = site.getInt("Category");

            int aqi = site.getInt("AQI");
            if (aqi <= 0) return;  //Currently we don't do anything with AQIs < 1

            // The value is discarded, but the call still makes the key required (see above); the
            // same applies to Unit.
            site.getString("Parameter");

            String timeZone = site.getString("UTC");

            double concentration = site.getDouble("Value");

            site.getString("Unit");

            // This is where you get your colored square-rectangles for AQI site markers
            IconGenerator ig = new IconGenerator(getBaseContext());
            // Colors the box by category. Categories below 5 use text style 2, while 5, 6 and any
            // other value use style 1; category 3, for example, gets an orange box with style 2
            // text.
            ig.setColor(getResources().getColor(categoryToColor(aqiCat)));
            ig.setContentPadding(6, 3, 6, 3);

            // Adjust color of text depending on color of marker
            if (aqiCat < 5) {
                ig.setTextAppearance(R.style.iconGenText_2);
            } else {
                ig.setTextAppearance(R.style.iconGenText_1);
            }
            String iconText = String.valueOf(aqi); // what goes in the little icon box
            // The title is HTML for the info window. Example: AQI 42, value 10.1 gives "<h5>PM2.5
            // AQI: 42 (10.1 &mu;g/m<sup>3</sup>)</h5>" followed by the UTC text and " UTC". It
            // contains no "Last updated", so it opens the regular popup.
            String aqiText = "<h5>PM2.5 AQI: " + aqi;
            String concentrationText = " (" + concentration + " &mu;g/m<sup>3</sup>)</h5>";

            String timeText = timeZone + " UTC";
            Bitmap bm = ig.makeIcon(iconText);
            MarkerOptions mo = new MarkerOptions().position
                    (new LatLng(latitude, longitude)).icon
                    (BitmapDescriptorFactory.fromBitmap(bm));
            Marker marker = gMap.addMarker(mo);
            marker.setTitle(aqiText + concentrationText + timeText);

            sitelayer.add(marker);
        } catch (JSONException jsonX) {
            jsonX.printStackTrace();
        }

    }


    /**
     * Handles one comma-separated line of the fire file; spaces around commas are dropped, column
     * 0 is longitude and column 1 is latitude. For example, after a header "Lon, Lat, F2, F3, F4,
     * F5", the row "-120.5, 38.25, a, b, c, d" puts a marker at (38.25, -120.5) titled "Current
     * fire measurement" then "F4: c<br/>F5: d". Fields 2 and 3 are never shown.
     */
    public void addOneFireToMap(String fireString) {
        String[] data = fireString.split("\\s*,\\s*");
        // The header row is recognized by "Lat" in its second column; it only records field names
        // and adds no marker.
        if (data[1].equals("Lat")) {
            setFireFieldNames(fireString);   // the fire file starts with a single line of field names
        } else {
            double latitude = Double.parseDouble(data[1]);
            double longitude = Double.parseDouble(data[0]);

            LatLng position = new LatLng(latitude, longitude);

            StringBuilder text = new StringBuilder();

            text.append("<h5>Current fire measurement</h5>");
            // Fields are read up to the header's length, so each data row needs at least as many
            // fields as the header.
            for (int i = 4; i < fireFieldNames.length; i++) {
                text.append(fireFieldNames[i]).append(": ").append(data[i]);
                if (i < fireFieldNames.length - 1) {
                    text.append("<br/>");
                }
            }

            MarkerOptions mo = new MarkerOptions().position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_fire));
            Marker marker = gMap.addMarker(mo);

            marker.setTitle(text.toString());

            firelayer.add(marker);
        }
    }

    /**
     * Adds an incident marker titled with the name, a blank line and the description. Because the
     * title starts with the name, sizeFiresOnMap can later find "Prescribed" in it.
     */
    public void addOneInciFireToMap(String name, String description, Double latitude, Double longitude) {

        LatLng position = new LatLng(latitude, longitude);

        StringBuilder text = new StringBuilder();

        text.append(name + "<br/><br/>");
        text.append(description);

        MarkerOptions mo;
        Marker marker;

        // Matches any name containing "Prescribed"; those get their own icon and an info window
        // anchored well below the icon.
        if (name.matches(".*?Prescribed.*?")) {
            mo = new MarkerOptions().position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.inci_fire_prescribed))
                    ;

            mo.infoWindowAnchor(0.5f, 5.0f);

            marker = gMap.addMarker(mo);

        } else {
            mo = new MarkerOptions().position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.inci_fire));

            marker = gMap.addMarker(mo);
        }

        marker.setTitle(text.toString());

        firelayer.add(marker);

    }


    /**
     * Current frame index, also readable and writable outside this class.
     */
    public int getDisplayFrame() {
        return displayFrame;
    }

    public void setDisplayFrame(int withThisValue) {
        displayFrame = withThisValue;
    }


    /**
     * These four methods change the static frame lists in place. While a list is cleared and
     * refilled frame by frame, setFutureOverlayImage shows the blank image for any index not yet
     * filled.
     */
    public void clearFutureSmokeImages() {
        smokeImages.clear();
    }

    public void addSmokeImage(Bitmap withThisValue) {
        smokeImages.add(withThisValue);
    }

    public void clearFutureOzoneImages() {
        ozoneImages.clear();
    }

    public void addOzoneImage(Bitmap withThisValue) {
        ozoneImages.add(withThisValue);
    }


    /**
     * Rounds the current time up to a whole hour, for example 14:20 gives 15:00. A time already
     * exactly on the hour stays as it is.
     */
    private DateTime getNextHour() {
        return (new DateTime()).hourOfDay().roundCeilingCopy();
    }

    /**
     * Returns a color resource ID, not a color value, which callers resolve with getColor.
     * Categories 1 to 6 step from green to maroon, and anything else gives LightBlue.
     */
    private int categoryToColor(int aqiCat) {
        switch (aqiCat) {
            case 1:
                return R.color.aqiGreen;
            case 2:
                return R.color.aqiYellow;
            case 3:
                return R.color.aqiOrange;
            case 4:
                return R.color.aqiRed;
            case 5:
                return R.color.aqiPurple;
            case 6:
                return R.color.aqiMaroon;
            default:
                return R.color.LightBlue;
        }
    }

    /**
     * Draws the opacity slider into a fresh bitmap: a blue track from the start to the knob, a
     * grey track from the knob to the end, and a white knob with a grey ring. With height 40 and
     * width 218, the margin is 18, so the track runs from x 18 to 200 and opacity 0.5 puts the
     * knob at 109.
     */
    private void updateSlider() {

        int sliderSurfaceWidth = opacitySliderView.getWidth();
        int sliderSurfaceHeight = opacitySliderView.getHeight();

        //knob coordinates
        int centerY = sliderSurfaceHeight / 2; // vertical center
        // Leaves 6 px above and below the knob; a height of 40 gives a radius of 14.
        int radius = centerY - 6;
        int startX = overlayOpacity2opacitySliderX(0);
        int endX = overlayOpacity2opacitySliderX(1);
        int knobX = overlayOpacity2opacitySliderX(overlayOpacity);

        // The bitmap matches the view's current size; createBitmap rejects a zero width or height,
        // so the slider must already be laid out.
        Bitmap bmp = Bitmap.createBitmap(sliderSurfaceWidth, sliderSurfaceHeight, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.TRANSPARENT);

        Paint leftPaint = new Paint();
        leftPaint.setColor(Color.parseColor("#0000ff"));
        leftPaint.setAntiAlias(false);
        leftPaint.setStrokeWidth(5);
        leftPaint.setStyle(Paint.Style.STROKE);

        Path leftLine = new Path();
        leftLine.moveTo(startX, centerY);
        leftLine.lineTo(knobX, centerY);

        Paint rightPaint = new Paint();
        rightPaint.setColor(Color.parseColor("#888888"));
        rightPaint.setAntiAlias(false);
        rightPaint.setStrokeWidth(5);
        rightPaint.setStyle(Paint.Style.STROKE);

        Path rightLine = new Path();
        rightLine.moveTo(knobX, centerY);
        rightLine.lineTo(endX, centerY);

        Paint circle = new Paint();
        circle.setColor(Color.parseColor("#ffffff"));
        circle.setAntiAlias(true);
        circle.setStrokeWidth(1);
        circle.setStyle(Paint.Style.FILL);


        Canvas canvas = new Canvas(bmp);

        canvas.drawPath(leftLine, leftPaint);
        canvas.drawPath(rightLine, rightPaint);
        canvas.drawCircle(knobX, centerY, radius, circle);
        canvas.drawCircle(knobX, centerY, radius, rightPaint); // grey outline of the knob

        // Puts the slider's surface above the rest of the window, so the map does not cover it.
        opacitySliderView.setZOrderOnTop(true);
        opacitySliderView.setBackgroundDrawable(new BitmapDrawable(bmp));
    }


    /**
     * Flips play and stop, or forces stop when forceStop is true. If the frames for the current
     * type are still loading, it warns and dims reload first, but it still changes the state.
     */
    public void toggleAnimation(boolean forceStop) {
        hideAllPopups();
        if (futureSmokeUpdating && !isFutureOzone()) {
            reloadView.setAlpha(0.2f); // dim the button
            postToSnackBar("Smoke overlay images are still loading.", 5000);
        }
        if (futureOzoneUpdating && isFutureOzone()) {
            reloadView.setAlpha(0.2f); // dim the button
            postToSnackBar("Ozone overlay images are still loading.", 5000);
        }

        if (isFutureAnimating() || forceStop) {
            playPauseView.setTag("false");
            playPauseView.setImageResource(R.drawable.ic_media_play_dark);
            updatePlayPauseReload();

        } else {
            playPauseView.setTag("true");
            playPauseView.setImageResource(R.drawable.ic_media_pause_dark);
            updatePlayPauseReload();
            // Each start launches a new AnimateFutureOverlay on the thread pool, separate from the
            // frame fetches.
            new AnimateFutureOverlay(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }


    /**
     * Splits exactly as addOneFireToMap splits data rows, so names and values line up by index.
     */
    public void setFireFieldNames(String allFields) {
        fireFieldNames = allFields.split("\\s*,\\s*");
    }


    private void setEachSiteMarkerVisibility(boolean isVisible) {
        for (Marker marker : sitelayer) {
            marker.setVisible(isVisible);
        }
    }

    private void setEachFireMarkerVisibility(boolean isVisible) {
        if (firelayer == null) return;
        if (firelayer.size() == 0) return;
        for (Marker marker : firelayer) {
            marker.setVisible(isVisible);
        }
    }

    private void setEachTempMarkerVisibility(boolean isVisible) {
        if (tempMonitorLayer.isEmpty()) return;
        for (Marker marker : tempMonitorLayer) {
            marker.setVisible(isVisible);
        }
    }


    /**
     * In future mode, measurement markers get the small icon and incident markers get alpha 0; now
     * mode restores the large icon and alpha 1. Using alpha rather than setVisible leaves the
     * visibility set by the fire layer toggle untouched. It runs whether or not fires are shown.
     */
    public void sizeFiresOnMap(boolean small) {
        for (Marker marker : firelayer) {
            String title = marker.getTitle();
            if (title.contains("Current fire measurement")) {
                if (small) {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.small_fire));
                } else {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_fire));
                }
            }else if (title.contains("Prescribed")) {
                if (small) {
                    marker.setAlpha(0.0f);
                } else {
                    marker.setAlpha(1.0f);
                }
            } else {

                if (small) {
                    marker.setAlpha(0.0f);
                } else {
                    marker.setAlpha(1.0f);
                }
            }

        }

    }

    /**
     * Dismisses the loading dialog from onCreate on every call, even when nothing else changes.
     * Asking for sites on while in future mode takes the else branch, which hides the markers and
     * tags the layer off.
     */
    public void setSitesVisible(boolean on) {
        loading.dismiss();

        if (isSiteLayerShown() == on) return; // do nothing
        if (on && isScreenNow()) {
            setEachSiteMarkerVisibility(true);
            siteOverlay.setTag("true");
            siteOverlay.setBackgroundColor(getResources().getColor(R.color.Transparent));
        } else {
            setEachSiteMarkerVisibility(false);
            siteOverlay.setTag("false");
            siteOverlay.setBackgroundColor(getResources().getColor(R.color.WhiteOverlay40));

        }
    }

    /**
     * There is no mode check here; the legend handler checks the mode before calling.
     */
    public void setTempMonitorsVisible(boolean on) {
        if (isTempMonitorLayerShown() == on) return; // do nothing
        if (on) {
            setEachTempMarkerVisibility(true);
            tempMonitorOverlay.setTag("true");
            tempMonitorOverlay.setBackgroundColor(getResources().getColor(R.color.Transparent));
        } else {
            setEachTempMarkerVisibility(false);
            tempMonitorOverlay.setTag("false");
            tempMonitorOverlay.setBackgroundColor(getResources().getColor(R.color.WhiteOverlay40));

        }
    }

    /**
     * There is no mode check, so the legend can show fire markers in future mode too.
     */
    public void setFiresVisible(boolean on) {
        if (isFireLayerShown() == on) return; // do nothing
        if (on) {
            setEachFireMarkerVisibility(true);
            fireOverlay.setTag("true");
            fireOverlay.setBackgroundColor(getResources().getColor(R.color.Transparent));
        } else {
            setEachFireMarkerVisibility(false);
            fireOverlay.setTag("false");
            fireOverlay.setBackgroundColor(getResources().getColor(R.color.WhiteOverlay40));

        }
    }

    /**
     * Records the smoke state in its tag and puts the KML layer on or off the map. Removing before
     * adding leaves one copy when it is switched on.
     */
    private void setSmokeVisible(boolean on) {
        if (isSmokeLayerShown() == on) return; // do nothing
        if (on) {
            // loadSmokeLayer only starts a background task, so smokeLayer is still null on the
            // lines below; those calls are caught, and the layer appears only when it is added
            // after loading.
            if (smokeLayer == null) {
                System.out.println("The smoke layer was null, trying to load it now");
                loadSmokeLayer();
            }
            smokeOverlay.setTag("true");
            smokeOverlay.setBackgroundColor(getResources().getColor(R.color.Transparent));
            try {
                smokeLayer.removeLayerFromMap(); // pretty quick
            } catch (Exception ex) {
                ex.printStackTrace();
            } // its either already been removed or it is still loading
            try {
                smokeLayer.addLayerToMap(); // pretty quick, but null pointer if not initialized
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            smokeOverlay.setTag("false");
            smokeOverlay.setBackgroundColor(getResources().getColor(R.color.WhiteOverlay40));
            try {
                smokeLayer.removeLayerFromMap();
            } catch (Exception ex) {
                ex.printStackTrace();
            } // its either already been removed or it is still loading
        }
    }

    private void loadSmokeLayer() {
        new GetSmokeKMLTask(this).execute();
    }

    /**
     * Requests today's temporary monitors as KML text and extracts each placemark's description,
     * coordinates and style with string splits on a new thread. Each failure path shows a 500 ms
     * snackbar.
     */
    private void loadTempMonitorLayer() {
        try {
            APIService.getTempMonitor("today", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    postToSnackBar("Temporary Monitor Layer failed to load.", 500);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        // Parsing runs on a new thread, and only marker creation goes back to the
                        // UI thread.
                        new Thread(() -> {
                            try {
                                // The regex matches both the opening and the closing Placemark
                                // tag. For example,
                                // "a<Placemark>P1</Placemark>b<Placemark>P2</Placemark>" splits
                                // into "a", "P1", "b", "P2", so the placemark bodies sit at the
                                // odd indexes.
                                String[] placemarkSplit = responseString.split("<.?Placemark>");
                                // Steps by 2 over the odd indexes only, skipping the text between
                                // placemarks.
                                for (int j = 1; j < placemarkSplit.length; j += 2) {
                                    // Excludes the AQI legend placemark
                                    if (placemarkSplit[j].contains("AQI Legend")) continue;
                                    String entry = placemarkSplit[j];
                                    //Get the description
                                    String[] tempVal = entry.split("<.?description>"); // [1] is description

                                    // Unwrap the description and turn it into plain tab-separated text
                                    String tempEntry = tempVal[1].replaceAll("<!\\[CDATA\\[", "");
                                    tempEntry = tempEntry.replaceAll("\\]\\]>", ""); // have to double escape [ & ] - has meaning in regex
                                    tempEntry = tempEntry.replaceAll("&lt;", "<"); // put real tags back
                                    tempEntry = tempEntry.replaceAll("&gt;", ">"); // put real tags back
                                    tempEntry = tempEntry.replaceAll("&amp;nbsp;", " ");

                                    // Collapses each run of tabs into a single tab; in the
                                    // replacement, the backslash escapes the tab that follows it,
                                    // so the result is a literal tab.
                                    tempEntry = tempEntry.replaceAll("[\\t]+", "\\\t");
                                    Spanned tempEntrySpan = Html.fromHtml(tempEntry);
                                    tempEntry = tempEntrySpan.toString(); // now we have a plain string to deal with

                                    // Removes each tab that is followed by a space, together with
                                    // that space, before splitting; for example "x\t y\tz" becomes
                                    // "xy\tz", giving "xy" and "z".
                                    tempEntry = tempEntry.replaceAll("\\t ", "");
                                    // Indexes 1 to 4 are used for the marker, so each description
                                    // needs at least five tab-separated fields.
                                    String[] descriptionFields = tempEntry.split("\\t");


                                    //Get the coordinates
                                    String[] coordinates = entry.split("<.?coordinates>")[1].split(",");
                                    // KML lists longitude first and then latitude, so index 0 is
                                    // longitude.
                                    Double longitude = Double.parseDouble(coordinates[0]);
                                    Double latitude = Double.parseDouble(coordinates[1]);

                                    //Get the styleURL, tells us unhealthy or good.
                                    String[] styleUrl = entry.split("<.?styleUrl>");

                                    // The map may only be changed on the UI thread, so each marker
                                    // is posted there. The title joins fields 1 to 3, with the
                                    // object replacement character that Html.fromHtml leaves for
                                    // images removed; field 4 becomes the snippet, and styleUrl[1]
                                    // picks the icon.
                                    runOnUiThread(()-> {
                                        Marker tempMonitorMarker = gMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(latitude, longitude))
                                                .title(descriptionFields[1] + "<br>" + descriptionFields[2] + "<br>" + descriptionFields[3].replaceAll("\uFFFC", "") + "<br>")
                                                .snippet(descriptionFields[4])
                                                .icon(BitmapDescriptorFactory.fromResource(tempMonitorIcons.get(styleUrl[1]))));
                                        tempMonitorLayer.add(tempMonitorMarker);
                                    });

                                }
                            } catch (Exception ex) {
                                //Sometimes something goes wrong with the request
                                ex.printStackTrace();
                                runOnUiThread(() -> postToSnackBar("Temporary Monitor Layer failed to load.", 500));
                            }
                        }).start();
                    } catch (Exception e) {
                        //Sometimes something goes wrong with the request
                        e.printStackTrace();
                        postToSnackBar("Temporary Monitor Layer failed to load.", 500);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Puts an already parsed smoke layer on the map; the catch covers a layer that is still null.
     */
    public void addSmokeLayerNow() {
        try {
            smokeLayer.addLayerToMap(); // pretty quick
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the reload button's brightness is set here; the play/pause icon is set by
     * toggleAnimation.
     */
    public void updatePlayPauseReload() {
        // The reload button is dimmed until the next hour's images can be fetched
        DateTime nextHour = getNextHour();
        // For example, with a set starting at 15:00, at 14:30 the next hour is 15:00, so reload is
        // dimmed; at 15:05 it is 16:00, so reload is bright.
        if ((!isFutureOzone() && nextHour.isAfter(lastFutureSmokeStart))
                || (isFutureOzone() && nextHour.isAfter(lastFutureOzoneStart))) {
            reloadView.setAlpha(1.0f);// make the button fully opaque
        } else {
            reloadView.setAlpha(0.2f); // dim the button
        }
    }

    /**
     * Reads now/future mode from the now button's tag. Before the button is looked up it answers
     * false, and a missing tag is set to "false", which means future.
     */
    public boolean isScreenNow() {
        if (nowButton == null) return false;
        String nowSetting = (String) nowButton.getTag();
        if (nowSetting == null) {
            nowButton.setTag("false");
            return false;
        }
        if (nowSetting.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * "true" means ozone; a missing button or tag means smoke.
     */
    public boolean isFutureOzone() {
        if (futureOzoneButton == null) return false;
        String ozoneSetting = (String) futureOzoneButton.getTag();
        if (ozoneSetting == null) {
            futureOzoneButton.setTag("false");
            return false;
        }
        if (ozoneSetting.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the mode checks, a missing tag means shown and is set to "true", and any tag except
     * "false" counts as shown; a missing view answers false.
     */
    private boolean isSiteLayerShown() {
        if (siteOverlay == null) return false;
        String on = (String) siteOverlay.getTag();
        if (on == null) {
            siteOverlay.setTag("true");
            return true;
        }
        return !on.equals("false");
    }

    /**
     * Same rules as isSiteLayerShown, for the temporary monitors.
     */
    private boolean isTempMonitorLayerShown() {
        if (tempMonitorOverlay == null) return false;
        String on = (String) tempMonitorOverlay.getTag();
        if (on == null) {
            tempMonitorOverlay.setTag("true");
            return true;
        }
        return !on.equals("false");
    }

    /**
     * Same rules as isSiteLayerShown, for fires.
     */
    private boolean isFireLayerShown() {
        if (fireOverlay == null) return false;
        String on = (String) fireOverlay.getTag();
        if (on == null) {
            fireOverlay.setTag("true");
            return true;
        }
        return !on.equals("false");
    }

    /**
     * Same rules as isSiteLayerShown for smoke, except that any other tag containing the text
     * false also counts as hidden.
     */
    private boolean isSmokeLayerShown() {
        if (smokeOverlay == null) return false;
        String on = (String) smokeOverlay.getTag();
        if (on == null) {
            smokeOverlay.setTag("true");
            return true;
        }
        if (on.equals("false")) {
            return false;
        } else {
            return !on.contains("false");
        }
    }


    /**
     * Only toggleAnimation sets this tag to "true", when it starts playback; a missing tag is set
     * to "false".
     */
    public boolean isFutureAnimating() {
        if (playPauseView == null) return false;
        String on = (String) playPauseView.getTag();
        if (on == null) {
            playPauseView.setTag("false");
            return false;
        }
        return !on.equals("false");
    }

    /**
     * Straight-line distance in pixels converted to dp, so the 15 dp threshold covers the same
     * physical size on every screen; for example 3 px across and 4 px down is 5 px, or 2.5 dp at
     * density 2.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return pxToDp((float) Math.sqrt(dx * dx + dy * dy));
    }

    private float pxToDp(float px) {
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * Looks up the zip code with Geocoder, keeping only the first match. The lookup is synchronous
     * on the calling thread.
     */
    private LatLng geocodeLocationFromZip(String locationAddress) {
        Geocoder geocoder = new Geocoder(this);
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocationName(locationAddress, 1);
            if (addressList != null && !addressList.isEmpty()) {
                Address address = addressList.get(0);
                double latitude = address.getLatitude();
                double longitude = address.getLongitude();
                return new LatLng(latitude, longitude);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when nothing matches or the lookup throws IOException; callers treat exactly (0,
        // 0) as failure.
        return new LatLng(0, 0);
    }

    /**
     * Rebuilds the ground overlay and shows the frame at displayFrame from the list for the
     * current forecast type, then updates the date bar.
     */
    public void setFutureOverlayImage() {
        boolean smokeImagesAreReady = initializeFutureOverlay();  // do it now - it's fast
        if (!smokeImagesAreReady) {
            return;
        }


        // The overlay was seeded with a smoke frame; in ozone mode the ozone list replaces it
        // here.
        List<Bitmap> frames = smokeImages;
        if (isFutureOzone()) {
            frames = ozoneImages;
        }

        Bitmap frameImage;
        // An index past the loaded frames shows the blank image; for example, displayFrame 12 with
        // 10 frames loaded is blank.
        if (frames.size() < displayFrame + 1) {
            frameImage = BitmapFactory.decodeResource(getResources(),
                    R.drawable.blank); // blank
        } else {
            frameImage = frames.get(displayFrame);
        }
        // a missing frame is shown as blank
        if (frameImage == null) {
            frameImage = BitmapFactory.decodeResource(getResources(),
                    R.drawable.blank); // blank
        }

        try {
            BitmapDescriptor frameDescriptor = BitmapDescriptorFactory.fromBitmap(frameImage);
            futureOverlay.setImage(frameDescriptor);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setDateTimeBar();
    }

    /**
     * Shows the time of the visible frame: the start of the current type's set plus displayFrame
     * hours, for example a 15:00 start and frame 3 give 18:00.
     */
    public void setDateTimeBar() {
        DateTime anchor = lastFutureSmokeStart;
        if (isFutureOzone()) {
            anchor = lastFutureOzoneStart;
        }
        anchor = anchor.plusHours(displayFrame);
        dateTimeBar.setText(getFormattedDate(anchor.toDate()));
    }

    /**
     * Reuses the single snackbar built in onCreate, so it can only be called after onCreate; a new
     * message replaces any text currently shown.
     */
    public void postToSnackBar(String text, int duration) {
        popupSnackbar.setText(text);
        popupSnackbar.setDuration(duration);
        popupSnackbar.show();
    }


    /**
     * Static entry point. It shows the progress dialog and sets any null static frame state to
     * empty lists, fresh times and false flags, so that onCreate can unbox and read them. It then
     * fetches the user by GUID and opens the screen only for a zip code of exactly five
     * characters; otherwise it asks for a zip.
     */
    public static void requestNearMeActivity(Context context, String userGuid, ProgressDialog progressDialog, Activity currentActivity, Activity destinationActivity) {
        progressDialog.setMessage(context.getResources().getText(R.string.loading_near_me));
        progressDialog.show();

        // Make sure the shared overlay state is initialized
        if (smokeImages == null) {
            smokeImages = new ArrayList<>();
        }
        if (ozoneImages == null) {
            ozoneImages = new ArrayList<>();
        }
        if (lastFutureSmokeStart == null) {
            lastFutureSmokeStart = new DateTime();
        }
        if (lastFutureOzoneStart == null) {
            lastFutureOzoneStart = new DateTime();
        }
        if (futureSmokeUpdating == null) {
            futureSmokeUpdating = false;
        }
        if (futureOzoneUpdating == null) {
            futureOzoneUpdating = false;
        }


        System.out.println("Alex debug: requestNearMeActivity");

        System.out.println("lastFutureSmokeStart = " + lastFutureSmokeStart);

        if (smokeImages != null)
            System.out.println("Alex debug smokeImages.size() = " + smokeImages.size());

        try {
            APIService.userGetByGuid(userGuid, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "userGetByGuid failed");
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "userGetByGuid succeeded");
                    // convert to User object
                    User user = APIService.gson.fromJson(responseString, User.class);

                    // Any five characters pass; the check does not look for digits.
                    if (user.getZipCode() != null && user.getZipCode().length() == 5) {
                        // if zip is in correct format
                        Intent intent = new Intent(context, NearMeActivity.class);
                        // NEW_TASK is required when the context passed in is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("CurrentUser", user);
                        context.startActivity(intent);
                        if (currentActivity != null) {
                            currentActivity.finish();
                        }
                        progressDialog.dismiss();
                    } else {
                        // show dialog to ask user for zip
                        progressDialog.dismiss();
                        // Covers a missing zip as well as one of the wrong length; the dialog is
                        // closed before the zip prompt opens.
                        DashboardActivity.createAndShowZipDialog(destinationActivity, progressDialog);
                    }
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Formats the text as the map_time string, ": ", the hour, ":00 ", the yyyy/MM/dd date and a
     * short time zone name. Minutes are always 00 because frames are hourly.
     */
    private String getFormattedDate(Date date) {
        try {
            SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy/MM/dd");
            sdf_year.setTimeZone(TimeZone.getDefault());
            String displayYear = sdf_year.format(date);

            SimpleDateFormat sdf_hour = new SimpleDateFormat("HH");
            sdf_hour.setTimeZone(TimeZone.getDefault());
            String displayHour = sdf_hour.format(date);


            // The zone name is chosen for whether that date falls in daylight time, so a frame
            // after a clock change shows the new abbreviation.
            String timeZone = TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(date), TimeZone.SHORT);
            return getString(R.string.map_time) + ": " + displayHour + ":00 "
                    + displayYear + " "
                    + timeZone;

        } catch (Exception e) {
            // Any formatting failure leaves the label readable, with "(not known)" in place of the
            // time.
            return getString(R.string.map_time) + ": (not known)";
        }
    }


    // Maps a touch x on the slider to an opacity in [0, 1], leaving a margin at each end
    private float opacitySliderX2overlayOpacity(float sliderx) {
        double centerY = (double) opacitySliderView.getHeight() / 2;

        double radius = centerY - 6;
        // The margin is the knob radius plus 4 px, so the knob stays fully inside the view at
        // opacity 0 and 1; this matches the start and end that updateSlider draws.
        double margin = radius + 4;

        // With height 40 and width 218 the margin is 18 and the usable width 182. x = 109 gives
        // (109 - 18) / 182 = 0.5, x = 10 falls below 0 and returns 0, and x = 210 rises above 1
        // and returns 1.
        double opacity = (sliderx - margin) / (opacitySliderView.getWidth() - 2.0 * margin);

        if (opacity < 0.0) {
            return 0.0f;
        } else if (opacity > 1.0) {
            return 1.0f;
        } else {
            return (float) opacity;
        }
    }

    private int overlayOpacity2opacitySliderX(float overlayopacity) {
        // inverse of opacitySliderX2overlayOpacity
        if (overlayopacity < 0) overlayopacity = 0;
        // Out-of-range values are clamped to [0, 1], so the knob never leaves the track.
        if (overlayopacity > 1) overlayopacity = 1;
        double centerY = (double) opacitySliderView.getHeight() / 2;

        double radius = centerY - 6;
        double margin = radius + 4;

        // Using the same sizes as before, opacity 0.25 gives 18 + 182 × 0.25 = 63.5, rounded to
        // 64.
        return (int) Math.round(margin + (opacitySliderView.getWidth() - 2.0 * margin) * overlayopacity);
    }


}
