/*
 * A Moxy view: CreateDefaultSharedGroupPresenter decides what to show and calls into these
 * methods, which only toggle visibility, fill text and forward input. initView wires up the
 * inputs. Every call looks its view up again through find, so these methods may only be called
 * while the fragment has a view.
 */
package com.server.auditor.ssh.client.navigation.sharing

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItem
import com.server.auditor.ssh.client.models.teams.TeamMemberItem
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.MemberInvite
import com.server.auditor.ssh.client.presenters.sharing.CreateDefaultSharedGroupPresenter
import com.server.auditor.ssh.client.utils.SimpleTextWatcher
import com.server.auditor.ssh.client.views.sharing.defaultgroup.CreateDefaultSharedGroupView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The team's first shared group (FragmentNavigationContainerActivity, "createDefaultSharedGroupFeature"):
 * the group is created, and the owner of a team with no members invites them, up to the team's seats.
 */
class CreateDefaultSharedGroupFragment : MvpAppCompatFragment(R.layout.create_default_shared_group_layout),
    CreateDefaultSharedGroupView {

    /**
     * moxyPresenter keeps one presenter across configuration changes and attaches this fragment to
     * it as its view.
     */
    val presenter by moxyPresenter { CreateDefaultSharedGroupPresenter() }

    /**
     * requireView throws when there is no view, and !! throws if the id is not in the layout.
     */
    private fun <T : View> find(id: Int): T = requireView().findViewById<T>(id)!!

    override fun initView() {
        // Every edit passes the field's whole text to setGroupName.
        find<EditText>(R.id.invite_email).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) = presenter.setGroupName(editable.toString())
        })
        find<View>(R.id.invite_button).setOnClickListener {
            // Clears an earlier error before each new attempt.
            find<View>(R.id.default_group_error).visibility = View.GONE
            // Sets the role before calling onInvitePressed, using the spinner's label in lower
            // case; for example, "Admin" becomes "admin".
            presenter.setRole(find<Spinner>(R.id.role_selector).selectedItem.toString().lowercase())
            presenter.onInvitePressed()
        }
        find<View>(R.id.default_group_done_button).setOnClickListener { presenter.onDismissPressed() }
    }

    override fun showProgress() {
        find<View>(R.id.default_group_progress).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        find<View>(R.id.default_group_progress).visibility = View.GONE
    }

    override fun showError() {
        find<View>(R.id.default_group_error).visibility = View.VISIBLE
    }

    override fun finish() = requireActivity().finish()

    override fun enableInviteButton() {
        find<View>(R.id.invite_button).isEnabled = true
    }

    override fun disableInviteButton() {
        find<View>(R.id.invite_button).isEnabled = false
    }

    /**
     * Sending only disables the button; enableInviteButton is what brings it back.
     */
    override fun showInviteSending() = disableInviteButton()

    override fun updateInvites(list: List<MemberInvite>) {
        // One line per invite: the email, then the role in parentheses.
        find<TextView>(R.id.invites_list).text = list.joinToString("\n") { "${it.email} (${it.role})" }
        // Clearing the field fires the watcher set in initView, which passes an empty string to
        // setGroupName.
        find<EditText>(R.id.invite_email).text.clear()
    }

    override fun updateInvitesCounter(count: Int, limit: Int) {
        // Fills the string's two placeholders with count and limit; for example, 2 and 5.
        find<TextView>(R.id.invites_counter).text = getString(R.string.invites_counter, count, limit)
    }

    override fun showEmptyTeam() {
        find<View>(R.id.empty_team_message).visibility = View.VISIBLE
    }

    // the layout has one invite field, the count that the presenter asks for
    override fun setInviteFieldsCount(count: Int) = Unit

    override fun showInviteInput() {
        find<View>(R.id.invite_email).visibility = View.VISIBLE
    }

    override fun showRoleSelector() {
        find<View>(R.id.role_selector).visibility = View.VISIBLE
    }

    override fun showInviteHint() {
        find<View>(R.id.invite_hint).visibility = View.VISIBLE
    }

    override fun showTeamMembers(members: List<TeamMemberItem>) {
        find<TextView>(R.id.team_members).text = members.joinToString("\n") { it.email }
    }

    override fun showCreatedGroups(groups: List<HostGroupItem>) {
        // One line per group, using the title of each item's group.
        find<TextView>(R.id.created_groups).text = groups.joinToString("\n") { it.group.title }
    }
}
