/*
 * Writes the more-apps setting before MyApplication's own onCreate runs, so anything the parent
 * does at startup already reads the local address. A test can still overwrite the setting later.
 */
package com.mivotia.powerrangers.Activity;

import com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;

/**
 * Robolectric uses this in place of MyApplication in every test: the more-apps list is asked of
 * this machine (a port where nothing listens, unless a test starts the stand-in server and points
 * the setting at it), never of the address the code names.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        AppUtils.putStringPref(this, "more_apps_url", "http://localhost:9/moreapps/list.php");
        super.onCreate();
    }
}
