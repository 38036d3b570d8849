// Stand-in for Firebase instance id's InstanceIdResult (com.google.firebase.iid, not on Maven
// Central).
package com.google.firebase.iid;

/**
 * Lacks the library's getId.
 */
public interface InstanceIdResult {
    String getToken();
}
