/*
 * Static helpers used across the app: unique view ids, outside network fetches, toasts and soft
 * keyboard hiding, a longitude/latitude to Mercator conversion, a per-install device id, and
 * shortcuts to the application's resources. Almost every helper reaches the app through
 * EWHSAApplication.getContext() instead of taking a Context. The fetch helpers chain:
 * readOutsideUrl opens through openOutsideUrl, which rewrites the address with outsideUrl.
 */
package sti.com.ewhsa.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTimeConstants;

import sti.com.ewhsa.fragments.QuestionFragment;

public class Utility {
    /**
     * Next id to hand out, kept between 1 and 0x00FFFFFF.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Hands out the current counter value and advances it; the compare-and-set loop retries when
     * another thread moved the counter in between, so concurrent callers never get the same id
     * before rollover.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Every outside fetch goes through here. With the System property "ewhsa.hosts" set,
     * "https://HOST/PATH" becomes "<ewhsa.hosts>/HOST/PATH"; unset, the url is returned unchanged.
     */
    public static String outsideUrl(String url) {
        String hosts = System.getProperty("ewhsa.hosts");
        if (hosts == null) return url;
        // Only the scheme is stripped; host, path and query are kept, and a url with no scheme is
        // appended as it is.
        return hosts + "/" + url.replaceFirst("^[A-Za-z]+://", "");
    }

    /**
     * Opens an outside url (through outsideUrl) and gives its body.
     */
    public static InputStream openOutsideUrl(String url) throws IOException {
        // The caller owns the returned stream and must close it.
        return new BufferedInputStream(new URL(outsideUrl(url)).openConnection().getInputStream());
    }

    /**
     * Reads an outside url's whole body as text, its lines joined with newlines.
     */
    public static String readOutsideUrl(String url) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(openOutsideUrl(url), StandardCharsets.UTF_8))) {
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last included, gets a trailing newline, and CR LF line endings
                // come back as a bare newline.
                result.append(line).append('\n');
            }
            return result.toString();
        }
    }

    public static Context getApplicationContext() {
        return EWHSAApplication.getContext();
    }

    public static void makeLongToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void makeShortToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Double[] lonLatToMapPoint(double lon, double lat)
    {
        //latitude to y - mercator projection
        final double x = lon * 20037508.34 / 180;
        // With lon = 180, x is 20037508.34, the edge of the range; lat = 0 gives tan(45°) = 1, so
        // y = 0, and y grows without limit toward the poles.
        double y = Math.log(Math.tan((90 + lat) * Math.PI / 360)) / (Math.PI / 180);
        y = y * 20037508.34 / 180;

        return new Double[]{x, y};
    }

    public static void hideKeyboard(QuestionFragment questionFragment) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the fragment attached to an activity and a focused view, since both are
        // dereferenced without a check.
        imm.hideSoftInputFromWindow(questionFragment.getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    public static boolean fileExists(Context context, String fileName) {
        // Looks in the app's private files directory, where openFileOutput writes.
        File file = context.getFileStreamPath(fileName);
        return file != null && file.exists();
    }

    public static void makeNonEditTextChildrenHideKeyboard(final View view, final Activity activity) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utility.hideKeyboard(activity);
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                makeNonEditTextChildrenHideKeyboard(innerView, activity);
            }
        }
    }

    public static String UNIQUE_ID_KEY = "UNIQUE_ID";

    public static SharedPreferences getSharedPreferences() {
        // A plain Android SharedPreferences file named after UNIQUE_ID_KEY, separate from the Tray
        // store in SharedPrefUtility.
        return EWHSAApplication.getInstance().getSharedPreferences(UNIQUE_ID_KEY, Context.MODE_PRIVATE);
    }

    public static String getUniqueDeviceID() {
        SharedPreferences prefs = getSharedPreferences();
        String uniqueID = prefs.getString(UNIQUE_ID_KEY, "");
        // The id is created once and kept; apply writes in the background, but the new value is
        // returned at once.
        if ("".equals(uniqueID)) {
            SharedPreferences.Editor editor = prefs.edit();
            uniqueID = UUID.randomUUID().toString();
            editor.putString(UNIQUE_ID_KEY, uniqueID);
            editor.apply();
        }
        return uniqueID;
    }

    public static Tracker getTracker() {
        // The application context must be an EWHSAApplication or this cast throws
        // ClassCastException.
        EWHSAApplication application = (EWHSAApplication) getApplicationContext();
        return application.getDefaultTracker();
    }

    public static int utcWeekPreventerOffset = 3;

    public static long weekInMillis() {
        // 7 × 24 × 60 × 60 × 1000 = 604800000 milliseconds.
        return DateTimeConstants.MILLIS_PER_WEEK;
    }


    public static String getPackageName() {
        return getApplicationContext().getPackageName();
    }

    public static Resources getResources() {
        return getApplicationContext().getResources();
    }

    public static String getStringResource(int resourceId) {
        return getResources().getString(resourceId);
    }

    public static Integer getIntegerResource(int resourceId) {
        return getResources().getInteger(resourceId);
    }

    public static Float getDimensionResource(int resourceId) { return getResources().getDimension(resourceId); }

    public static Integer getColorResource(int resourceId) {
        return getResources().getColor(resourceId);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public static Integer getDensity() {
        return getDisplayMetrics().densityDpi;
    }

    public static Drawable getDrawableResource(int resourceId) {
        return getResources().getDrawable(resourceId);
    }

    public static Integer getDrawableIdentifier(String name) {
        // Android returns 0 when no drawable has that name.
        return getResources().getIdentifier(name  , "drawable", getPackageName());
    }

    public static Drawable getDrawableByName(String iconName) {
        return getResources().getDrawable(getDrawableIdentifier(iconName));
    }

    public static Integer getMipmapDrawableIdentifier(String name) {
        return getResources().getIdentifier(name, "mipmap", getPackageName());
    }

    public static Drawable getMipmapDrawableByName(String name) {
        // Picks the mipmap variant for the device's own density.
        return ResourcesCompat.getDrawableForDensity(getResources(), getMipmapDrawableIdentifier(name), getDensity(), null);
    }

    public static int getDimension(int resourceId) {
        // Truncates the pixel size, so 12.7 becomes 12.
        return (int) getResources().getDimension(resourceId);
    }

    /**
     * With a null root, the inflated view's own layout_ attributes are not applied; the caller
     * gives it layout params when adding it.
     */
    public static View inflateTemplate(LayoutInflater inflater, Integer layout) { return inflater.inflate(layout, null); }
}
