/*
 * Loads the user's earned badges and the full badge list, then opens a screen showing one block
 * per earned badge. requestNewBadgesActivity runs the user-badge request first and starts the
 * badge-list request only from its success callback, so the new activity opens only after both
 * requests succeed. Both lists travel to onCreate as JSON intent extras. onCreate counts each
 * badge the user holds, capped by getMaxShown, and adds a divider plus a block for every badge
 * with a nonzero count. Each block holds an icon, a title, a description and rows of up to five
 * colored circles, one circle per counted award.
 */
package sti.com.ewhsa.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.common.collect.Maps;
import com.google.common.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belronia.smokesense.model.Badge;
import com.belronia.smokesense.model.UserBadge;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sti.com.ewhsa.R;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.utility.Utility;

public class BadgesActivity extends BaseActivity {

    private static final String BADGES_ARG = "Badges";
    private static final String USER_BADGES_ARG = "UserBadges";

    /**
     * Row width for the circles in createBadgesContainer; a count of 12 gives rows of 5, 5 and 2.
     */
    private static final Integer MAX_BADGES_IN_ROW = 5;

    public static final Integer EXPLORER_BADGE_ID = 3;
    public static final Integer REPORTER_BADGE_ID = 4;
    public static final Integer WCID_BADGE_ID = 9;
    public static final Integer UPGRADE_BADGE_ID = 10;

    /**
     * Shows the given dialog, then chains two asynchronous requests. The dialog stays up until the
     * second request succeeds or either request fails. activityToFinish, when not null, is
     * finished only after the new activity has been started, so a failed load leaves the caller on
     * screen. An exception thrown while issuing either request is only printed, and the dialog is
     * not dismissed in that case.
     */
    public static void requestNewBadgesActivity(ProgressDialog loading, Activity activityToFinish) {
        loading.setMessage(Utility.getStringResource(R.string.loading_badges));
        loading.show();

        try {
            APIService.userBadgeGetByGuid(new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("async_task", "userBadgeGetByGuid succeeded");

                    // Captured by the inner handler; this list is passed on only once the badge
                    // list has also arrived.
                    List<UserBadge> userBadges = APIService.gson.fromJson(responseString,new TypeToken<ArrayList<UserBadge>>() {}.getType());

                    try {
                        APIService.badgeGetAll(new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.d("async_task", "badgeGetAll succeeded");
                                List<Badge> badgeList = APIService.gson.fromJson(responseString, new TypeToken<ArrayList<Badge>>() {}.getType());

                                // Started from the application context, which Android allows only
                                // with FLAG_ACTIVITY_NEW_TASK, hence the flag on the next line.
                                Intent nextIntent = new Intent(Utility.getApplicationContext(), BadgesActivity.class);
                                nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Both lists are turned back into JSON strings to fit in the
                                // intent extras; onCreate parses them with the same Gson instance
                                // and matching TypeTokens.
                                nextIntent.putExtra(USER_BADGES_ARG, APIService.gson.toJson(userBadges));
                                nextIntent.putExtra(BADGES_ARG, APIService.gson.toJson(badgeList));
                                Utility.getApplicationContext().startActivity(nextIntent);

                                loading.dismiss();

                                if (activityToFinish != null) {
                                    activityToFinish.finish();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.d("async_task", "badgeGetAll failed");
                                loading.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("async_task", "userBadgeGetByGuid failed");
                    loading.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewStub stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.activity_badges);
        stub.inflate();

        // Both extras are written by requestNewBadgesActivity under USER_BADGES_ARG and
        // BADGES_ARG.
        Bundle extras = getIntent().getExtras();

        String nextUserBadgesJSON = extras.getString(USER_BADGES_ARG);
        List<UserBadge> userBadges = APIService.gson.fromJson(nextUserBadgesJSON, new TypeToken<ArrayList<UserBadge>>() {}.getType());

        String nextBadgesJSON = extras.getString(BADGES_ARG);
        List<Badge> badges = APIService.gson.fromJson(nextBadgesJSON, new TypeToken<ArrayList<Badge>>() {}.getType());

        // Every listed badge starts at zero, so the get below always finds a value for a matched
        // badge. The keys are the same instances that getBadgeFromUserBadge returns from this
        // list.
        Map<Badge, Integer> mappedBadges = Maps.newHashMap();
        for (Badge b : badges) {
            mappedBadges.put(b, 0);
        }
        for (UserBadge ub : userBadges) {
            Badge nextBadge = getBadgeFromUserBadge(ub, badges);
            // Disabled badges, and badges missing from the list, are never counted and therefore
            // never shown.
            if (nextBadge != null && nextBadge.getEnabled()) {
                Integer badgeCount = mappedBadges.get(nextBadge);
                // A non-null getMaxShown caps the count: with a cap of 3, five awards of one badge
                // still count as 3. A null cap counts every award.
                if (nextBadge.getMaxShown() != null) {
                    if (badgeCount < nextBadge.getMaxShown()) {
                        mappedBadges.put(nextBadge, badgeCount + 1);
                    }
                } else {
                    mappedBadges.put(nextBadge, badgeCount + 1);
                }
            }
        }

        final LinearLayout layout = findViewById(R.id.badges_inner_linear_layout);
        // The map is a HashMap, so the blocks appear in its iteration order, not in the order of
        // the badge list.
        for (Badge b : mappedBadges.keySet()) {
            Integer badgeCount = mappedBadges.get(b);
            // Badges never earned, or capped at 0, keep a count of 0 and get no divider or block.
            if (badgeCount > 0) {
                layout.addView(createDivider());
                layout.addView(createBadgesContainer(b, badgeCount));
            }
        }
    }

    /**
     * Linear search returning the first badge whose id matches the user badge, or null when none
     * does.
     */
    private Badge getBadgeFromUserBadge(UserBadge ub, List<Badge> badges) {
        for (Badge b : badges) {
            if (ub.getBadgeID() == b.getBadgeID()) {
                return b;
            }
        }
        return null;
    }

    /**
     * The divider is inflated from the same template that createBadgesContainer uses for the badge
     * icon.
     */
    private View createDivider() {
        return Utility.inflateTemplate(getLayoutInflater(), R.layout.template_badges_big_badge_icon);
    }

    /**
     * Builds one block by adding the icon, title, description and circle rows to the template in
     * that order; count is at least 1 when called from onCreate.
     */
    private LinearLayout createBadgesContainer (Badge badge, Integer count) {
        LinearLayout badgesContainer = (LinearLayout) Utility.inflateTemplate(getLayoutInflater(), R.layout.template_badges_block);

        ImageView icon = (ImageView) Utility.inflateTemplate(getLayoutInflater(), R.layout.template_badges_big_badge_icon);
        icon.setImageDrawable(Utility.getMipmapDrawableByName(badge.getImageName()));
        badgesContainer.addView(icon);

        TextView title = (TextView) Utility.inflateTemplate(getLayoutInflater(), R.layout.template_badges_big_badge_title);
        title.setText(badge.getBadge());
        badgesContainer.addView(title);

        TextView description = (TextView) Utility.inflateTemplate(getLayoutInflater(), R.layout.template_badges_big_badge_description);
        description.setText(badge.getDescription());
        badgesContainer.addView(description);

        // Each outer pass starts a new row, and the update clause resets badgeRowCount. The inner
        // loop fills the row until it holds five circles or all count circles are placed. For a
        // count of 7, the first row gets circles 1 to 5 and the second gets 6 and 7. A count of 0
        // adds no rows.
        for (Integer circleCount = 0, badgeRowCount = 0; count > circleCount; badgeRowCount = 0) {
            LinearLayout badgeRowContainer = createBadgesRow();
            while (MAX_BADGES_IN_ROW > badgeRowCount && count > circleCount) {
                badgeRowContainer.addView(createCircle(badge));
                circleCount++;
                badgeRowCount++;
            }
            badgesContainer.addView(badgeRowContainer);
        }

        return badgesContainer;
    }

    /**
     * Full-width horizontal row with centered gravity, so a last row with fewer than five circles
     * sits in the middle.
     */
    private static LinearLayout createBadgesRow() {
        LinearLayout badgeRowContainer = new LinearLayout(Utility.getApplicationContext());
        badgeRowContainer.setOrientation(LinearLayout.HORIZONTAL);
        badgeRowContainer.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        badgeRowContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        return badgeRowContainer;
    }

    /**
     * Each circle gets the same dimension-resource padding on left/right and top/bottom, which
     * spaces the circles within a row.
     */
    private static ImageView createCircle(Badge badge) {
        ImageView circle = new ImageView(Utility.getApplicationContext());
        circle.setImageDrawable(getCircleDrawable(badge));
        circle.setPadding(
                Utility.getDimension(R.dimen.badge_circles_left_right_padding_dp), Utility.getDimension(R.dimen.badge_circles_top_bot_padding_dp),
                Utility.getDimension(R.dimen.badge_circles_left_right_padding_dp), Utility.getDimension(R.dimen.badge_circles_top_bot_padding_dp)
        );
        return circle;
    }

    /**
     * The drawable name is "circle_" followed by the badge color; a color of "red" looks up
     * "circle_red".
     */
    private static Drawable getCircleDrawable(Badge badge) {
        return Utility.getDrawableByName("circle_".concat(badge.getBadgeColor()));
    }
}
