/*
 * Reports the stored expired-screen type to the Callback and lets a caller subscribe a Kotlin
 * function to changes in the same repository. reportExpiredScreenType reads the value once, while
 * registerPreferenceListener wraps the function in a PreferenceChangeListener so that later
 * preference changes reach it. Neither method suspends.
 */
package com.server.auditor.ssh.client.preferences;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ExpiredScreenChecker {
    public static final Companion Companion = new Companion(null);

    private final KeyValueRepository preferences;
    private final Callback callback;

    public interface Callback {
        void onExpiredScreenType(String expiredScreenType);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public ExpiredScreenChecker(KeyValueRepository insensitiveKeyValueRepository, Callback callback) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        preferences = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    /**
     * Whether the key is missing or holds null, the callback receives an empty string rather than
     * null.
     */
    public final Object reportExpiredScreenType(Continuation<? super Unit> continuation) {
        String expiredScreenType = preferences.getString("expired_screen_type", "");
        if (expiredScreenType == null) {
            expiredScreenType = "";
        }
        Intrinsics.checkNotNullExpressionValue(expiredScreenType, "insensitiveKeyValueRepos\u2026Y_STRING) ?: EMPTY_STRING");
        callback.onExpiredScreenType(expiredScreenType);
        return Unit.INSTANCE;
    }

    /**
     * A null function registers null instead of a wrapper. A new wrapper is created on each call
     * and is not kept in any field.
     */
    public final Object registerPreferenceListener(Function2<? super SharedPreferences, ? super String, Unit> function2, Continuation<? super Unit> continuation) {
        preferences.registerOnSharedPreferenceChangeListener(function2 != null ? new PreferenceChangeListener(function2) : null);
        return Unit.INSTANCE;
    }
}
