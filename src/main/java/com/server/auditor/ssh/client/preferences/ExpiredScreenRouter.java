/*
 * Chooses which expired-screen state the Callback should show, based on a feature toggle and the
 * stored expired-screen type. The stored type is read only when team trial is enabled. The two
 * trial-owner values map to onTrialOwnerState, and every other path ends in onDefaultState. Each
 * call makes exactly one callback.
 */
package com.server.auditor.ssh.client.preferences;

import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.utils.FeatureToggleHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class ExpiredScreenRouter {
    private final FeatureToggleHelper featureToggleHelper;
    private final KeyValueRepository preferences;
    private final Callback callback;

    public interface Callback {
        void onDefaultState();

        void onTrialOwnerState(boolean withoutMembersAndSharedGroups);
    }

    public ExpiredScreenRouter(FeatureToggleHelper featureToggleHelper, KeyValueRepository insensitiveKeyValueRepository, Callback callback) {
        Intrinsics.checkNotNullParameter(featureToggleHelper, "featureToggleHelper");
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.featureToggleHelper = featureToggleHelper;
        preferences = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    /**
     * When the toggle is off, the preference is not read at all, and the method goes straight to
     * onDefaultState.
     */
    public final Object routeExpiredScreen(Continuation<? super Unit> continuation) {
        if (featureToggleHelper.isTeamTrialEnabled()) {
            String expiredScreenType = preferences.getString("expired_screen_type", "");
            if (expiredScreenType != null) {
                // Each case matches by hash and then confirms the exact string with equals. A
                // different string with the same hash therefore falls through to the default
                // state.
                switch (expiredScreenType.hashCode()) {
                    // For example, the stored value
                    // SUBSCRIBED_TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS produces
                    // onTrialOwnerState(true).
                    case -1847871511:
                        if (expiredScreenType.equals("SUBSCRIBED_TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS")) {
                            callback.onTrialOwnerState(true);
                            return Unit.INSTANCE;
                        }
                        callback.onDefaultState();
                        return Unit.INSTANCE;
                    case -1122160545:
                        // The plain owner type passes false, which separates it from the variant
                        // without members and shared groups.
                        if (expiredScreenType.equals("SUBSCRIBED_TRIAL_TEAM_OWNER")) {
                            callback.onTrialOwnerState(false);
                            return Unit.INSTANCE;
                        }
                        callback.onDefaultState();
                        return Unit.INSTANCE;
                    default:
                        callback.onDefaultState();
                        return Unit.INSTANCE;
                }
            }
            callback.onDefaultState();
            return Unit.INSTANCE;
        }
        callback.onDefaultState();
        return Unit.INSTANCE;
    }
}
