// Stand-in for ADAL's AuthenticationCallback (com.microsoft.aad.adal, not on Maven Central).
package com.microsoft.aad.adal;

public interface AuthenticationCallback<T> {
    void onSuccess(T result);

    void onError(Exception exc);
}
