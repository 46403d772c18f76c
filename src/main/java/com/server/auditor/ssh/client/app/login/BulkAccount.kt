/*
 * Holds the account as parsed from a login reply. The account part is non-null, while the trial,
 * student, personal plan, team plan and team are nullable. Times stay strings and are not parsed
 * here.
 */
package com.server.auditor.ssh.client.app.login

// The account as the login reply gives it (RemoteLoginClient.handleFinalResponse); enums come as their names.

data class BulkAccount(
    val trial: TrialInfo?,
    val student: StudentInfo?,
    val personalSubscription: PersonalSubscription?,
    val teamSubscription: TeamSubscription?,
    val account: AccountInfo,
    val team: TeamInfo?
)

data class TrialInfo(
    val isActive: Boolean,
    val validUntil: String,
    val createdAt: String,
    val downgradedFrom: String,
    val trialType: String
)

data class StudentInfo(val isActive: Boolean, val validUntil: String, val createdAt: String, val login: String)

data class PeriodInfo(val from: String, val until: String)

/**
 * PersonalSubscription and TeamSubscription have the same fields but share no type, so code that
 * handles both must treat each class on its own.
 */
data class PersonalSubscription(
    val planType: String,
    val refunded: Boolean,
    val autoRenew: Boolean,
    val revokable: Boolean,
    val cancelable: Boolean,
    val reactivatable: Boolean,
    val verbosePlanName: String,
    val platform: String,
    val updatedAt: String,
    val currentPeriod: PeriodInfo,
    val validUntil: String,
    val createdAt: String,
    val status: String,
    val now: String
)

data class TeamSubscription(
    val planType: String,
    val refunded: Boolean,
    val autoRenew: Boolean,
    val revokable: Boolean,
    val cancelable: Boolean,
    val reactivatable: Boolean,
    val verbosePlanName: String,
    val platform: String,
    val updatedAt: String,
    val currentPeriod: PeriodInfo,
    val validUntil: String,
    val createdAt: String,
    val status: String,
    val now: String
)

data class EncryptionInfo(val encryptionSchema: String)

data class FeatureFlags(val showCreateTeamPromotions: Boolean, val showBell: Boolean)

/**
 * As a data class, two instances are equal only if every field is, including "now", so replies
 * that differ only in server time compare unequal. The team field here is a number, while
 * BulkAccount.team holds the team's details.
 */
data class AccountInfo(
    val id: Int,
    val userId: Int,
    val isEmailConfirmed: Boolean,
    val needToUpdateSubscription: Boolean,
    val proMode: Boolean,
    val twoFactorAuth: Boolean,
    val team: Int,
    val encryption: EncryptionInfo,
    val featureFlags: FeatureFlags,
    val expiredScreenType: String,
    val updatedAt: String,
    val registeredAt: String,
    val now: String,
    val planType: String,
    val userType: String,
    val countryCode: String,
    val currentPeriod: PeriodInfo,
    val fullName: String,
    val company: String,
    val address: String,
    val teamDisplayName: String
)

data class TeamInfo(
    val id: Int,
    val owner: String,
    val ownerName: String,
    val isOwner: Boolean,
    val membersCount: Int,
    val slotsCount: Int,
    val name: String,
    val teamPermissions: List<String>,
    val encryptionSchemaVersion: String
)
