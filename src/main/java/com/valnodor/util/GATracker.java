package com.valnodor.util;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GATracker {

    public static void trackScreen(Context context, String screen) {
        // The cast requires an Activity context; any other Context throws ClassCastException.
        FirebaseAnalytics.getInstance(context).setCurrentScreen((Activity) context, GAMatcher.getScreenName(screen), null);
    }
}
