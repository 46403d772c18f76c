package com.server.auditor.ssh.client.models

/**
 * The account states that UserAccountInteractorImpl builds from the stored account data. The
 * countdowns are -1 when the period has ended or is unknown; daysProgress is the share of the
 * period still remaining, in percent.
 */
sealed class UserAccount

class EmptyUserAccount : UserAccount()

class NoAccessUserAccount : UserAccount()

class FreeUserAccount : UserAccount()

/** An account with a paid or granted period (premium, GitHub student or teacher, team). */
open class PremiumAccount(
    val isValid: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val daysProgress: Int
) : UserAccount()

class StudentAccount(isValid: Boolean, daysLeft: Long, hoursLeft: Long, minutesLeft: Long, daysProgress: Int) :
    PremiumAccount(isValid, daysLeft, hoursLeft, minutesLeft, daysProgress)

class TeacherAccount(isValid: Boolean, daysLeft: Long, hoursLeft: Long, minutesLeft: Long, daysProgress: Int) :
    PremiumAccount(isValid, daysLeft, hoursLeft, minutesLeft, daysProgress)

class TeamOwnerAccount(
    isValid: Boolean, daysLeft: Long, hoursLeft: Long, minutesLeft: Long, daysProgress: Int,
    val name: String
) : PremiumAccount(isValid, daysLeft, hoursLeft, minutesLeft, daysProgress)

class TeamMemberAccount(
    isValid: Boolean, daysLeft: Long, hoursLeft: Long, minutesLeft: Long, daysProgress: Int,
    val name: String,
    val owner: String
) : PremiumAccount(isValid, daysLeft, hoursLeft, minutesLeft, daysProgress)

class TrialAccount(
    isValid: Boolean, daysLeft: Long, hoursLeft: Long, minutesLeft: Long, daysProgress: Int,
    val teamName: String = ""
) : PremiumAccount(isValid, daysLeft, hoursLeft, minutesLeft, daysProgress)

class TeamTrialInfo(
    val isPersonalSubscriptionExpired: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val daysProgress: Int,
    val name: String,
    val membersCount: String
)

/** A team trial: [trialData] counts down the trial, [teamInfo] describes the team. */
class TeamTrialAccount(val hasAccess: Boolean, val trialData: PremiumAccount, val teamInfo: TeamTrialInfo) : UserAccount()
