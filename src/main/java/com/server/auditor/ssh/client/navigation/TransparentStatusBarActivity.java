/*
 * Base activity that makes the status bar transparent and gives subclasses two hooks they may
 * override: one for the status bar icon style and one for screen orientation.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the full-screen flows: the status bar is transparent over the screen's own background.
 */
public abstract class TransparentStatusBarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass gets the transparent bar as long as its own onCreate calls super.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /** Status bar style 1 is a light bar, whose icons are drawn dark; any other keeps them light. */
    protected int getSystemUiFlags(int statusBarStyle) {
        // For example, style 1 gives SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, while 0 or 2 give no flags.
        return statusBarStyle == 1 ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
    }

    /** The orientation that a screen keeps (ActivityInfo.SCREEN_ORIENTATION_*); unspecified unless it says. */
    protected int getScreenOrientationMode() {
        // Subclasses that need a fixed orientation override this and return another
        // SCREEN_ORIENTATION value.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
