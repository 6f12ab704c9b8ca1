// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdScrollView: an empty row, since
// no native ads ever load here.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class NativeAdScrollView extends LinearLayout {
    /**
     * The manager and type are ignored here, so no ads are laid out.
     */
    public NativeAdScrollView(Context context, NativeAdsManager nativeAdsManager, NativeAdView.Type type) {
        super(context);
    }
}
