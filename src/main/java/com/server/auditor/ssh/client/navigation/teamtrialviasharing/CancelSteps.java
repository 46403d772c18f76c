package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Transitions out of Finished, reached after the success screen. Done comes from onDismiss and
 * Back from onBack; both end the flow with success.
 */
final class CancelSteps extends Lambda<Unit> implements Function1<o.g.a.c
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.a_2<TeamTrialIntent.Finished>, Unit> {

    static final CancelSteps instance = new CancelSteps();

    CancelSteps() {
        super(1);
    }

    @Override
    public Unit invoke(o.g.a.c<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.a_2<TeamTrialIntent.Finished> receiver) {
        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Done.class),
                new CancelToEmail(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Back.class),
                new CancelToSharing(receiver));

        return Unit.INSTANCE;
    }
}
