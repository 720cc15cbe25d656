// Stand-in for MoPub's MoPubErrorCode (the MoPub SDK is not to be had here): the codes this project uses.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_NO_FILL
}
