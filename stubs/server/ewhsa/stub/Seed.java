// Stand-in for the outside servers' databases: reads the seed data (stubs/data/*.json) that the
// replacement server answers from, and lays out the study weeks around the start date.
package ewhsa.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Seed data, read once at start. Nothing here changes while the server runs. */
final class Seed {
    final List<Week> weeks = new ArrayList<>();
    final Map<Integer, SurveyType> types = new HashMap<>();
    final List<SurveyDef> surveys;
    final Map<Integer, String> categoryOfChoice = new HashMap<>();
    final List<BadgeDef> badges;
    final List<ContentDef> wcid;
    final List<ContentDef> about;
    final JsonObject aqi;
    final JsonObject fires;
    final JsonObject forecast;
    final JsonObject tempMonitors;

    private Seed(File dir, Integer currentWeekOverride) throws IOException {
        Gson gson = new Gson();
        JsonObject weeksJson = read(dir, "weeks.json");
        int total = weeksJson.get("totalWeeks").getAsInt();
        int current = currentWeekOverride != null ? currentWeekOverride : weeksJson.get("currentWeek").getAsInt();
        int firstId = weeksJson.get("firstWeekID").getAsInt();
        LocalDate monday = LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY);
        LocalDate firstStart = monday.minusWeeks(current - 1);
        for (int n = 1; n <= total; n++) {
            LocalDate start = firstStart.plusWeeks(n - 1);
            weeks.add(new Week(firstId + n - 1, n, total, start, start.plusDays(6)));
        }

        JsonObject surveysJson = read(dir, "surveys.json");
        for (JsonElement t : surveysJson.getAsJsonArray("types")) {
            SurveyType type = gson.fromJson(t, SurveyType.class);
            types.put(type.id, type);
        }
        surveys = new ArrayList<>();
        for (JsonElement s : surveysJson.getAsJsonArray("surveys")) {
            SurveyDef survey = gson.fromJson(s, SurveyDef.class);
            survey.questions.sort(Comparator.comparingInt(q -> q.sequence));
            for (QuestionDef q : survey.questions) {
                if (q.answer == null) {
                    q.answer = "";
                }
                if (q.choices == null) {
                    q.choices = new ArrayList<>();
                }
                for (ChoiceDef c : q.choices) {
                    c.questionID = q.id;
                }
            }
            surveys.add(survey);
        }

        JsonObject categories = read(dir, "categories.json");
        for (Map.Entry<String, JsonElement> e : categories.entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement id : e.getValue().getAsJsonArray()) {
                    categoryOfChoice.put(id.getAsInt(), e.getKey());
                }
            }
        }

        badges = new ArrayList<>();
        for (JsonElement b : read(dir, "badges.json").getAsJsonArray("badges")) {
            badges.add(gson.fromJson(b, BadgeDef.class));
        }

        JsonObject content = read(dir, "content.json");
        wcid = contentList(gson, content, "wcid");
        about = contentList(gson, content, "about");

        aqi = read(dir, "aqi.json");
        fires = read(dir, "fires.json");
        forecast = read(dir, "forecast.json");
        tempMonitors = read(dir, "tempmonitors.json");
    }

    static Seed load(File dir, Integer currentWeekOverride) throws IOException {
        return new Seed(dir, currentWeekOverride);
    }

    private static JsonObject read(File dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static List<ContentDef> contentList(Gson gson, JsonObject content, String key) {
        List<ContentDef> list = new ArrayList<>();
        for (JsonElement e : content.getAsJsonArray(key)) {
            list.add(gson.fromJson(e, ContentDef.class));
        }
        list.sort(Comparator.comparingInt(c -> c.sequence));
        return Collections.unmodifiableList(list);
    }

    /** The week holding the date; before the first week gives week 1, after the last the last. */
    Week weekFor(LocalDate date) {
        for (Week w : weeks) {
            if (!date.isBefore(w.start) && !date.isAfter(w.end)) {
                return w;
            }
        }
        return date.isBefore(weeks.get(0).start) ? weeks.get(0) : weeks.get(weeks.size() - 1);
    }

    Week weekById(Integer id) {
        for (Week w : weeks) {
            if (id != null && w.id == id) {
                return w;
            }
        }
        return null;
    }

    Week weekByNumber(int number) {
        return number >= 1 && number <= weeks.size() ? weeks.get(number - 1) : null;
    }

    Week lastWeek() {
        return weeks.get(weeks.size() - 1);
    }

    SurveyDef survey(int id) {
        for (SurveyDef s : surveys) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** The survey type id that has the role (see surveys.json), or -1. */
    int typeId(String role) {
        for (SurveyType t : types.values()) {
            if (role.equals(t.role)) {
                return t.id;
            }
        }
        return -1;
    }

    String role(int typeId) {
        SurveyType t = types.get(typeId);
        return t == null ? "" : t.role;
    }

    BadgeDef badge(int id) {
        for (BadgeDef b : badges) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    static final class Week {
        final int id;
        final int number;
        final int total;
        final LocalDate start;
        final LocalDate end;

        Week(int id, int number, int total, LocalDate start, LocalDate end) {
            this.id = id;
            this.number = number;
            this.total = total;
            this.start = start;
            this.end = end;
        }
    }

    static final class SurveyType {
        int id;
        String name;
        String role;
    }

    static final class SurveyDef {
        int id;
        String survey;
        int typeID;
        String image;
        boolean usesCalendar;
        boolean isYesNo;
        int versionNumber;
        int weekNumber;
        int releaseWeek;
        List<QuestionDef> questions = new ArrayList<>();
    }

    static final class QuestionDef {
        int id;
        String question;
        String answer;
        boolean multiChoice;
        boolean correctAnswer;
        int sequence;
        boolean slider;
        boolean summary;
        List<ChoiceDef> choices;

        /** Questions the user answers: the ones with choices, and sliders. */
        boolean answerable() {
            return slider || !choices.isEmpty();
        }
    }

    static final class ChoiceDef {
        int id;
        int questionID;
        String choice;
        boolean isCorrect;
        boolean exclusiveChoice;
    }

    static final class BadgeDef {
        int id;
        String badge;
        String description;
        int surveyTypeID;
        String surveyType;
        int sequence;
        String imageName;
        String badgeColor;
        Integer maxShown;
        boolean enabled;
        String rule;
    }

    static final class ContentDef {
        int contentID;
        String type;
        String text;
        String linkText;
        String linkURL;
        int sequence;
    }
}
