/*
 * Stand-in for Google's GoogleApiClient (Play services are not served here): a client that is
 * built and connected in name only, and contacts nothing.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

public class GoogleApiClient {

    public void connect() {
        Log.i("GoogleApiClient", "connect: stand-in, nothing contacted");
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
