package sti.com.ewhsa.utility;

import android.os.AsyncTask;

import com.google.android.gms.maps.MapFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import sti.com.ewhsa.R;
import sti.com.ewhsa.activities.NearMeActivity;

/**
 * Fetches the fire incidents (name, description, latitude, longitude) and puts each on the map on
 * the UI thread. An incident missing a field is skipped.
 */
public class GetInciFireLocations extends AsyncTask<Void, JSONObject, Void> {

    private static final String INCIDENTS_URL = "https://fire-service.example/incidents.json";

    private final NearMeActivity nearMeActivity;
    private final MapFragment mapFragment;

    public GetInciFireLocations(NearMeActivity nearMeActivity) {
        this.nearMeActivity = nearMeActivity;
        this.mapFragment = (MapFragment) nearMeActivity.getFragmentManager().findFragmentById(R.id.map);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONArray incidents = new JSONArray(Utility.readOutsideUrl(INCIDENTS_URL));
            for (int i = 0; i < incidents.length(); i++) {
                publishProgress(incidents.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(JSONObject... incidents) {
        // The map may still be loading: wait for it (its callbacks run in the order asked).
        mapFragment.getMapAsync(googleMap -> {
            for (JSONObject incident : incidents) {
                try {
                    nearMeActivity.addOneInciFireToMap(incident.getString("name"),
                            incident.getString("description"),
                            incident.getDouble("latitude"),
                            incident.getDouble("longitude"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
