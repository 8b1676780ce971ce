/*
 * Broadcast receiver that asks the server, through APIService.weekIsAfterLast, about the current
 * week and shows a reminder notification to record observations when the answer is not true.
 * Tapping the notification opens SplashActivity.
 */
package sti.com.ewhsa.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import sti.com.ewhsa.R;
import sti.com.ewhsa.activities.SplashActivity;
import sti.com.ewhsa.data.APIService;

public class WeeklyObsReminderReceiver extends BroadcastReceiver {
    public static String DEVICE_ID_ARGUMENT = "DEVICE_ID_ARGUMENT";

    @Override
    public void onReceive(final Context context, Intent broadcastIntent) {
        // Only exceptions thrown while starting the request are caught here; the callbacks below
        // run later.
        try {
            APIService.weekIsAfterLast(new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("weekIsAfterLast", "failed");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("weekIsAfterLast", "succeeded");
                    // Boolean.valueOf is true only for the text "true" in any case, so an empty,
                    // padded or unexpected body counts as false and shows the reminder.
                    Boolean weekLast = Boolean.valueOf(responseString);
                    if(!weekLast) {
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.nav_icons_firesmoke)
                                .setContentTitle(Utility.getStringResource(R.string.observations_reminder_title))
                                .setContentText(Utility.getStringResource(R.string.observations_reminder_text));

                        Intent notificationIntent = new Intent(context, SplashActivity.class);
                        // Clear-top with single-top reuses a SplashActivity already in the task,
                        // clearing activities above it, rather than starting a second copy.
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                        mBuilder.setContentIntent(intent);

                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // A fixed id of 0 means each new reminder replaces the previous one rather
                        // than stacking.
                        int mNotificationId = 0;
                        mNotificationManager.notify(mNotificationId, mBuilder.build());
                    }
                }
            });
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
