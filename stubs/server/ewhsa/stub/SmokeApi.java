// Stand-in for the study API at https://api.example/SmokeSense3/ (every POST path of
// sti.com.ewhsa.data.APIService). Keeps users, submissions, answers, dates, zips, survey orders and
// badges in memory and computes each reply from them and the seed data.
package ewhsa.stub;

import com.belronia.smokesense.auth.Signature;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import sti.com.ewhsa.data.APIClient;

import ewhsa.stub.Seed.BadgeDef;
import ewhsa.stub.Seed.ChoiceDef;
import ewhsa.stub.Seed.ContentDef;
import ewhsa.stub.Seed.QuestionDef;
import ewhsa.stub.Seed.SurveyDef;
import ewhsa.stub.Seed.Week;
import ewhsa.stub.StubServer.Resp;

/** Answers the api.example paths. One request at a time (handle is synchronized). */
final class SmokeApi {
    static final String NO_BADGE = "No badge received";
    private static final DateTimeFormatter ISO = ISODateTimeFormat.dateTime();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Seed seed;
    private final Map<String, UserRec> users = new LinkedHashMap<>();
    private final List<Submission> submissions = new ArrayList<>();
    private final Map<String, AnswerRec> answers = new LinkedHashMap<>();
    private final Map<String, Set<String>> surveyDates = new LinkedHashMap<>();
    private final Map<String, String> reportingZips = new LinkedHashMap<>();
    private final Map<String, List<Integer>> surveyOrders = new HashMap<>();
    private final List<Award> awards = new ArrayList<>();
    private long answerCount = 0;

    SmokeApi(Seed seed) {
        this.seed = seed;
    }

    synchronized Resp handle(String path, Map<String, String> p) throws Exception {
        String guid = p.get("guid");
        String sig = p.get("sig");
        if (guid == null || sig == null || !Signature.validateSignature(guid, APIClient.secret, sig)) {
            return Resp.text(401, "Unauthorized: bad or missing guid/sig");
        }
        switch (path) {
            case "User/insert": return userInsert(guid, p);
            case "User/update": return userUpdate(p);
            case "Week/filter": return Resp.json(GSON.toJson(weekJson(seed.weekFor(date(p.get("localDateTime"))))));
            case "Week/isAfterLast": return Resp.text(200, String.valueOf(LocalDate.now().isAfter(seed.lastWeek().end)));
            case "Survey/bulk/filter": return bulkFilter(guid, p);
            case "Survey/delete": return surveyDelete(guid, p);
            case "UserSurvey/submit": return surveySubmit(guid, p);
            case "UserSurvey/submittedSurveys": return submittedSurveys(guid, p);
            case "UserSurvey/submitzip": return submitZip(guid, p);
            case "UserSurvey/order": return surveyOrder(guid, p);
            case "UserSurveyAnswers/submit": return answersSubmit(guid, p);
            case "UserSurveyAnswers/filter": return answersFilter(guid, p);
            case "UserSurveyStatus/filter": return statusFilter(guid, p);
            case "UserSurveyDate/filter": return datesFilter(guid, p);
            case "UserSurveyDate/submit": return datesSubmit(guid, p);
            case "UserProfileStats/filter": return profileStats(guid, p);
            case "Question/summary": return questionSummary(guid, p);
            case "UserBadge/filter": return userBadges(guid);
            case "UserBadge/insert": return badgeInsert(guid, p);
            case "UserBadge/upgrade": return badgeUpgrade(guid, p);
            case "Badge/list": return badgeList();
            case "SystemStatsByDate/filter": return statsByDate(guid, p);
            case "SystemStatsActionStats/filter": return actionStats();
            case "SystemStatsActionStatsUser/filter": return actionStatsUser(guid);
            case "SystemStatsSmokeStats/filter": return smokeStats();
            case "SystemStatsSmokeStatsUser/filter": return smokeStatsUser(guid);
            case "UserStats/get": return userStats();
            case "WCIDContent/list": return contentList(seed.wcid);
            case "AboutContent/list": return contentList(seed.about);
            default: break;
        }
        String[] parts = path.split("/");
        if (parts.length == 2 && parts[0].equals("User")) {
            UserRec user = users.get(parts[1]);
            return Resp.json(user == null ? "null" : GSON.toJson(userJson(user)));
        }
        if (parts.length == 3 && parts[0].equals("User") && parts[2].equals("setlastactive")) {
            UserRec user = users.get(parts[1]);
            if (user == null) {
                return Resp.json("null");
            }
            user.lastActive = dateTime(p.get("localDateTime"));
            user.language = p.get("languageCode");
            return Resp.json(GSON.toJson(userJson(user)));
        }
        return Resp.text(404, "Not found: " + path);
    }

    // ----- Users -----

    private Resp userInsert(String guid, Map<String, String> p) {
        JsonObject sent = JsonParser.parseString(required(p, "user")).getAsJsonObject();
        String userGuid = sent.has("guid") ? sent.get("guid").getAsString() : guid;
        UserRec user = users.get(userGuid);
        if (user == null) {
            user = new UserRec();
            user.userId = users.size() + 1;
            user.guid = userGuid;
            user.lastActive = sent.has("lastActiveUTC") ? dateTime(sent.get("lastActiveUTC").getAsString()) : DateTime.now();
            user.upgraded = sent.has("upgradedToNewApp") && sent.get("upgradedToNewApp").getAsBoolean();
            user.zipCode = string(sent, "zipCode");
            user.nickname = string(sent, "nickname");
            user.createdWeek = seed.weekFor(LocalDate.now()).number;
            users.put(userGuid, user);
        }
        return Resp.json(GSON.toJson(userJson(user)));
    }

    private Resp userUpdate(Map<String, String> p) {
        JsonObject sent = JsonParser.parseString(required(p, "user")).getAsJsonObject();
        UserRec user = users.get(sent.get("guid").getAsString());
        if (user == null) {
            return Resp.text(404, "Unknown user");
        }
        if (string(sent, "zipCode") != null) {
            user.zipCode = string(sent, "zipCode");
        }
        if (string(sent, "nickname") != null) {
            user.nickname = string(sent, "nickname");
        }
        return Resp.json(GSON.toJson(userJson(user)));
    }

    private static JsonObject userJson(UserRec u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("guid", u.guid);
        if (u.zipCode != null) {
            o.addProperty("zipCode", u.zipCode);
        }
        if (u.nickname != null) {
            o.addProperty("nickname", u.nickname);
        }
        o.addProperty("lastActiveUTC", ISO.print(u.lastActive));
        o.addProperty("upgradedToNewApp", u.upgraded);
        return o;
    }

    // ----- Weeks and surveys -----

    private static JsonObject weekJson(Week w) {
        JsonObject o = new JsonObject();
        o.addProperty("weekID", w.id);
        o.addProperty("startDate", iso(w.start));
        o.addProperty("endDate", iso(w.end));
        o.addProperty("WeekNumber", w.number);
        o.addProperty("TotalWeeks", w.total);
        return o;
    }

    private Resp bulkFilter(String guid, Map<String, String> p) {
        int typeID = intParam(p, "typeID");
        List<SurveyDef> ofType = new ArrayList<>();
        for (SurveyDef s : seed.surveys) {
            if (s.typeID == typeID) {
                ofType.add(s);
            }
        }
        List<SurveyDef> result = new ArrayList<>(ofType);
        if (p.containsKey("versionNumber")) {
            int version = intParam(p, "versionNumber");
            result.removeIf(s -> s.versionNumber != version);
            if (result.isEmpty()) {
                result.addAll(ofType);
            }
        }
        if (p.containsKey("weekID")) {
            int weekID = intParam(p, "weekID");
            result.removeIf(s -> surveyWeekId(s) != weekID);
        }
        if (p.containsKey("lt")) {
            LocalDate now = date(p.get("lt"));
            result.removeIf(s -> surveyStart(s).isAfter(now));
        }
        List<Integer> order = surveyOrders.get(guid + "|" + typeID);
        if (order != null) {
            result.sort((a, b) -> Integer.compare(orderIndex(order, a.id), orderIndex(order, b.id)));
        }
        JsonArray out = new JsonArray();
        for (SurveyDef s : result) {
            JsonObject bulk = new JsonObject();
            bulk.add("survey", surveyJson(s, guid));
            JsonArray questions = new JsonArray();
            for (QuestionDef q : s.questions) {
                JsonObject bq = new JsonObject();
                bq.add("question", questionJson(q));
                JsonArray choices = new JsonArray();
                for (ChoiceDef c : q.choices) {
                    choices.add(choiceJson(c));
                }
                bq.add("choices", choices);
                questions.add(bq);
            }
            bulk.add("questions", questions);
            out.add(bulk);
        }
        return Resp.json(GSON.toJson(out));
    }

    private static int orderIndex(List<Integer> order, int surveyID) {
        int i = order.indexOf(surveyID);
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    private JsonObject surveyJson(SurveyDef s, String guid) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("survey", s.survey);
        o.addProperty("typeID", s.typeID);
        o.addProperty("type", seed.types.containsKey(s.typeID) ? seed.types.get(s.typeID).name : "");
        if (s.image != null) {
            o.addProperty("image", s.image);
        }
        o.addProperty("weekID", surveyWeekId(s));
        o.addProperty("startDate", iso(surveyStart(s)));
        Week week = seed.weekByNumber(s.weekNumber);
        o.addProperty("endDate", iso(week != null ? week.end : seed.lastWeek().end));
        o.addProperty("usesCalendar", s.usesCalendar);
        o.addProperty("isYesNo", s.isYesNo);
        o.addProperty("versionNumber", s.versionNumber);
        o.addProperty("completed", completed(guid, s));
        return o;
    }

    private static JsonObject questionJson(QuestionDef q) {
        JsonObject o = new JsonObject();
        o.addProperty("id", q.id);
        o.addProperty("question", q.question);
        o.addProperty("answer", q.answer);
        o.addProperty("multiChoice", q.multiChoice);
        o.addProperty("correctAnswer", q.correctAnswer);
        o.addProperty("sequence", q.sequence);
        o.addProperty("slider", q.slider);
        o.addProperty("summary", q.summary);
        return o;
    }

    private static JsonObject choiceJson(ChoiceDef c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("questionID", c.questionID);
        o.addProperty("choice", c.choice);
        o.addProperty("isCorrect", c.isCorrect);
        o.addProperty("exclusiveChoice", c.exclusiveChoice);
        return o;
    }

    /** The week a survey belongs to (Air Quality 101), else 0. */
    private int surveyWeekId(SurveyDef s) {
        Week w = seed.weekByNumber(s.weekNumber);
        return w == null ? 0 : w.id;
    }

    /** Its week's start, its release week's start, else the study start. */
    private LocalDate surveyStart(SurveyDef s) {
        Week w = seed.weekByNumber(s.weekNumber > 0 ? s.weekNumber : Math.max(1, s.releaseWeek));
        return w == null ? seed.lastWeek().end.plusDays(1) : w.start;
    }

    /** True when the user has an answer for every question with choices or a slider. */
    private boolean completed(String guid, SurveyDef s) {
        boolean any = false;
        for (QuestionDef q : s.questions) {
            if (!q.answerable()) {
                continue;
            }
            any = true;
            if (latestAnswer(guid, s.id, q.id) == null) {
                return false;
            }
        }
        return any;
    }

    private Resp surveyOrder(String guid, Map<String, String> p) {
        int typeID = intParam(p, "typeID");
        List<Integer> order = surveyOrders.computeIfAbsent(guid + "|" + typeID, k -> new ArrayList<>());
        List<Integer> fresh = new ArrayList<>();
        for (SurveyDef s : seed.surveys) {
            if (s.typeID == typeID && !order.contains(s.id)) {
                fresh.add(s.id);
            }
        }
        Collections.shuffle(fresh, new Random(guid.hashCode()));
        order.addAll(fresh);
        return Resp.json(GSON.toJson(toArray(order)));
    }

    // ----- Submissions, answers, dates, zips -----

    private Resp surveySubmit(String guid, Map<String, String> p) {
        SurveyDef s = knownSurvey(intParam(p, "surveyID"));
        int weekID = intParam(p, "weekID");
        LocalDate day = s.usesCalendar ? date(p.get("lt")) : null;
        submissions.removeIf(x -> x.guid.equals(guid) && x.surveyID == s.id && x.weekID == weekID && sameDay(x.day, day));
        Submission sub = new Submission();
        sub.guid = guid;
        sub.surveyID = s.id;
        sub.typeID = s.typeID;
        sub.weekID = weekID;
        sub.day = day;
        sub.lt = p.get("lt");
        submissions.add(sub);
        return Resp.json("true");
    }

    private Resp surveyDelete(String guid, Map<String, String> p) {
        SurveyDef s = knownSurvey(intParam(p, "surveyID"));
        int weekID = intParam(p, "weekID");
        LocalDate day = date(required(p, "lt"));
        submissions.removeIf(x -> x.guid.equals(guid) && x.surveyID == s.id && x.weekID == weekID
                && (x.day == null || x.day.equals(day)));
        answers.values().removeIf(a -> a.guid.equals(guid) && a.surveyID == s.id
                && (a.day == null || (a.weekID == weekID && a.day.equals(day))));
        Set<String> dates = surveyDates.get(guid + "|" + s.id + "|" + weekID);
        if (dates != null) {
            dates.remove(day.toString());
        }
        return Resp.json("true");
    }

    private Resp submittedSurveys(String guid, Map<String, String> p) {
        int weekID = intParam(p, "weekID");
        int typeID = intParam(p, "typeID");
        Set<String> ids = new LinkedHashSet<>();
        for (Submission x : submissions) {
            if (x.guid.equals(guid) && x.weekID == weekID && x.typeID == typeID) {
                ids.add(String.valueOf(x.surveyID));
            }
        }
        JsonArray out = new JsonArray();
        ids.forEach(out::add);
        return Resp.json(GSON.toJson(out));
    }

    private Resp submitZip(String guid, Map<String, String> p) {
        reportingZips.put(guid + "|" + intParam(p, "surveyTypeID") + "|" + intParam(p, "weekID"), required(p, "zipCode"));
        return Resp.json("true");
    }

    private Resp answersSubmit(String guid, Map<String, String> p) {
        SurveyDef s = knownSurvey(intParam(p, "surveyID"));
        Integer weekID = optInt(p, "weekID");
        JsonObject sent = JsonParser.parseString(required(p, "userSurveyAnswers")).getAsJsonObject();
        AnswerRec a = new AnswerRec();
        a.guid = guid;
        a.surveyID = s.id;
        a.questionID = sent.get("questionID").getAsInt();
        a.weekID = weekID == null ? 0 : weekID;
        a.day = s.usesCalendar ? date(p.get("lt")) : null;
        for (JsonElement id : sent.getAsJsonArray("choiceIDs")) {
            a.choiceIDs.add(id.getAsInt());
        }
        a.freeResponse = p.get("freeResponse");
        a.versionNumber = optInt(p, "versionNumber");
        a.aqi = optInt(p, "AQI");
        a.lt = p.get("lt");
        a.order = ++answerCount;
        answers.remove(a.key());
        answers.put(a.key(), a);

        for (BadgeDef b : seed.badges) {
            if (b.enabled && "survey".equals(b.rule) && b.surveyTypeID == s.typeID && completed(guid, s)
                    && !hasAward(guid, b.id, null, s.id)) {
                Award award = award(guid, b, awardWeek(weekID, p.get("lt")));
                award.surveyID = s.id;
                return badgeReceived(b);
            }
        }
        return badgeReceived(null);
    }

    private Resp answersFilter(String guid, Map<String, String> p) {
        SurveyDef s = knownSurvey(intParam(p, "surveyID"));
        int questionID = intParam(p, "questionID");
        AnswerRec found;
        if (s.usesCalendar) {
            Integer weekID = optInt(p, "weekID");
            LocalDate day = date(p.get("LT"));
            found = null;
            for (AnswerRec a : answers.values()) {
                if (a.guid.equals(guid) && a.surveyID == s.id && a.questionID == questionID
                        && (weekID == null || a.weekID == weekID) && day.equals(a.day)
                        && (found == null || a.order > found.order)) {
                    found = a;
                }
            }
        } else {
            found = latestAnswer(guid, s.id, questionID);
        }
        JsonArray out = new JsonArray();
        if (found != null) {
            JsonObject o = new JsonObject();
            o.addProperty("questionID", found.questionID);
            o.add("choiceIDs", toArray(found.choiceIDs));
            out.add(o);
        }
        return Resp.json(GSON.toJson(out));
    }

    private Resp statusFilter(String guid, Map<String, String> p) {
        int weekID = intParam(p, "weekID");
        JsonArray out = new JsonArray();
        for (SurveyDef s : seed.surveys) {
            String role = seed.role(s.typeID);
            if (role.equals("observations") || role.equals("observationsNo")) {
                boolean submitted = false;
                for (Submission x : submissions) {
                    submitted |= x.guid.equals(guid) && x.surveyID == s.id && x.weekID == weekID;
                }
                JsonObject o = new JsonObject();
                o.addProperty("surveyID", s.id);
                o.addProperty("name", s.survey);
                o.addProperty("submitted", submitted);
                out.add(o);
            }
        }
        return Resp.json(GSON.toJson(out));
    }

    private Resp datesFilter(String guid, Map<String, String> p) {
        Set<String> dates = surveyDates.get(guid + "|" + intParam(p, "surveyID") + "|" + intParam(p, "weekID"));
        JsonArray out = new JsonArray();
        if (dates != null && !dates.isEmpty()) {
            JsonObject o = new JsonObject();
            JsonArray list = new JsonArray();
            dates.forEach(list::add);
            o.add("date", list);
            out.add(o);
        }
        return Resp.json(GSON.toJson(out));
    }

    private Resp datesSubmit(String guid, Map<String, String> p) {
        String key = guid + "|" + intParam(p, "surveyID") + "|" + intParam(p, "weekID");
        JsonObject sent = JsonParser.parseString(required(p, "userSurveyDate")).getAsJsonObject();
        Set<String> dates = surveyDates.computeIfAbsent(key, k -> new LinkedHashSet<>());
        for (JsonElement d : sent.getAsJsonArray("date")) {
            dates.add(d.getAsString());
        }
        return Resp.json("true");
    }

    private Resp profileStats(String guid, Map<String, String> p) {
        Week current = seed.weekFor(date(p.get("localDateTime")));
        UserRec user = users.get(guid);
        int version = user == null ? 0 : user.userId % 2;
        SurveyDef profile = null;
        for (SurveyDef s : seed.surveys) {
            if (seed.role(s.typeID).equals("profile") && (profile == null || s.versionNumber == version)) {
                profile = s;
            }
        }
        int total = 0;
        int answered = 0;
        if (profile != null) {
            for (QuestionDef q : profile.questions) {
                if (!q.choices.isEmpty()) {
                    total++;
                    AnswerRec a = latestAnswer(guid, profile.id, q.id);
                    if (a != null && !a.choiceIDs.isEmpty()) {
                        answered++;
                    }
                }
            }
        }
        Set<Integer> obsWeeks = new HashSet<>();
        int lastReport = user == null ? current.number : user.createdWeek;
        Week lastObs = null;
        for (Submission x : submissions) {
            String role = seed.role(x.typeID);
            Week w = seed.weekById(x.weekID);
            if (!x.guid.equals(guid) || w == null) {
                continue;
            }
            if (role.equals("observations") || role.equals("observationsNo")) {
                obsWeeks.add(w.id);
                if (lastObs == null || w.number > lastObs.number) {
                    lastObs = w;
                }
            }
            if (role.equals("observations") || role.equals("observationsNo") || role.equals("notReported")) {
                lastReport = Math.max(lastReport, w.number);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("guid", guid);
        o.addProperty("profileTotal", total);
        o.addProperty("profileAnswered", answered);
        o.addProperty("obsWeeksTotal", current.number);
        o.addProperty("obsWeeksSubmitted", obsWeeks.size());
        o.addProperty("maxWeekIdPossible", current.id);
        o.addProperty("maxStartDatePossible", iso(current.start));
        o.addProperty("maxEndDatePossible", iso(current.end));
        o.addProperty("maxWeekIdSubmitted", lastObs == null ? 0 : lastObs.id);
        if (lastObs != null) {
            o.addProperty("maxStartDateSubmitted", iso(lastObs.start));
            o.addProperty("maxEndDateSubmitted", iso(lastObs.end));
        }
        o.addProperty("moreThanTwoWeeks", current.number - lastReport > 2);
        return Resp.json(GSON.toJson(o));
    }

    private Resp questionSummary(String guid, Map<String, String> p) {
        int questionID = intParam(p, "questionID");
        Integer version = optInt(p, "versionNumber");
        SurveyDef survey = null;
        QuestionDef question = null;
        for (SurveyDef s : seed.surveys) {
            for (QuestionDef q : s.questions) {
                if (q.id == questionID) {
                    survey = s;
                    question = q;
                }
            }
        }
        if (question == null) {
            return Resp.text(404, "Unknown question " + questionID);
        }
        // Each user's latest answer to the question (of the same version where one was recorded).
        Map<String, AnswerRec> latest = new LinkedHashMap<>();
        for (AnswerRec a : answers.values()) {
            if (a.surveyID == survey.id && a.questionID == questionID
                    && (version == null || a.versionNumber == null || a.versionNumber.equals(version))) {
                AnswerRec before = latest.get(a.guid);
                if (before == null || a.order > before.order) {
                    latest.put(a.guid, a);
                }
            }
        }
        JsonArray out = new JsonArray();
        if (question.slider) {
            double sum = 0;
            int count = 0;
            for (AnswerRec a : latest.values()) {
                Double value = number(a.freeResponse);
                if (value != null) {
                    sum += value;
                    count++;
                }
            }
            JsonObject o = summaryJson(question, true, true);
            o.addProperty("averagePercent", count == 0 ? 0 : (int) Math.round(sum / count));
            AnswerRec mine = latest.get(guid);
            if (mine != null && mine.freeResponse != null) {
                o.addProperty("userResponse", mine.freeResponse);
            }
            out.add(o);
        } else {
            AnswerRec mine = latest.get(guid);
            for (ChoiceDef c : question.choices) {
                int chose = 0;
                for (AnswerRec a : latest.values()) {
                    if (a.choiceIDs.contains(c.id)) {
                        chose++;
                    }
                }
                JsonObject o = summaryJson(question, false, false);
                o.addProperty("choiceID", c.id);
                o.addProperty("choice", c.choice);
                o.addProperty("averagePercent", latest.isEmpty() ? 0 : (int) Math.round(100.0 * chose / latest.size()));
                if (mine != null && mine.choiceIDs.contains(c.id)) {
                    o.addProperty("userResponse", c.choice);
                }
                out.add(o);
            }
        }
        return Resp.json(GSON.toJson(out));
    }

    private static JsonObject summaryJson(QuestionDef q, boolean slider, boolean freeResponse) {
        JsonObject o = new JsonObject();
        o.addProperty("questionID", q.id);
        o.addProperty("question", q.question);
        o.addProperty("slider", slider);
        o.addProperty("freeResponse", freeResponse);
        o.addProperty("sequence", q.sequence);
        return o;
    }

    // ----- Badges -----

    private Resp userBadges(String guid) {
        JsonArray out = new JsonArray();
        for (Award a : awards) {
            if (a.guid.equals(guid)) {
                Week w = seed.weekById(a.weekID);
                JsonObject o = new JsonObject();
                o.addProperty("badgeID", a.badgeID);
                o.addProperty("badge", seed.badge(a.badgeID).badge);
                o.addProperty("weekID", a.weekID);
                o.addProperty("startDate", iso(w.start));
                o.addProperty("endDate", iso(w.end));
                o.addProperty("hasBadge", true);
                out.add(o);
            }
        }
        return Resp.json(GSON.toJson(out));
    }

    private Resp badgeInsert(String guid, Map<String, String> p) {
        BadgeDef b = seed.badge(intParam(p, "badgeID"));
        Week w = awardWeek(optInt(p, "weekID"), p.get("localDateTime"));
        if (b == null || !b.enabled || hasAward(guid, b.id, w.id, null)) {
            return badgeReceived(null);
        }
        if ("reporter".equals(b.rule)) {
            boolean reported = false;
            for (Submission x : submissions) {
                reported |= x.guid.equals(guid) && x.weekID == w.id && seed.role(x.typeID).equals("observations");
            }
            if (!reported) {
                return badgeReceived(null);
            }
        }
        award(guid, b, w);
        return badgeReceived(b);
    }

    private Resp badgeUpgrade(String guid, Map<String, String> p) {
        UserRec user = users.get(guid);
        for (BadgeDef b : seed.badges) {
            if ("upgrade".equals(b.rule) && b.enabled && user != null && user.upgraded && !hasAward(guid, b.id, null, null)) {
                award(guid, b, awardWeek(optInt(p, "weekID"), p.get("localDateTime")));
                return badgeReceived(b);
            }
        }
        return badgeReceived(null);
    }

    private Resp badgeList() {
        JsonArray out = new JsonArray();
        for (BadgeDef b : seed.badges) {
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("badge", b.badge);
            o.addProperty("description", b.description);
            if (b.surveyTypeID != 0) {
                o.addProperty("surveyTypeID", b.surveyTypeID);
                o.addProperty("surveyType", b.surveyType);
            }
            o.addProperty("sequence", b.sequence);
            o.addProperty("imageName", b.imageName);
            o.addProperty("badgeColor", b.badgeColor);
            if (b.maxShown != null) {
                o.addProperty("maxShown", b.maxShown);
            }
            o.addProperty("enabled", b.enabled);
            out.add(o);
        }
        return Resp.json(GSON.toJson(out));
    }

    private Week awardWeek(Integer weekID, String localDateTime) {
        Week w = seed.weekById(weekID);
        return w != null ? w : seed.weekFor(date(localDateTime));
    }

    private boolean hasAward(String guid, int badgeID, Integer weekID, Integer surveyID) {
        for (Award a : awards) {
            if (a.guid.equals(guid) && a.badgeID == badgeID && (weekID == null || a.weekID == weekID)
                    && (surveyID == null || surveyID.equals(a.surveyID))) {
                return true;
            }
        }
        return false;
    }

    private Award award(String guid, BadgeDef b, Week w) {
        Award a = new Award();
        a.guid = guid;
        a.badgeID = b.id;
        a.weekID = w.id;
        awards.add(a);
        return a;
    }

    private static Resp badgeReceived(BadgeDef b) {
        JsonObject o = new JsonObject();
        o.addProperty("badgeReceived", b == null ? 0 : b.id);
        o.addProperty("badge", b == null ? NO_BADGE : b.badge);
        return Resp.json(GSON.toJson(o));
    }

    // ----- Statistics (counted from the stored observation and profile answers) -----

    /** Categories chosen per observed user-day (observation surveys only). */
    private Map<String, DayObs> observedDays() {
        Map<String, DayObs> days = new LinkedHashMap<>();
        for (AnswerRec a : answers.values()) {
            if (!seed.role(seed.survey(a.surveyID).typeID).equals("observations") || a.day == null) {
                continue;
            }
            DayObs d = days.computeIfAbsent(a.guid + "|" + a.day, k -> new DayObs());
            d.guid = a.guid;
            d.weekID = a.weekID;
            d.day = a.day;
            for (int choiceID : a.choiceIDs) {
                String category = seed.categoryOfChoice.get(choiceID);
                if (category != null) {
                    d.categories.add(category);
                }
            }
        }
        return days;
    }

    private Resp statsByDate(String guid, Map<String, String> p) {
        LocalDate to = date(p.get("localDateTime"));
        LocalDate from = to.minusDays(13);
        Set<String> recentObservers = new HashSet<>();
        Set<String> smokeUsers = new HashSet<>();
        Set<String> smokeUsersActing = new HashSet<>();
        Set<String> actingUsers = new HashSet<>();
        int totalActions = 0, recentActions = 0, userSmokeDays = 0, userActionDays = 0;
        int userBefore = 0, userTimed = 0, allBefore = 0, allAfter = 0;
        for (DayObs d : observedDays().values()) {
            boolean recent = !d.day.isBefore(from) && !d.day.isAfter(to);
            boolean mine = d.guid.equals(guid);
            int actions = d.count("ACTION_") - d.count("ACTION_NONE");
            boolean smoke = d.count("SMOKE_") - d.count("SMOKE_NONE") > 0;
            int before = d.count("IMPACT_BEFORE");
            int after = d.count("IMPACT_AFTER");
            if (recent) {
                recentObservers.add(d.guid);
                recentActions += actions;
            }
            totalActions += actions;
            if (smoke) {
                smokeUsers.add(d.guid);
            }
            if (actions > 0) {
                actingUsers.add(d.guid);
            }
            allBefore += before;
            allAfter += after;
            if (mine) {
                userSmokeDays += smoke ? 1 : 0;
                userActionDays += actions > 0 ? 1 : 0;
                userBefore += before;
                userTimed += before + after;
            }
        }
        for (String u : smokeUsers) {
            if (actingUsers.contains(u)) {
                smokeUsersActing.add(u);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("AllUserCount", users.size());
        o.addProperty("SmokeObsvCount", recentObservers.size());
        o.addProperty("TotalActionsCount", totalActions);
        o.addProperty("TwoWeeksActionCount", recentActions);
        o.addProperty("UserCountSmokeDay", userSmokeDays);
        o.addProperty("UserCountTookAction", userActionDays);
        o.addProperty("UserPctBeforeImpact", pct(userBefore, userTimed));
        o.addProperty("PctTookAction", pct(smokeUsersActing.size(), smokeUsers.size()));
        o.addProperty("TotalPctBeforeImpact", pct(allBefore, allBefore + allAfter));
        o.addProperty("TotalPctAfterImpact", pct(allAfter, allBefore + allAfter));
        return Resp.json(GSON.toJson(o));
    }

    private static final String[][] ACTION_KEYS = {
            {"ProtectiveGearCnt", "ACTION_PROTECTIVE_GEAR"}, {"ReduceOutdoorCnt", "ACTION_REDUCE_OUTDOOR"},
            {"ReduceIndoorCnt", "ACTION_REDUCE_INDOOR"}, {"InfoSeekCnt", "ACTION_INFO_SEEK"},
            {"Other", "ACTION_OTHER"}, {"None", "ACTION_NONE"}};
    private static final String[][] SMOKE_KEYS = {
            {"DenseSmokeCnt", "SMOKE_DENSE"}, {"ModerSmokeCnt", "SMOKE_MODERATE"},
            {"LightSmokeCnt", "SMOKE_LIGHT"}, {"NoSmokeCnt", "SMOKE_NONE"}};

    /** One entry per study week up to the current one, oldest first. */
    private JsonArray weeklyCounts(String[][] keys) {
        Map<String, DayObs> days = observedDays();
        JsonArray out = new JsonArray();
        int current = seed.weekFor(LocalDate.now()).number;
        for (Week w : seed.weeks) {
            if (w.number > current) {
                break;
            }
            JsonObject o = new JsonObject();
            o.addProperty("WeekID", w.id);
            o.addProperty("StartDate", iso(w.start));
            o.addProperty("EndDate", iso(w.end));
            for (String[] k : keys) {
                int n = 0;
                for (DayObs d : days.values()) {
                    n += d.weekID == w.id ? d.count(k[1]) : 0;
                }
                o.addProperty("Total" + k[0], n);
            }
            out.add(o);
        }
        return out;
    }

    private JsonObject userCounts(String guid, String[][] keys) {
        Map<String, DayObs> days = observedDays();
        JsonObject o = new JsonObject();
        for (String[] k : keys) {
            int n = 0;
            for (DayObs d : days.values()) {
                n += d.guid.equals(guid) ? d.count(k[1]) : 0;
            }
            o.addProperty("User" + k[0], n);
        }
        return o;
    }

    private Resp actionStats() {
        return Resp.json(GSON.toJson(weeklyCounts(ACTION_KEYS)));
    }

    private Resp actionStatsUser(String guid) {
        return Resp.json(GSON.toJson(userCounts(guid, ACTION_KEYS)));
    }

    private Resp smokeStats() {
        return Resp.json(GSON.toJson(weeklyCounts(SMOKE_KEYS)));
    }

    private Resp smokeStatsUser(String guid) {
        return Resp.json(GSON.toJson(userCounts(guid, SMOKE_KEYS)));
    }

    private Resp userStats() {
        Map<String, Set<String>> byUser = new LinkedHashMap<>();
        for (AnswerRec a : answers.values()) {
            if (seed.role(seed.survey(a.surveyID).typeID).equals("profile") && !a.choiceIDs.isEmpty()) {
                Set<String> categories = byUser.computeIfAbsent(a.guid, k -> new HashSet<>());
                for (int choiceID : a.choiceIDs) {
                    String category = seed.categoryOfChoice.get(choiceID);
                    if (category != null) {
                        categories.add(category);
                    }
                }
            }
        }
        String[][] keys = {{"PctExperience", "PROFILE_EXPERIENCE"}, {"PctExpert", "PROFILE_EXPERT"},
                {"PctFewHrsBrief", "RISK_FEW_HRS_BRIEF"}, {"PctFewHrsLasting", "RISK_FEW_HRS_LASTING"},
                {"PctFewWksBrief", "RISK_FEW_WKS_BRIEF"}, {"PctFewWksLasting", "RISK_FEW_WKS_LASTING"},
                {"PctFemale", "GENDER_FEMALE"}, {"PctMale", "GENDER_MALE"}, {"PctNonBinary", "GENDER_NONBINARY"}};
        JsonObject o = new JsonObject();
        for (String[] k : keys) {
            int n = 0;
            for (Set<String> categories : byUser.values()) {
                n += categories.contains(k[1]) ? 1 : 0;
            }
            o.addProperty(k[0], pct(n, byUser.size()));
        }
        return Resp.json(GSON.toJson(o));
    }

    private static double pct(int part, int whole) {
        return whole == 0 ? 0.0 : Math.round(1000.0 * part / whole) / 10.0;
    }

    // ----- Content -----

    private static Resp contentList(List<ContentDef> rows) {
        JsonArray out = new JsonArray();
        for (ContentDef c : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("contentID", c.contentID);
            o.addProperty("type", c.type);
            o.addProperty("text", c.text);
            if (c.linkText != null && c.linkURL != null) {
                o.addProperty("linkText", c.linkText);
                o.addProperty("linkURL", c.linkURL);
            }
            o.addProperty("sequence", c.sequence);
            out.add(o);
        }
        return Resp.json(GSON.toJson(out));
    }

    // ----- Helpers -----

    private AnswerRec latestAnswer(String guid, int surveyID, int questionID) {
        AnswerRec found = null;
        for (AnswerRec a : answers.values()) {
            if (a.guid.equals(guid) && a.surveyID == surveyID && a.questionID == questionID
                    && (found == null || a.order > found.order)) {
                found = a;
            }
        }
        return found;
    }

    private SurveyDef knownSurvey(int id) {
        SurveyDef s = seed.survey(id);
        if (s == null) {
            throw new IllegalArgumentException("unknown surveyID " + id);
        }
        return s;
    }

    private static boolean sameDay(LocalDate a, LocalDate b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The calendar date as written at the start of an ISO or yyyy-MM-dd text; today when absent. */
    static LocalDate date(String text) {
        if (text == null || text.length() < 10) {
            return LocalDate.now();
        }
        return LocalDate.parse(text.substring(0, 10));
    }

    private static DateTime dateTime(String text) {
        try {
            return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(text);
        } catch (RuntimeException e) {
            return DateTime.now();
        }
    }

    /** Midnight of the day in the server's zone, e.g. 2026-12-14T00:00:00.000-08:00. */
    static String iso(LocalDate day) {
        return ISO.print(day.toDateTimeAtStartOfDay());
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(required(p, key).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(key + " is not a number");
        }
    }

    private static Integer optInt(Map<String, String> p, String key) {
        return p.containsKey(key) ? intParam(p, key) : null;
    }

    private static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e instanceof JsonNull ? null : e.getAsString();
    }

    private static JsonArray toArray(List<Integer> ids) {
        JsonArray a = new JsonArray();
        ids.forEach(a::add);
        return a;
    }

    private static final class UserRec {
        int userId;
        String guid;
        String zipCode;
        String nickname;
        DateTime lastActive;
        String language;
        boolean upgraded;
        int createdWeek;
    }

    private static final class Submission {
        String guid;
        int surveyID;
        int typeID;
        int weekID;
        LocalDate day;
        String lt;
    }

    private static final class AnswerRec {
        String guid;
        int surveyID;
        int questionID;
        int weekID;
        LocalDate day;
        final List<Integer> choiceIDs = new ArrayList<>();
        String freeResponse;
        Integer versionNumber;
        Integer aqi;
        String lt;
        long order;

        /** Per user, survey and question; per week and day too for calendar surveys. */
        String key() {
            return guid + "|" + surveyID + "|" + questionID + (day == null ? "" : "|" + weekID + "|" + day);
        }
    }

    private static final class Award {
        String guid;
        int badgeID;
        int weekID;
        Integer surveyID;
    }

    private static final class DayObs {
        String guid;
        int weekID;
        LocalDate day;
        final List<String> categories = new ArrayList<>();

        int count(String prefix) {
            int n = 0;
            for (String c : categories) {
                n += c.startsWith(prefix) ? 1 : 0;
            }
            return n;
        }
    }
}
