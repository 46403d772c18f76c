/*
 * Holds both sides of the team-trial downgrade: the shared data comes in as BulkModelFullData, and
 * DeactivateTeamRequestBody goes out to postDeactivateTeamTrial, which answers
 * DeactivateTeamTrialResponse. The two record shapes differ, and the property names are the JSON
 * keys because RetrofitHelper's Gson sets no naming policy.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.app.login.PeriodInfo

/** A shared record as the server sends it: its id, its content (JSON), the group it lies in and its update time. */
class FullDataRecord(val id: Long, val content: String?, val group: RecordLink?, val updatedAt: String? = null)

/**
 * A record's group is read from a nested object, so it arrives as {"id": 7}, not as the bare 7
 * that DeactivateRecord carries.
 */
class RecordLink(val id: Long)

/** The data that the account shares with its team, which it keeps as personal data on leaving it. */
class BulkModelFullData(
    val groups: List<FullDataRecord>,
    val hosts: List<FullDataRecord>,
    val sshConfigs: List<FullDataRecord>,
    val telnetConfigs: List<FullDataRecord>,
    val snippets: List<FullDataRecord>,
    val proxies: List<FullDataRecord>,
    val sshIdentities: List<FullDataRecord>,
    val tags: List<FullDataRecord>
)

/** A personal record: the sealed content and its group's id. */
class DeactivateRecord(val id: Long, val content: String?, val group: Long?)

/**
 * It lists kinds, such as knownHosts and tagsOnHosts, that BulkModelFullData has no list for.
 */
class DeactivateTeamTerminalObjects(
    val groups: List<DeactivateRecord>,
    val sshConfigs: List<DeactivateRecord>,
    val telnetConfigs: List<DeactivateRecord>,
    val hosts: List<DeactivateRecord>,
    val identities: List<DeactivateRecord>,
    val keychains: List<DeactivateRecord>,
    val tags: List<DeactivateRecord>,
    val tagsOnHosts: List<DeactivateRecord>,
    val keychainsOnIdentity: List<DeactivateRecord>,
    val proxies: List<DeactivateRecord>,
    val snippets: List<DeactivateRecord>,
    val knownHosts: List<DeactivateRecord>,
    val shareByGroup: List<DeactivateRecord>,
    val dedicatedServiceTokens: List<DeactivateRecord>,
    val clientLevelSettings: List<DeactivateRecord>
)

class DeactivateTeamRequestBody(val terminalObjects: DeactivateTeamTerminalObjects)

/** The account (and its team, if it still has one) once the team trial has ended. */
class DeactivateTeamTrialResponse(val account: Account?, val team: Team?) {
    /**
     * Gson fills this class without running its constructor, so a missing planType reads as null
     * despite its type, and a missing proMode reads as false.
     */
    class Account(
        val planType: String,
        val now: String?,
        val userType: String?,
        val currentPeriod: PeriodInfo?,
        val authorizedFeatures: AuthorizedFeatures?,
        val expiredScreenType: String?,
        val proMode: Boolean
    )

    class AuthorizedFeatures(val showCreateTeamPromotions: Boolean?)

    class Team(val id: Int, val name: String, val owner: String, val slotsCount: Int) {
        /**
         * Maps the JSON key isOwner onto ownerFlag; when the key is absent, the field stays false.
         */
        @SerializedName("isOwner")
        private val ownerFlag: Boolean = false

        fun isOwner() = ownerFlag
    }
}
