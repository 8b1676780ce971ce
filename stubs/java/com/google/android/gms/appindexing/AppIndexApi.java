// Stand-in for Play services' app indexing AppIndexApi (not served): reporting that a page is
// viewed goes nowhere here.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
