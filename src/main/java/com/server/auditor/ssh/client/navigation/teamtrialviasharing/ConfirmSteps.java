package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Transitions out of PasswordEntered. TeamCreated comes from onDone, CreationFailed from
 * onTrialInfo, and ConnectionLost from onContinue; no other table lists these three.
 */
final class ConfirmSteps extends Lambda<Unit> implements Function1<o.g.a.c
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.a_2<TeamTrialIntent.PasswordEntered>, Unit> {

    static final ConfirmSteps instance = new ConfirmSteps();

    ConfirmSteps() {
        super(1);
    }

    @Override
    public Unit invoke(o.g.a.c<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.a_2<TeamTrialIntent.PasswordEntered> receiver) {
        receiver.b(o.g.a.d.a_4.a(TeamTrialState.TeamCreated.class),
                new ConfirmToInvalid(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.NotLoggedIn.class),
                new ConfirmToReview(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.LoggedIn.class),
                new ConfirmToLoading(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.CreationFailed.class),
                new ConfirmToSuccess(receiver));

        receiver.b(o.g.a.d.a_4.a(TeamTrialState.ConnectionLost.class),
                new ConfirmToFinish(receiver));

        return Unit.INSTANCE;
    }
}
