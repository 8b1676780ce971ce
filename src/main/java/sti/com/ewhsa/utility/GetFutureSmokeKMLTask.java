package sti.com.ewhsa.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import sti.com.ewhsa.activities.NearMeActivity;

/**
 * Downloads the hourly smoke forecast frames, NearMeActivity.maxFutureFrames of them from the start
 * hour given to execute, each a PNG named by its hour in UTC (yyyyMMddHH). A frame that fails is
 * kept as null so every frame stays at its hour's index. The frames replace the old ones on the
 * UI thread all at once. NearMeActivity.futureSmokeUpdating is true while this runs.
 */
public class GetFutureSmokeKMLTask extends AsyncTask<DateTime, Void, List<Bitmap>> {

    private static final String FRAME_URL = "https://forecast-service.example/smoke/%s.png";

    private final NearMeActivity nearMeActivity;

    public GetFutureSmokeKMLTask(NearMeActivity nearMeActivity) {
        this.nearMeActivity = nearMeActivity;
    }

    @Override
    protected void onPreExecute() {
        NearMeActivity.futureSmokeUpdating = true;
    }

    @Override
    protected List<Bitmap> doInBackground(DateTime... params) {
        List<Bitmap> frames = new ArrayList<>();
        DateTime start = params[0].withZone(DateTimeZone.UTC);

        for (int i = 0; i < NearMeActivity.maxFutureFrames && !isCancelled(); i++) {
            Bitmap frame = null;
            try {
                URL frameUrl = new URL(Utility.outsideUrl(String.format(FRAME_URL, start.plusHours(i).toString("yyyyMMddHH"))));
                HttpURLConnection urlConnection = (HttpURLConnection) frameUrl.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                frame = BitmapFactory.decodeStream(in);
                urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            frames.add(frame);
        }
        return frames;
    }

    @Override
    protected void onPostExecute(List<Bitmap> frames) {
        nearMeActivity.clearFutureSmokeImages();
        for (Bitmap frame : frames) {
            nearMeActivity.addSmokeImage(frame);
        }
        NearMeActivity.futureSmokeUpdating = false;
    }

    @Override
    protected void onCancelled(List<Bitmap> frames) {
        NearMeActivity.futureSmokeUpdating = false;
    }
}
