// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdView: only its Type.
package com.facebook.ads;

public class NativeAdView {
    public enum Type {
        HEIGHT_120
    }
}
