// Stand-in for Play services' app indexing Thing (not served): the page a user views. Nothing
// reads it back, so its name and URL are not kept.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    public static class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
