package sti.com.ewhsa.utility;

import android.graphics.Bitmap;

import java.util.List;

import sti.com.ewhsa.activities.NearMeActivity;

/**
 * Downloads the hourly ozone forecast frames as GetFutureSmokeKMLTask does the smoke ones.
 * NearMeActivity.futureOzoneUpdating is true while this runs.
 */
public class GetFutureOzoneKMLTask extends GetFutureSmokeKMLTask {

    private static final String FRAME_URL = "https://forecast-service.example/ozone/%s.png";

    public GetFutureOzoneKMLTask(NearMeActivity nearMeActivity) {
        super(nearMeActivity);
    }

    @Override
    protected String frameUrl() {
        return FRAME_URL;
    }

    @Override
    protected void setUpdating(boolean updating) {
        NearMeActivity.futureOzoneUpdating = updating;
    }

    @Override
    protected void showFrames(List<Bitmap> frames) {
        nearMeActivity.clearFutureOzoneImages();
        for (Bitmap frame : frames) {
            nearMeActivity.addOzoneImage(frame);
        }
    }
}
