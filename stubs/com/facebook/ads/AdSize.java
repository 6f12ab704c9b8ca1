// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize: only the 50 dp banner.
package com.facebook.ads;

public class AdSize {
    /**
     * Carries no width or height, unlike the SDK's AdSize, which reports both.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
