/*
 * Runs the geocoding lookup off the UI thread, searches the reply for a postal-code component, and
 * hands the answer to the screen chosen by the held context's runtime type. A context that is not
 * a DashboardActivity, MyProfileActivity or ObservationsActivity gets no result at all.
 */
package sti.com.ewhsa.utility;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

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
            String result = Utility.readOutsideUrl(params[0]);

            // A reply without results (for example "ZERO_RESULTS") finds no postal code.
            JSONArray results = new JSONObject(result).getJSONArray("results");
            // The search goes result by result, then component by component, and stops at the
            // first component whose types include postal_code. For example, if result 0 has no
            // postal code and result 1 has one, result 1's is returned.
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
            // A failed read or a malformed reply ends here and returns null, the same as a reply
            // with no postal code.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String zipCode) {
        // Null is passed on as well, so each screen's setter receives null when nothing was found.
        if (context instanceof DashboardActivity) {
            ((DashboardActivity) context).setNewZipCodeAll(zipCode);
        } else if (context instanceof MyProfileActivity) {
            ((MyProfileActivity) context).setNewZipCode(zipCode);
        } else if (context instanceof ObservationsActivity) {
            ((ObservationsActivity) context).setNewZipCode(zipCode);
        }
    }
}
