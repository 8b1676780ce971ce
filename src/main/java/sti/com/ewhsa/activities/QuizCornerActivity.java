/*
 * Builds the quiz screen from two fixed rows created in code and appended to quiz_corner_content.
 * Each row is a RelativeLayout holding a category icon, a label to its right and a right-aligned
 * arrow. The smoke smarts row gets a translucent white background and opens SmokeSmartsActivity
 * directly. The air quality 101 row checks the inherited weekIsAfterLast flag at click time and
 * either shows the deactivated dialog or requests AirQuality101Activity with the inherited loading
 * dialog. The icon gets a generated id before the label's RIGHT_OF rule refers to it, so the
 * stylize calls must stay in that order.
 */
package sti.com.ewhsa.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.joda.time.DateTime;

import sti.com.ewhsa.R;
import sti.com.ewhsa.utility.Utility;

public class QuizCornerActivity extends BaseActivity {

    /**
     * Target for the rows built by createQuizCornerRow; assigned in onCreate before any row is
     * added.
     */
    private LinearLayout content;
    private TextView title;

    /**
     * Called with the application context from BaseActivity, so FLAG_ACTIVITY_NEW_TASK is required
     * to start the activity. The caller is finished without a transition animation unless it is
     * null or exactly DashboardActivity.
     */
    public static void requestNewQuizCornerActivity(Context context, Activity activityToFinish) {
        Intent nextIntent = new Intent(context, QuizCornerActivity.class);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(nextIntent);
        if (activityToFinish != null && activityToFinish.getClass() != DashboardActivity.class) {
            activityToFinish.finish();
            activityToFinish.overridePendingTransition(0,0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewStub stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.activity_quiz_corner);
        stub.inflate();

        content = findViewById(R.id.quiz_corner_content);
        title = findViewById(R.id.quiz_corner_title);
        // The title is upper-cased with the default locale.
        title.setText(getString(R.string.quiz_corner_title).toUpperCase());

        // The third argument only changes the row background: false means transparent, true means
        // the WhiteOverlay20 color.
        createQuizCornerRow(
                getString(R.string.air_quality_101),
                "nav_icons_aq101",
                false
        );
        createQuizCornerRow(
                getString(R.string.smoke_smarts),
                "nav_icons_smoke_smarts",
                true
        );
    }

    private void createQuizCornerRow(String category, String imageName, boolean grayscale) {
        RelativeLayout container = new RelativeLayout(Utility.getApplicationContext());
        stylizeQuizCornerRowContainer(container, grayscale);

        ImageView categoryDescriptionImage = new ImageView(getApplicationContext());
        // The drawable is looked up by resource name, then loaded by the returned id.
        int drawableResourceId = Utility.getDrawableIdentifier(imageName);
        categoryDescriptionImage.setImageDrawable(ActivityCompat.getDrawable(getApplicationContext(), drawableResourceId));
        stylizeQuizCornerCategoryDescriptionImage(categoryDescriptionImage);
        container.addView(categoryDescriptionImage);

        TextView categoryText = new TextView(getApplicationContext());
        categoryText.setText(category);
        // The icon is passed so the label can be placed to its right; this needs the id set by
        // stylizeQuizCornerCategoryDescriptionImage.
        stylizeQuizCornerCategoryText(categoryText, categoryDescriptionImage);
        container.addView(categoryText);

        RelativeLayout arrowContainer = new RelativeLayout(Utility.getApplicationContext());
        stylizeQuizCornerArrowContainer(arrowContainer);
        ImageView arrow = new ImageView(Utility.getApplicationContext());
        arrow.setImageDrawable(ActivityCompat.getDrawable(Utility.getApplicationContext(), R.drawable.ic_greater_than));
        stylizeArrowImageView(arrow);
        arrowContainer.addView(arrow);
        // The click action is chosen by comparing the label with the smoke_smarts string, so both
        // must come from the same resource.
        if (category.equals(getString(R.string.smoke_smarts))) {
            container.setOnClickListener((View v) -> SmokeSmartsActivity.requestNewSmokeSmartsActivity(this));
        } else {
            container.setOnClickListener((View v) -> {
                // Read at click time, so the value fetched asynchronously in BaseActivity.onCreate
                // applies if it arrived before the tap.
                if (weekIsAfterLast) {
                    createAndShowFunctionDeactivatedDialog();
                } else {
                    AirQuality101Activity.requestNewAirQuality101Activity(
                            getApplicationContext(),
                            Utility.getUniqueDeviceID(),
                            loading,
                            this,
                            DateTime.now(),
                            0,
                            this
                    );
                }
            });
        }

        // Added last; its ALIGN_PARENT_RIGHT rule places it at the right edge regardless of order.
        container.addView(arrowContainer);

        content.addView(container);
    }

    /**
     * The row height comes from a dimension resource and its width fills the parent.
     */
    private void stylizeQuizCornerRowContainer(RelativeLayout container, boolean grayscale) {
        container.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Utility.getDimension(R.dimen.observations_category_container_dp)
        ));

        container.setVerticalGravity(Gravity.CENTER_VERTICAL);
        if (grayscale) {
            container.setBackgroundColor(ContextCompat.getColor(Utility.getApplicationContext(), R.color.WhiteOverlay20));
        } else {
            container.setBackgroundColor(ContextCompat.getColor(Utility.getApplicationContext(), R.color.Transparent));
        }
    }

    private void stylizeQuizCornerCategoryDescriptionImage(ImageView categoryDescriptionImage) {
        // The generated id is what the label's RIGHT_OF rule refers to.
        categoryDescriptionImage.setId(Utility.generateViewId());
        RelativeLayout.LayoutParams categoryDescriptionImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        categoryDescriptionImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        categoryDescriptionImageParams.setMargins(Utility.getDimension(R.dimen.observations_category_left_padding_dp), 0, Utility.getDimension(R.dimen.observations_category_right_padding_dp), 0);
        categoryDescriptionImage.setLayoutParams(categoryDescriptionImageParams);
    }

    private void stylizeQuizCornerCategoryText(TextView categoryText, View precedingElement) {
        RelativeLayout.LayoutParams categoryTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        categoryTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        categoryTextParams.addRule(RelativeLayout.RIGHT_OF, precedingElement.getId());
        categoryText.setLayoutParams(categoryTextParams);
        // The size is applied in raw pixels, so the value from getDimensionResource is used
        // without further scaling.
        categoryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.getDimensionResource(R.dimen.observations_category_text_size_sp).floatValue());
        categoryText.setTextColor(ContextCompat.getColor(Utility.getApplicationContext(), R.color.White));
    }

    private void stylizeQuizCornerArrowContainer(RelativeLayout arrowContainer) {
        // 150 raw pixels wide, not scaled by density, and as tall as the row.
        RelativeLayout.LayoutParams arrowContainerParams = new RelativeLayout.LayoutParams(150, ViewGroup.LayoutParams.MATCH_PARENT);
        arrowContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowContainer.setLayoutParams(arrowContainerParams);
        arrowContainer.setVerticalGravity(Gravity.CENTER_VERTICAL);
        arrowContainer.setId(Utility.generateViewId());
    }

    private void stylizeArrowImageView(ImageView arrowImageView) {
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowImageView.setLayoutParams(imageViewParams);
        // Only horizontal padding; vertical placement comes from the CENTER_VERTICAL rule.
        arrowImageView.setPadding(Utility.getDimension(R.dimen.observations_arrow_image_left_right_padding_dp), 0, Utility.getDimension(R.dimen.observations_arrow_image_left_right_padding_dp), 0);
    }

    /**
     * A separate copy is needed here because BaseActivity's version is private. OK and cancel both
     * dismiss the dialog, while the neutral button opens deactivated_dialog_url in a browser.
     */
    private void createAndShowFunctionDeactivatedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.deactivated_dialog_text)
                .setPositiveButton(getResources().getString(R.string.deactivated_dialog_ok_text), (parentDialogInterface, i) -> parentDialogInterface.dismiss())
                .setNeutralButton(getResources().getString(R.string.deactivated_dialog_url_text), (parentDialogInterface, i) -> {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.deactivated_dialog_url)));
                    startActivity(browserIntent);
                }).setOnCancelListener(parentDialogInterface -> parentDialogInterface.dismiss());

        AlertDialog alert = builder.create();
        alert.show();
    }
}
