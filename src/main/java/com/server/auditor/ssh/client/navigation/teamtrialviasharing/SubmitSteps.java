package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Transitions out of Submitted, reached after the error screen. Back emits Close, whose
 * checkTrialState passes a login state that this same table handles.
 */
final class SubmitSteps extends Lambda<Unit> implements Function1<o.g.a.c
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.a_2<TeamTrialIntent.Submitted>, Unit> {

    static final SubmitSteps instance = new SubmitSteps();

    SubmitSteps() {
        super(1);
    }

    @Override
    public Unit invoke(o.g.a.c<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.a_2<TeamTrialIntent.Submitted> receiver) {
        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Retry.class),
                new SubmitToEmail(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Cancel.class),
                new SubmitToPassword(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.Back.class),
                new SubmitToGroup(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.NotLoggedIn.class),
                new SubmitToReview(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.LoggedIn.class),
                new SubmitToLoading(receiver));

        return Unit.INSTANCE;
    }
}
