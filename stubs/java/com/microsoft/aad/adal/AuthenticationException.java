// Stand-in for ADAL's AuthenticationException (com.microsoft.aad.adal, not on Maven Central).
package com.microsoft.aad.adal;

import java.util.HashMap;
import java.util.List;

public class AuthenticationException extends Exception {

    private final ADALError code;

    AuthenticationException(ADALError code, String message) {
        super(message);
        this.code = code;
    }

    public ADALError getCode() {
        return code;
    }

    /** The HTTP status of the failed service call: the stand-in makes none, so 0. */
    public int getServiceStatusCode() {
        return 0;
    }

    /** The headers of the failed service call: the stand-in makes none, so null. */
    public HashMap<String, List<String>> getHttpResponseHeaders() {
        return null;
    }
}
