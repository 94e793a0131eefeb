/*
 * Stand-in for Google's App Indexing API (Play services are not served here): start only logs
 * the action, and nothing is sent anywhere.
 */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Object API = "AppIndex.API";

    public static final class AppIndexApi {
        public static void start(GoogleApiClient client, Action action) {
            Log.i("AppIndex", action.toString());
        }
    }
}
