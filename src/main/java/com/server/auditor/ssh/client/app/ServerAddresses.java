package com.server.auditor.ssh.client.app;

/**
 * Where the app's backend is: its REST base URL and its gRPC login target, read from system
 * properties that the start command and the tests set. No address is built in.
 */
public final class ServerAddresses {

    public static final String REST_BASE_URL = "app.server.rest";
    public static final String LOGIN_TARGET = "app.server.login";

    private ServerAddresses() {
    }

    public static String getRestBaseUrl() {
        return System.getProperty(REST_BASE_URL);
    }

    public static String getLoginTarget() {
        return System.getProperty(LOGIN_TARGET);
    }
}
