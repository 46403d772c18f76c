/*
 * Feeds a RecyclerView three rows, one per string resource in features. Each row is a plain
 * TextView built in code rather than inflated.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R

/** The tablet's list of what a team brings: the onboarding cards' titles, one row each. */
class TeamTrialFeatureAdapter : RecyclerView.Adapter<OnboardingCardHolder>() {

    private val features = intArrayOf(
        R.string.create_team_promo_first_panel_title,
        R.string.create_team_promo_second_panel_title,
        R.string.create_team_promo_third_panel_title
    )

    override fun getItemCount() = features.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OnboardingCardHolder(TextView(parent.context).apply { setPadding(0, 16, 0, 16) })

    override fun onBindViewHolder(holder: OnboardingCardHolder, position: Int) {
        (holder.itemView as TextView).setText(features[position])
    }
}
