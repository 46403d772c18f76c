/*
 * Backs the debug panel by reading and writing the "was_data_shared" boolean in the insensitive
 * key-value repository. It also stores or resets the survey last-review date, marks the device
 * rooted and unshares groups. Each action runs in presenterScope, and onFirstViewAttach asks the
 * view for its listeners before loading the stored flag into the checkbox.
 */
package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.hostngroups.GroupSharingHelper
import com.server.auditor.ssh.client.repositories.SurveyLastReviewDateRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class DebugPanelPresenter: MvpPresenter<DebugPanelView>() {
    private val keyValueRepository: KeyValueRepository = TermiusStorage.getInstance().insensitiveKeyValueRepository
    /**
     * Review-date storage goes through this repository, which is given Dispatchers.IO.
     */
    private val reviewDateRepository = SurveyLastReviewDateRepository(keyValueRepository, Dispatchers.IO)

    /**
     * Passes no timestamp, so what gets written is decided by the repository's default.
     */
    fun resetLastReviewDate() {
        presenterScope.launch {
            reviewDateRepository.updateLastReviewDate()
        }
    }

    fun setRooted() {
        presenterScope.launch {
            TermiusApplication.setDeviceRooted()
        }
    }

    fun unshareEverything() {
        presenterScope.launch {
            GroupSharingHelper().unshareEverything()
        }
    }

    fun removeWasSharedFlag() {
        presenterScope.launch {
            keyValueRepository.edit().apply {
                remove("was_data_shared")
                apply()
            }

            // The checkbox listener then calls updateWasSharedFlag(false), which writes nothing
            // because the key is gone, so the flag stays absent rather than stored as false.
            viewState.updateWasSharedFlagCheckbox(false)
        }
    }

    fun updateWasSharedFlag(wasShared: Boolean) {
        presenterScope.launch {
            // A false value is only written when the flag has already been stored
            if (wasShared || keyValueRepository.contains("was_data_shared")) {
                keyValueRepository.edit().apply {
                    putBoolean("was_data_shared", wasShared)
                    apply()
                }
            }
        }
    }

    override fun onFirstViewAttach() {
        viewState.initViews()

        presenterScope.launch {
            // An absent key reads as false, so the checkbox cannot tell a missing flag from a
            // stored false.
            val wasShared = keyValueRepository.getBoolean("was_data_shared", false)
            viewState.updateWasSharedFlagCheckbox(wasShared)
        }
    }

    fun rememberLastReviewDate() {
        presenterScope.launch {
            // Stores the current epoch time in milliseconds as the last review date.
            reviewDateRepository.updateLastReviewDate(System.currentTimeMillis())
        }
    }
}
