/*
 * Holds one row for TeamTrialFeatureAdapter, which fills its view as a TextView.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class OnboardingCardHolder(view: View) : RecyclerView.ViewHolder(view)
