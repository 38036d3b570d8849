// Stand-in for ADAL's Telemetry (com.microsoft.aad.adal, not on Maven Central): holds the app's
// dispatcher; the stand-in records no events, so it is never called.
package com.microsoft.aad.adal;

public final class Telemetry {

    private static final Telemetry INSTANCE = new Telemetry();

    private IDispatcher dispatcher;

    private Telemetry() {
    }

    public static Telemetry getInstance() {
        return INSTANCE;
    }

    public synchronized void registerDispatcher(IDispatcher dispatcher, boolean aggregationRequired) {
        this.dispatcher = dispatcher;
    }
}
