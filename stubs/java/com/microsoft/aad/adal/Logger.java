// Stand-in for ADAL's Logger (com.microsoft.aad.adal, not on Maven Central): the stand-in writes no
// log lines, so the app's external logger is never called.
package com.microsoft.aad.adal;

public class Logger {

    public interface ILogger {
        void Log(String tag, String message, String additionalMessage, LogLevel level, ADALError errorCode);
    }

    /** No line is logged, so no level is ever given. */
    public enum LogLevel {
    }

    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void setExternalLogger(ILogger externalLogger) {
    }
}
