package sti.com.ewhsa.utility;

import android.os.AsyncTask;

import com.google.android.gms.maps.MapFragment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import sti.com.ewhsa.R;
import sti.com.ewhsa.activities.NearMeActivity;

/**
 * Downloads the current smoke KML, then builds the smoke layer from it and adds it to the map on
 * the UI thread. A failed download changes nothing.
 */
public class GetSmokeKMLTask extends AsyncTask<Void, Void, byte[]> {

    private static final String SMOKE_KML_URL = "https://fire-service.example/hms/smoke.kml";

    private final NearMeActivity nearMeActivity;
    private final MapFragment mapFragment;

    public GetSmokeKMLTask(NearMeActivity nearMeActivity) {
        this.nearMeActivity = nearMeActivity;
        this.mapFragment = (MapFragment) nearMeActivity.getFragmentManager().findFragmentById(R.id.map);
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        try {
            return Utility.readOutsideUrl(SMOKE_KML_URL).getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(byte[] kml) {
        if (kml != null) {
            // The layer is built on the map, which may still be loading: wait for it.
            mapFragment.getMapAsync(googleMap -> {
                nearMeActivity.createSmokeKmlLayer(new ByteArrayInputStream(kml));
                nearMeActivity.addSmokeLayerNow();
            });
        }
    }
}
