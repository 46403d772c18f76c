/*
 * Shows the screen after a team is created, where the user types member emails, picks a role and
 * sees the invite list, acting as the view for a fragment-scoped view model. onViewCreated gets an
 * activity-scoped navigation presenter and the screen view model, then hands this fragment, the
 * group id and the team name to updateFragmentView. Input flows out through listeners: the email
 * field, role spinner, add button and done button all call the view model. Results come back
 * through the view interface methods, which update the list, fields, spinner and header, and
 * several of them wait for the resumed state with launchWhenResumed.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.content.Context
import android.graphics.Typeface.BOLD
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialViaSharingPresenter
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialViaSharingView
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.SpanUtils
import com.server.auditor.ssh.client.presenters.teamtrial.SuccessfullyCreatedScreenViewModel
import com.server.auditor.ssh.client.repositories.teamtrial.GroupRepository.GroupData.GroupItemValues

class TeamTrialViaSharingTeamSuccessfullyCreatedFragment :
    Fragment(R.layout.team_trial_via_sharing_team_successfully_created_layout), TeamTrialViaSharingView {

    /**
     * Set in onViewCreated, so a back press before the view is created would hit an uninitialized
     * lateinit.
     */
    private lateinit var navigationPresenter: NavigationPresenter

    private lateinit var presenter: TeamTrialViaSharingPresenter

    /**
     * Created in setupViews, so updateInvitingMembersList only works after setupViews has run.
     */
    private lateinit var adapter: InviteMembersAdapter

    /**
     * Lazy because resources is only usable once the fragment is attached. Spinner positions index
     * into this array, so the spinner entries must be in the same order.
     */
    private val rolesLazy = lazy { resources.getStringArray(R.array.team_member_roles) }
    private val roles by rolesLazy

    override fun onBackPressed() {
        // Back goes to the trial info screen through the shared presenter instead of popping this
        // fragment.
        navigationPresenter.onTrialInfo()
    }

    /** Done: the navigation presenter ends the flow with the shared group. */
    override fun showEmptyListState() {
        navigationPresenter.onDismiss()
    }

    // The screen has no progress of its own: each invite's row shows its state.
    override fun hideProgress() = Unit

    override fun updateInvitingMembersList(list: MutableList<MemberInvite>) {
        // launchWhenResumed holds the update until the fragment is at least RESUMED, so a list
        // sent while paused is applied on resume.
        lifecycleScope.launchWhenResumed {
            with(adapter) {
                members.clear()
                members.addAll(list)
                // The whole list is replaced, so a full rebind is used instead of item-level
                // notifications.
                notifyDataSetChanged()
            }

            // Scroll down once the first member has been added
            if (list.size == 1) {
                // The target is twice the viewport height, for example 1600 px for an 800 px view,
                // aimed past the first screen so the new row comes into view.
                requireView().findViewById<NestedScrollView>(ViewIds.scroll_view)
                    .smoothScrollTo(0, requireView().findViewById<NestedScrollView>(ViewIds.scroll_view).height * 2)
            }
        }
    }

    override fun setupViews() {
        val itemSpacing =
            resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)

        adapter = InviteMembersAdapter()

        with(requireView().findViewById<RecyclerView>(ViewIds.emails_list)) {
            this.adapter = this@TeamTrialViaSharingTeamSuccessfullyCreatedFragment.adapter
            addItemDecoration(SpacingItemDecoration(0, itemSpacing))
            layoutManager = LinearLayoutManager(requireContext())
        }

        // Done does not navigate itself; it only tells the view model the list step is over.
        requireView().findViewById<AppCompatTextView>(ViewIds.done_button).setOnClickListener {
            presenter.onListEmpty()
        }

        requireView().findViewById<MaterialEditText>(ViewIds.new_team_member_field).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<MaterialButton>(ViewIds.add_another_member_button).apply {
                    val text =
                        requireView().findViewById<MaterialEditText>(ViewIds.new_team_member_field).text.toString()
                    val isEnabled =
                        with(text) {
                            // The add button is enabled only when the text has a non-whitespace
                            // character, so "  " leaves it disabled.
                            this.isNotBlank() && this.isNotEmpty()
                        }
                    this.isEnabled = isEnabled
                }
            }

        })

        requireView().findViewById<MaterialButton>(ViewIds.add_another_member_button).setOnClickListener {
            val memberEmail =
                requireView().findViewById<MaterialEditText>(ViewIds.new_team_member_field).text.toString()
            // The raw field text goes to the view model, which receives it unvalidated.
            presenter.onAddAnotherMemberButtonClicked(memberEmail)
        }

        requireView().findViewById<AppCompatSpinner>(ViewIds.member_role_spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) = Unit

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Maps the spinner position to a role name, so position 1 sends roles[1].
                    presenter.setRole(roles[position])
                }
            }

        // Focus and the soft keyboard are requested so the user can start typing an email straight
        // away.
        requireView().findViewById<MaterialEditText>(ViewIds.new_team_member_field).requestFocus()
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            requireView().findViewById<MaterialEditText>(ViewIds.new_team_member_field), InputMethodManager.SHOW_IMPLICIT
        )
    }

    override fun setupSubtitle() {
        val builder = SpannableStringBuilder(getString(R.string.create_team_promo_screen_team_created_subtitle))
        val result = SpanUtils.setSpanForSubstring(
            builder = builder,
            text = getString(R.string.create_team_promo_screen_team_created_subtitle_account_management),
            spanObj = StyleSpan(
                BOLD
            )
        )
        // Both phrases get bold spans inside the same subtitle, the second call building on the
        // result of the first.
        SpanUtils.setSpanForSubstring(
            builder = result,
            text = getString(R.string.create_team_promo_screen_team_created_subtitle_manage_team),
            spanObj = StyleSpan(
                BOLD
            )
        )

        requireView().findViewById<AppCompatTextView>(ViewIds.subtitle_text)
            .setText(builder, TextView.BufferType.SPANNABLE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Activity scope lets this fragment share the navigation presenter with the rest of the
        // flow. The full name is needed because the imported contract interface has the same
        // simple name.
        navigationPresenter = ViewModelProvider(requireActivity()).get(
            com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialViaSharingPresenter::class.java
        )

        // Missing arguments fall back to -1 and an empty name, and these are passed on to the view
        // model as they are.
        val groupId: Long = arguments?.getLong("sharingGroupId", -1) ?: -1
        val teamName: String = arguments?.getString("teamNameKey", "") ?: ""

        // Fragment scope keeps the view model across configuration changes, while
        // updateFragmentView rebinds it to each new view.
        presenter = ViewModelProvider(this).get(
            SuccessfullyCreatedScreenViewModel::class.java
        )

        presenter.updateFragmentView(this, groupId, teamName)
    }

    override fun initDefaultRole(rolePosition: Int) {
        lifecycleScope.launchWhenResumed {
            // Selecting a position goes through the listener set in setupViews, which sends the
            // matching role to the view model.
            requireView().findViewById<AppCompatSpinner>(ViewIds.member_role_spinner).setSelection(rolePosition)
        }
    }

    override fun clearTeamMemberEmailField() {
        lifecycleScope.launchWhenResumed {
            // Clearing the field also goes through the text watcher, which disables the add button
            // again.
            requireView().findViewById<MaterialEditText>(ViewIds.new_team_member_field).setText("")
        }
    }

    override fun showGroupInfo(valuesForGroupItem: GroupItemValues) {
        // Unlike the other updates this writes to the views right away, so it needs a live view
        // when called.
        requireView().findViewById<AppCompatTextView>(ViewIds.group_header_text).text =
            valuesForGroupItem.groupTitle
        requireView().findViewById<AppCompatTextView>(ViewIds.host_count_text).text =
            valuesForGroupItem.hostCountText
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
