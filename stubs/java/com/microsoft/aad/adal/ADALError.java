// Stand-in for ADAL's ADALError (com.microsoft.aad.adal, not on Maven Central): the error codes the
// app tells apart.
package com.microsoft.aad.adal;

/**
 * Four of the library's many codes.
 */
public enum ADALError {
    AUTH_FAILED_CANCELLED,
    AUTH_FAILED_NO_TOKEN,
    AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED,
    NO_NETWORK_CONNECTION_POWER_OPTIMIZATION
}
