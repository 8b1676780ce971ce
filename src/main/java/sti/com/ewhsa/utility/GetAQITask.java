package sti.com.ewhsa.utility;

import android.os.AsyncTask;

import com.belronia.smokesense.model.AQI;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sti.com.ewhsa.activities.DashboardActivity;

/**
 * Fetches the dashboard's AQI from the URL handed to execute and gives the entries to
 * DashboardActivity.setAllAQIData on the UI thread. A failed fetch gives an empty list, which ends
 * the loading blink and shows "N/A". The dashboard takes every forecast entry as tomorrow's, so
 * forecasts for other days are left out.
 */
public class GetAQITask extends AsyncTask<String, Void, List<AQI>> {

    private final DashboardActivity dashboardActivity;

    public GetAQITask(DashboardActivity dashboardActivity) {
        this.dashboardActivity = dashboardActivity;
    }

    @Override
    protected List<AQI> doInBackground(String... params) {
        List<AQI> allAQI = new ArrayList<AQI>();

        try {
            String result = Utility.readOutsideUrl(params[0]);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String tomorrow = new LocalDate().plusDays(1).toString();
            JSONArray myJson = new JSONArray(result);

            for (int i = 0; i < myJson.length(); i++) {
                JSONObject obj = myJson.getJSONObject(i);
                String aqiType = obj.getString("AqiType");

                if (!aqiType.equals("observation") && !obj.getString("Date").startsWith(tomorrow)) continue;

                AQI aqi = new AQI();
                aqi.setParams(dateFormat.parse(obj.getString("Date")),
                        obj.getString("ParameterName"),
                        obj.getJSONObject("Category").getString("Name"),
                        obj.getJSONObject("Category").getInt("Number"),
                        obj.getDouble("AQI"),
                        aqiType);
                allAQI.add(aqi);
            }
        } catch (IOException | JSONException | ParseException e) {
            e.printStackTrace();
            allAQI.clear();
        }

        return allAQI;
    }

    @Override
    protected void onPostExecute(List<AQI> allAQI) {
        dashboardActivity.setAllAQIData(allAQI);
    }
}
