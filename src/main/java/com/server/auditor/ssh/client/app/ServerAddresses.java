/*
 * Reads the backend addresses from JVM system properties; each getter returns null when its
 * property is not set.
 */
package com.server.auditor.ssh.client.app;

/**
 * Where the app's backend is: its REST base URL, its gRPC login target and the password-breach
 * range service's base URL, read from system properties that the start command and the tests set.
 * No address is built in.
 */
public final class ServerAddresses {

    /**
     * These constants are the property keys, not addresses; the getters pass them to
     * System.getProperty.
     */
    public static final String REST_BASE_URL = "app.server.rest";
    public static final String LOGIN_TARGET = "app.server.login";
    public static final String BREACH_RANGE_URL = "app.server.breach";

    private ServerAddresses() {
    }

    public static String getRestBaseUrl() {
        return System.getProperty(REST_BASE_URL);
    }

    public static String getLoginTarget() {
        return System.getProperty(LOGIN_TARGET);
    }

    public static String getBreachRangeUrl() {
        return System.getProperty(BREACH_RANGE_URL);
    }
}
