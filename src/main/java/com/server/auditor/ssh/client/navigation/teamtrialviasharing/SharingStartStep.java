/*
 * Lists the events accepted in Init, the machine's initial state. start sends Start, which loops
 * back to Init with ShowSharingIntro; that effect's handler routeHostWithTeam then sends
 * OnboardingRequired, TeamHostWithGroup or TeamHostWithoutGroup, which are also registered here.
 * No other state accepts Start, so a repeated start call after Init has been left changes the
 * presenter's fields but not the state.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SharingStartStep extends Lambda<Unit> implements Function1<StateMachine.GraphBuilder<TeamTrialIntent,
        TeamTrialState, TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Init>, Unit> {

    static final SharingStartStep instance = new SharingStartStep();

    SharingStartStep() {
        super(1);
    }

    @Override
    public Unit invoke(StateMachine.GraphBuilder<TeamTrialIntent, TeamTrialState, TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Init> receiver) {
        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Start.class),
                new StartToSharingIntro(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.OnboardingRequired.class),
                new StartToHostTeam(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.TeamHostWithGroup.class),
                new StartToPasswordCheck(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.TeamHostWithoutGroup.class),
                new StartToEmailStep(receiver));
        return Unit.INSTANCE;
    }
}
