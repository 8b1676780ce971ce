package sti.com.ewhsa.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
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

import androidx.core.content.ContextCompat;

import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belronia.smokesense.model.AboutContent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import sti.com.ewhsa.R;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.utility.HyperlinkClickableSpan;
import sti.com.ewhsa.utility.Utility;

public class AboutTheStudyActivity extends BaseActivity {
    private AboutTheStudyActivity me = this;
    private static final String CONTENTS = "contents";

    /*
     * requestNewAboutTheStudyActivity - Suggested way of entering this activity.
     * Put together an intent and all the data needed for AboutTheStudyActivity, and request an activity change.
     *
     * @param context - Application context
     * @param activityToFinish - The context of the activity we're requesting a change from
     * */
    public static void requestNewAboutTheStudyActivity(Context context, final Activity activityToFinish) {
        final List<AboutContent> contents = Lists.newArrayList();

        try {
            APIService.getAboutContent(new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "getAboutContent succeeded");

                    // The parsed list goes into the captured final list, which is forwarded only
                    // once the request has succeeded.
                    contents.addAll(APIService.gson.fromJson(responseString, new TypeToken<ArrayList<AboutContent>>() {}.getType()));

                    initialAboutRequestsDone(context, activityToFinish, contents);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "getAboutContent failed");

                    // The dialog is built on activityToFinish because an AlertDialog needs an
                    // activity context. Its OK button goes to the dashboard instead of retrying
                    // the request.
                    new AlertDialog.Builder(activityToFinish)
                            .setMessage(R.string.retry_dialog_text)
                            .setPositiveButton(Utility.getStringResource(R.string.dashboard_zip_dialog_ok), (dialog, which) -> {
                                DashboardActivity.requestNewDashboardActivity(context, Utility.getUniqueDeviceID(), activityToFinish);
                            }).create().show();
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the request is only printed. No dialog is shown
            // and no new activity is started.
            e.printStackTrace();
        }
    }

    /*
     * initialAboutRequestsDone - Local helper function to handle when all the about content information has been received.
     * Forwards the collected information to AboutTheStudyActivity, then attempts to finish the activity we came from, if it isn't a DashboardActivity.
     *
     * @param context - Application context
     * @param activityToFinish - The context of the activity we're requesting a change from
     * @param aboutContents - List of AboutContent objects that should be put into a new activity
     * */
    private static void initialAboutRequestsDone(Context context, Activity activityToFinish, List<AboutContent> aboutContents) {
        // Launch new activity with gathered information
        Intent intent = new Intent(context, AboutTheStudyActivity.class);
        // NEW_TASK is needed because context may be a non-Activity context, and starting an
        // activity from one requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(CONTENTS, APIService.gson.toJson(aboutContents));

        context.startActivity(intent);

        // Close activity we're moving from, but not if it's a dashboard
        if (activityToFinish != null && activityToFinish.getClass() != DashboardActivity.class) {
            activityToFinish.finish();
            // Removes the transition animation, so the old activity disappears without an exit
            // effect.
            activityToFinish.overridePendingTransition(0, 0);
        }
    }

    /*
     * onCreate - Called when the activity is created.
     * Builds the about page from the about content passed in the intent extras.
     *
     * @param savedInstanceState - Passed on to the parent class
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout to the inner layout container provided within the full page layout.
        // The base activity comes with pre-configured contents that should be used across all activities.
        ViewStub stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.activity_about_the_study);
        stub.inflate();

        /*
         * Extra    | Type
         * ---------|----------------------------------
         * CONTENTS | String: JSON list of AboutContent
         * */
        String contentsJson = getIntent().getExtras().getString(CONTENTS);
        // Reverses the JSON encoding done in initialAboutRequestsDone. The CONTENTS extra has to
        // be present.
        List<AboutContent> contents = APIService.gson.fromJson(contentsJson, new TypeToken<ArrayList<AboutContent>>() {}.getType());

        final LinearLayout aboutContent = findViewById(R.id.about_content);
        addContent(contents, aboutContent);

        // Add listener to all primary headers (entry points to each of the sub sections of the about page) + necessary data
        for(int i = 0; i < aboutContent.getChildCount(); i++) {
            // Each child of aboutContent is built by addContent. Child 0 is the bullet row,
            // holding the glyph and then the header text, and child 1 is the collapsible sub
            // layout.
            final LinearLayout bulletLayout = (LinearLayout) ((LinearLayout)aboutContent.getChildAt(i)).getChildAt(0);
            final LinearLayout subLayout = (LinearLayout) ((LinearLayout)aboutContent.getChildAt(i)).getChildAt(1);
            final int sectionIndex = i;

            bulletLayout.setOnClickListener(v -> {
                // Accordion behaviour: opening one section closes every other one and resets its
                // glyph to the closed triangle, so at most one section is expanded.
                for (int x = 0; x < aboutContent.getChildCount(); x++) {
                    if (sectionIndex != x) {
                        ((TextView) ((LinearLayout) ((LinearLayout) aboutContent.getChildAt(x)).getChildAt(0)).getChildAt(0)).setText("\u25B7");
                        LinearLayout nestedContent = (LinearLayout) (((LinearLayout) aboutContent.getChildAt(x)).getChildAt(1));

                        if (nestedContent.getVisibility() == View.VISIBLE) {
                            nestedContent.setVisibility(View.GONE);
                        }
                    }
                }

                TextView bullet = (TextView) bulletLayout.getChildAt(0);

                // The glyph holds the open or closed state. The closed triangle switches to the
                // open one and any other text switches back to closed, so the glyph has to stay in
                // step with subLayout's visibility below.
                if (bullet.getText().equals("\u25B7")) {
                    bullet.setText("\u25BD");
                } else {
                    bullet.setText("\u25B7");
                }

                if (subLayout.getVisibility() == View.GONE) {
                    subLayout.setVisibility(View.VISIBLE);
                } else if (subLayout.getVisibility() == View.VISIBLE) {
                    subLayout.setVisibility(View.GONE);
                } else {
                    // Only VISIBLE and GONE are ever set here. Any other state, such as INVISIBLE,
                    // collapses the section and is logged.
                    subLayout.setVisibility(View.GONE);
                    Log.v("About Activity", "Unknown view visibility when clicking on a secondary header");
                }

                // Depends on the page layout: the ScrollView is taken as child 1 of
                // about_container's parent. After each toggle the page scrolls back to the top.
                ScrollView scroller = (ScrollView)((RelativeLayout)findViewById(R.id.about_container).getParent()).getChildAt(1);
                scroller.smoothScrollTo(0, 0);
            });
        }
    }

    /*
     * createTextView - Stylizes a textview based on the type provided.
     *
     * @param header - Text that the text view should contain
     * @param type - Type determines the style of the text view, refer to the stylizeTextForType method for details.
     *
     * @return - Returns the newly created text view
     * */
    private TextView createTextView(String header, String type) {
        TextView textView = new TextView(getApplicationContext());
        textView.setText(header);

        stylizeTextForType(textView, type);

        return textView;
    }

    /*
     * createTextView - Stylizes a textview based on the about content provided.
     *
     * @param content - Actually just picks up whether or not we want a hyperlink and matching text to be used with the text
     *
     * @return - Returns the newly created text view
     * */
    private TextView createTextView(AboutContent content) {
        TextView textView = new TextView(getApplicationContext());

        // A link is built only when both the link text and the URL are present. Otherwise the text
        // is shown plain.
        if (content.getLinkText() != null && content.getLinkURL() != null) {
            textView.setText(buildHyperlink(content.getText(), content.getLinkURL(), content.getLinkText()));
            Linkify.addLinks(textView, Linkify.WEB_URLS);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setLinkTextColor(ContextCompat.getColor(getApplicationContext(), R.color.White));
        } else {
            textView.setText(content.getText());
        }

        stylizeTextForType(textView, content.getType());

        return textView;
    }

    /*
     * addContent - Fills the provided about ui element with about content
     * This method will create the rough structure of the nested entries, then also add all the children to the appropriate places.
     *
     * @param aboutContents - The list of about contents
     * @param unfilledView - The layout that we'll be adding the filled in values to
     * */
    private void addContent(List<AboutContent> aboutContents, LinearLayout unfilledView) {
        ArrayList<LinearLayout> lls = new ArrayList<LinearLayout>();

        for (AboutContent content : aboutContents) {
            // First pass: creates one container per primaryHeader, in list order. The header's own
            // text goes into the bullet row next to the closed glyph.
            if (content.getType().equals("primaryHeader")) {
                LinearLayout mainLayout = new LinearLayout(getApplicationContext());
                mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                mainLayout.setOrientation(LinearLayout.VERTICAL);

                //Creating the bullet layout
                LinearLayout bullet = new LinearLayout(getApplicationContext());
                bullet.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                bullet.setOrientation(LinearLayout.HORIZONTAL);
                bullet.setWeightSum(10f);

                TextView bulletText = createTextView("\u25B7", "headerBullet");
                TextView textView = createTextView(content);

                bullet.addView(bulletText);
                bullet.addView(textView);
                mainLayout.addView(bullet);

                //Creating the sub layout
                LinearLayout subLayout = new LinearLayout(getApplicationContext());
                subLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                subLayout.setOrientation(LinearLayout.VERTICAL);
                // Sections start collapsed, which matches the closed glyph set in the bullet row.
                subLayout.setVisibility(LinearLayout.GONE);

                //Adding the sub layout to the first layout
                mainLayout.addView(subLayout);

                lls.add(mainLayout);
            }
        }

        // Starts at -1 so the first primaryHeader moves it to 0, the index of that header's
        // container in lls. Each later entry then attaches to the container of the closest
        // primaryHeader before it, so the list is expected to begin with a primaryHeader.
        int currentPrimaryHeaderIndex = -1;

        for (AboutContent content : aboutContents) {
            if (content.getType().equals("primaryHeader")) {
                currentPrimaryHeaderIndex++;
            } else {
                if (content.getType().equals("secondaryHeader")) {
                    TextView textView = createTextView(content);
                    ((LinearLayout)lls.get(currentPrimaryHeaderIndex).getChildAt(1)).addView(textView);
                } else if (content.getType().equals("primaryPopup") || content.getType().equals("secondaryPopup")) {
                    LinearLayout popupLayout = new LinearLayout(getApplicationContext());
                    popupLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    popupLayout.setOrientation(LinearLayout.HORIZONTAL);

                    TextView textView = createTextView(content);
                    // Indents popup text 60 px beyond the padding that the style sets.
                    textView.setPadding(60, 0, 0, 10);
                    popupLayout.addView(textView);

                    ((LinearLayout)lls.get(currentPrimaryHeaderIndex).getChildAt(1)).addView(popupLayout);
                }
            }
        }

        // Containers are added only after both passes, so each is complete and in header order
        // when it is attached.
        for (LinearLayout element : lls) {
            unfilledView.addView(element);
        }
    }

    /*
     * buildHyperlink - Converts the text into a spannable with clickable links.
     * Parses the strings and dynamically converts the following into links:
     * The provided link display text
     * Any mentions of airnow.gov
     * Any mentions of the study's contact e-mail address
     *
     * @param content - Main text body to be converted into a spannable object
     * @param linkUrl - The url that should be linked too, if necessary. I.e. the destination of the link, not what is displayed
     * @param linkDisplayText - The text that should be displayed to represent the url.  Can be directly embedded in 'content' or presented exclusively
     *
     * @return - Returns a new SpannableStringBuilder built from the content provided.
     * */
    private SpannableStringBuilder buildHyperlink(String content, String linkUrl, String linkDisplayText) {
        // Paths listed here block the replacement below. If content holds the base site URL
        // followed by one of them, the text is left as is, so that full link is not broken up by
        // swapping only its base part.
        ArrayList<String> blacklistAirnowGov = new ArrayList<String>();
        blacklistAirnowGov.add("index.cfm?action=topics.about_airnow");
        if (content.contains("https://airnow.gov/")) {
            boolean replaceBaseUrl = true;

            for (String alreadySetUrl : blacklistAirnowGov) {
                if (content.contains("https://airnow.gov/" + alreadySetUrl)) {
                    replaceBaseUrl = false;
                    break;
                }
            }

            if (replaceBaseUrl) {
                content = content.replace("https://airnow.gov/", "the AirNow website");
            }
        }

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(content);
        // The span covers the first occurrence of linkDisplayText in content; display text that is
        // not in content gets no span. It is looked up after the replacement above, so it must
        // survive that replacement to be linked.
        int startIndex = content.indexOf(linkDisplayText);
        int endIndex = startIndex + linkDisplayText.length();

        if (startIndex >= 0)
            stringBuilder.setSpan(new HyperlinkClickableSpan(linkUrl), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (content.contains("the AirNow website")) {
            // Only the site name is linked, not the whole replacement phrase. indexOf finds its
            // first occurrence, which may lie before the phrase if the name appears earlier in the
            // text.
            startIndex = content.indexOf("AirNow");
            endIndex = startIndex + "AirNow".length();

            stringBuilder.setSpan(new HyperlinkClickableSpan("https://airnow.gov/"), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (content.contains("smokesense@epa.gov")) {
            // Links the first occurrence of the contact address only, using the bare address as
            // the span's target.
            startIndex = content.indexOf("smokesense@epa.gov");
            endIndex = startIndex + "smokesense@epa.gov".length();

            stringBuilder.setSpan(new HyperlinkClickableSpan("smokesense@epa.gov"), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return stringBuilder;
    }

    /*
     * stylizeTextForType - Modifies the textview's look using the provided type.
     * Based around a switch statement with 7 manually defined cases.
     * Each of the cases uses a helper to manually attach the styling.  Text size e.t.c. is currently standardized for each type with defined text size constants.
     *
     * @param target - The text view we should attach the styling on
     * @param type - The JSON type that determines which case we should apply
     * */
    private void stylizeTextForType(TextView target, String type) {
        int typeKey;

        // Type strings are matched case-sensitively. Any type not listed gets key -1 and the
        // default content style.
        switch (type) {
            case "headerBullet":
                typeKey = 0;
                break;
            case "primaryHeader":
                typeKey = 1;
                break;
            case "secondaryHeader":
                typeKey = 2;
                break;
            case "tertiaryHeader":
                typeKey = 3;
                break;
            case "popupBullet":
                typeKey = 4;
                break;
            case "primaryPopup":
                typeKey = 5;
                break;
            case "SecondaryPopup":
                typeKey = 6;
                break;
            default:
                typeKey = -1;
                break;
        }

        switch(typeKey) {
            case 0:
                stylizeText(target, R.dimen.about_the_study_secondary_header_text_size_sp, 60, 10, 0);
                break;
            case 1:
            case 2:
                stylizeText(target, R.dimen.about_the_study_secondary_header_text_size_sp, 60, 60, 0);

                target.setTypeface(null, Typeface.BOLD);
                break;
            case 3:
                stylizeText(target, R.dimen.about_the_study_tertiary_header_text_size_sp, 30, 20, 20);

                target.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                target.setGravity(Gravity.LEFT);
                target.setTypeface(null, Typeface.BOLD);
                break;
            case 4:
                stylizeText(target, R.dimen.about_the_study_secondary_header_text_size_sp, 0, 0, 40);
                break;
            case 5:
                stylizeText(target, R.dimen.about_the_study_content_text_size_sp, 0, 0, 0);
                break;
            case 6:
                stylizeText(target, R.dimen.about_the_study_content_text_size_sp, 0, 0, 0);
                break;
            default:
                stylizeText(target, R.dimen.about_the_study_content_text_size_sp, 0, 0, 0);
                break;
        }
    }

    /*
     * stylizeText - Helper function shared by the styling cases in the 'stylizeTextForType' method
     * Attaches all styling that does not require defining a new view layout object
     *
     * @param target - The text view we should attach the styling on.
     * @param textSizeResourceID - Reference to a dimension file instance that contains the size of the text.
     * @param topPadding - Custom padding setting for the top of the element
     * @param bottomPadding - Custom padding setting for the bottom of the element
     * @param leftOffset - Custom padding setting for the left, added to a static 30 offset
     * */
    private void stylizeText(TextView target, int textSizeResourceID, int topPadding, int bottomPadding, int leftOffset) {
        // getDimension already returns pixels scaled for the screen. Setting the size in PX keeps
        // it from being scaled a second time, as an SP unit would do.
        target.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeResourceID));
        target.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.White));
        int p = 30;
        // The left padding is 30 plus leftOffset, and the right padding is always 30. For example,
        // popupBullet gets 70 px on the left and tertiaryHeader gets 50 px. Top and bottom are
        // passed through unchanged, in pixels.
        target.setPadding(p + leftOffset, topPadding, p, bottomPadding);
    }
}
