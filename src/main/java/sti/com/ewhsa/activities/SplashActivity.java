/*
 * On every resume, reads the installed version name, then a background task fetches the app's
 * store page and scans its script tags for a version written as [["x.y.z"]]. The task stores what
 * it finds in the shared latestVersion field, and onPostExecute compares it with currentVersion
 * part by part. A newer store version brings up an update dialog; otherwise, or when no version is
 * found, the dashboard opens.
 */
package sti.com.ewhsa.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import sti.com.ewhsa.utility.Utility;

public class SplashActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds this activity so the Exit lambda and the inner task can finish it or pass it on
     * without a qualified this.
     */
    Activity me = this;
    AlertDialog dialog;
    String currentVersion;
    String latestVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen repeats the whole check.
        checkForUpdate();
    }

    private void checkForUpdate() {
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            new GetLatestVersion().execute();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("update", "failed to get current version", e);
            // When the installed version cannot be read, the store lookup is skipped and the
            // dashboard opens at once.
            DashboardActivity.requestNewDashboardActivity(getApplicationContext(), Utility.getUniqueDeviceID(), this);
        }

    }

    private void showUpdateDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("A New Update is Available");

        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme opens the store listing for this package name.
                intent.setData(Uri.parse("market://details?id="+getBaseContext().getPackageName()));
                startActivity(intent);
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("Exit", (dialog,which) -> {
            me.finish();
        });

        // Not cancelable, so back or an outside tap cannot dismiss it and the user must pick
        // Update or Exit.
        builder.setCancelable(false);

        dialog = builder.show();
    }

    // Reads the latest published version number from the app's store page
    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                // Reset first so that a failed fetch or a page with no match leaves null, which
                // sends onPostExecute to the dashboard.
                latestVersion = null;

                Document doc = Jsoup.connect(Utility.outsideUrl("https://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())).get();
                Elements scripts = doc.getElementsByTag("script");
                for (Object script : scripts.toArray()) {
                    // Matches a script whose text contains a version in the form [["x.y.z"]], on
                    // any line. For example, [["1.4.2"]] and [["1.10.0"]] match.
                    if (Pattern.matches("(?s)(.*)\\[\\[\"\\d+\\.\\d+\\.\\d+\"\\]\\](.*)", script.toString())) {
                        Log.d("Success", "Yay!");
                        Pattern p = Pattern.compile("\\[\\[\"\\d+\\.\\d+\\.\\d+\"\\]\\]");
                        Matcher m = p.matcher(script.toString());

                        // Every match overwrites the last, so the final [["x.y.z"]] found wins;
                        // stripping brackets and quotes turns [["1.4.2"]] into 1.4.2.
                        while (m.find())
                            latestVersion = m.group().replaceAll("(\\[|\"|])", "");
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            // The returned object is always empty; the result travels through latestVersion
            // instead.
            return new JSONObject();
        }

        private int[] parseVersionNumber(String version) {
            // Splits on a literal dot, so "1.10.0" gives {1, 10, 0}; a part that is not an integer
            // throws NumberFormatException.
            String[] parts = version.trim().split("[.]");
            int[] versionNumbers = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                versionNumbers[i] = Integer.parseInt(parts[i].trim());
            }
            return versionNumbers;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // When no version was found, the dashboard opens as when the check is skipped.
            if(latestVersion != null) {
                int[] latestNumbers = parseVersionNumber(latestVersion);
                int[] currentNumbers = parseVersionNumber(currentVersion);
                // Compares major, then minor, then patch, and only the first three parts. For
                // example, latest 1.10.0 against current 1.9.3 has equal majors and 10 > 9, so the
                // dialog shows.
                if ((latestNumbers[0] > currentNumbers[0]) ||
                        (latestNumbers[0] == currentNumbers[0] && latestNumbers[1] > currentNumbers[1]) ||
                        (latestNumbers[0] == currentNumbers[0] && latestNumbers[1] == currentNumbers[1] && latestNumbers[2] > currentNumbers[2])) {
                    // Skips the dialog when the activity is already closing, for example after
                    // Exit.
                    if (!isFinishing()) {
                        showUpdateDialog();
                    }
                }else {
                    DashboardActivity.requestNewDashboardActivity(getApplicationContext(), Utility.getUniqueDeviceID(), me);
                }
            } else {
                DashboardActivity.requestNewDashboardActivity(getApplicationContext(), Utility.getUniqueDeviceID(), me);
            }
            super.onPostExecute(jsonObject);
        }
    }

}
