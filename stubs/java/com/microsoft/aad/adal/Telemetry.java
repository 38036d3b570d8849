// Stand-in for ADAL's Telemetry (com.microsoft.aad.adal, not on Maven Central): the stand-in records
// no events, so the app's dispatcher is never called.
package com.microsoft.aad.adal;

public final class Telemetry {

    private static final Telemetry INSTANCE = new Telemetry();

    private Telemetry() {
    }

    public static Telemetry getInstance() {
        return INSTANCE;
    }

    public void registerDispatcher(IDispatcher dispatcher, boolean aggregationRequired) {
    }
}
