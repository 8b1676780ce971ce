package sti.com.ewhsa.utility;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;

public class EWHSAApplication extends Application {

    private static EWHSAApplication instance;

    private Tracker tracker;

    @Override
    public void onCreate() {
        // Set first, so every static helper can reach the application from here on.
        instance = this;
        super.onCreate();

        UtilitySingleton.initInstance();
    }

    public static EWHSAApplication getInstance() {
        return instance;
    }

    /**
     * Returns the application itself, so callers may cast it back to EWHSAApplication.
     */
    public static Context getContext() {
        return instance;
    }

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
