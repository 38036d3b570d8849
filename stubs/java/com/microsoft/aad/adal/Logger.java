// Stand-in for ADAL's Logger (com.microsoft.aad.adal, not on Maven Central): holds the app's
// external logger; the stand-in writes no log lines, so it is never called.
package com.microsoft.aad.adal;

public class Logger {

    public interface ILogger {
        void Log(String tag, String message, String additionalMessage, LogLevel level, ADALError errorCode);
    }

    public enum LogLevel {
        Error,
        Warn,
        Info,
        Verbose
    }

    private static final Logger INSTANCE = new Logger();

    private ILogger externalLogger;

    public static Logger getInstance() {
        return INSTANCE;
    }

    public synchronized void setExternalLogger(ILogger externalLogger) {
        this.externalLogger = externalLogger;
    }
}
