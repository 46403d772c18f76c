/*
 * Adapts a two-argument Kotlin function to the Android shared-preference change listener. It
 * passes the preferences and the changed key straight through.
 */
package com.server.auditor.ssh.client.preferences;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final Function2 callback;

    PreferenceChangeListener(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // The function must return a non-null value, or this check throws inside the change
        // notification.
        Intrinsics.checkNotNullExpressionValue(callback.invoke(preferences, key), "invoke(...)");
    }
}
