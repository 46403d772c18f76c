/*
 * Reads the stored expired-screen type and pushes it to the Callback synchronously on each
 * notifyExpiredScreen call.
 */
package com.server.auditor.ssh.client.preferences;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import kotlin.jvm.internal.Intrinsics;

public final class ExpiredScreenNotifier {
    private final KeyValueRepository preferences;
    private final Callback callback;

    public interface Callback {
        void onExpiredScreenType(String expiredScreenType);
    }

    public ExpiredScreenNotifier(KeyValueRepository insensitiveKeyValueRepository, Callback callback) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        preferences = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    /**
     * Uses the same key as the other expired-screen readers. A missing or null value becomes an
     * empty string before the callback runs.
     */
    public final void notifyExpiredScreen() {
        String expiredScreenType = preferences.getString("expired_screen_type", "");
        if (expiredScreenType == null) {
            expiredScreenType = "";
        }
        Intrinsics.checkNotNullExpressionValue(expiredScreenType, "insensitiveKeyValueRepos\u2026ED_SCREEN_TYPE, \"\") ?: \"\"");
        callback.onExpiredScreenType(expiredScreenType);
    }
}
