/*
 * Reads a JSON array from the given URL off the UI thread, turns each element into a legacy AQI
 * entry, and builds a list whose first entry has the earliest date. Only the first position is
 * kept ordered: a new entry goes to the front when it is earlier than the current first, and
 * otherwise to the end.
 */
package sti.com.ewhsa.utility;

import android.os.AsyncTask;

import com.belronia.smokesense.legacy.AQI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sti.com.ewhsa.activities.MyProfileActivity;

/**
 * Fetches the profile's AQI from the URL handed to execute and gives the entries, earliest date
 * first, to MyProfileActivity.setAllAQIData on the UI thread, even when the list is empty.
 */
public class SendAQITask extends AsyncTask<String, Void, List<AQI>> {

    private final MyProfileActivity myProfileActivity;

    public SendAQITask(MyProfileActivity myProfileActivity) {
        this.myProfileActivity = myProfileActivity;
    }

    @Override
    protected List<AQI> doInBackground(String... params) {
        List<AQI> allAQIHistory = new ArrayList<AQI>();

        try {
            String result = Utility.readOutsideUrl(params[0]);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            JSONArray myJson = new JSONArray(result);

            for (int i = 0; i < myJson.length(); i++) {
                JSONObject obj = myJson.getJSONObject(i);

                AQI tempAQI = new AQI();
                tempAQI.setParams(dateFormat.parse(obj.getString("Date")),
                        obj.getString("ParameterName"),
                        obj.getJSONObject("Category").getString("Name"),
                        obj.getJSONObject("Category").getInt("Number"),
                        obj.getDouble("AQI"));

                // setAllAQIData takes the first entry's date as today.
                if (!allAQIHistory.isEmpty() && allAQIHistory.get(0).getForecastDate().after(tempAQI.getForecastDate())) {
                    // For dates 3, 1, 2 in reply order the list grows as [3], then [1, 3] because
                    // 1 is earlier, then [1, 3, 2] because 2 is not earlier than 1. An entry with
                    // the same date as the first is appended.
                    allAQIHistory.add(0, tempAQI);
                } else {
                    allAQIHistory.add(tempAQI);
                }
            }
        } catch (IOException | JSONException | ParseException e) {
            // Entries parsed before a failure stay in the list and are still delivered.
            e.printStackTrace();
        }

        return allAQIHistory;
    }

    @Override
    protected void onPostExecute(List<AQI> allAQIHistory) {
        myProfileActivity.setAllAQIData(allAQIHistory);
    }
}
