// Stand-in for ADAL's UserInfo (com.microsoft.aad.adal, not on Maven Central): the signed-in user.
package com.microsoft.aad.adal;

/**
 * Lacks the library's identity provider and password fields; only IDs and names.
 */
public class UserInfo {

    private final String userId;
    private final String displayableId;
    private final String givenName;
    private final String familyName;

    UserInfo(String userId, String displayableId, String givenName, String familyName) {
        this.userId = userId;
        this.displayableId = displayableId;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayableId() {
        return displayableId;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }
}
