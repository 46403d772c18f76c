/*
 * Lists groups from the local database, filtered by the search text, and rebuilds the list after
 * each keystroke and again after a full sync on every resume. Each row shows its host count and
 * sharing state and offers two actions. Sharing opens GroupSharingActivity when there is a team,
 * and otherwise starts the team-trial flow, whose result is handled here. Moving sends to
 * GroupSharingActivity the jump hosts that the group's chained hosts use from outside the group.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialViaSharingFlowActivity
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.interfaces.TitleProvider
import com.server.auditor.ssh.client.utils.SimpleTextWatcher
import kotlinx.coroutines.launch

/**
 * The root groups with their nested host counts, synced with the server each time the screen
 * shows. A group's actions start GroupSharingActivity's flows.
 */
class GroupsFragment : Fragment(R.layout.groups_fragment_layout), TitleProvider {

    override fun getTitleResId() = R.string.groups

    /** A user without a team shares through the team trial: it ends with the group shared with the new team. */
    private val teamTrialViaSharing = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val groupId = result.data?.getLongExtra("groupIdForUpdate", -1L) ?: -1L
        // The group is read again from the database, so a deleted group or the -1 default yields
        // null.
        val group = SAFactory.getInstance().groupDBRepository.getGroup(groupId)
        // Only result 1002 with a group that still exists shows the toast; a cancel or any other
        // code shows nothing.
        if (result.resultCode == 1002 && group != null) {
            Toast.makeText(requireContext(), getString(R.string.group_shared_with_team, group.title), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Read fresh from the field each time, and requireView makes it valid only while the
     * fragment's view exists.
     */
    private val query: String
        get() = requireView().findViewById<EditText>(R.id.groups_search).text.toString()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every text change runs a new database search and replaces the whole adapter.
        view.findViewById<EditText>(R.id.groups_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) = showGroups()
        })
        // Opens the shared-group creation feature in the generic container activity by its action
        // name.
        view.findViewById<View>(R.id.new_shared_group_button).setOnClickListener {
            startActivity(Intent(requireContext(), FragmentNavigationContainerActivity::class.java)
                .setAction("createDefaultSharedGroupFeature"))
        }
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on each resume, so a team gained elsewhere shows the button on return.
        requireView().findViewById<View>(R.id.new_shared_group_button).visibility =
            if (TermiusStorage.getInstance().hasTeam()) View.VISIBLE else View.GONE
        // The list is rebuilt only after fullSync returns, so it reflects the synced database; the
        // launch is bound to the view's lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            SAFactory.getInstance().syncServiceHelper.fullSync()
            showGroups()
        }
    }

    private fun showGroups() {
        val groups = SAFactory.getInstance().groupDBRepository.searchGroups(query)
        requireView().findViewById<ListView>(R.id.groups_list).adapter =
            object : ArrayAdapter<GroupDBModel>(requireContext(), R.layout.group_item, groups) {
                // Rows are recycled, so bindRow sets every visibility, text and listener for each
                // group rather than relying on the row's previous state.
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val row = convertView ?: layoutInflater.inflate(R.layout.group_item, parent, false)
                    bindRow(row, groups[position])
                    return row
                }
            }
    }

    private fun bindRow(row: View, group: GroupDBModel) {
        row.findViewById<TextView>(R.id.group_title).text = group.title
        // A shared group adds a comma and the shared label after the formatted nested-host count;
        // an unshared one shows the count alone.
        val count = getString(R.string.group_hosts_count, group.countAllNestedHosts)
        row.findViewById<TextView>(R.id.group_hosts_count).text =
            if (group.isShared) "$count, ${getString(R.string.group_is_shared)}" else count
        row.findViewById<View>(R.id.share_group_button).apply {
            // A shared group has no share button, so sharing it a second time is not offered.
            visibility = if (group.isShared) View.GONE else View.VISIBLE
            setOnClickListener {
                // With a team, the sharing screen opens directly. Without one, the trial flow
                // starts with the group id, the sharing kind and the title, and its result returns
                // to teamTrialViaSharing.
                if (TermiusStorage.getInstance().hasTeam()) {
                    GroupSharingActivity.companion.openSharingScreen(requireActivity(), group)
                } else {
                    teamTrialViaSharing.launch(Intent(requireContext(), TeamTrialViaSharingFlowActivity::class.java)
                        .putExtra(TeamTrialViaSharingFlowActivity.GROUP_ID_KEY, group.idInDatabase)
                        .putExtra(TeamTrialViaSharingFlowActivity.SHARING_KEY, TeamTrialViaSharingFlowActivity.SharingType.GROUP_SHARING.name)
                        .putExtra(TeamTrialViaSharingFlowActivity.EDITOR_GROUP_NAME, group.title))
                }
            }
        }
        // hosts of the group that connect through jump hosts outside it
        val hosts = SAFactory.getInstance().hostDBAdapter.getItemsListByGroupId(group.idInDatabase)
        // The ids of the group's own hosts, kept as a set for membership tests. The host query
        // runs on every bind, including rebinds while scrolling.
        val inGroup = hosts.map { it.idInDatabase }.toSet()
        // Keeps the hosts whose chain reaches at least one host outside the group.
        val withChains = hosts.filter { host -> host.chainHostIds.any { it !in inGroup } }
        // For example, with hosts 1 and 2 in the group, host 1 chained through 5 and 2 and host 2
        // through 5 and 7, both hosts are kept and jumpHosts is [5, 7]. Host 2 is inside, and 5
        // appears once after distinct.
        val jumpHosts = withChains.flatMap { it.chainHostIds }.filter { it !in inGroup }.distinct()
        row.findViewById<View>(R.id.move_chain_hosts_button).apply {
            // The move button shows only when at least one jump host lies outside the group.
            visibility = if (jumpHosts.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener {
                val hostsToMove = jumpHosts.toTypedArray()
                // For a shared group, the screen also gets the ids of the chained hosts; for an
                // unshared group, only the jump hosts are passed.
                if (group.isShared) {
                    GroupSharingActivity.companion.openMoveChainHostsUpdateShared(this@GroupsFragment, group,
                        withChains.map { it.idInDatabase }.toTypedArray(), hostsToMove)
                } else {
                    GroupSharingActivity.companion.openMoveChainToGroupScreen(this@GroupsFragment, group, hostsToMove)
                }
            }
        }
    }
}
