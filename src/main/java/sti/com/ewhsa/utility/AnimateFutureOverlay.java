package sti.com.ewhsa.utility;

import android.os.AsyncTask;

import sti.com.ewhsa.activities.NearMeActivity;

/**
 * Steps the forecast overlay one frame at a time, wrapping after the last frame, for as long as
 * the screen is animating. Each step runs on the UI thread.
 */
public class AnimateFutureOverlay extends AsyncTask<Void, Void, Void> {

    private static final long FRAME_DELAY_MS = 500;

    private final NearMeActivity nearMeActivity;

    public AnimateFutureOverlay(NearMeActivity nearMeActivity) {
        this.nearMeActivity = nearMeActivity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        while (nearMeActivity.isFutureAnimating()) {
            publishProgress();
            try {
                Thread.sleep(FRAME_DELAY_MS);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        nearMeActivity.setDisplayFrame((nearMeActivity.getDisplayFrame() + 1) % NearMeActivity.maxFutureFrames);
        nearMeActivity.setFutureOverlayImage();
    }
}
