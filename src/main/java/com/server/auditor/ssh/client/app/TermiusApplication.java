package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the process-wide context that the rest of the app reaches statically.
 */
public class TermiusApplication extends Application {

    private static TermiusApplication instance;

    public static Context getTermiusAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
