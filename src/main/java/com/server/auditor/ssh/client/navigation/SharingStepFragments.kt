/*
 * Five sharing steps share one layout and one show method. Each step attaches itself to the
 * activity's presenter when its view is created, and the presenter calls it back with the data to
 * show. The message, host list and buttons are set on every callback, so a later callback replaces
 * what an earlier one showed.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.Host

// The steps of GroupSharingActivity. Each takes its data from the activity's GroupSharingPresenter
// through one attach method; confirming runs the presenter's pending step. The presenter's onCancel
// ends the flow with RESULT_OK (the activity's onStartLoading) and showSharingInfo ends it cancelled
// (onShowDialog): Done and Cancel call them so.

abstract class SharingStepFragment : Fragment(R.layout.sharing_step_fragment_layout) {
    /**
     * Looked up on every access, and because it is scoped to the activity, every step gets the
     * same presenter, which outlives step swaps.
     */
    protected val presenter: GroupSharingPresenter
        get() = ViewModelProvider(requireActivity()).get(GroupSharingPresenter::class.java)

    /**
     * requireView throws when the step has no view, so this may only run between onViewCreated and
     * the view's destruction.
     */
    protected fun show(message: String, hosts: List<Host>, confirmText: Int, onConfirm: () -> Unit, cancellable: Boolean = true) {
        val view = requireView()
        view.findViewById<TextView>(R.id.sharing_step_message).text = message
        // Each host takes one line: its title, or its address when the title is null, or an empty
        // line when both are null.
        view.findViewById<TextView>(R.id.sharing_step_hosts).text = hosts.joinToString("\n") { it.title ?: it.address.orEmpty() }
        view.findViewById<Button>(R.id.sharing_confirm_button).apply {
            setText(confirmText)
            setOnClickListener { onConfirm() }
        }
        view.findViewById<Button>(R.id.sharing_cancel_button).apply {
            // The final steps pass false, which hides the cancel button and leaves only Done.
            visibility = if (cancellable) View.VISIBLE else View.GONE
            setOnClickListener { presenter.showSharingInfo() }
        }
    }
}

/** Asks before the group is shared. */
class SharingCancelledFragment : SharingStepFragment(), GroupSelectListener {
    /**
     * Attaching registers this step as the group listener, and the presenter then calls
     * onGroupSelected.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = presenter.attachSharingDetailsView(this)

    /**
     * No hosts are listed here; the message alone names the group and its nested host count.
     */
    override fun onGroupSelected(selectedGroup: GroupDBModel) = show(
        getString(R.string.share_group_confirmation, selectedGroup.title, selectedGroup.countAllNestedHosts),
        emptyList(), R.string.share_group, { presenter.confirmPendingAction() })
}

/** Lists the hosts that are about to move into the group. */
class SharingLoadingStoppedFragment : SharingStepFragment(), GroupHostsListener {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = presenter.attachSharingHostsView(this)

    /**
     * The hosts that are about to move fill the list under the message.
     */
    override fun onGroupHosts(selectedGroup: GroupDBModel, hosts: List<Host>) = show(
        getString(R.string.move_hosts_confirmation, selectedGroup.title), hosts, R.string.move_hosts,
        { presenter.confirmPendingAction() })
}

/** Hosts that connect through jump hosts outside the group: the jump hosts move in and take its sharing. */
class SharingClearedFragment : SharingStepFragment(), MoveHostsListener {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only this step makes the learn-more button visible.
        view.findViewById<View>(R.id.sharing_learn_more_button).apply {
            visibility = View.VISIBLE
            setOnClickListener { presenter.openLearnMoreLink() }
        }
        presenter.attachHostsMoveView(this)
    }

    /**
     * The message names the jump hosts, their titles joined with commas and a null title shown as
     * empty, together with the target group; the list shows the other hosts.
     */
    override fun onHostsMoved(target: GroupDBModel, hosts: List<Host>, otherHosts: List<Host>) = show(
        getString(R.string.move_chain_hosts_confirmation, hosts.joinToString { it.title.orEmpty() }, target.title),
        otherHosts, R.string.move_hosts, { presenter.confirmPendingAction() })
}

/** The hosts were moved. */
class SharingRetryFragment : SharingStepFragment(), HostsWithChainView {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = presenter.attachHostsWithChainView(this)

    /**
     * A final step: Done calls onCancel, and the cancel button is hidden.
     */
    override fun onHostsToMove(group: GroupDBModel, hosts: List<Host>) =
        show(getString(R.string.hosts_moved_message, group.title), hosts, R.string.done, { presenter.onCancel() }, false)
}

/** The group is shared. */
class SharingDialogHiddenFragment : SharingStepFragment(), GroupActionListener {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = presenter.attachSharingStatusView(this)

    /**
     * The message repeats the group's title and nested host count once sharing is done.
     */
    override fun onGroupAction(selectedGroup: GroupDBModel) = show(
        getString(R.string.group_shared_message, selectedGroup.title, selectedGroup.countAllNestedHosts),
        emptyList(), R.string.done, { presenter.onCancel() }, false)
}
