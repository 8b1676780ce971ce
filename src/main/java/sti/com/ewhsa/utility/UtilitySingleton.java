/*
 * Holds app-wide state in static fields: the current user, the latest AQI, an observation time and
 * the pending request queue. initInstance must run before requestQueue is read, because it either
 * loads the saved queue or creates and saves an empty one. The user is kept both in memory and as
 * JSON in SharedPrefUtility.
 */
package sti.com.ewhsa.utility;

import com.belronia.smokesense.model.User;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.joda.time.DateTime;

import sti.com.ewhsa.data.APIService;

public class UtilitySingleton {

    private static UtilitySingleton instance = null;

    public static User currentUser;
    public static Integer currentAQI;

    // Used to manage current observations
    public static DateTime obsTime;

    // The queue of pending requests
    public static ConcurrentLinkedQueue requestQueue;

    public static void initInstance() {
        if(instance == null)
            instance = new UtilitySingleton();

        if(!SharedPrefUtility.contains("REQUESTS") || SharedPrefUtility.getSharedPreferences().getString("REQUESTS", null) == null) {
            initQueue();
        }
        else {
            requestQueue = RequestQueueUtility.getRequestQueue();
        }
    }

    public static void initQueue() {
        requestQueue = new ConcurrentLinkedQueue();
        RequestQueueUtility.updateRequestQueue(requestQueue);
    }

    public static UtilitySingleton getInstance() {
        return instance;
    }

    public static User getCurrentUser() {
        // Always rereads the stored JSON and replaces the cached user.
        currentUser = APIService.gson.fromJson(SharedPrefUtility.getSharedPreferences().getString(SharedPrefUtility.CURRENT_USER_KEY, null), User.class);
        return currentUser;
    }

    public static Integer getVersion() {
        User user = currentUser;
        if (user == null) return null;
        // Reads only the cached field, so it is null until getCurrentUser or setCurrentUser has
        // run; user id 7 gives 1, 8 gives 0.
        return (user.getUserId() % 2);
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
        SharedPrefUtility.put(SharedPrefUtility.CURRENT_USER_KEY, APIService.gson.toJson(user));
    }

    public static void setObsTime(DateTime time) { obsTime = time; }

    public static DateTime getObsTime() {
        return obsTime;
    }

    /**
     * Truncates toward zero: 42.9 is stored as 42.
     */
    public static void setCurrentAQI(Double AQI) { currentAQI = AQI.intValue(); }

    public static Integer getCurrentAQI() { return(currentAQI); }
}
