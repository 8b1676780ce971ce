/*
 * Static calls for each server endpoint, each handing its result asynchronously to the caller's
 * TextHttpResponseHandler. Apart from getTempMonitor, which sends a plain GET with no body, each
 * endpoint method starts from initializeAuthenticatedRequestParams, which stamps the device guid
 * and a signature made with APIClient.secret. It then adds its own fields, serializes any model
 * object it sends with the shared gson instance, and posts through APIClient.jsonPost. Every such
 * method declares throws Exception because building the signed params can throw before any request
 * is sent. The helpers at the end supply the date formats used by gson and by survey deletion.
 */
package sti.com.ewhsa.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belronia.smokesense.auth.Signature;
import com.belronia.smokesense.model.Badge;
import com.belronia.smokesense.model.BadgeReceived;
import com.belronia.smokesense.model.Choice;
import com.belronia.smokesense.model.Question;
import com.belronia.smokesense.model.SmokeSmartsSummary;
import com.belronia.smokesense.model.Survey;
import com.belronia.smokesense.model.SystemStatsActionStats;
import com.belronia.smokesense.model.SystemStatsActionStatsUser;
import com.belronia.smokesense.model.SystemStatsByDate;
import com.belronia.smokesense.model.SystemStatsSmokeStats;
import com.belronia.smokesense.model.SystemStatsSmokeStatsUser;
import com.belronia.smokesense.model.User;
import com.belronia.smokesense.model.UserBadge;
import com.belronia.smokesense.model.UserProfileStats;
import com.belronia.smokesense.model.UserProfileSummary;
import com.belronia.smokesense.model.UserStats;
import com.belronia.smokesense.model.UserSurveyAnswers;
import com.belronia.smokesense.model.UserSurveyDate;
import com.belronia.smokesense.model.UserSurveyStatus;
import com.belronia.smokesense.model.WCIDContent;
import com.belronia.smokesense.model.Week;
import com.belronia.smokesense.model.bulk.BulkQuestion;
import com.belronia.smokesense.model.bulk.BulkSurvey;
import com.belronia.smokesense.model.serializers.BadgeReceivedSerializer;
import com.belronia.smokesense.model.serializers.BadgeSerializer;
import com.belronia.smokesense.model.serializers.BulkQuestionSerializer;
import com.belronia.smokesense.model.serializers.BulkSurveySerializer;
import com.belronia.smokesense.model.serializers.ChoiceSerializer;
import com.belronia.smokesense.model.serializers.QuestionSerializer;
import com.belronia.smokesense.model.serializers.SmokeSmartsSummarySerializer;
import com.belronia.smokesense.model.serializers.SurveySerializer;
import com.belronia.smokesense.model.serializers.SystemStatsActionStatsSerializer;
import com.belronia.smokesense.model.serializers.SystemStatsActionStatsUserSerializer;
import com.belronia.smokesense.model.serializers.SystemStatsByDateSerializer;
import com.belronia.smokesense.model.serializers.SystemStatsSmokeStatsSerializer;
import com.belronia.smokesense.model.serializers.SystemStatsSmokeStatsUserSerializer;
import com.belronia.smokesense.model.serializers.UserBadgeSerializer;
import com.belronia.smokesense.model.serializers.UserProfileStatsSerializer;
import com.belronia.smokesense.model.serializers.UserProfileSummarySerializer;
import com.belronia.smokesense.model.serializers.UserSerializer;
import com.belronia.smokesense.model.serializers.UserStatsSerializer;
import com.belronia.smokesense.model.serializers.UserSurveyAnswersSerializer;
import com.belronia.smokesense.model.serializers.UserSurveyDateSerializer;
import com.belronia.smokesense.model.serializers.UserSurveyStatusSerializer;
import com.belronia.smokesense.model.serializers.WCIDContentSerializer;
import com.belronia.smokesense.model.serializers.WeekSerializer;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import sti.com.ewhsa.R;
import sti.com.ewhsa.utility.Utility;

public class APIService {
    public static final int VALID_ZIP_CODE_LENGTH = 5;
    /**
     * One Gson instance with a custom adapter per model type; the adapters given the ISO formatter
     * write dates in full ISO 8601 form with millis and offset. It is built at class load and is
     * what userInsertByGuid, userUpdate, both userSurveyAnswersSubmit overloads and
     * userSurveyDateSubmit use to turn models into the JSON strings they post.
     */
    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Badge.class, new BadgeSerializer())
            .registerTypeAdapter(BadgeReceived.class, new BadgeReceivedSerializer())
            .registerTypeAdapter(Choice.class, new ChoiceSerializer())
            .registerTypeAdapter(Question.class, new QuestionSerializer())
            .registerTypeAdapter(Survey.class, new SurveySerializer(getIsoDateTimeFormatter()))
            .registerTypeAdapter(SystemStatsActionStats.class, new SystemStatsActionStatsSerializer(getIsoDateTimeFormatter()))
            .registerTypeAdapter(SystemStatsActionStatsUser.class, new SystemStatsActionStatsUserSerializer())
            .registerTypeAdapter(SystemStatsByDate.class, new SystemStatsByDateSerializer())
            .registerTypeAdapter(SystemStatsSmokeStats.class, new SystemStatsSmokeStatsSerializer(getIsoDateTimeFormatter()))
            .registerTypeAdapter(SystemStatsSmokeStatsUser.class, new SystemStatsSmokeStatsUserSerializer())
            .registerTypeAdapter(User.class, new UserSerializer(getIsoDateTimeFormatter()))
            .registerTypeAdapter(UserBadge.class, new UserBadgeSerializer(getIsoDateTimeFormatter()))
            .registerTypeAdapter(UserProfileStats.class, new UserProfileStatsSerializer(getIsoDateTimeFormatter()))
            .registerTypeAdapter(UserProfileSummary.class, new UserProfileSummarySerializer())
            .registerTypeAdapter(UserStats.class, new UserStatsSerializer())
            .registerTypeAdapter(UserSurveyAnswers.class, new UserSurveyAnswersSerializer())
            .registerTypeAdapter(UserSurveyDate.class, new UserSurveyDateSerializer(getIsoDateTimeFormatter()))
            .registerTypeAdapter(UserSurveyStatus.class, new UserSurveyStatusSerializer())
            .registerTypeAdapter(Week.class, new WeekSerializer(getIsoDateTimeFormatter()))
            .registerTypeAdapter(BulkQuestion.class, new BulkQuestionSerializer())
            .registerTypeAdapter(BulkSurvey.class, new BulkSurveySerializer())
            .registerTypeAdapter(SmokeSmartsSummary.class, new SmokeSmartsSummarySerializer())
            .registerTypeAdapter(WCIDContent.class, new WCIDContentSerializer())
            .create();

    /**
     * Delegates to APIClient, so it cancels every request in flight from any method here, not only
     * those of one caller.
     */
    public static void cancelAllRequests() {
        APIClient.cancelAllRequests();
    }


    /**
     * The guid argument only names the user in the path, User/<guid>; the body still carries the
     * device guid and sig. A null guid makes concat throw NullPointerException before anything is
     * sent.
     */
    public static void userGetByGuid(String guid, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        APIClient.jsonPost("User/".concat(guid), params, responseHandler);
    }

    public static void getTempMonitor(String id, TextHttpResponseHandler responseHandler) throws Exception {
        // The only GET here: no guid, sig or body is sent, and the id is spliced into the path as
        // is, so a null id becomes the text null in the URL.
        APIClient.get("ants3/" + id + "/pm25TempMonitor", responseHandler);
    }

    public static void userInsertByGuid(String guid, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        // Only the guid and the current time are set; other fields are whatever the builder
        // leaves, and UserSerializer writes lastActiveLT with the ISO formatter.
        User user = User.newBuilder()
                .setGuid(guid)
                .setLastActiveLT(DateTime.now())
                .build();
        params.put("user", gson.toJson(user));
        APIClient.jsonPost("User/insert", params, responseHandler);
    }

    public static void userSetLastActive(String guid, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        // The DateTime object itself is put, not a formatted string, so its text form is left to
        // RequestParams; userSurveyDelete, by contrast, formats its date first.
        params.put("localDateTime", DateTime.now());
        params.put("languageCode", Utility.getLanguageCode());
        // The guid argument picks the path, User/<guid>/setlastactive; a null guid throws in
        // concat before sending.
        APIClient.jsonPost("User/".concat(guid).concat("/setlastactive"), params, responseHandler);
    }

    public static void userUpdate(User user, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        // The whole user, including its own guid, travels as one JSON string under the user key,
        // with the device guid sent alongside it.
        params.put("user", gson.toJson(user));
        APIClient.jsonPost("User/update", params, responseHandler);
    }

    public static void questionSummary(Integer questionID, Integer versionNumber, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("versionNumber", versionNumber);
        params.put("questionID", questionID);
        // languageCode here comes from Utility.getLanguageCode(), not from the device locale that
        // badgeGetAll and others read directly.
        params.put("languageCode", Utility.getLanguageCode());
        APIClient.jsonPost("Question/summary", params, responseHandler);
    }

    public static void userSurveySubmit(Integer surveyID, Integer weekID, DateTime localTime, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("surveyID", surveyID);
        params.put("weekID", weekID);
        // The caller's localTime, not the current time, is sent as lt.
        params.put("lt", localTime);
        APIClient.jsonPost("UserSurvey/submit", params, responseHandler);
    }

    public static void userSurveyGetSurveysSubmittedForWeek(int weekID, int typeID, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        // Takes primitive ints, so unlike the Integer-taking methods no null can reach these
        // fields.
        params.put("weekID", weekID);
        params.put("typeID", typeID);
        APIClient.jsonPost("UserSurvey/submittedSurveys", params, responseHandler);
    }

    /**
     * Fuller overload: besides the fields of the shorter one it sends freeResponse and
     * versionNumber; both overloads post to the same UserSurveyAnswers/submit path.
     */
    public static void userSurveyAnswersSubmit(Integer surveyID, Integer weekID, UserSurveyAnswers answers, DateTime localTime, String freeResponseText, int versionNumber, Integer AQIValue, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("surveyID", surveyID);
        params.put("weekID", weekID);
        // The answers become one JSON string from UserSurveyAnswersSerializer, not separate form
        // fields.
        params.put("userSurveyAnswers", gson.toJson(answers));
        params.put("lt", localTime);
        params.put("freeResponse", freeResponseText);
        params.put("versionNumber", versionNumber);
        params.put("languageCode", Utility.getLanguageCode());
        params.put("AQI", AQIValue);
        APIClient.jsonPost("UserSurveyAnswers/submit", params, responseHandler);
    }

    /**
     * Same request as the overload above without freeResponse and versionNumber, so those two keys
     * are absent rather than empty.
     */
    public static void userSurveyAnswersSubmit(Integer surveyID, Integer weekID, UserSurveyAnswers answers, DateTime localTime, Integer AQIValue, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("surveyID", surveyID);
        params.put("weekID", weekID);
        params.put("userSurveyAnswers", gson.toJson(answers));
        params.put("lt", localTime);
        params.put("languageCode", Utility.getLanguageCode());
        params.put("AQI", AQIValue);
        APIClient.jsonPost("UserSurveyAnswers/submit", params, responseHandler);
    }

    public static void userSurveyAnswersGetByUserAndQuestionID(Integer surveyID, Integer weekID, Integer questionID, DateTime localTime, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("surveyID", surveyID);
        params.put("weekID", weekID);
        params.put("questionID", questionID);
        // The time goes under LT in capitals, while the other survey endpoints use lt; keep the
        // capitals when editing.
        params.put("LT", localTime);
        APIClient.jsonPost("UserSurveyAnswers/filter", params, responseHandler);
    }

    public static void userSurveySubmitZip(Integer surveyID, Integer weekID, String zip, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        // The surveyID argument is sent under the key surveyTypeID, not surveyID.
        params.put("surveyTypeID", surveyID);
        params.put("weekID", weekID);
        // The zip string is sent as given, with no length check against VALID_ZIP_CODE_LENGTH
        // here.
        params.put("zipCode", zip);
        APIClient.jsonPost("UserSurvey/submitzip", params, responseHandler);
    }

    public static void bulkSurveyFilterByTypeID(int typeID, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("languageCode", Utility.getLanguageCode());
        // typeID rides in the URL query while languageCode goes in the body params; an int's
        // decimal text needs no escaping in the query.
        APIClient.jsonPost("Survey/bulk/filter?typeID=" + String.valueOf(typeID), params, responseHandler);
    }

    public static void bulkSurveyFilterByTypeID(int typeID, int versionNumber, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("languageCode", Utility.getLanguageCode());
        // Example: typeID 3 and versionNumber 2 give the relative path
        // Survey/bulk/filter?typeID=3&versionNumber=2, which getAbsoluteUrl then appends to
        // BASE_URL.
        APIClient.jsonPost("Survey/bulk/filter?typeID=" + String.valueOf(typeID) + "&versionNumber=" + String.valueOf(versionNumber), params, responseHandler);
    }

    public static void bulkSurveyGetSmokeSmarts(TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        // Unlike the other bulk filters, typeID goes in the body rather than the query, read from
        // an integer resource, and add is used rather than put for these string fields.
        params.add("typeID", String.valueOf(Utility.getIntegerResource(R.integer.smoke_smarts_survey_type_id)));
        params.add("languageCode", Locale.getDefault().getLanguage());
        // Current time in the default zone, cut to minutes by the pattern, so seconds and the zone
        // offset are not sent.
        params.add("lt", DateTime.now().toString("yyyy-MM-dd HH:mm"));
        APIClient.jsonPost("Survey/bulk/filter", params, responseHandler);
    }

    public static void bulkSurveyFilterByTypeIDAndWeekID(int typeID, int weekID, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.add("languageCode", Locale.getDefault().getLanguage());
        // Same path as bulkSurveyFilterByTypeID, with weekID instead of versionNumber in the
        // query; languageCode here is the device locale's language.
        APIClient.jsonPost("Survey/bulk/filter?typeID=" + String.valueOf(typeID) + "&weekID=" + String.valueOf(weekID), params, responseHandler);
    }

    public static void userSurveyDelete(int surveyID, int weekID, DateTime localDateTime, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("surveyID", surveyID);
        params.put("weekID", weekID);
        // Only the date part is sent, in the yyyy-MM-dd pattern, so any time of day in
        // localDateTime is dropped; a null localDateTime throws NullPointerException here, before
        // the request.
        params.put("lt", localDateTime.toString(getFormatterForUserSurveyDate()));
        APIClient.jsonPost("Survey/delete", params, responseHandler);
    }

    public static void weekFilterByDate(DateTime localDateTime, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("localDateTime", localDateTime);
        APIClient.jsonPost("Week/filter", params, responseHandler);
    }

    /**
     * Check the last week in the system.
     */
    public static void weekIsAfterLast(TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        // No date is sent, unlike weekFilterByDate; the body holds only the guid and sig.
        APIClient.jsonPost("Week/isAfterLast", params, responseHandler);
    }

    public static void userSurveyStatusFilter(Integer weekID, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("weekID", weekID);
        params.put("languageCode", Utility.getLanguageCode());
        APIClient.jsonPost("UserSurveyStatus/filter", params, responseHandler);
    }

    public static void userSurveyDateFilter(Integer surveyID, Integer weekID, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("surveyID", surveyID);
        params.put("weekID", weekID);
        APIClient.jsonPost("UserSurveyDate/filter", params, responseHandler);
    }

    public static void userSurveyDateSubmit(Integer surveyID, Integer weekID, UserSurveyDate surveyDate, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("surveyID", surveyID);
        params.put("weekID", weekID);
        // The survey date goes as JSON from UserSurveyDateSerializer, which was built with the ISO
        // formatter.
        params.put("userSurveyDate", gson.toJson(surveyDate));
        APIClient.jsonPost("UserSurveyDate/submit", params, responseHandler);
    }

    public static void userProfileStatsFilter(DateTime localTime, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("localDateTime", localTime);
        APIClient.jsonPost("UserProfileStats/filter", params, responseHandler);
    }

    // ------ User Badge Endpoints ------

    public static void userBadgeGetByGuid(TextHttpResponseHandler responseHandler) throws Exception {
        // No argument selects the user; the only identity sent is the guid and sig every
        // authenticated request carries.
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("languageCode", Utility.getLanguageCode());
        APIClient.jsonPost("UserBadge/filter", params, responseHandler);
    }

    public static void userBadgeInsert(Integer badgeID, Integer weekID, DateTime localTime, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("languageCode", Utility.getLanguageCode());
        // badgeID and weekID are boxed and sent as given, with localTime put as the DateTime
        // object.
        params.put("badgeID", badgeID);
        params.put("weekID", weekID);
        params.put("localDateTime", localTime);
        APIClient.jsonPost("UserBadge/insert", params, responseHandler);
    }

    public static void userBadgeUpgrade(Integer weekID, DateTime localTime, TextHttpResponseHandler responseHandler) throws Exception {
        // Same fields as userBadgeInsert except that no badgeID is sent.
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("languageCode", Utility.getLanguageCode());
        params.put("weekID", weekID);
        params.put("localDateTime", localTime);
        APIClient.jsonPost("UserBadge/upgrade", params, responseHandler);
    }

    // ------ End User Badge Endpoints ------


    public static void badgeGetAll(TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        // languageCode comes from Locale.getDefault() here, not Utility.getLanguageCode().
        params.add("languageCode", Locale.getDefault().getLanguage());
        APIClient.jsonPost("Badge/list", params, responseHandler);
    }

    // ----- Stats Endpoints ----
    public static void systemStatsActionStatsFilter(TextHttpResponseHandler responseHandler) throws Exception {
        // Only the auth fields; no user or date filter is sent, unlike
        // systemStatsActionStatsUserFilter.
        RequestParams params = initializeAuthenticatedRequestParams();
        APIClient.jsonPost("SystemStatsActionStats/filter", params, responseHandler);
    }

    public static void systemStatsActionStatsUserFilter(Integer userID, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        // userID is sent in addition to the device guid, which the auth params still carry.
        params.put("userID", userID);
        APIClient.jsonPost("SystemStatsActionStatsUser/filter", params, responseHandler);
    }

    public static void systemStatsByDateFilter(DateTime localTime, Integer userID, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        // Both a time and a userID are sent here, the only stats call with both.
        params.put("localDateTime", localTime);
        params.put("userID", userID);
        APIClient.jsonPost("SystemStatsByDate/filter", params, responseHandler);
    }

    public static void systemStatsSmokeStatsFilter(TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        APIClient.jsonPost("SystemStatsSmokeStats/filter", params, responseHandler);
    }

    public static void systemStatsSmokeStatsUserFilter(Integer userID, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("userID", userID);
        APIClient.jsonPost("SystemStatsSmokeStatsUser/filter", params, responseHandler);
    }

    public static void userStatsFilter(DateTime localTime, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.put("localDateTime", localTime);
        // The path ends in get, not filter, though the request is built the same way as the filter
        // calls.
        APIClient.jsonPost("UserStats/get", params, responseHandler);
    }

    public static void userAssignSurveyOrder(Integer typeID, TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();

        // The local time is taken at call time rather than passed in.
        params.put("typeID", typeID);
        params.put("lt", DateTime.now());

        // typeID and the call-time lt are the only fields beyond the auth pair.
        APIClient.jsonPost("UserSurvey/order", params, responseHandler);
    }
    // ----- End Stats Endpoints ----

    public static void getWCIDContent(TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        // Same shape as getAboutContent: only the locale language is added to the auth fields.
        params.add("languageCode", Locale.getDefault().getLanguage());
        APIClient.jsonPost("WCIDContent/list", params, responseHandler);
    }

    public static void getAboutContent(TextHttpResponseHandler responseHandler) throws Exception {
        RequestParams params = initializeAuthenticatedRequestParams();
        params.add("languageCode", Locale.getDefault().getLanguage());
        APIClient.jsonPost("AboutContent/list", params, responseHandler);
    }


    // ----- Helper methods -----


    private static RequestParams initializeAuthenticatedRequestParams() throws Exception {
        // A new RequestParams per call, so fields added by one endpoint never carry into another
        // request.
        RequestParams params = new RequestParams();
        // The device ID is read twice, once for the guid field and once for signing; both reads
        // must give the same value for the sig to belong to the guid that is sent.
        params.put("guid", Utility.getUniqueDeviceID());
        // Any exception from signing propagates out of the endpoint method before APIClient is
        // ever called.
        params.put("sig", Signature.generateSignature(Utility.getUniqueDeviceID(), APIClient.secret));
        return params;
    }

    private static DateTimeFormatter getIsoDateTimeFormatter() {
        // Returns Joda's ISO date-time formatter, with millis and offset; it is handed to each
        // serializer constructor in the gson setup that takes a formatter.
        return ISODateTimeFormat.dateTime();
    }

    /**
     * Date-only format, used for the survey date sent on delete and by truncateDateTime.
     *
     * @return DateTimeFormat with the pattern yyyy-MM-dd
     */
    public static DateTimeFormatter getFormatterForUserSurveyDate() {
        // A new formatter per call; the pattern has no zone, so parsing with it gives midnight in
        // the default zone.
        return DateTimeFormat.forPattern("yyyy-MM-dd");
    }

    // Drops the time of day by formatting to the date-only pattern and parsing it back
    public static DateTime truncateDateTime(String dateTime) {
        DateTimeFormatter shortFormat = getFormatterForUserSurveyDate();
        // The first parse keeps the string's own offset, so the calendar date written in the
        // string survives rather than the date in the local zone; the second parse gives midnight
        // of that date in the default zone. Example: a string for 23:30 at offset +05:00 keeps its
        // own day, which comes back as that day at 00:00 locally. A string the ISO parser rejects
        // throws IllegalArgumentException.
        return DateTime.parse(DateTime.parse(dateTime).toString(shortFormat), shortFormat);
    }


}
