// Stand-in for ADAL's PromptBehavior (com.microsoft.aad.adal, not on Maven Central).
package com.microsoft.aad.adal;

/**
 * Lacks the library's REFRESH_SESSION and FORCE_PROMPT.
 */
public enum PromptBehavior {
    Auto,
    Always
}
