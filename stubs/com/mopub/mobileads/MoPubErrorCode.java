// Stand-in for MoPub SDK 5.x (com.mopub.mobileads.MoPubErrorCode); the custom-event API the app's
// interstitial event is written against is not served. No MoPub SDK runs here.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    UNSPECIFIED
}
