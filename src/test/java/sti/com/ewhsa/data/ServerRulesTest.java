/*
 * Checks rules of the stub server that the app's jobs depend on, through APIService and APIClient
 * calls under Robolectric. A hand-built request with a wrong signature is refused with 401, and a
 * submitted answer comes back through the question filter. A question summary's average shares add
 * up to about 100, with only the asking user's choice marked. Before each test, setUp makes sure
 * the harness server is running and registers the device's user.
 */
package sti.com.ewhsa.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belronia.smokesense.model.SmokeSmartsSummary;
import com.belronia.smokesense.model.UserSurveyAnswers;
import com.google.common.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import sti.com.ewhsa.AppHarness;
import sti.com.ewhsa.utility.Utility;

/** The replacement server's rules that the app's jobs rest on, called through APIService. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {
    private static final int SMOKE_SMARTS_SURVEY = 23;
    private static final int CHECK_AQI_QUESTION = 2301;

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        AppHarness.api(h -> APIService.userInsertByGuid(Utility.getUniqueDeviceID(), h));
    }

    @Test
    public void aBadSignatureIsRefused() throws Exception {
        RequestParams params = new RequestParams();
        params.put("guid", Utility.getUniqueDeviceID());
        params.put("sig", "0000");
        // The hand-built post with a fixed sig gets a reply starting with failed 401, while
        // APIService's own call to the same endpoint is answered false.
        assertTrue(AppHarness.api(h -> APIClient.jsonPost("Week/isAfterLast", params, h)).startsWith("failed 401"));
        assertEquals("false", AppHarness.api(APIService::weekIsAfterLast));
    }

    @Test
    public void anAnswerComesBackThroughItsFilter() throws Exception {
        DateTime now = DateTime.now();
        UserSurveyAnswers answers = UserSurveyAnswers.newBuilder().setQuestionID(CHECK_AQI_QUESTION).addChoiceID(23012).build();
        AppHarness.api(h -> APIService.userSurveyAnswersSubmit(SMOKE_SMARTS_SURVEY, 13, answers, now, 0, h));
        String found = AppHarness.api(h -> APIService.userSurveyAnswersGetByUserAndQuestionID(SMOKE_SMARTS_SURVEY, 13, CHECK_AQI_QUESTION, now, h));
        List<UserSurveyAnswers> stored = APIService.gson.fromJson(found, new TypeToken<List<UserSurveyAnswers>>(){}.getType());
        assertEquals(1, stored.size());
        assertEquals(Arrays.asList(23012), stored.get(0).getChoiceIDs());
    }

    @Test
    public void summarySharesAddUpFromStoredAnswers() throws Exception {
        for (int choice : new int[] {23011, 23011, 23013}) {
            // Removing the stored unique ID makes each answer go in under a fresh device ID. The
            // last one's device is the one that asks for the summary, so only its choice, 23013,
            // carries a user response.
            Utility.getSharedPreferences().edit().remove(Utility.UNIQUE_ID_KEY).commit();
            UserSurveyAnswers answers = UserSurveyAnswers.newBuilder().setQuestionID(CHECK_AQI_QUESTION).addChoiceID(choice).build();
            AppHarness.api(h -> APIService.userSurveyAnswersSubmit(SMOKE_SMARTS_SURVEY, 13, answers, DateTime.now(), 0, h));
        }
        String summary = AppHarness.api(h -> APIService.questionSummary(CHECK_AQI_QUESTION, 0, h));
        List<SmokeSmartsSummary> shares = APIService.gson.fromJson(summary, new TypeToken<List<SmokeSmartsSummary>>(){}.getType());
        int total = 0;
        for (SmokeSmartsSummary share : shares) {
            total += share.getAveragePercent();
            assertEquals(share.getChoiceID() == 23013, share.getUserResponse() != null);
        }
        // The sum may miss 100 by up to one point per share. For example, two answers on 23011 and
        // one on 23013 make 66.7 and 33.3, which round to 67 and 33 or truncate to 66 and 33.
        assertTrue("shares add up to 100, got " + total, Math.abs(total - 100) <= shares.size());
    }
}
