/*
 * Starts the app under Robolectric and checks where the splash screen leads. With the stub
 * server's normal store version it opens the dashboard for the user stored under the device's
 * unique ID. With store version 3.10.0 it stays open and shows a dialog whose positive button
 * reads Update. With an empty store version it goes on to the dashboard again.
 */
package sti.com.ewhsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import com.belronia.smokesense.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ewhsa.stub.StubServer;
import sti.com.ewhsa.activities.DashboardActivity;
import sti.com.ewhsa.activities.SplashActivity;
import sti.com.ewhsa.utility.Utility;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensTheDashboardOfTheStoredUser() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        User user = AppHarness.user();
        // The stored user's GUID is the device ID, and the dashboard holds that same user.
        assertEquals(Utility.getUniqueDeviceID(), user.getGuid());
        assertEquals(user.getGuid(), dashboard.mUser.getGuid());
    }

    @Test
    public void theStoreVersionShowsTheUpdateDialogOrTheDashboard() throws Exception {
        AppHarness.server();
        StubServer.setStoreVersion("3.10.0");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            // The splash screen is still open behind the dialog, so it is waiting on the user's
            // choice rather than moving on.
            assertTrue(splash.getWindow() != null && !splash.isFinishing());

            // A store page with no version: the dashboard opens.
            StubServer.setStoreVersion("");
            AppHarness.startApp();
        } finally {
            // Put back the version the other tests expect, even if an assertion above failed,
            // since the version is set through a static call on StubServer.
            StubServer.setStoreVersion("3.0.3");
        }
    }
}
