/*
 * Persists the queue of pending requests as JSON under the "REQUESTS" key through
 * SharedPrefUtility; each change reads the whole queue, edits it and writes it back.
 */
package sti.com.ewhsa.utility;

import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

import sti.com.ewhsa.data.APIService;

public class RequestQueueUtility {
    public static ConcurrentLinkedQueue getRequestQueue() {
        String queueJSON = SharedPrefUtility.getSharedPreferences().getString("REQUESTS", null);
        return APIService.gson.fromJson(queueJSON, ConcurrentLinkedQueue.class);
    }

    public static void updateRequestQueue(ConcurrentLinkedQueue queue) {
        String queueJSON = APIService.gson.toJson(queue);
        SharedPrefUtility.put("REQUESTS", queueJSON);
        ConcurrentLinkedQueue newQueue = getRequestQueue();
        Log.d("QueueUtility", "updated Request Queue Size: " + newQueue.size());
    }

    public static void remove() {
        ConcurrentLinkedQueue queue = getRequestQueue();
        // Takes the head of the stored queue; ConcurrentLinkedQueue.remove() throws
        // NoSuchElementException when it is empty.
        queue.remove();
        updateRequestQueue(queue);
    }
}
