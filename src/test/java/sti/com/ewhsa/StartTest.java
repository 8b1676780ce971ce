package sti.com.ewhsa;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sti.com.ewhsa.activities.DashboardActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensTheDashboard() throws Exception {
        DashboardActivity dashboard = AppHarness.startApp();
        assertNotNull(dashboard);
    }
}
