// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd: only its MediaCacheFlag.
package com.facebook.ads;

public class NativeAd {
    public enum MediaCacheFlag {
        ALL
    }
}
