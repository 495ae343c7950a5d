/*
 * Stand-in for the ads SDK's request, which no registry here serves. The builder takes test
 * devices and builds a request that AdView.loadAd ignores.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
