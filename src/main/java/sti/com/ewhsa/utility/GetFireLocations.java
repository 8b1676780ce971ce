package sti.com.ewhsa.utility;

import android.os.AsyncTask;

import com.google.android.gms.maps.MapFragment;

import java.io.IOException;

import sti.com.ewhsa.R;
import sti.com.ewhsa.activities.NearMeActivity;

/**
 * Fetches the satellite fire detections, a comma-separated text whose first line names the fields,
 * and hands each line, header first, to the map on the UI thread. Blank lines are skipped.
 */
public class GetFireLocations extends AsyncTask<Void, String, Void> {

    private static final String FIRE_POINTS_URL = "https://fire-service.example/hms/fire_points.txt";

    private final NearMeActivity nearMeActivity;
    private final MapFragment mapFragment;

    public GetFireLocations(NearMeActivity nearMeActivity) {
        this.nearMeActivity = nearMeActivity;
        this.mapFragment = (MapFragment) nearMeActivity.getFragmentManager().findFragmentById(R.id.map);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            for (String line : Utility.readOutsideUrl(FIRE_POINTS_URL).split("\n")) {
                if (!line.trim().isEmpty()) {
                    publishProgress(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... lines) {
        // The map may still be loading: wait for it (its callbacks run in the order asked).
        mapFragment.getMapAsync(googleMap -> {
            for (String line : lines) {
                nearMeActivity.addOneFireToMap(line);
            }
        });
    }
}
