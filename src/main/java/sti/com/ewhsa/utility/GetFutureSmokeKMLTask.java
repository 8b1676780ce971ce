package sti.com.ewhsa.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sti.com.ewhsa.activities.NearMeActivity;

/**
 * Downloads the hourly smoke forecast frames, NearMeActivity.maxFutureFrames of them from the start
 * hour given to execute, each a PNG named by its hour in UTC (yyyyMMddHH). A frame that fails is
 * kept as null so every frame stays at its hour's index. The frames replace the old ones on the
 * UI thread all at once, and a forecast on screen then shows its frame from them.
 * NearMeActivity.futureSmokeUpdating is true while this runs.
 * GetFutureOzoneKMLTask does the same for ozone.
 */
public class GetFutureSmokeKMLTask extends AsyncTask<DateTime, Void, List<Bitmap>> {

    private static final String FRAME_URL = "https://forecast-service.example/smoke/%s.png";

    protected final NearMeActivity nearMeActivity;

    public GetFutureSmokeKMLTask(NearMeActivity nearMeActivity) {
        this.nearMeActivity = nearMeActivity;
    }

    protected String frameUrl() {
        return FRAME_URL;
    }

    protected void setUpdating(boolean updating) {
        NearMeActivity.futureSmokeUpdating = updating;
    }

    protected void showFrames(List<Bitmap> frames) {
        nearMeActivity.clearFutureSmokeImages();
        for (Bitmap frame : frames) {
            nearMeActivity.addSmokeImage(frame);
        }
    }

    @Override
    protected void onPreExecute() {
        setUpdating(true);
    }

    @Override
    protected List<Bitmap> doInBackground(DateTime... params) {
        List<Bitmap> frames = new ArrayList<>();
        DateTime start = params[0].withZone(DateTimeZone.UTC);

        for (int i = 0; i < NearMeActivity.maxFutureFrames && !isCancelled(); i++) {
            Bitmap frame = null;
            try {
                frame = BitmapFactory.decodeStream(Utility.openOutsideUrl(String.format(frameUrl(), start.plusHours(i).toString("yyyyMMddHH"))));
            } catch (IOException e) {
                e.printStackTrace();
            }
            frames.add(frame);
        }
        return frames;
    }

    @Override
    protected void onPostExecute(List<Bitmap> frames) {
        showFrames(frames);
        setUpdating(false);
        if (!nearMeActivity.isScreenNow()) {
            nearMeActivity.setFutureOverlayImage();
        }
        nearMeActivity.updatePlayPauseReload();
    }

    @Override
    protected void onCancelled(List<Bitmap> frames) {
        setUpdating(false);
    }
}
