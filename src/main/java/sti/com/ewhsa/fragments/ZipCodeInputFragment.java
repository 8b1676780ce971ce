/*
 * Lets the user type a zip code or fill it in from the device's location. The factory stores the
 * id of the container that holds the input widgets and an initial zip code. onCreateView builds a
 * Google API client once, and onViewCreated fills the field, starts the connection and wires the
 * listeners. The zipCode field follows every edit made in the field. A geocode request is only
 * sent when a location has been read in onConnected and the GPS button has set usingGpsButton;
 * typing clears that flag again. setTextChangedListener and setListener only take effect if they
 * are called before onViewCreated runs.
 */
package sti.com.ewhsa.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.Locale;

import sti.com.ewhsa.R;
import sti.com.ewhsa.activities.DashboardActivity;
import sti.com.ewhsa.activities.MyProfileActivity;
import sti.com.ewhsa.utility.GetZipCodeTask;

public class ZipCodeInputFragment
        extends Fragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    private static final String GOOGLE_API_URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%f,%f&sensor=true";
    private static final String ZIP_CODE_CONTAINER_ID = "zipCodeContainerID";
    private static final String INITIAL_ZIP = "initialZip";

    private String zipCode;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only by a release on the GPS button and cleared by any change to the field's text, so a
     * typed zip code takes priority over a pending location lookup.
     */
    private Boolean usingGpsButton = false;
    private Location mLastLocation;
    private TextWatcher externalTextWatcher;
    private EditText editText;
    private View.OnKeyListener mListener;

    public static ZipCodeInputFragment createZipCodeInput(int questionLayout, String zipCode) {
        ZipCodeInputFragment zipCodeInputFragment = new ZipCodeInputFragment();
        Bundle args = new Bundle();
        args.putInt(ZIP_CODE_CONTAINER_ID, questionLayout);
        args.putString(INITIAL_ZIP, zipCode);
        zipCodeInputFragment.setArguments(args);
        return zipCodeInputFragment;
    }

    public void setTextChangedListener(TextWatcher textWatcher) {
        this.externalTextWatcher = textWatcher;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check keeps a single client per fragment instance, even when the view is
        // created again.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        return inflater.inflate(R.layout.fragment_zip_code_input, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();

        final int questionContainerId = bundle.getInt(ZIP_CODE_CONTAINER_ID);
        zipCode = bundle.getString(INITIAL_ZIP);

        // The widgets are looked up from the window root inside the container given by the caller,
        // not inside this fragment's inflated view.
        final RelativeLayout container = getView().getRootView().findViewById(questionContainerId);

        editText = container.findViewById(R.id.zip_input);
        editText.setText(zipCode);

        ImageButton button = container.findViewById(R.id.gps_btn);
        // The connection completes asynchronously, and onConnected then reads the location.
        mGoogleApiClient.connect();

        // The field is filled before this watcher is added, so the initial text does not clear
        // usingGpsButton or log anything.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                usingGpsButton = false;
                zipCode = editable.toString();
                Log.d ("ZIPCODE", zipCode);
            }
        });

        if (externalTextWatcher != null) {
            editText.addTextChangedListener(externalTextWatcher);
        }

        // If setListener was never called, this passes null and the field has no key listener.
        editText.setOnKeyListener(mListener);

        // Returning true consumes every touch event, so only this listener reacts, and only on the
        // release.
        button.setOnTouchListener((View v, MotionEvent motionEvent) -> {
            if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                usingGpsButton = true;
                locationChanged();

                Log.d("GPS BUTTON", "Button was pressed");
            }
            return true;
        });

        // Does nothing unless a location is already known and an earlier button release left the
        // flag set.
        locationChanged();

        FragmentActivity activity = getActivity();
        // Sends the user's stored zip code to whichever of the two host activities is present; any
        // other host is skipped.
        if (activity instanceof DashboardActivity){
            DashboardActivity dash = (DashboardActivity) activity;
            dash.setNewZipCodeAll(dash.mUser.getZipCode());
        } else if (activity instanceof MyProfileActivity) {
            MyProfileActivity profile = (MyProfileActivity) activity;
            profile.setNewZipCode(profile.mUser.getZipCode());
        }
    }

    public void setListener(View.OnKeyListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Returns the latest text in the field, or the initial argument if the text has not changed.
     */
    public String getZipCode() {
        return zipCode;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("Connection", "Connection successful!");

        // requestPermissions is asynchronous: without a permission the location is left unread
        // until a later connect.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity) getContext()), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        // getLastLocation can return null, and locationChanged then does nothing.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        locationChanged();
    }

    private void locationChanged() {
        if (mLastLocation != null && usingGpsButton) {
            new GetZipCodeTask(getContext()).execute(String.format(Locale.US, GOOGLE_API_URL, mLastLocation.getLatitude(), mLastLocation.getLongitude()));
        }
    }

    /**
     * Ignores a null zip code and calls made before the view exists; setting the text runs the
     * watcher, which updates zipCode and clears usingGpsButton.
     */
    public void setZipText(String zip) {
        if(zip !=null && editText !=null)
            editText.setText(zip);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("Connection", "Connection suspended...");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("Connection", connectionResult.toString());
    }

    /**
     * Both connect and disconnect are skipped before onCreateView has built the client.
     */
    public void googleConnect() {
        if(mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    public void googleDisconnect() {
        if(mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }
}
