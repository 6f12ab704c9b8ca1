/*
 * Casts the activity's Application to MyApplication and asks it to destroy its banner for that
 * activity. The cast throws ClassCastException under any other Application class.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;

import com.mivotia.powerrangers.Activity.MyApplication;

/**
 * Runs as the home screen closes: the shared banner view is destroyed.
 */
public class SessionCleaner {

    public static void clean(Activity activity) {
        ((MyApplication) activity.getApplication()).destroyAdView(activity);
    }
}
