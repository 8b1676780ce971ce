/*
 * Launches the app through AppHarness, then prints the server's base URL, the first screen's class
 * and the visible text of every dialog still showing. When the zip property is set, it types the
 * zip, presses Enter, waits for today's loading view to go and prints both dials. Finally it draws
 * the window into a bitmap and writes it to target/dashboard.png.
 */
package sti.com.ewhsa;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import sti.com.ewhsa.activities.DashboardActivity;

/**
 * The README's start command: starts the replacement server, launches the app as a user does and
 * prints what the dashboard shows. Not a test (surefire runs it only when named): given -Dzip=NNNNN
 * it types the zip and presses Enter, then prints the dials.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        System.out.println("Server: " + AppHarness.server().getBaseUrl());
        System.out.println("Screen: " + dashboard.getClass().getSimpleName());
        // Dialogs that were shown and then dismissed are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()).trim());
            }
        }
        String zip = System.getProperty("zip");
        // An absent or empty zip property skips the zip entry and the dial printout.
        if (zip != null && !zip.isEmpty()) {
            EditText zipInput = dashboard.findViewById(R.id.zip_input);
            zipInput.setText(zip);
            zipInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            View today = dashboard.findViewById(R.id.todayAQIFragment);
            // The dials are read only after the todayLoad view has gone.
            AppHarness.waitUntil(() -> dashboard.findViewById(R.id.todayLoad).getVisibility() == View.GONE);
            System.out.println("Zip: " + zip);
            printDial("Today", today);
            printDial("Tomorrow", dashboard.findViewById(R.id.tomorrowAQIFragment));
        }
        // The two dials share one fade-in animation, which a single software draw would catch at
        // its start: the screenshot shows them as they stand once it has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dashboard.findViewById(R.id.todayAQIFragment).clearAnimation();
        dashboard.findViewById(R.id.tomorrowAQIFragment).clearAnimation();
        View root = dashboard.getWindow().getDecorView();
        // Each size is at least 1, because createBitmap rejects a zero width or height before
        // layout has run.
        Bitmap screenshot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        File file = new File("target/dashboard.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printDial(String day, View dial) {
        System.out.println(day + ": PM2.5 " + ((TextView) dial.findViewById(R.id.particleCircle)).getText()
                + ", ozone " + ((TextView) dial.findViewById(R.id.ozoneCircle)).getText()
                + ", category " + ((TextView) dial.findViewById(R.id.aqiCat)).getText());
    }

    /**
     * Walks the view tree depth first and joins visible TextView texts with " | ". Only the
     * TextView's own visibility is checked, and a TextView's children are not visited.
     */
    private static String texts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
