/*
 * Lists the effects as data-less singleton objects, so each is one shared instance matched by
 * identity or type. Because the class is sealed, adding an effect makes every exhaustive when over
 * it fail to compile until the new case is handled.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/** What a transition of the flow's machine makes happen; TeamTrialViaSharingPresenter carries it out. */
sealed class TeamTrialEffect {
    object ShowSharingIntro : TeamTrialEffect()
    object ShowTeamSelection : TeamTrialEffect()
    object ShowHostSharing : TeamTrialEffect()
    object ShowGroupSelection : TeamTrialEffect()
    object ShowIntro : TeamTrialEffect()
    object Close : TeamTrialEffect()
    object ShowNextStep : TeamTrialEffect()
    object ShowPasswordEntry : TeamTrialEffect()
    object ShowEmptyName : TeamTrialEffect()
    object ShowLoading : TeamTrialEffect()
    object HideLoading : TeamTrialEffect()
    object ShowEmailStep : TeamTrialEffect()
    object ShowNameStep : TeamTrialEffect()
    object ShowPasswordRequirement : TeamTrialEffect()
    object ShowError : TeamTrialEffect()
    object ShowFinalStep : TeamTrialEffect()
    object ShowSuccess : TeamTrialEffect()
    object ShowPrevious : TeamTrialEffect()
    object ShowTrialWarning : TeamTrialEffect()
    object ShowInvalidEmail : TeamTrialEffect()
}
