/*
 * Acts as the view for DowngradeToPersonalViewModel. The model calls showLoading, hideLoading,
 * showSuccessScreen, showConnectionError or showErrorScreen, and each one either swaps the step
 * fragment in the container or ends the activity. Back presses are passed to the model instead of
 * finishing the activity directly.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeContract
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeToPersonalViewModel

/**
 * Hosts the switch to a personal account: a progress while the server ends the team trial, then
 * the set-up step (RESULT_OK) or the offline step with its retry.
 */
class DowngradeToPersonalActivity : AppCompatActivity(), DowngradeContract.MainView {

    private lateinit var viewModel: DowngradeToPersonalViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.downgrade_to_personal_activity)
        // Scoped to the activity, so the same model survives a configuration change.
        viewModel = ViewModelProvider(this).get(DowngradeToPersonalViewModel::class.java)
        // This callback replaces the default finish on Back, so the model decides whether and how
        // the screen closes.
        onBackPressedDispatcher.addCallback(this) { viewModel.onBackClicked() }
        // The downgrade starts only on a first start, and a re-created activity does not start it
        // again.
        if (savedInstanceState == null) {
            viewModel.onCreate(this)
        }
    }

    override fun showLoading() {
        findViewById<View>(R.id.downgrade_progress).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<View>(R.id.downgrade_progress).visibility = View.GONE
    }

    override fun showSuccessScreen() {
        // The result is set before the step shows, so whichever way this activity later ends, the
        // caller sees RESULT_OK.
        setResult(Activity.RESULT_OK)
        showStep(SettingUpAccountFragment())
        // the step lasts as long as the account refresh that the downgrade started
        TermiusStorage.getInstance().bulkAccountResult.observe(this) { if (it != "processing") finish() }
    }

    override fun showConnectionError() {
        // The progress is hidden first, so the offline step is never shown with a spinner over it.
        hideLoading()
        showStep(FetchingAccountOfflineErrorFragment())
    }

    override fun showErrorScreen() {
        Toast.makeText(this, R.string.downgrade_failed, Toast.LENGTH_LONG).show()
        closeScreen()
    }

    override fun closeScreen() {
        finish()
    }

    private fun showStep(step: Fragment) {
        // A replace drops whatever step was there before, so the container always holds one step
        // at a time.
        supportFragmentManager.beginTransaction().replace(R.id.downgrade_container, step).commit()
    }
}
