/*
 * A debug screen whose switch and buttons each forward one user action to the presenter. The
 * presenter owns the stored state and pushes the checkbox value back through
 * updateWasSharedFlagCheckbox. Both view callbacks run their work in launchWhenStarted, so the
 * synthetic view references are touched only once the fragment is at least started.
 */
package com.server.auditor.ssh.client.debug

import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import kotlinx.android.synthetic.main.debug_panel_fragment_layout.*
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class DebugPanelFragment: MvpAppCompatFragment(R.layout.debug_panel_fragment_layout), DebugPanelView {
    /**
     * Moxy creates and keeps this presenter, and its onFirstViewAttach calls initViews.
     */
    val presenter by moxyPresenter { DebugPanelPresenter() }

    override fun updateWasSharedFlagCheckbox(wasShared: Boolean) {
        // Setting isChecked triggers the listener installed in initViews whenever the value
        // changes, so the presenter gets updateWasSharedFlag with the same value.
        lifecycleScope.launchWhenStarted {
            was_groups_shared.apply {
                isChecked = wasShared
            }
        }
    }

    override fun initViews() {
        lifecycleScope.launchWhenStarted {
            was_groups_shared
                .setOnCheckedChangeListener { _, isChecked ->
                    presenter.updateWasSharedFlag(isChecked)
                }

            remove_was_shared_flag_button
                .setOnClickListener {
                    presenter.removeWasSharedFlag()
                }

            unshare_everything
                .setOnClickListener {
                    presenter.unshareEverything()
                }

            // Stores the current time, while reset_last_review_date below calls the repository
            // without a time.
            remember_last_review_date
                .setOnClickListener {
                    presenter.rememberLastReviewDate()
                }

            reset_last_review_date
                .setOnClickListener {
                    presenter.resetLastReviewDate()
                }

            set_rooted
                .setOnClickListener {
                    presenter.setRooted()
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
