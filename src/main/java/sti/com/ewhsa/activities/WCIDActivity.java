/*
 * Shows a screen of collapsible WCID sections built from content fetched from the API, and
 * requests a weekly badge for visiting it. A static entry point requests the content list. On
 * success it serializes the list into an intent extra and starts this activity; on failure it
 * offers to go back to the dashboard. onCreate parses that extra, and addContent builds one
 * section per secondaryHeader entry, nesting the entries that follow it in a hidden popup.
 * onCreate then wires header taps so that only one popup can be open at a time. Finally
 * insertBadge chains a week lookup with a badge insert and shows a toast when a badge is granted.
 */
package sti.com.ewhsa.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belronia.smokesense.model.BadgeReceived;
import com.belronia.smokesense.model.WCIDContent;
import com.belronia.smokesense.model.Week;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import sti.com.ewhsa.R;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.utility.HyperlinkClickableSpan;
import sti.com.ewhsa.utility.Utility;

/**
 * Activity that shows the WCID content as expandable sections
 */
public class WCIDActivity extends BaseActivity {
    /**
     * Intent extra key for the JSON-encoded content list
     */
    private static final String CONTENTS = "contents";
    /**
     * Keeps a reference to the activity for the anonymous response handlers below, where this
     * refers to the handler; the badge toast uses it as its context and to read resources.
     */
    private WCIDActivity me = this;

    /**
     * Requests the WCID content asynchronously and launches the activity if successful;
     * on failure offers a dialog that goes back to the dashboard
     */
    public static void requestNewWCIDActivity(Context context, Activity activityToFinish) {
        // Filled only inside onSuccess, so the activity is started only after the whole response
        // has been parsed into this list.
        List<WCIDContent> contents = Lists.newArrayList();

        try {
            // Both callbacks run after APIService.getWCIDContent has returned, so the surrounding
            // try only covers issuing the request.
            TextHttpResponseHandler wcidHandler = new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The dialog is built on activityToFinish because a dialog needs an Activity
                    // window; its single button asks for a fresh dashboard with this device's ID
                    // and passes activityToFinish along.
                    Log.d("async_task", "getWCIDContent failed");
                    // inform the user that this failed
                    new AlertDialog.Builder(activityToFinish)
                    .setMessage(R.string.retry_dialog_text)
                    .setPositiveButton(Utility.getStringResource(R.string.dashboard_zip_dialog_ok),
                        (dialog, which) -> DashboardActivity.requestNewDashboardActivity(context, Utility.getUniqueDeviceID(), activityToFinish)).create().show();

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "getWCIDContent succeeded");

                    // The anonymous TypeToken subclass captures the generic ArrayList<WCIDContent>
                    // type, so Gson builds typed elements from the JSON array.
                    contents.addAll(APIService.gson.fromJson(responseString, new TypeToken<ArrayList<WCIDContent>>(){}.getType()));
                    initialWCIDRequestsDone(context, activityToFinish, contents);
                }

            };

            APIService.getWCIDContent(wcidHandler);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the WCID badge for the current week and notifies the user if it was received
     */
    private void insertBadge(){

        // create the handler for the week call
        TextHttpResponseHandler weekHandler = new TextHttpResponseHandler() {

            // A failed week lookup is only logged, and no badge insert is attempted.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("async_task", "weekFilterByDate failed");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("async_task", "weekFilterByDate succeeded");

                // get the week
                Week week = APIService.gson.fromJson(responseString, Week.class);

                // The badge insert is issued from inside the week callback because it needs
                // week.getWeekID(), so the two requests always run in this order.
                try {
                    TextHttpResponseHandler badgeInsertHandler = new TextHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.d("async_task", "userBadgeInsert failed");
                            Log.d("badgeInsert", String.valueOf(responseString));

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            // The server reports that no badge was awarded through the literal
                            // badge text checked below.
                            BadgeReceived br = APIService.gson.fromJson(responseString, BadgeReceived.class);

                            Log.d("async_task", "userBadgeInsert succeeded");

                            // Any other badge value counts as an award; the loop queues the same
                            // long toast two times in a row.
                            if(!br.getBadge().equals("No badge received")) {
                                for(int i = 0; i < 2; i++){
                                    Toast.makeText(me, me.getResources().getString(R.string.wcid_badge_received), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    };

                    // Sends the WCID badge ID, the ID of the week found above and the current
                    // time.
                    APIService.userBadgeInsert(BadgesActivity.WCID_BADGE_ID, week.getWeekID(), DateTime.now(), badgeInsertHandler);

                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        };

        // Looks up the week that matches the current date; its result drives the badge insert
        // above.
        try {
            // asynchronously request the current week, executing the handler upon completion
            APIService.weekFilterByDate(DateTime.now(), weekHandler);
        }catch(Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Helper method to launch the WCID activity with the given content.
     */
    private static void initialWCIDRequestsDone(Context context, Activity activityToFinish, List<WCIDContent> contents) {
        Intent wcidActivityIntent = new Intent(context, WCIDActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as
        // an application context.
        wcidActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The list travels as a JSON string; onCreate parses it back with the same TypeToken.
        wcidActivityIntent.putExtra(CONTENTS, APIService.gson.toJson(contents));

        context.startActivity(wcidActivityIntent);

        // The calling screen is closed without an exit animation unless its exact class is
        // DashboardActivity, which is left running.
        if (activityToFinish != null && activityToFinish.getClass() != DashboardActivity.class) {
            activityToFinish.finish();
            activityToFinish.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewStub stub = findViewById(R.id.layout_stub); // Must be done before calling addContent
        stub.setLayoutResource(R.layout.activity_wcid); // Inject this activity in the wrapper for the menu
        stub.inflate(); // Does injection


        // Get Content and proceed
        Bundle params = getIntent().getExtras(); // Extras from the launching intent

        // Expects the JSON extra written by initialWCIDRequestsDone.
        String contents = params.getString(CONTENTS);

        TextView introText = findViewById(R.id.wcid_intro_text);
        Linkify.addLinks(introText, Linkify.WEB_URLS);
        TextView primaryHeaderText = findViewById(R.id.wcid_primary_header);
        // Lets the primary header scroll inside its own bounds when its text overflows.
        primaryHeaderText.setMovementMethod(new ScrollingMovementMethod());

        // LinkMovementMethod scrolls too, and keeps the links that Linkify added tappable.
        introText.setMovementMethod(LinkMovementMethod.getInstance());

        // Let's populate the views with our content...
        List<WCIDContent> contentList = APIService.gson.fromJson(contents, new TypeToken<ArrayList<WCIDContent>>(){}.getType());
        // Receives one child per secondaryHeader entry, in content order.
        LinearLayout wcidContentLayout = findViewById(R.id.wcid_content);
        addContent(contentList, wcidContentLayout);

        // Setup onClick listener
        for (int i = 0; i < wcidContentLayout.getChildCount(); i++) {
            // Relies on the structure built by addContent: in each section, child 0 is the header
            // row (arrow, then title) and child 1 is the popup.
            LinearLayout headerLayout = (LinearLayout) ((LinearLayout) wcidContentLayout.getChildAt(i)).getChildAt(0); // Can all be final since no re-assignments
            final LinearLayout popupLayout = (LinearLayout) ((LinearLayout) wcidContentLayout.getChildAt(i)).getChildAt(1);
            // A fixed copy of i for the lambda, which later compares it with the other section
            // indexes.
            final int sectionIndex = i;
            headerLayout.setOnClickListener((View view) -> {

                // Collapses every other section and resets its arrow before toggling this one, so
                // after any tap at most one section is expanded.
                for (int j = 0; j < wcidContentLayout.getChildCount(); j++) {
                    if(sectionIndex != j) {
                        TextView arrow = (TextView) ((LinearLayout) ((LinearLayout) wcidContentLayout.getChildAt(j)).getChildAt(0)).getChildAt(0);
                        arrow.setText("\u25B7");
                        LinearLayout otherPopup = (LinearLayout) ((LinearLayout) wcidContentLayout.getChildAt(j)).getChildAt(1);
                        if(otherPopup.getVisibility() == View.VISIBLE)
                            otherPopup.setVisibility(View.GONE);
                    }
                }

                // Toggle and change arrow
                TextView tv = (TextView) headerLayout.getChildAt(0);
                // The arrow flips between the right-pointing glyph (collapsed) and the
                // down-pointing glyph (expanded).
                if(tv.getText().equals("\u25B7")) {
                    tv.setText("\u25BD");
                }
                else {
                    tv.setText("\u25B7");
                }

                // Toggle layout
                if (popupLayout.getVisibility() == View.GONE) {
                    popupLayout.setVisibility(View.VISIBLE);
                }
                else if (popupLayout.getVisibility() == View.VISIBLE) {
                    popupLayout.setVisibility(View.GONE);
                }
                else { // Junk scenario
                    // INVISIBLE is the only other visibility value, and it is treated as a request
                    // to collapse.
                    popupLayout.setVisibility(View.GONE);
                    Log.v("WCID? Activity", "Unknown view visibility when clicking on a secondary header");
                }
                // Scroll the enclosing scroll view back to the top
                ScrollView scroller = (ScrollView) ((RelativeLayout) findViewById(R.id.wcid_container).getParent()).getChildAt(1);
                scroller.smoothScrollTo(0,0);

            });
       }

       // Runs after the views are built; each call to onCreate issues the week and badge requests
       // again.
       this.insertBadge();
    }

    /**
     * Helper for creating a TextView widget
     */
    private TextView createTextView (String text, String type) {
        // Plain text plus type styling; addContent uses it for the arrow and dot bullets.
        TextView textView = new TextView(getApplicationContext());
        textView.setText(text);

        // Set text based on type
        stylizeTextForType(textView, type);

        return textView;
    }

    /**
     * Helper for creating a TextView widget - alternate with hyperlinks
     */
    private TextView createTextView (WCIDContent content) {
        TextView textView = new TextView(getApplicationContext());

        // Check for hyperlinks
        if(content.getLinkText() != null && content.getLinkURL() != null) {
            textView.setText(buildHyperlink(content.getText(), content.getLinkURL(), content.getLinkText()));
            // Bare web addresses left in the text also become links, and LinkMovementMethod makes
            // the spans respond to taps.
            Linkify.addLinks(textView, Linkify.WEB_URLS);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else {
            textView.setText(content.getText());
        }

        // Set text based on type
        stylizeTextForType(textView, content.getType());

        return textView;
    }

    /**
     * Helper method to add popup to master layout
     */
    private void addContent(List<WCIDContent> contentList, LinearLayout layout) {

        // The first pass creates an empty section for every secondaryHeader, so that the second
        // pass can look sections up by index.
        ArrayList<LinearLayout> secondaryHeaders = new ArrayList<>(); // For keeping track of secondary headers

        for (WCIDContent c : contentList) {
            String type = c.getType();

            if(type.equals("secondaryHeader")) {
                // Each section is a vertical container: first a horizontal header row with the
                // arrow and the title, then the popup, which starts GONE.
                LinearLayout secondaryHeader = new LinearLayout(getApplicationContext()); // Secondary Header Container
                secondaryHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                secondaryHeader.setOrientation(LinearLayout.VERTICAL);
                LinearLayout secondaryHeaderLayout = new LinearLayout(getApplicationContext()); //Secondary Header
                secondaryHeaderLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                secondaryHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);
                secondaryHeaderLayout.setWeightSum(10);
                TextView bullet = createTextView("\u25B7", "headerBullet");
                TextView newTextView = createTextView(c);
                secondaryHeaderLayout.addView(bullet);
                secondaryHeaderLayout.addView(newTextView);
                secondaryHeader.addView(secondaryHeaderLayout);

                LinearLayout popupLayout = new LinearLayout(getApplicationContext()); // Popup Container
                popupLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                popupLayout.setOrientation(LinearLayout.VERTICAL);
                popupLayout.setVisibility(View.GONE);
                secondaryHeader.addView(popupLayout);

                secondaryHeaders.add(secondaryHeader);
            }
        }


        // The second pass attaches each non-header entry to the most recent secondaryHeader before
        // it, so the list must start with a secondaryHeader. Example: [secondaryHeader A, fact x,
        // tertiaryHeader T, secondaryHeader B, fact y] puts x and T in A's popup and y in B's.
        int currentSecondaryHeaderIndex = -1; // index for secondary header arraylist - when secondary header is reached increment
        for(WCIDContent c : contentList) {
            String type = c.getType();

            if(type.equals("secondaryHeader")) {
                ++currentSecondaryHeaderIndex;
            }
            else if (type.equals("tertiaryHeader")){
                TextView popupText = createTextView(c);
                LinearLayout secondaryHeader = secondaryHeaders.get(currentSecondaryHeaderIndex);
                // Child 1 of a section is its popup, as built in the first pass.
                LinearLayout popupContainer = (LinearLayout) secondaryHeader.getChildAt(1);
                popupContainer.addView(popupText);
            }
            else { // Must be a "fact" type
                // Must be a fact bullet
                LinearLayout factLayout = new LinearLayout(getApplicationContext()); //Fact Layout
                factLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                factLayout.setOrientation(LinearLayout.HORIZONTAL);
                TextView bullet = createTextView("\u2022", "popupBullet");
                TextView newTextView = createTextView(c);
                // Replaces the padding that stylizeText set, so fact text keeps only a 10px bottom
                // gap and loses its 30px sides.
                newTextView.setPadding(0, 0, 0, 10);
                factLayout.addView(bullet);
                factLayout.addView(newTextView);
                LinearLayout secondaryHeader = secondaryHeaders.get(currentSecondaryHeaderIndex);
                LinearLayout popupContainer = (LinearLayout) secondaryHeader.getChildAt(1);
                popupContainer.addView(factLayout);
            }
        }

        // Sections are attached only after their popups are filled, in the order their headers
        // appear in the content.
        for (LinearLayout sh : secondaryHeaders)
            layout.addView(sh);
    }

    private SpannableStringBuilder buildHyperlink (String content, String urlLink, String clickableText) {
        // The airnow.gov address is replaced with readable text before any offsets are computed,
        // so every index below refers to the rewritten string that is also appended to the
        // builder.
        if(content.contains("https://airnow.gov/"))
            content = content.replace("https://airnow.gov/", "the AirNow website");

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
        ssBuilder.append(content);

        // See if we have multiple links in our content
        if(urlLink.contains("|")) { // Links and link texts are paired by position
            // split takes a regex, hence the escaped pipe. Example: urlLink "u1|u2" with
            // clickableText "Tips|Maps" links "Tips" to u1 and "Maps" to u2.
            String[] links = urlLink.split("\\|");
            String[] linkTexts = clickableText.split("\\|");

            for (int i = 0 ; i < links.length; i++) {
                // Only the first occurrence is linked. A link text that is not in content gets no
                // span.
                int start = content.indexOf(linkTexts[i]);
                int end = start + linkTexts[i].length();
                if (start >= 0)
                    ssBuilder.setSpan(new HyperlinkClickableSpan(links[i]), start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        else {
            // Single-link case: indexOf gives -1 when the link text is absent, and then no span is
            // set.
            int start = content.indexOf(clickableText);
            int end = start + clickableText.length();
            if (start >= 0)
                ssBuilder.setSpan(new HyperlinkClickableSpan(urlLink), start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Links the word AirNow inside the replacement text; the six added to start is the length
        // of "AirNow". Example: "Visit the AirNow website" gives start 10 and end 16.
        if(content.contains("the AirNow website")) {
            int start = content.indexOf("AirNow");
            int end = start + 6;
            ssBuilder.setSpan(new HyperlinkClickableSpan("https://airnow.gov/"), start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssBuilder;
    }

    private void stylizeTextForType(TextView textView, String type) {
        // Case order does not affect matching on a String switch; default is taken only for types
        // not listed, such as "fact", and it styles text the same way "popup" does.
        switch(type) {
            case "secondaryHeader":
                // bold
                stylizeText(textView, R.dimen.wcid_secondary_header_text_size_sp, 60, 10,0);
                textView.setTypeface(null, Typeface.BOLD);
                break;
            case "tertiaryHeader":
                // Example: a tertiary header gets 30px top, 20px bottom, 50px left and 30px right
                // padding.
                stylizeText(textView, R.dimen.wcid_tertiary_header_text_size_sp,30,20, 20);
                // A full-width, left-aligned header, unlike a secondary header, which sits beside
                // its arrow in the header row.
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.LEFT);
                textView.setTypeface(null, Typeface.BOLD);
                break;
            default: // "fact" as of right now
                stylizeText(textView, R.dimen.wcid_content_text_size_sp, 0, 0,0);
                break;
            case "headerBullet":
                stylizeText(textView, R.dimen.wcid_secondary_header_text_size_sp, 60, 10, 0);
                break;
            case "popupBullet":
                stylizeText(textView, R.dimen.wcid_secondary_header_text_size_sp, 0, 0, 40);
                break;
            case "popup":
                stylizeText(textView, R.dimen.wcid_content_text_size_sp, 0, 0, 0);
                break;
        }
    }

    /**
     * Helper to shorthand style the text; the left and right padding always include a base of 30px
     */
    private void stylizeText(TextView textView, int textSizeResourceID, int top, int bot, int left) {
        // getDimension already returns pixels, so the unit is PX to avoid scaling the size a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeResourceID));
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.White));
        // setPadding takes left, top, right and bottom in pixels, in that order.
        textView.setPadding(left+30, top, 30, bot);
    }
}
