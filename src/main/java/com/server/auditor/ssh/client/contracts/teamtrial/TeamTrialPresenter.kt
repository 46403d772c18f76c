/*
 * Declares the two calls the trial flow makes: a start with group id, team name and account
 * credentials, and a retry.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

/** Starts the team trial: the account (registered when needed), its team, the shared group. */
interface TeamTrialPresenter {
    fun startTeamTrial(groupId: Long, teamName: String, accountEmail: String, accountPassword: String)

    /** Repeats the request that failed last. */
    fun retryLastRequest()
}
