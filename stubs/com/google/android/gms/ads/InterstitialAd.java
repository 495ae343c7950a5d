/*
 * Stand-in for the ads SDK's interstitial ad, which no registry here serves: the app only declares
 * a field of this type.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
