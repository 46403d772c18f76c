/*
 * Records that the trial promo has been shown by storing a true flag in the key-value repository.
 */
package com.server.auditor.ssh.client.preferences;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class TrialPromoMarker {
    private final KeyValueRepository preferences;

    public TrialPromoMarker(KeyValueRepository insensitiveKeyValueRepository) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        this.preferences = insensitiveKeyValueRepository;
    }

    /**
     * Only ever writes true, so nothing in this class clears the flag.
     */
    public final Object markTrialPromoShown(Continuation<? super Unit> continuation) {
        SharedPreferences.Editor edit = preferences.edit();
        Intrinsics.checkExpressionValueIsNotNull(edit, "editor");
        edit.putBoolean("IS_TRIAL_PROMO_SHOWED", true);
        // Per SharedPreferences.Editor.apply, the in-memory value changes at once and the disk
        // write happens later without blocking the caller.
        edit.apply();
        return Unit.INSTANCE;
    }
}
