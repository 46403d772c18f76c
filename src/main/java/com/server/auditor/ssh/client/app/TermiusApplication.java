/*
 * Application subclass that stores itself in a static field at creation, so getTermiusAppContext
 * can serve the application context anywhere. It then sets up the keystore provider, the two
 * storage singletons and Fresco, in that order. The login and root flags are static volatile
 * fields, so a write from any thread is seen by later reads on others.
 */
package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

import keystore.AndroidKeyStoreProvider;

/**
 * The application: keeps the process-wide context that the rest of the app reaches statically,
 * and the process-wide login and device flags.
 */
public class TermiusApplication extends Application {

    private static TermiusApplication instance;
    private static volatile boolean deviceRooted;
    private static volatile boolean loginRequired;
    private static volatile boolean reLoginRequired;
    private static volatile boolean loginInProgress;

    public static Context getTermiusAppContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    public static void setDeviceRooted() {
        // Only ever set to true; nothing in this class clears it.
        deviceRooted = true;
    }

    public static void setLoginRequired(boolean required) {
        loginRequired = required;
    }

    public static void setReLoginRequired(boolean required) {
        reLoginRequired = required;
    }

    public static void setLoginInProgress(boolean inProgress) {
        loginInProgress = inProgress;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so anything the following init calls reach through getTermiusAppContext finds
        // it.
        instance = this;
        // The keystore ciphers ask for the "AndroidKeyStore" provider (see stubs/).
        AndroidKeyStoreProvider.install();
        TermiusStorage.init(this);
        // Runs after TermiusStorage.init, so TermiusStorage.getInstance is already set when
        // SAFactory and its helpers are made.
        SAFactory.init(this);
        // the drawee views (survey emoji); the pipeline decodes in Java, no native libraries
        Fresco.initialize(this, null, null, false);
    }
}
