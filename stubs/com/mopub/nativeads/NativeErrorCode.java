// Stand-in for MoPub SDK 5.x (com.mopub.nativeads.NativeErrorCode). No MoPub SDK runs here.
package com.mopub.nativeads;

public enum NativeErrorCode {
    UNSPECIFIED
}
