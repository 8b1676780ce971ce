package sti.com.ewhsa.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belronia.smokesense.model.SmokeSmartsSummary;
import com.belronia.smokesense.model.UserSurveyAnswers;
import com.google.common.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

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

    /** Status code and body of one call. */
    private static class Reply extends TextHttpResponseHandler {
        int status;
        String body;

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            status = statusCode;
            body = responseString;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            status = statusCode;
            body = responseString;
        }
    }

    private interface Call {
        void send(Reply reply) throws Exception;
    }

    private static Reply call(Call call) throws Exception {
        Reply reply = new Reply();
        call.send(reply);
        AppHarness.waitUntil(() -> reply.status != 0);
        return reply;
    }

    @Before
    public void setUp() throws Exception {
        AppHarness.server();
        call(reply -> APIService.userInsertByGuid(Utility.getUniqueDeviceID(), reply));
    }

    @Test
    public void aBadSignatureIsRefused() throws Exception {
        RequestParams params = new RequestParams();
        params.put("guid", Utility.getUniqueDeviceID());
        params.put("sig", "0000");
        Reply refused = call(reply -> APIClient.jsonPost("Week/isAfterLast", params, reply));
        assertEquals(401, refused.status);
        assertEquals(200, call(reply -> APIService.weekIsAfterLast(reply)).status);
    }

    @Test
    public void anAnswerComesBackThroughItsFilter() throws Exception {
        DateTime now = DateTime.now();
        UserSurveyAnswers answers = UserSurveyAnswers.newBuilder().setQuestionID(CHECK_AQI_QUESTION).addChoiceID(23012).build();
        assertEquals(200, call(reply -> APIService.userSurveyAnswersSubmit(SMOKE_SMARTS_SURVEY, 13, answers, now, 0, reply)).status);
        Reply found = call(reply -> APIService.userSurveyAnswersGetByUserAndQuestionID(SMOKE_SMARTS_SURVEY, 13, CHECK_AQI_QUESTION, now, reply));
        List<UserSurveyAnswers> stored = APIService.gson.fromJson(found.body, new TypeToken<List<UserSurveyAnswers>>(){}.getType());
        assertEquals(1, stored.size());
        assertEquals(Arrays.asList(23012), stored.get(0).getChoiceIDs());
    }

    @Test
    public void summarySharesAddUpFromStoredAnswers() throws Exception {
        for (int choice : new int[] {23011, 23011, 23013}) {
            Utility.getSharedPreferences().edit().remove(Utility.UNIQUE_ID_KEY).commit();
            UserSurveyAnswers answers = UserSurveyAnswers.newBuilder().setQuestionID(CHECK_AQI_QUESTION).addChoiceID(choice).build();
            call(reply -> APIService.userSurveyAnswersSubmit(SMOKE_SMARTS_SURVEY, 13, answers, DateTime.now(), 0, reply));
        }
        Reply summary = call(reply -> APIService.questionSummary(CHECK_AQI_QUESTION, 0, reply));
        List<SmokeSmartsSummary> shares = APIService.gson.fromJson(summary.body, new TypeToken<List<SmokeSmartsSummary>>(){}.getType());
        int total = 0;
        for (SmokeSmartsSummary share : shares) {
            total += share.getAveragePercent();
            assertEquals(share.getChoiceID() == 23013, share.getUserResponse() != null);
        }
        assertTrue("shares add up to 100, got " + total, Math.abs(total - 100) <= shares.size());
    }
}
