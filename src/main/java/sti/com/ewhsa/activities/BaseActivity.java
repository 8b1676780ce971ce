/*
 * Shared base for the app's screens. It locks portrait orientation, tints the status bar, sets up
 * the toolbar and navigation drawer, creates a non-cancelable spinner dialog and asynchronously
 * fetches the weekIsAfterLast flag. Subclasses call super.onCreate first and then inflate their
 * own layout into the layout_stub view of activity_nav. Choosing a drawer item cancels pending API
 * requests, dismisses the dialog and starts the chosen screen through its static request method.
 * While weekIsAfterLast is true, the observations, badges and weekly summary items show a
 * deactivated dialog instead. Back closes the drawer first, then hides a visible slider view, and
 * otherwise falls back to the default behavior.
 */
package sti.com.ewhsa.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.joda.time.DateTime;

import sti.com.ewhsa.R;
import sti.com.ewhsa.data.APIService;
import sti.com.ewhsa.utility.Utility;
import sti.com.ewhsa.utility.UtilitySingleton;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate; setDrawerState relies on it and must run after onCreate.
     */
    private DrawerLayout drawerLayout;

    /**
     * Spinner shared with the static request methods, which show and dismiss it; package-private
     * so subclasses such as QuizCornerActivity can pass it on.
     */
    ProgressDialog loading = null;

    /**
     * Starts true, so the gated drawer items show the deactivated dialog until the request in
     * onCreate succeeds with a body other than "true"; on failure it stays true.
     */
    public Boolean weekIsAfterLast = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tint the status bar with a translucent white overlay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.WhiteOverlay20));
        }

        // Every subclass is locked to portrait through this call.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // activity_nav supplies the toolbar, drawer, navigation view and the layout_stub that
        // subclasses inflate into after this method returns.
        setContentView(R.layout.activity_nav);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Draws the toolbar icon to match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        // Disable icon tinting so the drawer icons keep the colors defined in the menu
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        loading = new ProgressDialog(this);
        loading.setCancelable(false);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        try {
            final BaseActivity me = this;
            APIService.weekIsAfterLast(new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.d("weekIsAfterLast", "succeeded");

                    // Boolean.valueOf(String) is true only for "true", ignoring case; any other
                    // body, including an empty one, sets false and enables the gated items. The
                    // callback is asynchronous, so a tap before it arrives still sees the prior
                    // value.
                    me.weekIsAfterLast = Boolean.valueOf(responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("weekIsAfterLast", "failed");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing the drawer consumes the press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        // The slider view may be absent from a layout. When it is present and visible, back slides
        // it down and hides it instead of leaving the screen.
        View v = findViewById(R.id.slider);
        if (v != null) {
            if (v.getVisibility() == View.VISIBLE) {
                Animation objAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.anim_down);
                v.startAnimation(objAnimation);
                v.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * LOCKED_CLOSED keeps the drawer shut and stops it from being swiped open; UNLOCKED restores
     * normal opening.
     */
    public void setDrawerState(boolean isEnabled) {
        if (isEnabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }else{
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        //Stop any Requests if running
        APIService.cancelAllRequests();
        // Dismissed alongside the cancel, so a spinner shown by a cancelled load is closed here.
        loading.dismiss();

        // The dashboard is never finished from here: a null caller opens the next screen on top of
        // it, while other screens pass themselves to be finished by the request method. Home
        // therefore finishes the current screen and does nothing on the dashboard.
        Activity caller = this instanceof DashboardActivity ? null : this;

        int id = item.getItemId();
        if (id == R.id.nav_home) {
            if (caller != null) caller.finish();
        } else if (id == R.id.nav_observations) {
            if (weekIsAfterLast) {
                createAndShowFunctionDeactivatedDialog();
            } else {
                // The observation time is stored as now before the observations screen is
                // requested.
                UtilitySingleton.setObsTime(DateTime.now());
                ObservationsActivity.requestNewObservationsActivity(getApplicationContext(), Utility.getUniqueDeviceID(), loading, caller, this, DateTime.now(), 0);
            }
        }else if (id == R.id.nav_nearme) {
            NearMeActivity.requestNearMeActivity(getApplicationContext(), Utility.getUniqueDeviceID(), loading, caller, this);
        }else if (id == R.id.nav_myprofile) {
            MyProfileActivity.requestNewMyProfileActivity(getApplicationContext(),Utility.getUniqueDeviceID(),loading, caller);
        } else if (id == R.id.nav_badges) {
            if (weekIsAfterLast) {
                createAndShowFunctionDeactivatedDialog();
            } else {
                BadgesActivity.requestNewBadgesActivity(loading, caller);
            }
        } else if (id == R.id.nav_weekly_summary) {
            if (weekIsAfterLast) {
                createAndShowFunctionDeactivatedDialog();
            } else {
                WeeklySummaryActivity.requestNewWeeklySummaryActivity(getApplicationContext(),Utility.getUniqueDeviceID(),loading, caller);
            }
        } else if (id == R.id.nav_about_the_study) {
            AboutTheStudyActivity.requestNewAboutTheStudyActivity(getApplicationContext(), caller);
        }else if (id == R.id.nav_quiz_corner) {
            QuizCornerActivity.requestNewQuizCornerActivity(getApplicationContext(), caller);
        }else if (id == R.id.nav_wcid) {
            WCIDActivity.requestNewWCIDActivity(getApplicationContext(), caller);
        }

        // The drawer is closed after every choice, including the gated ones that only show a
        // dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Removes the toolbar navigation icon, so the drawer can no longer be opened from the toolbar;
     * swiping still works unless setDrawerState(false) is called.
     */
    void hideMenu() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setNavigationIcon(null);
    }

    /**
     * OK and cancel both just dismiss the dialog; the neutral button opens the
     * deactivated_dialog_url string in a browser through ACTION_VIEW.
     */
    private void createAndShowFunctionDeactivatedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.deactivated_dialog_text)
                .setPositiveButton(getResources().getString(R.string.deactivated_dialog_ok_text), (parentDialogInterface, i) -> parentDialogInterface.dismiss())
                .setNeutralButton(getResources().getString(R.string.deactivated_dialog_url_text), (parentDialogInterface, i) -> {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.deactivated_dialog_url)));
                    startActivity(browserIntent);
                })
                .setOnCancelListener(DialogInterface::dismiss);

        AlertDialog alert = builder.create();
        alert.show();
    }
}
