package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Transitions out of Refreshed, reached after the offline screen. There are no login entries here
 * because Back moves on to Submitted, whose table handles them.
 */
final class FinishSteps extends Lambda<Unit> implements Function1<o.g.a.c
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.a_2<TeamTrialIntent.Refreshed>, Unit> {

    static final FinishSteps instance = new FinishSteps();

    FinishSteps() {
        super(1);
    }

    @Override
    public Unit invoke(o.g.a.c<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.a_2<TeamTrialIntent.Refreshed> receiver) {

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Retry.class),
                new FinishToTeam(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Cancel.class),
                new FinishToSharing(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Back.class),
                new FinishToGroup(receiver));

        return Unit.INSTANCE;
    }
}
