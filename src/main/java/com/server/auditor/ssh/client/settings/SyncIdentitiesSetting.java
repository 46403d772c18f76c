/*
 * Stores the sync-identities on/off setting in the key-value repository, under a key read from a
 * string resource.
 */
package com.server.auditor.ssh.client.settings;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.app.TermiusApplication;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class SyncIdentitiesSetting {
    private final KeyValueRepository preferences;

    public SyncIdentitiesSetting(KeyValueRepository insensitiveKeyValueRepository) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        this.preferences = insensitiveKeyValueRepository;
    }

    public final Object setSyncIdentitiesEnabled(boolean enabled, Continuation<? super Unit> continuation) {
        // The key is looked up from the application context on every call, so the stored entry
        // follows that resource's value. The write goes through apply and does not block.
        preferences.edit().putBoolean(
            TermiusApplication.getTermiusAppContext().getString(R.string.settings_key_sync_identities),
            enabled
        ).apply();
        return Unit.INSTANCE;
    }
}
