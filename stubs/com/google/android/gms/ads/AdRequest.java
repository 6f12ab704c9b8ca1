// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest and its Builder. There is no
// ad server here, so a request carries nothing and every load ends in ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        /**
         * The device id is ignored, since no request ever reaches a server.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
