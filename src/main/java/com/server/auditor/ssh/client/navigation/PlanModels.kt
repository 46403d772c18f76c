/*
 * Small value types for the plan and team-trial screens: the resolved colour set of a plan page, a
 * team member's email, and a bare view holder for a member row.
 */
package com.server.auditor.ssh.client.navigation

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The six colours of a plan page, resolved (ChoosePlanFragment animates between them). */
data class PlanColors(
    val headerBackgroundColor: Int,
    val shadowColor: Int,
    val titleColor: Int,
    val contentBackgroundColor: Int,
    val bottomBackgroundColor: Int,
    val bottomShadowColor: Int
)

/** A member of the team that a team-trial owner would lose. */
data class TeamMember(val email: String)

class ExpiredMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
