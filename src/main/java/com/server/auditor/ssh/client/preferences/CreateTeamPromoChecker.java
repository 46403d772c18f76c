/*
 * Tells the Callback whether the create-team promo should show, based on a stored boolean flag.
 */
package com.server.auditor.ssh.client.preferences;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import kotlin.jvm.internal.Intrinsics;

public final class CreateTeamPromoChecker {
    private final Callback callback;
    private final KeyValueRepository preferences;

    public interface Callback {
        void onShowCreateTeamPromo(boolean show);
    }

    public CreateTeamPromoChecker(KeyValueRepository insensitiveKeyValueRepository, Callback callback) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        preferences = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    /**
     * If the flag was never written, the default true is passed, so the promo shows until
     * something stores false under that key.
     */
    public final void checkCreateTeamPromo() {
        callback.onShowCreateTeamPromo(this.preferences.getBoolean("authorized_feature_show_create_team_promo", true));
    }
}
