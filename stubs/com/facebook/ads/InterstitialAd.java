// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd. There is no ad server:
// loadAd answers on the main thread through the listener's onError (no fill), so there is never
// an ad to show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * Always false here; the real class returns false only when no ad has loaded, and true once
     * one is shown.
     */
    public boolean show() {
        return false;
    }

    public void destroy() {
        adListener = null;
    }
}
