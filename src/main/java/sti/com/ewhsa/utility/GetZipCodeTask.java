package sti.com.ewhsa.utility;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import sti.com.ewhsa.activities.DashboardActivity;
import sti.com.ewhsa.activities.MyProfileActivity;
import sti.com.ewhsa.activities.ObservationsActivity;

/**
 * Reverse-geocodes a location with the geocoding URL handed to execute and gives the first postal
 * code found (null if none) to the screen that asked, on the UI thread.
 */
public class GetZipCodeTask extends AsyncTask<String, Void, String> {

    private final Context context;

    public GetZipCodeTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(Utility.outsideUrl(params[0])).openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder result = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            urlConnection.disconnect();

            // A reply without results (for example "ZERO_RESULTS") finds no postal code.
            JSONArray results = new JSONObject(result.toString()).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONArray addressComponents = results.getJSONObject(i).getJSONArray("address_components");
                for (int j = 0; j < addressComponents.length(); j++) {
                    JSONObject addressComponent = addressComponents.getJSONObject(j);
                    JSONArray types = addressComponent.getJSONArray("types");
                    for (int k = 0; k < types.length(); k++) {
                        if (types.getString(k).equals("postal_code")) {
                            return addressComponent.getString("short_name");
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String zipCode) {
        if (context instanceof DashboardActivity) {
            ((DashboardActivity) context).setNewZipCodeAll(zipCode);
        } else if (context instanceof MyProfileActivity) {
            ((MyProfileActivity) context).setNewZipCode(zipCode);
        } else if (context instanceof ObservationsActivity) {
            ((ObservationsActivity) context).setNewZipCode(zipCode);
        }
    }
}
