/* Stand-in for the Google ads consent library: the user's consent to personalized ads. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
