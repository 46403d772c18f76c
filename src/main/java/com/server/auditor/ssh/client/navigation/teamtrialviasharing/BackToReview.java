package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Host return with a group, possibly restored from savedGroupId: moves to EmailEntered with
 * ShowNameStep and showHostWithGroupSharingScreen.
 */
final class BackToReview extends Lambda<o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>>
        implements Function2<TeamTrialIntent.GroupSelected, TeamTrialState.ReturnToHostWithGroup,
        o.g.a.b.a_2.a_3<? extends TeamTrialIntent, ? extends TeamTrialEffect>> {
    BackToReview(o.g.a.c.a_2 scope) {
        super(2);
        this.scope = scope;
    }

    final o.g.a.c.a_2 scope;

    @Override
    public final o.g.a.b.a_2.a_3<TeamTrialIntent, TeamTrialEffect> invoke(
            TeamTrialIntent.GroupSelected $receiver, TeamTrialState.ReturnToHostWithGroup it) {
        return scope.c($receiver, TeamTrialIntent.EmailEntered.INSTANCE,
                TeamTrialEffect.ShowNameStep.INSTANCE);
    }
}
