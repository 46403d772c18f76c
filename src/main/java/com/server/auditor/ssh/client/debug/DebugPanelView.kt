/*
 * Declares the commands that the debug panel's presenter sends its view: set up the views, and
 * show the was-shared flag in its checkbox.
 */
package com.server.auditor.ssh.client.debug

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

/**
 * Both commands are kept in the view state, so a recreated view gets its listeners and the
 * checkbox state again (onFirstViewAttach runs only once per presenter).
 */
interface DebugPanelView : MvpView {
    @AddToEndSingle
    fun initViews()

    @AddToEndSingle
    fun updateWasSharedFlagCheckbox(wasShared: Boolean)
}
