/*
 * States are data-less singleton objects, so a state carries nothing itself and the flow's data
 * lives elsewhere. The sealed class lets a when cover every state exhaustively.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/** Where the flow stands: the states of TeamTrialViaSharingPresenter's machine. */
sealed class TeamTrialIntent {
    object Init : TeamTrialIntent()
    object Proceed : TeamTrialIntent()
    object GroupSelected : TeamTrialIntent()
    object GroupCreated : TeamTrialIntent()
    object EmailEntered : TeamTrialIntent()
    object PasswordEntered : TeamTrialIntent()
    object Submitted : TeamTrialIntent()
    object Refreshed : TeamTrialIntent()
    object Finished : TeamTrialIntent()
    object Dismissed : TeamTrialIntent()
    object Cancelled : TeamTrialIntent()
}
