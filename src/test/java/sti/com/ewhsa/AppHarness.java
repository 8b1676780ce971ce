package sti.com.ewhsa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.belronia.smokesense.model.User;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import ewhsa.stub.StubServer;
import sti.com.ewhsa.activities.DashboardActivity;
import sti.com.ewhsa.activities.SplashActivity;
import sti.com.ewhsa.data.APIClient;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.utility.Utility;

/** Runs the app under Robolectric against the replacement server in stubs/, as a user starts it. */
public final class AppHarness {
    private static StubServer server;

    private AppHarness() {
    }

    /** Starts the replacement server once and points the app's outside hosts at it. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("ewhsa.hosts", server.getBaseUrl());
        }
        return server;
    }

    /** Lets the main looper run the app's callbacks until done holds, or fails after 30 seconds. */
    public static void waitUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until no request or task is running and the main looper has nothing left to run, so
     * that a screen has loaded before the user acts on it.
     */
    public static void settle() {
        ThreadPoolExecutor requests;
        try {
            Field client = APIClient.class.getDeclaredField("asyncHttpClient");
            client.setAccessible(true);
            requests = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
                && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits for the app to start an activity of the given class and brings it up with its intent. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        T activity = Robolectric.buildActivity(type, started[0]).setup().get();
        settle();
        return activity;
    }

    /** One request to the server through APIService, as the app sends it. */
    public interface Call {
        void send(TextHttpResponseHandler handler) throws Exception;
    }

    /** Sends one request and returns the server's reply, or "failed STATUS BODY". */
    public static String api(Call call) {
        String[] reply = new String[1];
        try {
            call.send(new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    reply[0] = responseString;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    reply[0] = "failed " + statusCode + " " + responseString;
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }

    /** This device's user as the server holds it. */
    public static User user() {
        return APIService.gson.fromJson(api(h -> APIService.userGetByGuid(Utility.getUniqueDeviceID(), h)), User.class);
    }

    /** Stores the user's zip on the server as My Profile does. */
    public static void setZip(String zip) {
        User user = user();
        user.setZipCode(zip);
        api(h -> APIService.userUpdate(user, h));
    }

    /** Part of a test that runs against a server whose study has ended. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs a step with the app's hosts pointed at a second server whose study ended before today,
     * then points them back.
     */
    public static void afterTheLastWeek(Step step) throws Exception {
        server();
        StubServer.setCurrentWeek(100);
        StubServer ended;
        try {
            ended = StubServer.start(0);
        } finally {
            StubServer.setCurrentWeek(Integer.getInteger("ewhsa.stub.currentWeek"));
        }
        String hosts = System.getProperty("ewhsa.hosts");
        System.setProperty("ewhsa.hosts", ended.getBaseUrl());
        try {
            step.run();
        } finally {
            System.setProperty("ewhsa.hosts", hosts);
            ended.stop();
        }
    }

    /** Launches SplashActivity and follows the app to its dashboard. */
    public static DashboardActivity startApp() throws Exception {
        server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(DashboardActivity.class);
    }
}
