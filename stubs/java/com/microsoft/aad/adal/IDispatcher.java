// Stand-in for ADAL's IDispatcher (com.microsoft.aad.adal, not on Maven Central): receives
// telemetry events.
package com.microsoft.aad.adal;

import java.util.Map;

public interface IDispatcher {
    void dispatchEvent(Map<String, String> events);
}
