// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: only the smart banner size.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
