/*
 * Stand-in for MoPub's MoPubErrorCode (com.mopub.mobileads), which is not served here.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * MoPub defines many more codes.
     */
    NO_FILL
}
