/*
 * Stand-in for Google's App Indexing Action (Play services are not served here): a plain record
 * of what the app says the user views.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public static final String TYPE_VIEW = "view";

    private final String text;

    private Action(String text) {
        this.text = text;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type + " " + title + " " + webUrl + " " + appUri);
    }

    @Override
    public String toString() {
        return text;
    }
}
