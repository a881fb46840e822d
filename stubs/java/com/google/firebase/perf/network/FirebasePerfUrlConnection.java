package com.google.firebase.perf.network;

/**
 * Stand-in for Firebase Performance Monitoring's URL connection wrapper, which Maven Central does
 * not serve. The real one times the connection's requests and reports them; this one measures
 * nothing and hands the connection back for use as it is.
 */
public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /** The connection to use in place of connection (a URLConnection). */
    public static Object instrument(Object connection) {
        return connection;
    }
}
