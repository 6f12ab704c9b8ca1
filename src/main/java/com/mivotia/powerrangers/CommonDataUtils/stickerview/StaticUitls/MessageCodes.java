/*
 * Holds compile-time constants only. Java inlines them into the classes that use them, so a
 * changed value takes effect only where those classes are compiled again.
 */
package com.mivotia.powerrangers.CommonDataUtils.stickerview.StaticUitls;

/**
 * Request and message codes, and the preference keys the remote update sets. The request codes
 * differ from the fixed ones SplashActivity.onActivityResult handles (9824, 111, 191, 292) and fit
 * in 16 bits, as the support library requires.
 */
public class MessageCodes {
    /**
     * Values run consecutively from 501 to 508. A new code must differ from all of them, since
     * onActivityResult tells returns apart only by this number.
     */
    public static final int MY_WORKS_REQUEST_CODE = 501;
    public static final int GALLERY_REQUEST_CODE = 502;
    public static final int CAMERA_REQUEST_CODE = 503;
    public static final int IDEAS_REQUEST_CODE = 504;
    public static final int STORAGE_PERMISSION = 505;
    public static final int SHARE_REQUEST_CODE = 506;
    public static final int STORE_REQUEST_CODE = 507;
    public static final int NOT_ALLOWED = 508;

    /**
     * Matched by exact text, so a change here must be made wherever the same preference is written
     * or read.
     */
    public static final String SERVICE_UNAVAILABLE = "service_unavailable";
    public static final String UPDATE_ENABLED = "update_enabled";
}
