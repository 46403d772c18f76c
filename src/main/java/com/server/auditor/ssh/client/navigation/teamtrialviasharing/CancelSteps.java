/*
 * Lists the two events accepted in Finished, the state reached through TeamCreated. Done, which
 * onDismiss sends, and Back both move to Dismissed with ShowSuccess, so either way the view's
 * finishWithSuccess receives the current groupId. Every other event leaves Finished unchanged.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.tinder.StateMachine;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CancelSteps extends Lambda<Unit> implements Function1<StateMachine.GraphBuilder
        <TeamTrialIntent, TeamTrialState, TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Finished>, Unit> {

    static final CancelSteps instance = new CancelSteps();

    CancelSteps() {
        super(1);
    }

    @Override
    public Unit invoke(StateMachine.GraphBuilder<TeamTrialIntent, TeamTrialState,
            TeamTrialEffect>.StateDefinitionBuilder<TeamTrialIntent.Finished> receiver) {
        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Done.class),
                new CancelToEmail(receiver));

        receiver.on(StateMachine.Matcher.Companion.any(TeamTrialState.Back.class),
                new CancelToSharing(receiver));

        return Unit.INSTANCE;
    }
}
