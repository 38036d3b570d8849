// Stand-in for ADAL's AuthenticationException (com.microsoft.aad.adal, not on Maven Central).
package com.microsoft.aad.adal;

import java.util.HashMap;
import java.util.List;

public class AuthenticationException extends Exception {

    private final ADALError code;
    private final int serviceStatusCode;
    private final HashMap<String, List<String>> httpResponseHeaders;

    AuthenticationException(ADALError code, String message) {
        super(message);
        this.code = code;
        this.serviceStatusCode = 0;
        this.httpResponseHeaders = null;
    }

    public ADALError getCode() {
        return code;
    }

    /** The HTTP status of the failed service call; 0 when no call was made. */
    public int getServiceStatusCode() {
        return serviceStatusCode;
    }

    /** The headers of the failed service call; null when no call was made. */
    public HashMap<String, List<String>> getHttpResponseHeaders() {
        return httpResponseHeaders;
    }
}
