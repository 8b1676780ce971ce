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
 * Fetches the PM2.5 monitoring sites inside a box (west, south, east, north) and puts each on the
 * map on the UI thread. When done, failed or not, the site layer is shown, which also dismisses
 * the loading dialog.
 */
public class GetSitesTask extends AsyncTask<Void, JSONObject, Void> {

    private static final String SITES_URL = "https://aqi-service.example/AirNow/sites?bbox=";

    private final NearMeActivity nearMeActivity;
    private final MapFragment mapFragment;
    private final String bbox;

    public GetSitesTask(NearMeActivity nearMeActivity, double west, double south, double east, double north) {
        this.nearMeActivity = nearMeActivity;
        this.mapFragment = (MapFragment) nearMeActivity.getFragmentManager().findFragmentById(R.id.map);
        this.bbox = west + "," + south + "," + east + "," + north;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONArray sites = new JSONArray(Utility.readOutsideUrl(SITES_URL + bbox));
            for (int i = 0; i < sites.length(); i++) {
                publishProgress(sites.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(JSONObject... sites) {
        // The map may still be loading: wait for it (its callbacks run in the order asked).
        mapFragment.getMapAsync(googleMap -> {
            for (JSONObject site : sites) {
                nearMeActivity.addOneSiteToMap(site);
            }
        });
    }

    @Override
    protected void onPostExecute(Void result) {
        mapFragment.getMapAsync(googleMap -> nearMeActivity.setSitesVisible(true));
    }
}
