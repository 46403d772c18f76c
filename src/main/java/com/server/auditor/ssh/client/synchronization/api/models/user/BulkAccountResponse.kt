package com.server.auditor.ssh.client.synchronization.api.models.user

import com.server.auditor.ssh.client.app.login.AccountInfo
import com.server.auditor.ssh.client.app.login.PersonalSubscription
import com.server.auditor.ssh.client.app.login.StudentInfo
import com.server.auditor.ssh.client.app.login.TeamInfo
import com.server.auditor.ssh.client.app.login.TeamSubscription
import com.server.auditor.ssh.client.app.login.TrialInfo

/**
 * The account as the REST side sends it (the login's BulkAccount, each part optional).
 */
data class BulkAccountResponse(
    val trial: TrialInfo?,
    val student: StudentInfo?,
    val personalSubscription: PersonalSubscription?,
    val teamSubscription: TeamSubscription?,
    val account: AccountInfo?,
    val team: TeamInfo?
)
