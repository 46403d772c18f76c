/*
 * Shows a plan picker as two ViewPager2 pagers kept in step, a tab strip and a slide pager, above
 * a bottom sheet whose buttons and warnings change with the selected slide. The Moxy presenter
 * drives the fragment through ChoosePlanView calls: initSlides fills pages from createSlides,
 * setCanSwitchPlan and initExpiredType set shared state, and initViews then wires the adapters and
 * pagers. Scrolling calls selectPage, which animates the header, pager and bottom sheet colours
 * and then runs the page's updateAsCurrent to swap the bottom-sheet groups. BillingHelper is
 * created in onCreate, receives callbacks between onStart and onStop, and supplies the prices and
 * purchase flows. Most view work is deferred with launchWhenStarted, and every view lookup goes
 * through the findSubView cache.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.adapters.holders.BindableViewHolder
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.billing.BillingHelper
import com.server.auditor.ssh.client.billing.BillingView
import com.server.auditor.ssh.client.contracts.ChoosePlanView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.icons.group.GroupIcon
import com.server.auditor.ssh.client.icons.group.SharedGroupIcon
import com.server.auditor.ssh.client.presenters.teamtrial.ChoosePlanPresenter
import com.server.auditor.ssh.client.sftp.adapters.BaseListAdapter
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.MessageFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import org.greenrobot.eventbus.Subscribe

/**
 * Plays three roles for its collaborators: it is the presenter's ChoosePlanView, the BillingView
 * and the BillingHelper listener. Presenter calls that touch views are wrapped in
 * lifecycleScope.launchWhenStarted, so they wait until the fragment is at least started. Back
 * presses and the back button both go to presenter.onBackPressed rather than the default
 * navigation.
 */
class ChoosePlanFragment : MvpAppCompatFragment(R.layout.choose_plan_fragment_layout),
    BillingView,
    BillingHelper.Listener,
    ChoosePlanView {

    companion object

    /**
     * Maps a view id to the view found under the fragment's root. It is created lazily by
     * findSubView and emptied in onDestroyView, so a recreated view hierarchy is looked up again.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private val args: ChoosePlanFragmentArgs by navArgs()

    /**
     * Moxy creates the presenter on first use, passing the showBasicPlan navigation argument, so
     * args must be readable by then.
     */
    private val presenter by moxyPresenter { ChoosePlanPresenter(args.showBasicPlan) }

    /**
     * Assigned in onCreate and again whenever the presenter calls initBillingHelper. The purchase,
     * restore and price methods read it, so none of them may run before onCreate.
     */
    private lateinit var billingHelper: BillingHelper
    /**
     * replacePurchaseToRestoreButton sets this to true. From then on, both premium updateAsCurrent
     * functions show the restore button in place of the premium group. Nothing in this class sets
     * it back to false.
     */
    private var restoreMode = false
    /**
     * When false, the default page is 0, the premium slide after a single trial shows a close
     * icon, and the tab offset in initViews is halved.
     */
    private var canSwitchPlan = true

    /**
     * Created in onCreate, before any presenter callback can reach the update methods that forward
     * to it.
     */
    private lateinit var slidesPagerAdapter: SlidesPagerAdapter
    /**
     * Ordered page models, where the index is the pager position rather than the createSlides key.
     * The same list object is handed to TabsAdapter, and initViews copies its contents into
     * slidesPagerAdapter.
     */
    private val pages = ArrayList<TermiusTrialExpiredPageModel>()
    /**
     * -1 means no page has been selected yet, and getSelectedPageIndex then falls back to
     * getDefaultPageIndex. Otherwise it holds the last index accepted by selectPage.
     */
    private var selectedPage = -1

    /**
     * Start colours for the next colour animation. The -1 placeholders are never animated from,
     * because the first selectPage call takes the direct path and replaces them.
     */
    private var currentColors = PlanColors(-1, -1, -1, -1, -1, -1)
    /**
     * The running colour animation set, kept so the next page change can cancel it before starting
     * its own.
     */
    private var slideAnimatorSet: AnimatorSet? = null
    /**
     * True until the first accepted selectPage call, which applies colours with no animation and
     * forces selection even when the index has not changed.
     */
    private var isInitialPage = true

    /**
     * Null until the deferred block in initExpiredType runs. It is compared against the two
     * TRIAL_TEAM_OWNER strings to pick the default page and to choose which switch warnings
     * appear.
     */
    private var expiredType: String? = null
    /**
     * Set to the period string passed to billingHelper.purchase when a purchase starts.
     */
    private var selectedPeriod: String? = null

    /**
     * Assigned in onCreate. It is tied to this fragment's lifecycle, so it only takes back presses
     * while the fragment is started.
     */
    private lateinit var callback: OnBackPressedCallback

    /**
     * Turns the purchased sku into the period name that billingHelper.purchase takes. For example,
     * "monthly_v5_9.99" gives "monthly". Any other sku, including an empty one, gives "old", which
     * the restore button treats as a legacy purchase.
     */
    private fun mapSkuToPeriod(sku: String): String {
        return when (sku) {
            "annual_v5_99.00" -> "yearly"
            "monthly_v5_9.99" -> "monthly"
            else -> "old"
        }
    }

    /**
     * The colour fields hold color resource ids, resolved when a page is selected. viewType picks
     * the holder layout. updateAsCurrent sets up the bottom sheet once the page is current.
     */
    data class TermiusTrialExpiredPageModel(
        val viewType: Int,
        val text: String,
        val icon: Int,
        val textColor: Int,
        val backgroundColor: Int,
        val shadowColor: Int,
        val titleColor: Int,
        val contentBackgroundColor: Int,
        val bottomBackgroundColor: Int,
        val bottomShadowColor: Int,
        val isStatusBarLight: Boolean,
        val updateAsCurrent: () -> Unit
    )

    /**
     * Backs the main slide pager. Besides the page models, it caches team members and shared
     * groups so that data arriving before the team owner holder is bound is still shown at bind
     * time. It keeps weak references to the last bound holders so that later updates can be pushed
     * straight into them.
     */
    private class SlidesPagerAdapter : RecyclerView.Adapter<PlanHolder>() {

        /**
         * Filled by initViews from the fragment's pages list. No notify call follows, because the
         * adapter is attached to the pager only afterwards.
         */
        private val pageItems = ArrayList<TermiusTrialExpiredPageModel>()

        /**
         * Weak, so a detached holder can be collected. Prices sent through setPremiumPrices while
         * this is null or cleared are not cached and never reach a later holder.
         */
        private var premiumRef: WeakReference<PremiumPlanHolder>? = null
        /**
         * Holds the team owner holder even though the name says basic. Every team-list and error
         * update goes through it.
         */
        private var basicRef: WeakReference<TeamOwnerPlanHolder>? = null
        /**
         * Copy of the last list given to setTeamMembers, replayed at bind when it is not empty.
         */
        private val teamMembers = ArrayList<TeamMember>()
        /**
         * Copy of the last list given to setSharedGroups. Its contents, not a snapshot, are handed
         * to SharedGroupsAdapter, so a later setSharedGroups call changes the same list that
         * adapter holds.
         */
        private val sharedGroups = ArrayList<GroupListItem>()

        init {
            // Stable ids come from getItemId, which hashes the page title text.
            setHasStableIds(true)
        }

        /**
         * The view type is the slide key from createSlides, so onCreateViewHolder can pick the
         * layout from it.
         */
        override fun getItemViewType(position: Int): Int {
            return pageItems[position].viewType
        }

        /**
         * Returns the live list rather than a copy. initViews clears it and refills it in place.
         */
        fun getPageItems(): ArrayList<TermiusTrialExpiredPageModel> {
            return pageItems
        }

        override fun getItemCount(): Int = pageItems.size

        /**
         * Derived from the title string, so two pages with equal titles get equal ids.
         */
        override fun getItemId(position: Int) =
            pageItems[position].text.hashCode().toLong()

        /**
         * Each call inflates all four layouts with the pager as parent but not attached, and the
         * when below keeps only the one matching the view type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanHolder {
            val inflater = LayoutInflater.from(parent.context)

            val basicPlanView =
                inflater.inflate(
                    R.layout.basic_price_plan_fragment,
                    parent,
                    false
                )

            val premiumPlanView = inflater.inflate(
                R.layout.premium_price_plan_fragment,
                parent,
                false
            )

            val teamPlanView = inflater.inflate(
                R.layout.team_price_plan_fragment,
                parent,
                false
            )

            val teamOwnerPlanView = inflater.inflate(
                R.layout.team_trial_expired_plan_fragment,
                parent,
                false
            )
            // Keys 0 and 3 use the basic layout, 1 and 4 the premium layout, 2 the team layout and
            // 5 the team owner layout. Any other value gets a plain holder over the basic layout.
            return when (viewType) {
                0 -> BasicPlanHolder(basicPlanView)
                3 -> BasicPlanHolder(basicPlanView)
                2 -> TeamStandardPlanHolder(teamPlanView)
                5 -> TeamOwnerPlanHolder(teamOwnerPlanView)
                1 -> PremiumPlanHolder(premiumPlanView)
                4 -> PremiumPlanHolder(premiumPlanView)

                else -> PlanHolder(basicPlanView)
            }
        }

        /**
         * The adapter keeps only the most recently bound team owner and premium holders. Both
         * progress wheels are reset to visible on every bind; lists that came before the bind are
         * shown then.
         */
        override fun onBindViewHolder(holder: PlanHolder, position: Int) {
            // Binding a team owner page replaces the weak reference, so later list pushes go to
            // this holder.
            if (holder is TeamOwnerPlanHolder) {
                basicRef = WeakReference(holder)
                // Both spinners are shown again on each bind. The cached lists below hide them
                // again only when they are non-empty.
                holder.itemView.findViewById<ProgressWheel>(R.id.team_members_fetching_progress).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<ProgressWheel>(R.id.shared_groups_fetching_progress).visibility =
                    View.VISIBLE
                if (teamMembers.isNotEmpty()) holder.showTeamMembers(teamMembers)
                if (sharedGroups.isNotEmpty()) holder.showSharedGroups(sharedGroups)
            } else if (holder is PremiumPlanHolder) {
                // Keeps the newest premium holder so setPremiumPrices can fill its price text.
                premiumRef = WeakReference(holder)
            }
        }

        /**
         * Replaces the cache and pushes it to a live team owner holder. If no holder exists yet,
         * onBindViewHolder shows the cache later. An empty list reaching a live holder hides the
         * spinner and shows the error text view.
         */
        fun setSharedGroups(newSharedGroups: List<GroupListItem>) {
            sharedGroups.clear()
            sharedGroups.addAll(newSharedGroups)
            basicRef?.get()?.showSharedGroups(sharedGroups)
        }

        /**
         * Works the same way as setSharedGroups, but for team members. A new list fully replaces
         * the old cache.
         */
        fun setTeamMembers(newTeamMembers: List<TeamMember>) {
            teamMembers.clear()
            teamMembers.addAll(newTeamMembers)
            basicRef?.get()?.showTeamMembers(teamMembers)
        }

        /**
         * Error states are not cached. Only a team owner holder alive at the time of the call
         * shows them, and a later bind shows the spinner again.
         */
        fun showSharedGroupsError() {
            basicRef?.get()?.showSharedGroupsError()
        }

        fun showSharedGroupsNetworkError() {
            basicRef?.get()?.showSharedGroupsNetworkError()
        }

        fun showTeamMembersError() {
            basicRef?.get()?.showTeamMembersError()
        }

        fun showTeamMembersNetworkError() {
            basicRef?.get()?.showTeamMembersNetworkError()
        }

        /**
         * Forwards the currency sign and the yearly-per-month price to the newest premium holder,
         * if it is still alive.
         */
        fun setPremiumPrices(currency: String, yearlyMonthlyPrice: String) {
            premiumRef?.get()?.showPremiumPrices(currency, yearlyMonthlyPrice)
        }
    }

    /**
     * Common base type, so the adapter can return any of the plan holders. It adds no behaviour of
     * its own.
     */
    private open class PlanHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class BasicPlanHolder(itemView: View) : PlanHolder(itemView)

    /**
     * Lists shared groups inside the team owner slide. It uses a single layout and holder type
     * whatever getItemViewType reports.
     */
    private class SharedGroupsAdapter(
        private val containerList: ArrayList<GroupListItem>
    ) : BaseListAdapter<BindableViewHolder<*>>() {

        companion object

        /**
         * Builds the stable id from the database id with a prefix. For example, idInDatabase 7
         * hashes the string "group7".
         */
        private fun computeGroupId(model: GroupDBModel): Long {
            return ("group" + model.idInDatabase).hashCode().toLong()
        }

        init {
            setHasStableIds(true)
        }

        override fun getItemViewType(position: Int): Int {
            return containerList[position].type
        }

        /**
         * isLast is passed as showDivider, which SharedGroupHolder.bind does not read.
         */
        override fun onBindViewHolder(holder: BindableViewHolder<*>, position: Int) {
            val containerModel = containerList[position]
            // onCreateViewHolder only ever returns SharedGroupHolder, so the throw branch cannot
            // be reached with this adapter's own holders.
            when (holder) {
                is SharedGroupHolder -> holder.bind(
                    containerModel,
                    isLast(position)
                )
                else -> throw IllegalArgumentException("Incorrect usage of this adapter class.")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<*> {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.shared_group_item_layout,
                parent,
                false
            )
            return SharedGroupHolder(view)
        }

        override fun getItemCount(): Int = containerList.size

        override fun getItemId(position: Int) =
            computeGroupId(containerList[position].group)

        /**
         * Fills one row from a group: the title, an icon chosen by the group's shared flag, and a
         * footer with the host count.
         */
        class SharedGroupHolder(itemView: View) :
            BindableViewHolder<GroupListItem>(itemView) {
            override fun bind(item: GroupListItem, showDivider: Boolean) {
                val context = itemView.context
                with(item.group) {
                    itemView.findViewById<AppCompatTextView>(R.id.header_text).text = title
                    // A shared group gets the shared icon, and any other group gets the plain
                    // group icon. Both are built from the row's context.
                    val drawable: Drawable = if (item.group.isShared) {
                        SharedGroupIcon.create(context)
                    } else {
                        GroupIcon.create(context)
                    }
                    itemView.findViewById<AppCompatImageView>(R.id.swivel_check).setImageDrawable(
                        drawable)
                    val format = context.resources.getString(
                        R.string.hosts_plurals
                    )
                    // MessageFormat puts countAllNestedHosts into the hosts_plurals pattern, so
                    // any wording that depends on the count comes from the pattern itself.
                    val footerText = MessageFormat.format(format, countAllNestedHosts)
                    itemView.findViewById<AppCompatTextView>(R.id.footer_text).text = footerText
                }
            }
        }
    }

    /**
     * Each method first hides its own progress wheel, then shows either the list or the error text
     * view. The members and shared groups sections work independently.
     */
    private class TeamOwnerPlanHolder(itemView: View) : PlanHolder(itemView) {
        fun showTeamMembers(teamMembers: ArrayList<TeamMember>) {
            itemView.findViewById<ProgressWheel>(R.id.team_members_fetching_progress).visibility =
                View.GONE
            // An empty list shows the error view but sets no message, so it keeps whatever text it
            // already holds.
            if (teamMembers.isEmpty()) {
                itemView.findViewById<AppCompatTextView>(R.id.team_members_error).visibility =
                    View.VISIBLE
            } else {
                itemView.findViewById<RecyclerView>(R.id.team_members_list).visibility =
                    View.VISIBLE
                // A fresh adapter is built on each call and filled before it is attached, so the
                // notify call has no effect on any attached list.
                val adapter = TeamMembersAdapter()
                adapter.members.clear()
                adapter.members.addAll(teamMembers)
                adapter.notifyDataSetChanged()
                val spacing =
                    itemView.resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
                itemView.findViewById<RecyclerView>(R.id.team_members_list)
                    .addItemDecoration(SpacingItemDecoration(0, spacing))
                itemView.findViewById<RecyclerView>(R.id.team_members_list).adapter = adapter
                itemView.findViewById<RecyclerView>(R.id.team_members_list).layoutManager =
                    LinearLayoutManager(itemView.findViewById<RecyclerView>(R.id.shared_groups_list).context)
            }
        }

        /**
         * Replaces the shared-groups error text with the network message before making the view
         * visible.
         */
        fun showSharedGroupsNetworkError() {
            itemView.findViewById<ProgressWheel>(R.id.shared_groups_fetching_progress).visibility =
                View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.shared_groups_error).text =
                itemView.context.getString(R.string.network_is_unreachable)
            itemView.findViewById<AppCompatTextView>(R.id.shared_groups_error).visibility =
                View.VISIBLE
        }

        /**
         * An empty list shows the error view with its current text. Otherwise, the list gets a new
         * SharedGroupsAdapter that holds the passed list itself.
         */
        fun showSharedGroups(sharedGroups: ArrayList<GroupListItem>) {
            itemView.findViewById<ProgressWheel>(R.id.shared_groups_fetching_progress).visibility =
                View.GONE
            if (sharedGroups.isEmpty()) {
                itemView.findViewById<AppCompatTextView>(R.id.shared_groups_error).visibility =
                    View.VISIBLE
            } else {
                val recyclerView = itemView.findViewById<RecyclerView>(R.id.shared_groups_list)
                recyclerView.visibility = View.VISIBLE
                val spacing =
                    itemView.resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
                val adapter = SharedGroupsAdapter(sharedGroups)
                itemView.findViewById<RecyclerView>(R.id.shared_groups_list)
                    .addItemDecoration(SpacingItemDecoration(0, spacing))
                itemView.findViewById<RecyclerView>(R.id.shared_groups_list).adapter = adapter
                itemView.findViewById<RecyclerView>(R.id.shared_groups_list).layoutManager =
                    LinearLayoutManager(itemView.findViewById<RecyclerView>(R.id.shared_groups_list).context)
            }
        }

        /**
         * Shows the generic shared-groups failure message, in contrast to the network message
         * above.
         */
        fun showSharedGroupsError() {
            itemView.findViewById<ProgressWheel>(R.id.shared_groups_fetching_progress).visibility =
                View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.shared_groups_error).text =
                itemView.context.getString(R.string.could_not_retrieve_the_list_of_your_shared_groups)
            itemView.findViewById<AppCompatTextView>(R.id.shared_groups_error).visibility =
                View.VISIBLE
        }

        /**
         * Shows the network message in the team members section only. The shared-groups section is
         * left as it is.
         */
        fun showTeamMembersNetworkError() {
            itemView.findViewById<ProgressWheel>(R.id.team_members_fetching_progress).visibility =
                View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.team_members_error).text =
                itemView.context.getString(R.string.network_is_unreachable)
            itemView.findViewById<AppCompatTextView>(R.id.team_members_error).visibility =
                View.VISIBLE
        }

        /**
         * Shows the generic team-members failure message and hides that section's spinner.
         */
        fun showTeamMembersError() {
            itemView.findViewById<ProgressWheel>(R.id.team_members_fetching_progress).visibility =
                View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.team_members_error).text =
                itemView.context.getString(R.string.could_not_retrieve_the_list_of_your_team_members)
            itemView.findViewById<AppCompatTextView>(R.id.team_members_error).visibility =
                View.VISIBLE
        }
    }

    /**
     * Shows one email per member. members must be filled before the adapter is attached, because
     * it has no setter of its own that notifies.
     */
    private class TeamMembersAdapter : RecyclerView.Adapter<ExpiredMemberViewHolder>() {
        val members = ArrayList<TeamMember>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpiredMemberViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.expired_member_item_layout,
                parent,
                false
            )
            return ExpiredMemberViewHolder(view)
        }

        override fun onBindViewHolder(holder: ExpiredMemberViewHolder, position: Int) {
            val teamMember = members[position]
            holder.itemView.findViewById<AppCompatTextView>(
                R.id.member_email
            ).text = teamMember.email
        }

        override fun getItemCount(): Int = members.size
    }

    private class TeamStandardPlanHolder(itemView: View) : PlanHolder(itemView)

    /**
     * Only the price text is updated here. The premium buttons themselves live in the bottom sheet
     * and are set by updatePriceTexts.
     */
    private class PremiumPlanHolder(itemView: View) : PlanHolder(itemView) {

        /**
         * currency is the symbol alone, and yearlyMonthlyPrice is the yearly price divided by 12,
         * formatted without a symbol.
         */
        fun showPremiumPrices(currency: String, yearlyMonthlyPrice: String) {
            itemView.findViewById<AppCompatTextView>(R.id.currency_sign).text = currency
            itemView.findViewById<AppCompatTextView>(R.id.premium_adv_price).text = yearlyMonthlyPrice
        }

    }

    /**
     * Once a page has been selected, that index wins over the computed default, so re-running
     * initViews keeps the user's page.
     */
    private fun getSelectedPageIndex(): Int {
        return if (selectedPage != -1) selectedPage else getDefaultPageIndex()
    }

    /**
     * Returns a position in pages. For example, with canSwitchPlan true, three pages and
     * expiredType TRIAL_TEAM_OWNER, the result is 2. Any other type gives 1. With a single page,
     * or when switching is not allowed, it gives 0.
     */
    private fun getDefaultPageIndex(): Int {
        return when {
            !canSwitchPlan -> 0
            pages.size < 2 -> 0
            else -> if (expiredType == "TRIAL_TEAM_OWNER" || expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") 2 else 1
        }
    }

    /**
     * The presenter call runs in a coroutine tied to the fragment's lifecycle. The presenter
     * answers through updateSharedGroupsList or one of the shared-groups error methods.
     */
    private fun onSharedGroupsListRequired() {
        lifecycleScope.launch {
            presenter.loadSharedGroups()
        }
    }

    /**
     * The answers arrive through updateTeamMembersList or the team-members error methods, which
     * forward to the pager adapter.
     */
    private fun onTeamMembersListRequired() {
        lifecycleScope.launch {
            presenter.loadTeamMembers()
        }
    }

    /**
     * Builds all six slide models under keys 0 to 5. Keys 0 to 2 are used after a single trial,
     * and keys 3 to 5 after a team trial. Each key equals the model's viewType. Because the keys
     * are put in ascending order with no gaps, valueAt(i) returns the model with key i, which
     * initSlides relies on.
     */
    private fun createSlides(): SparseArray<TermiusTrialExpiredPageModel> {
        val pages = SparseArray<TermiusTrialExpiredPageModel>()
        // Basic after a single trial. It uses light greys and a light status bar, so the status
        // bar icons are drawn dark.
        pages.put(
            0,
            TermiusTrialExpiredPageModel(
                0,
                this@ChoosePlanFragment.getString(R.string.choose_plan_basic_tab_title),
                R.drawable.ic_basic_plan,
                R.color.palette_dark_grey_6,
                R.color.palette_light_grey_4,
                R.color.palette_light_grey_3,
                R.color.palette_light_grey_2,
                R.color.palette_light_grey_5,
                R.color.palette_light_grey_4,
                R.color.palette_light_grey_3,
                true,
                ::updateBasicSlideAsCurrentAfterSingleTrial
            )
        )
        // Premium uses dark greys with green tab text. Its false status-bar flag makes the status
        // bar icons light over the dark header.
        pages.put(
            1,
            TermiusTrialExpiredPageModel(
                1,
                this@ChoosePlanFragment.getString(R.string.choose_plan_premium_tab_title),
                R.drawable.ic_premium_plan,
                R.color.palette_green,
                R.color.palette_dark_grey_2,
                R.color.palette_dark_grey_3,
                R.color.palette_dark_grey_6,
                R.color.palette_dark_grey_1,
                R.color.palette_dark_grey_2,
                R.color.palette_dark_grey_2,
                false,
                ::updatePremiumSlideAsCurrentAfterSingleTrial
            )
        )
        pages.put(
            2,
            TermiusTrialExpiredPageModel(
                2,
                this@ChoosePlanFragment.getString(R.string.choose_plan_team_tab_title),
                R.drawable.ic_team_plan,
                R.color.palette_blue_light,
                R.color.palette_light_grey_7,
                R.color.palette_light_grey_4,
                R.color.palette_dark_grey_1,
                R.color.palette_white,
                R.color.palette_white,
                R.color.palette_light_grey_4,
                true,
                ::updateTeamSlideAsCurrentAfterSingleTrial
            )
        )
        // Same colours and title as key 0. Only updateAsCurrent differs: it also sets up and shows
        // the switch warning.
        pages.put(
            3,
            TermiusTrialExpiredPageModel(
                3,
                this@ChoosePlanFragment.getString(R.string.choose_plan_basic_tab_title),
                R.drawable.ic_basic_plan,
                R.color.palette_dark_grey_6,
                R.color.palette_light_grey_4,
                R.color.palette_light_grey_3,
                R.color.palette_light_grey_2,
                R.color.palette_light_grey_5,
                R.color.palette_light_grey_4,
                R.color.palette_light_grey_3,
                true,
                ::updateBasicFromTeamTrialSlideAsCurrentAfterTeamTrial
            )
        )
        pages.put(
            4,
            TermiusTrialExpiredPageModel(
                4,
                this@ChoosePlanFragment.getString(R.string.choose_plan_premium_tab_title),
                R.drawable.ic_premium_plan,
                R.color.palette_green,
                R.color.palette_dark_grey_2,
                R.color.palette_dark_grey_3,
                R.color.palette_dark_grey_6,
                R.color.palette_dark_grey_1,
                R.color.palette_dark_grey_2,
                R.color.palette_dark_grey_2,
                false,
                ::updatePremiumSlideAsCurrentAfterTeamTrial
            )
        )
        // Same look as key 2, but its updateAsCurrent turns the team button into a team-management
        // link instead of team creation.
        pages.put(
            5,
            TermiusTrialExpiredPageModel(
                5,
                this@ChoosePlanFragment.getString(R.string.choose_plan_team_tab_title),
                R.drawable.ic_team_plan,
                R.color.palette_blue_light,
                R.color.palette_light_grey_7,
                R.color.palette_light_grey_4,
                R.color.palette_dark_grey_1,
                R.color.palette_white,
                R.color.palette_white,
                R.color.palette_light_grey_4,
                true,
                ::updateTeamSlideAsCurrentAfterTeamTrial
            )
        )
        return pages
    }

    /**
     * Shows the basic group, hides the other two groups and hides the back and restore buttons.
     * The basic plan button is routed to the presenter. Warning visibility is left as it is.
     */
    private fun updateBasicSlideAsCurrentAfterSingleTrial() {
        (findSubView(R.id.basic_plan_group) as Group).visibility = View.VISIBLE
        // Groups are hidden only when they are currently visible, so a group that is already gone
        // is not touched.
        if ((findSubView(R.id.premium_plan_group) as Group).visibility == View.VISIBLE) {
            (findSubView(R.id.premium_plan_group) as Group).visibility = View.GONE
        }
        if ((findSubView(R.id.team_plan_group) as Group).visibility == View.VISIBLE) {
            (findSubView(R.id.team_plan_group) as Group).visibility = View.GONE
        }

        (findSubView(R.id.restore_subscription_button) as MaterialButton).visibility = View.GONE

        (findSubView(R.id.back_button) as AppCompatImageView).visibility = View.GONE
        (findSubView(R.id.basic_plan_button) as MaterialButton).setOnClickListener { presenter.onBasicPlanSelected() }
    }

    /**
     * Loads the warning string and bolds the first exact, case-sensitive match of the shared
     * emphasis phrase. For example, if the phrase starts at index 12 and is 20 characters long,
     * the span covers 12 to 32, with both ends exclusive. If the phrase is missing, for example in
     * a translation that words it differently, the text is returned without styling.
     */
    private fun buildSwitchWarningText(@StringRes warningRes: Int): Spannable {

        val spannableString = SpannableStringBuilder(getString(warningRes))
        val boldPartString = getString(R.string.choose_plan_switch_members_will_lose_data)
        val startIndex = spannableString.indexOf(boldPartString, 0, false)
        if (startIndex >= 0) {
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                startIndex + boldPartString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    /**
     * Kept as a separate step so updatePricesFromBilling goes through the same path the presenter
     * can call directly.
     */
    private fun showPrices(
        currency: String,
        monthlyPrice: String,
        yearlyMonthlyPrice: String,
        yearlyPrice: String,
        monthlyYearlyPrice: String
    ) {
        updatePriceTexts(currency, monthlyPrice, yearlyMonthlyPrice, yearlyPrice, monthlyYearlyPrice)
    }

    /**
     * Basic slide after a team trial. It shows the basic group with the bolded switch warning.
     * Which warnings stay visible depends on expiredType.
     */
    private fun updateBasicFromTeamTrialSlideAsCurrentAfterTeamTrial() {
        (findSubView(R.id.basic_plan_group) as Group).visibility = View.VISIBLE
        if ((findSubView(R.id.premium_plan_group) as Group).visibility == View.VISIBLE) {
            (findSubView(R.id.premium_plan_group) as Group).visibility = View.GONE
        }
        if ((findSubView(R.id.team_plan_group) as Group).visibility == View.VISIBLE) {
            (findSubView(R.id.team_plan_group) as Group).visibility = View.GONE
        }

        (findSubView(R.id.basic_plan_warning) as AppCompatTextView).setText(
            buildSwitchWarningText(R.string.choose_plan_switch_basic_team_warning),
            TextView.BufferType.SPANNABLE
        )

        (findSubView(R.id.restore_subscription_button) as MaterialButton).visibility = View.GONE

        (findSubView(R.id.back_button) as AppCompatImageView).visibility = View.GONE
        (findSubView(R.id.basic_plan_button) as MaterialButton).setOnClickListener { presenter.onBasicPlanSelected() }

        // For the variant without members and shared groups, both warnings are hidden. Every other
        // expired type, including null, shows the basic warning and hides the premium one.
        if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            hidePremiumWarning()
            hideBasicWarning()
        } else {
            hidePremiumWarning()
            showBasicWarning()
        }
    }

    /**
     * Hides the warning shown on the basic slide after a team trial.
     */
    private fun hideBasicWarning() {
        val basicWarning = findSubView(R.id.basic_plan_warning) as AppCompatTextView
        basicWarning.visibility = View.GONE
    }

    private fun hidePremiumWarning() {
        val premWarning = findSubView(R.id.premium_plan_warning) as AppCompatTextView
        premWarning.visibility = View.GONE
    }

    /**
     * Premium slide after a team trial. In restore mode, only the premium group is hidden and the
     * restore button shown, and the other groups are left as they are. The warning text is always
     * rebuilt, and the back button is given the dark-theme arrow tinted green.
     */
    private fun updatePremiumSlideAsCurrentAfterTeamTrial() {
        if (restoreMode) {
            (findSubView(R.id.premium_plan_group) as Group).visibility = View.GONE
            (findSubView(R.id.restore_subscription_button) as MaterialButton).visibility =
                View.VISIBLE
        } else {
            (findSubView(R.id.premium_plan_group) as Group).visibility = View.VISIBLE
            if ((findSubView(R.id.basic_plan_group) as Group).visibility == View.VISIBLE) {
                (findSubView(R.id.basic_plan_group) as Group).visibility = View.GONE
            }
            if ((findSubView(R.id.team_plan_group) as Group).visibility == View.VISIBLE) {
                (findSubView(R.id.team_plan_group) as Group).visibility = View.GONE
            }

            (findSubView(R.id.restore_subscription_button) as MaterialButton).visibility =
                View.GONE
        }

        (findSubView(R.id.premium_plan_warning) as
                AppCompatTextView).setText(
            buildSwitchWarningText(R.string.choose_plan_switch_premium_team_warning),
            TextView.BufferType.SPANNABLE
        )

        (findSubView(R.id.back_button) as AppCompatImageView).setImageResource(R.drawable.ic_action_back_dark_theme)
        (findSubView(R.id.back_button) as AppCompatImageView).supportImageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    (findSubView(R.id.back_button) as AppCompatImageView).context,
                    R.color.palette_green
                )
            )
        (findSubView(R.id.back_button) as AppCompatImageView).visibility = View.VISIBLE

        // Shows the premium warning only when the team had members or shared groups, using the
        // same rule as the basic slide. The basic warning is always hidden here.
        if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            hidePremiumWarning()
            hideBasicWarning()
        } else {
            showPremiumWarning()
            hideBasicWarning()
        }
    }

    /**
     * Premium slide after a single trial. The layout choice matches the team-trial version, with
     * no warning handling. The back icon is an arrow when the plan can be switched and a close
     * icon when it cannot.
     */
    private fun updatePremiumSlideAsCurrentAfterSingleTrial() {
        if (restoreMode) {
            (findSubView(R.id.premium_plan_group) as Group).visibility = View.GONE
            (findSubView(R.id.restore_subscription_button) as MaterialButton).visibility =
                View.VISIBLE
        } else {
            (findSubView(R.id.premium_plan_group) as Group).visibility = View.VISIBLE
            if ((findSubView(R.id.basic_plan_group) as Group).visibility == View.VISIBLE) {
                (findSubView(R.id.basic_plan_group) as Group).visibility = View.GONE
            }
            if ((findSubView(R.id.team_plan_group) as Group).visibility == View.VISIBLE) {
                (findSubView(R.id.team_plan_group) as Group).visibility = View.GONE
            }
            (findSubView(R.id.restore_subscription_button) as MaterialButton).visibility =
                View.GONE
        }

        (findSubView(R.id.back_button) as AppCompatImageView).setImageResource(
            if (canSwitchPlan) R.drawable.ic_action_back_dark_theme
            else R.drawable.ic_close_black_24dp
        )
        (findSubView(R.id.back_button) as AppCompatImageView).supportImageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    (findSubView(R.id.back_button) as AppCompatImageView).context,
                    R.color.palette_green
                )
            )
        (findSubView(R.id.back_button) as AppCompatImageView).visibility = View.VISIBLE
    }

    /**
     * Team slide after a single trial. It shows the team group tinted light blue and turns the
     * team button into a team-creation action.
     */
    private fun updateTeamSlideAsCurrentAfterSingleTrial() {
        (findSubView(R.id.team_plan_group) as Group).visibility = View.VISIBLE
        if ((findSubView(R.id.basic_plan_group) as Group).visibility == View.VISIBLE) {
            (findSubView(R.id.basic_plan_group) as Group).visibility = View.GONE
        }
        if ((findSubView(R.id.premium_plan_group) as Group).visibility == View.VISIBLE) {
            (findSubView(R.id.premium_plan_group) as Group).visibility = View.GONE
        }

        (findSubView(R.id.restore_subscription_button) as MaterialButton).visibility = View.GONE


        (findSubView(R.id.back_button) as AppCompatImageView).setImageResource(R.drawable.ic_action_back_dark_theme)
        (findSubView(R.id.back_button) as AppCompatImageView).supportImageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    (findSubView(R.id.back_button) as AppCompatImageView).context,
                    R.color.palette_blue_light
                )
            )
        (findSubView(R.id.back_button) as AppCompatImageView).visibility = View.VISIBLE

        (findSubView(R.id.team_plan_button) as MaterialButton).setText(R.string.choose_plan_create_a_new_team)

        (findSubView(R.id.team_plan_button) as MaterialButton).setOnClickListener {
            // Records the click for analytics before opening team creation.
            AnalyticsTracker.getInstance().trackCreateTeamClicked()
            // Started through the host activity with a fixed request code, so the result goes to
            // the activity's onActivityResult, not this fragment's. If the fragment is detached,
            // activity is null and nothing starts.
            activity?.startActivityForResult(
                Intent(activity, TeamCreationActivity::class.java),
                6273
            )
        }
    }

    /**
     * Team slide after a team trial. It shows the team group, hides both switch warnings, and
     * turns the team button into a link that opens the team management page in a browser.
     */
    private fun updateTeamSlideAsCurrentAfterTeamTrial() {
        (findSubView(R.id.team_plan_group) as Group).visibility = View.VISIBLE
        if ((findSubView(R.id.basic_plan_group) as Group).visibility == View.VISIBLE) {
            (findSubView(R.id.basic_plan_group) as Group).visibility = View.GONE
        }
        if ((findSubView(R.id.premium_plan_group) as Group).visibility == View.VISIBLE) {
            (findSubView(R.id.premium_plan_group) as Group).visibility = View.GONE
        }

        (findSubView(R.id.restore_subscription_button) as MaterialButton).visibility = View.GONE

        (findSubView(R.id.back_button) as AppCompatImageView).setImageResource(R.drawable.ic_action_back_dark_theme)
        (findSubView(R.id.back_button) as AppCompatImageView).supportImageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    (findSubView(R.id.back_button) as AppCompatImageView).context,
                    R.color.palette_blue_light
                )
            )
        (findSubView(R.id.basic_plan_warning) as AppCompatTextView).visibility = View.GONE
        (findSubView(R.id.premium_plan_warning) as AppCompatTextView).visibility = View.GONE
        (findSubView(R.id.back_button) as AppCompatImageView).visibility = View.VISIBLE

        (findSubView(R.id.team_plan_button) as MaterialButton).setText(R.string.team_trial_expired_manage_team)

        (findSubView(R.id.team_plan_button) as MaterialButton).setOnClickListener {
            // A missing API key leaves the username empty in the formatted page address rather
            // than failing.
            val apiKey: ApiKey? = TermiusStorage.getInstance().getApiKey()
            val intent = Intent(Intent.ACTION_VIEW)

            val address =
                getString(R.string.billing_address_with_email, "https://account.example/", apiKey?.username ?: "")

            intent.data = Uri.parse(address)
            // Only starts the browser when some activity can handle the view intent. Otherwise a
            // dialog shows the address text so it can be opened by hand.
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                requireActivity().startActivity(intent)
            } else {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(address)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()

            }
        }
    }

    /**
     * Makes the basic warning visible. Its text is set separately by the slide's updateAsCurrent.
     */
    private fun showBasicWarning() {
        val basicPlanWarning = findSubView(R.id.basic_plan_warning) as AppCompatTextView
        basicPlanWarning.visibility = View.VISIBLE
    }

    private fun showPremiumWarning() {
        val premPlanWarning = findSubView(R.id.premium_plan_warning) as AppCompatTextView
        premPlanWarning.visibility = View.VISIBLE
    }

    //--------------------- LAYOUT UPDATE BLOCK --------------------- //

    private fun setBottomSheetBackground(@ColorInt bottomSheetColor: Int) {
        // The !! requires the view to exist. findSubView returns null once the fragment has no
        // view, which would throw here, including from a running animation.
        findSubView(R.id.bottom_sheet_background)!!.setBackgroundColor(bottomSheetColor)
    }

    private fun setBottomSheetShadow(@ColorInt shadowColor: Int) {
        findSubView(R.id.bottom_sheet_container_shadow)!!.setBackgroundColor(shadowColor)
    }

    private fun setPagerBackground(@ColorInt pagerColor: Int) {
        (findSubView(R.id.view_pager) as ViewPager2).setBackgroundColor(pagerColor)
    }

    /**
     * Colours both the header view and the tab pager, so the tab strip blends into the header. It
     * also queues a status bar colour change on every call, which means on every animation frame.
     */
    private fun setHeaderBackground(@ColorInt headerColor: Int) {
        findSubView(R.id.header_background_view)!!.setBackgroundColor(headerColor)
        (findSubView(R.id.tab_view_pager) as ViewPager2).setBackgroundColor(headerColor)
        updateStatusBarColor(headerColor)
    }

    private fun setShadowColor(@ColorInt shadowColor: Int) {
        findSubView(R.id.shadow_view)!!.setBackgroundColor(shadowColor)
    }

    private fun setHeaderTitleColor(@ColorInt headerColor: Int) {
        (findSubView(R.id.header_title) as AppCompatTextView).setTextColor(headerColor)
    }

    /**
     * Builds two lines for the monthly button: the price at 18sp, then the per-month label at
     * 12sp. For example, if readyPrice is 5 characters and the label 9, the text is 15 characters
     * long with 18sp over 0 to 5 and 12sp over 5 to 15, which includes the newline. A null price
     * falls back to the resource text.
     */
    private fun updateMonthlyPrice(price: String?) {
        val readyPrice =
            price ?: getString(R.string.premium_price_plan_monthly_button_text_price)
        val pricePer = getString(R.string.premium_price_plan_button_per_month)
        val priceWithFormat = SpannableStringBuilder()
        priceWithFormat.append(readyPrice).append("\n")
        priceWithFormat.setSpan(
            AbsoluteSizeSpan(18, true),
            0,
            readyPrice.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        priceWithFormat.append(pricePer)
        priceWithFormat.setSpan(
            AbsoluteSizeSpan(12, true),
            readyPrice.length,
            priceWithFormat.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        (findSubView(R.id.monthly_subscription) as MaterialButton).setText(
            priceWithFormat,
            TextView.BufferType.SPANNABLE
        )
        (findSubView(R.id.monthly_subscription) as MaterialButton).setOnClickListener { presenter.onMonthlySubscriptionClicked() }
    }

    /**
     * Shows the yearly price per month, which is why it uses the per-month label and not a yearly
     * one. The span layout is the same as in updateMonthlyPrice.
     */
    private fun updateYearlyPrice(price: String?) {
        val pricePer = getString(R.string.premium_price_plan_button_per_month)
        val readyPrice = price ?: getString(R.string.premium_price_plan_yearly_button_text_price)
        val priceWithFormat = SpannableStringBuilder()
        priceWithFormat.append(readyPrice).append("\n")
        priceWithFormat.setSpan(
            AbsoluteSizeSpan(18, true),
            0,
            readyPrice.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        priceWithFormat.append(pricePer)
        priceWithFormat.setSpan(
            AbsoluteSizeSpan(12, true),
            readyPrice.length,
            priceWithFormat.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        (findSubView(R.id.yearly_subscription) as MaterialButton).setText(
            priceWithFormat,
            TextView.BufferType.SPANNABLE
        )

        (findSubView(R.id.yearly_subscription) as MaterialButton).setOnClickListener {
            // As with the monthly button, the yearly click is only wired once prices have been
            // applied.
            presenter.onYearlySubscriptionClicked()
        }
    }

    /**
     * Interpolates between two colour ints with ArgbEvaluator. No duration is set, so the
     * platform's default animator duration applies.
     */
    private fun createColorAnimator(startColor: Int, endColor: Int): ValueAnimator {
        return ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor)
    }

    /**
     * This acts only on a new index or on the very first call. Indexes at or beyond pages.size are
     * ignored. The first call sets colours directly and runs updateAsCurrent at once. Later calls
     * animate from currentColors.
     */
    private fun selectPage(page: Int) {
        // A repeated index is ignored after the first call. This matters because onPageScrolled
        // calls selectPage on every scroll frame.
        if (selectedPage != page || isInitialPage) {
            if (page < pages.size) {
                selectedPage = page

                // Colour resources are resolved through the application context, not the
                // fragment's, so this does not need the fragment to be attached.
                val context = TermiusApplication.getTermiusAppContext()

                val backgroundColor =
                    ContextCompat.getColor(context, pages[page].backgroundColor)
                val shadowColor =
                    ContextCompat.getColor(context, pages[page].shadowColor)
                val titleColor =
                    ContextCompat.getColor(context, pages[page].titleColor)
                val contentBackgroundColor =
                    ContextCompat.getColor(context, pages[page].contentBackgroundColor)
                val bottomBackgroundColor =
                    ContextCompat.getColor(context, pages[page].bottomBackgroundColor)
                val bottomShadowColor =
                    ContextCompat.getColor(context, pages[page].bottomShadowColor)

                // First selection: all colours are applied directly and the bottom sheet is set up
                // right away. Later calls animate instead.
                if (isInitialPage) {
                    setHeaderBackground(backgroundColor)
                    // The status bar light flag changes at once on the first selection. In the
                    // animated path it changes only when the header animation ends.
                    updateStatusBarLight(pages[page].isStatusBarLight)
                    setShadowColor(shadowColor)
                    setHeaderTitleColor(titleColor)
                    setPagerBackground(contentBackgroundColor)
                    setBottomSheetBackground(bottomBackgroundColor)
                    setBottomSheetShadow(bottomShadowColor)
                    pages[page].updateAsCurrent()
                    isInitialPage = false
                } else {
                    val headerAnimator =
                        createColorAnimator(currentColors.headerBackgroundColor, backgroundColor)
                    val shadowAnimator = createColorAnimator(currentColors.shadowColor, shadowColor)
                    val headerTitleColorAnimator =
                        createColorAnimator(currentColors.titleColor, titleColor)
                    val pagerAnimator =
                        createColorAnimator(currentColors.contentBackgroundColor, contentBackgroundColor)
                    val bottomSheetAnimator =
                        createColorAnimator(currentColors.bottomBackgroundColor, bottomBackgroundColor)
                    val bottomSheetShadowAnimator =
                        createColorAnimator(currentColors.bottomShadowColor, bottomShadowColor)

                    headerAnimator.addUpdateListener {
                        setHeaderBackground(it.animatedValue as Int)
                    }

                    // Read into a local variable now, so the end listener uses this page's flag
                    // even if pages changes later.
                    val isStatusBarLight = pages[page].isStatusBarLight
                    headerAnimator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {}

                        // Also runs when the animation is cancelled, because cancelling delivers
                        // onAnimationEnd as well.
                        override fun onAnimationEnd(animation: Animator) {
                            updateStatusBarLight(isStatusBarLight)
                        }

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationStart(animation: Animator) {}
                    })
                    shadowAnimator.addUpdateListener {
                        setShadowColor(it.animatedValue as Int)
                    }

                    headerTitleColorAnimator.addUpdateListener {
                        setHeaderTitleColor(it.animatedValue as Int)
                    }
                    pagerAnimator.addUpdateListener {
                        setPagerBackground(it.animatedValue as Int)
                    }
                    bottomSheetAnimator.addUpdateListener {
                        setBottomSheetBackground(it.animatedValue as Int)
                    }
                    bottomSheetShadowAnimator.addUpdateListener {
                        setBottomSheetShadow(it.animatedValue as Int)
                    }

                    // Cancelling an Animator also delivers onAnimationEnd to its listeners. The
                    // interrupted page's updateAsCurrent still runs, and the new page's one runs
                    // after it when this set ends.
                    slideAnimatorSet?.cancel()
                    // All six colour animators run together, so the header, title, pager and
                    // bottom sheet change in step.
                    slideAnimatorSet = AnimatorSet().apply {
                        playTogether(
                            headerAnimator,
                            headerTitleColorAnimator,
                            pagerAnimator,
                            shadowAnimator,
                            bottomSheetAnimator,
                            bottomSheetShadowAnimator
                        )
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {}

                            // Removing the update listeners stops late frames from a finished or
                            // cancelled set writing colours over the next animation. The page's
                            // updateAsCurrent then runs only after the colours have settled.
                            override fun onAnimationEnd(animation: Animator) {
                                headerAnimator.removeAllUpdateListeners()
                                headerTitleColorAnimator.removeAllUpdateListeners()
                                pagerAnimator.removeAllUpdateListeners()
                                shadowAnimator.removeAllUpdateListeners()
                                bottomSheetAnimator.removeAllUpdateListeners()
                                bottomSheetShadowAnimator.removeAllUpdateListeners()

                                pages[page].updateAsCurrent()
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationStart(animation: Animator) {}
                        })
                        start()
                    }
                }

                // The target colours are stored right away, not when the animation ends. For
                // example, if the user moves from page 0 towards 1 and then to 2 before the
                // animation ends, the next animation starts from page 1's colours, not from the
                // colour on screen.
                currentColors = PlanColors(
                    backgroundColor,
                    shadowColor,
                    titleColor,
                    contentBackgroundColor,
                    bottomBackgroundColor,
                    bottomShadowColor
                )
            }
        }
    }

    /**
     * Sets or clears the light status bar flag on the window's decor view. It does nothing below
     * API 23, where the flag does not exist.
     */
    fun updateStatusBarLight(isLight: Boolean) {
        lifecycleScope.launchWhenStarted {
            activity?.let {
                val windowHandle = it.window
                var flags = windowHandle.decorView.systemUiVisibility

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isLight) {
                        // Adding uses or. Removing uses xor, but only when the flag is already
                        // set, because xor on a clear bit would set it. For example, flags 0x2010
                        // with isLight false become 0x0010.
                        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else if ((flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                        flags = flags xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    windowHandle.decorView.systemUiVisibility = flags
                }
            }
        }
    }

    /**
     * Status bar colour only takes effect while the window draws system bar backgrounds, so that
     * flag is added on every call.
     */
    private fun updateStatusBarColor(@ColorInt statusBarColor: Int) {
        lifecycleScope.launchWhenStarted {
            activity?.let {
                val windowHandle = it.window
                windowHandle.statusBarColor = statusBarColor
                windowHandle.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
    }

    //--------------------- ^ LAYOUT UPDATE BLOCK ^ --------------------- //

    @Subscribe
    override fun onSubscriptionUpdated(event: SubscriptionRestoredEvent) {
        // EventBus subscriber. It only forwards to the presenter.
        presenter.onSubscriptionUpdated()
    }

    /**
     * Starts a yearly purchase only when the helper is ready, no purchase token exists and a
     * yearly sku id is known. If a token exists, the user is told to restore and the presenter is
     * informed. If the helper is not ready and there is no token, or the sku id is missing,
     * nothing happens.
     */
    override fun startYearlyPurchase() {
        val instance = billingHelper
        if (instance.isReady()) {
            if (instance.getPurchaseToken().isNullOrEmpty()) {
                val yearlyPeriod = instance.getSkuId("yearly")
                if (!yearlyPeriod.isNullOrEmpty()) {
                    selectedPeriod = "yearly"
                    instance.purchase("yearly")
                    return
                }
            }
        }
        // Reached both when a purchase was not started and when a token already exists, but only
        // the existing-token case reacts.
        if (!TextUtils.isEmpty(instance.getPurchaseToken())) {
            showRestoreRequiredAlert()
            presenter.onSubscriptionAlreadyPurchased()
        }
    }

    /**
     * Same flow as startYearlyPurchase, using the monthly sku id and period.
     */
    override fun startMonthlyPurchase() {
        val instance = billingHelper
        if (instance.isReady()) {
            if (instance.getPurchaseToken().isNullOrEmpty()) {
                val monthlyPeriod = instance.getSkuId("monthly")
                if (!monthlyPeriod.isNullOrEmpty()) {
                    selectedPeriod = "monthly"
                    instance.purchase("monthly")
                    return
                }
            }
        }
        if (!TextUtils.isEmpty(instance.getPurchaseToken())) {
            showRestoreRequiredAlert()
            presenter.onSubscriptionAlreadyPurchased()
        }
    }

    /**
     * Deferred until the fragment is started, then stored in the pager adapter, which shows it now
     * or at the next bind.
     */
    override fun updateSharedGroupsList(sharedGroups: List<GroupListItem>) {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.setSharedGroups(sharedGroups)
        }
    }

    /**
     * The dark dialog theme is used for the premium confirmations, and basic uses the light theme.
     * The presenter supplies both button listeners. The dialog can be cancelled, and cancelling it
     * with back or an outside tap calls neither listener.
     */
    override fun showSwitchToPremiumYearlyConfirmation(
        title: String,
        message: String,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener
    ) {
        lifecycleScope.launchWhenStarted {
            val builder = MaterialAlertDialogBuilder(requireContext(), R.style.ChoosePlanAlertDialogTheme_Dark)
            builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)

            builder.setPositiveButton(R.string.trial_expired_continue_button, positiveClickListener)
            builder.setNegativeButton(R.string.cancel, negativeClickListener)
            builder.show()
        }
    }

    /**
     * Same dialog as the premium ones, but with the light ChoosePlanAlertDialogTheme.
     */
    override fun showSwitchToBasicConfirmation(
        title: String,
        message: String,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener
    ) {
        lifecycleScope.launchWhenStarted {
            val builder = MaterialAlertDialogBuilder(requireContext(), R.style.ChoosePlanAlertDialogTheme)
            builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)

            builder.setPositiveButton(R.string.trial_expired_continue_button, positiveClickListener)
            builder.setNegativeButton(R.string.cancel, negativeClickListener)
            builder.show()
        }
    }

    /**
     * These error methods are deferred like the list updates, but they reach only a live team
     * owner holder because errors are not cached.
     */
    override fun showSharedGroupsFetchingError() {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.showSharedGroupsError()
        }
    }

    override fun showTeamMembersFetchingNetworkError() {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.showTeamMembersNetworkError()
        }
    }

    override fun showSharedGroupsFetchingNetworkError() {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.showSharedGroupsNetworkError()
        }
    }

    override fun showTeamMembersFetchingError() {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.showTeamMembersError()
        }
    }

    /**
     * availablePages holds createSlides keys in display order. For example, [3, 4, 5] gives the
     * basic, premium and team pages for after a team trial. The slides are rebuilt and pages is
     * cleared on each call. initViews reads pages, so it needs this block to have run first.
     */
    override fun initSlides(availablePages: ArrayList<Int>) {
        lifecycleScope.launchWhenStarted {
            val slides = createSlides()
            pages.clear()
            for (pageId in availablePages) {
                pages.add(slides.valueAt(pageId))
            }
        }
    }

    /**
     * Not deferred, unlike the other setters, so it applies before any deferred block reads it.
     */
    override fun setCanSwitchPlan(can: Boolean) {
        canSwitchPlan = can
    }

    /**
     * Deferred, so expiredType stays null until the fragment is started. initViews, the default
     * page and the warnings read it after that.
     */
    override fun initExpiredType(expiredType: String) {
        lifecycleScope.launchWhenStarted {
            this@ChoosePlanFragment.expiredType = expiredType
        }
    }

    /**
     * Forwards team members to the pager adapter, which caches them for a later bind as well.
     */
    override fun updateTeamMembersList(teamMembers: List<TeamMember>) {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.setTeamMembers(teamMembers)
        }
    }

    /**
     * Same dialog as the yearly confirmation, with the dark theme.
     */
    override fun showSwitchToPremiumMonthlyConfirmation(
        title: String,
        message: String,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener
    ) {
        lifecycleScope.launchWhenStarted {
            val builder =
                MaterialAlertDialogBuilder(requireContext(), R.style.ChoosePlanAlertDialogTheme_Dark)
            builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)

            builder.setPositiveButton(R.string.trial_expired_continue_button, positiveClickListener)
            builder.setNegativeButton(R.string.cancel, negativeClickListener)
            builder.show()
        }
    }

    /**
     * The snackbar is attached to the bottom sheet container, so it appears over the purchase
     * buttons.
     */
    fun showRestoreRequiredAlert() {
        lifecycleScope.launchWhenStarted {
            SnackbarHelper.make(
                activity,
                findSubView(R.id.bottom_sheet_container) as ConstraintLayout?,
                R.string.subscription_purchased_already,
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Runs only while the host activity is alive and both sku ids are known. Otherwise the buttons
     * keep their resource text.
     */
    override fun updatePricesFromBilling() {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            if (!TextUtils.isEmpty(billingHelper.getSkuId("yearly"))
                && !TextUtils.isEmpty(billingHelper.getSkuId("monthly"))
            ) {
                val monthPrice = billingHelper.getSkuPrice("monthly")
                val yearPrice = billingHelper.getSkuPrice("yearly")
                // Derives the cross prices. For example, a yearly price of 60.00 gives 5.00 per
                // month, and a monthly price of 6.00 gives 72.00 per year.
                val monthsInYear = 12.0
                val yearByMonth = yearPrice.price / monthsInYear
                val monthOnYear = monthPrice.price * monthsInYear
                // The currency is taken from the yearly sku and also applied to the monthly
                // figures.
                val currency = Currency.getInstance(yearPrice.currencyCode)
                val symbolFromCurrency = currency.getSymbol(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        Locale.getDefault(Locale.Category.FORMAT) else Locale.ENGLISH
                )
                // The English currency format fixes the separators. Setting the currency also sets
                // its usual number of fraction digits, so 1234.5 in a two-decimal currency formats
                // as 1,234.50.
                val numFormat = NumberFormat.getCurrencyInstance(Locale.ENGLISH)
                numFormat.currency = currency
                // Currency symbol is shown separately, so it is stripped from the formatted numbers
                val decimalFormat = numFormat as DecimalFormat
                val decimalFormatSymbols = decimalFormat.decimalFormatSymbols
                decimalFormatSymbols.currencySymbol = ""
                decimalFormat.decimalFormatSymbols = decimalFormatSymbols
                // The symbol is passed separately so the view can place it on its own. trim
                // removes any spacing left where the symbol used to be.
                showPrices(
                    symbolFromCurrency,
                    numFormat.format(monthPrice.price).trim(),
                    numFormat.format(yearByMonth).trim(),
                    numFormat.format(yearPrice.price).trim(),
                    numFormat.format(monthOnYear).trim()
                )
            }
        }
    }

    /**
     * Every activity result reaching this fragment goes to the presenter, which may pass billing
     * results back through handleBillingActivityResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The billing helper is created before the pager adapter and before the back callback is
     * registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initBillingHelper()
        slidesPagerAdapter = SlidesPagerAdapter()

        // The callback is bound to this fragment as its lifecycle owner, so it only takes back
        // presses while the fragment is started. Each one goes to the presenter instead of the
        // default back handling.
        callback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        callback.isEnabled = true
    }

    private class TabHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tabIcon: ImageView = itemView.findViewById<View>(R.id.tab_icon) as ImageView
        val tabText: TextView = itemView.findViewById<View>(R.id.tab_text) as TextView
    }

    /**
     * Tab strip adapter. It shares the fragment's pages list and reports clicks by adapter
     * position.
     */
    private class TabsAdapter(
        private val pages: ArrayList<TermiusTrialExpiredPageModel>,
        private val onClick: (Int) -> Unit
    ) : RecyclerView.Adapter<TabHolder>() {

        init {
            setHasStableIds(true)
        }

        /**
         * Uses the same title hash as the slide adapter, so each tab id matches the id of its
         * slide.
         */
        override fun getItemId(position: Int) =
            (pages[position].text.hashCode()).toLong()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.choose_plan_tab_layout,
                parent,
                false
            )
            val holder = TabHolder(view)
            // The listener is set once per holder and reads the position at click time, so it
            // stays correct after rebinding.
            holder.itemView.findViewById<View>(R.id.clickable_layout).setOnClickListener {
                onClick(holder.bindingAdapterPosition)
            }
            return holder
        }

        override fun onBindViewHolder(holder: TabHolder, position: Int) {
            // Tab text colour comes from the page's textColor resource. For example, the premium
            // tabs are green.
            val color =
                ContextCompat.getColor(holder.tabText.context, pages[position].textColor)
            holder.tabIcon.setImageResource(pages[position].icon)
            holder.tabText.text = pages[position].text
            holder.tabText.setTextColor(color)
        }

        override fun getItemCount(): Int = pages.size
    }

    /**
     * Billing callbacks, including price updates and purchase results, are received only between
     * onStart and onStop.
     */
    override fun onStart() {
        super.onStart()

        billingHelper.register(this)
    }

    override fun onResume() {
        super.onResume()
        presenter.onViewResumed()
    }

    override fun onStop() {
        super.onStop()

        billingHelper.unregister(this)
    }

    /**
     * Started from the fragment, so the result comes back to this fragment's onActivityResult and
     * on to the presenter.
     */
    override fun startDowngradeToFree(requestCode: Int) {
        lifecycleScope.launchWhenStarted {
            val downgradeSubscriptionIntent = Intent(requireContext(), DowngradeToPersonalActivity::class.java)
            startActivityForResult(downgradeSubscriptionIntent, requestCode)
        }
    }

    override fun handleBillingActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        billingHelper.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Replaces any earlier helper and makes this fragment its listener. If billing is already
     * ready, prices are applied right away. Otherwise they wait for a later
     * updatePricesFromBilling call.
     */
    override fun initBillingHelper() {
        billingHelper = BillingHelper(requireActivity())
        billingHelper.setListener(this)
        val isReady = billingHelper.isReady()
        if (isReady) {
            updatePricesFromBilling()
        }
    }

    /**
     * Joins the symbol and the values with CurrencyValueJoiner for the two buttons, then writes
     * the footers and the premium slide's price.
     */
    override fun updatePriceTexts(
        currency: String,
        monthlyPrice: String,
        yearlyMonthlyPrice: String,
        yearlyPrice: String,
        monthlyYearlyPrice: String
    ) {
        lifecycleScope.launchWhenStarted {
            val premiumPlanHelper = CurrencyValueJoiner.INSTANCE
            val monthlyPriceText = premiumPlanHelper.join(currency, monthlyPrice)
            val yearlyPriceText = premiumPlanHelper.join(currency, yearlyMonthlyPrice)
            updateMonthlyPrice(monthlyPriceText)
            // The footers that follow both use the yearly footer resource. The yearly footer shows
            // the full yearly price, and the monthly footer shows the monthly price times 12.
            updateYearlyPrice(yearlyPriceText)

            (findSubView(R.id.bill_yearly_footer) as AppCompatTextView).text =
                getString(R.string.choose_plans_yearly_footer, currency, yearlyPrice)
            (findSubView(R.id.bill_monthly_footer) as AppCompatTextView).text =
                getString(R.string.choose_plans_yearly_footer, currency, monthlyYearlyPrice)

            // Reaches the premium holder only if it is still alive, because premium prices are not
            // cached.
            slidesPagerAdapter.setPremiumPrices(currency, yearlyMonthlyPrice)
        }
    }

    override fun onPurchaseUpdated() {
        presenter.onPurchaseUpdated()
    }

    /**
     * Moves the main pager, and the tab pager follows through the attached synchroniser.
     */
    override fun switchCurrentPage(pageIndex: Int) {
        lifecycleScope.launchWhenStarted {
            (findSubView(R.id.view_pager) as ViewPager2).setCurrentItem(pageIndex)
        }
    }

    /**
     * Ends the host activity with RESULT_OK. Running it deferred means it waits until the fragment
     * is started.
     */
    override fun finishWithSuccess() {
        lifecycleScope.launchWhenStarted {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }

    override fun finishWithFail() {
        lifecycleScope.launchWhenStarted {
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
        }
    }

    override fun updateHeaderTitleText(text: String) {
        lifecycleScope.launchWhenStarted {
            (findSubView(R.id.header_title) as AppCompatTextView).text = text
        }
    }

    /**
     * Switches the premium area into restore mode. The premium group is hidden, the restore button
     * is shown and wired, and restoreMode keeps later premium slide updates in this state.
     */
    override fun replacePurchaseToRestoreButton() {
        lifecycleScope.launchWhenStarted {
            restoreMode = true

            (findSubView(R.id.premium_plan_group) as Group).visibility = View.GONE
            (findSubView(R.id.restore_subscription_button) as MaterialButton).visibility =
                View.VISIBLE
            (findSubView(R.id.restore_subscription_button) as MaterialButton).setOnClickListener {
                // Both values are read at click time, so a purchase that arrives after this setup
                // is still found.
                val billedPriceId =
                    billingHelper.getPurchaseToken()
                val billedSku =
                    billingHelper.getPurchasedSku()
                val mappedPlan = mapSkuToPeriod(billedSku)

                // Restores only when both the token and the sku are non-empty. A known sku buys
                // its mapped period again, and any other sku takes the legacy restore path. If
                // either value is missing, a snackbar says no subscription was found.
                if (!TextUtils.isEmpty(
                        billedPriceId
                    ) && !TextUtils.isEmpty(
                        billedSku
                    )
                ) {
                    if (mappedPlan == "old") {

                        billingHelper.restoreLegacyPurchase()
                    } else {

                        billingHelper.purchase(mappedPlan)
                    }
                } else {
                    showNoSubscriptionFound()
                }
            }
        }
    }

    /**
     * Uses the fragment's root view. If there is no view, nothing is shown.
     */
    private fun showNoSubscriptionFound() {
        val v = view
        if (v != null) {
            SnackbarHelper.make(
                activity,
                v,
                R.string.no_subscription_found_snackbar,
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Wires both pagers from pages. It needs initSlides to have filled pages first, because it
     * copies them, starts the list loads, sets adapters and positions, adds transformers and the
     * synchroniser, and finally sets up the current page's bottom sheet.
     */
    override fun initViews() {
        lifecycleScope.launchWhenStarted {
            // A tab click is ignored while the main pager is fake dragging. Otherwise it scrolls
            // the main pager smoothly to that page.
            val pagerAdapter = TabsAdapter(pages) { index: Int ->
                if (!(findSubView(R.id.view_pager) as ViewPager2).isFakeDragging) {
                    (findSubView(R.id.view_pager) as ViewPager2).setCurrentItem(index, true)
                }
            }

            // Read before the adapters are attached, so the first visible position is the default
            // or the remembered page.
            val selectedIndex = getSelectedPageIndex()

            slidesPagerAdapter.getPageItems().clear()
            slidesPagerAdapter.getPageItems().addAll(pages)

            // Every team owner slide triggers both list loads. The results reach the pager adapter
            // asynchronously.
            for (item in pages) {
                if (item.viewType == 5) {
                    onSharedGroupsListRequired()
                    onTeamMembersListRequired()
                }
            }

            (findSubView(R.id.tab_view_pager) as ViewPager2).adapter = pagerAdapter
            (findSubView(R.id.tab_view_pager) as ViewPager2).offscreenPageLimit = 3

            (findSubView(R.id.view_pager) as ViewPager2).adapter = slidesPagerAdapter
            (findSubView(R.id.view_pager) as ViewPager2).offscreenPageLimit = 3

            (findSubView(R.id.view_pager) as ViewPager2).setCurrentItem(selectedIndex)
            (findSubView(R.id.tab_view_pager) as ViewPager2).setCurrentItem(selectedIndex)

            // On tablets the main pager keeps full opacity and the tab fade is gentler.
            val isTablet = resources.getBoolean(R.bool.isTablet)

            (findSubView(R.id.view_pager) as ViewPager2).setPageTransformer { page, position ->
                if (!isTablet) {
                    // On phones a slide fades as it leaves the centre. For example, position 0.25
                    // gives alpha 0.75.
                    page.alpha = 1f - abs(position)
                }
            }
            // Measured again on every transform call. For example, a flow 50 px wide gives 100 px,
            // or 50 px when the plan cannot be switched.
            fun getExtraOffset() = if (canSwitchPlan) {
                (findSubView(R.id.tab_flow) as Flow).measuredWidth * 2f
            } else {
                (findSubView(R.id.tab_flow) as Flow).measuredWidth * 2f * .5f
            }
            (findSubView(R.id.tab_view_pager) as ViewPager2).setPageTransformer { page, position ->
                val animOffset = abs(position)
                // On phones the offset is capped at 0.3, so side tabs never drop below about 0.21
                // alpha. For example, offset 0.2 gives about 0.47. On tablets the fade is linear,
                // so offset 0.45 gives 0.5.
                page.alpha =
                    if (isTablet) 1 - animOffset / 0.9f else 1 - (if (animOffset > 0.3f) 0.3f else animOffset) / 0.38f
                // Pulls side tabs toward the centre. For example, width 300 and an extra offset of
                // 100 give -200 at position 1, so the next tab sits 100 px right of centre instead
                // of 300.
                page.translationX = -(page.width.toFloat() - getExtraOffset()) * position
            }

            val callback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                private var scrolledPage = 0f
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // Rounds the scroll position to the page that covers most of the screen
                    scrolledPage = position + positionOffset + 0.5f
                    // For example, position 0 with offset 0.6 gives 1.1, which selects page 1.
                    // Because selectPage ignores repeats, only a change of index triggers colour
                    // work.
                    selectPage(scrolledPage.toInt())
                }

                override fun onPageSelected(position: Int) {
                    // The settled page goes to the presenter, which keeps the header title and
                    // plan state in line with it.
                    presenter.onPageSelected(position)
                }
            }
            // Links the main pager and the tab pager through the synchroniser, together with the
            // page callback.
            ViewPagerSynchronizer(
                findSubView(R.id.view_pager) as ViewPager2,
                findSubView(R.id.tab_view_pager) as ViewPager2,
                callback
            ).attachSync()
            // the pagers were moved before the callback was attached: the first page's title here
            presenter.onPageSelected((findSubView(R.id.view_pager) as ViewPager2).currentItem)
            (findSubView(
                R.id.bottom_sheet_container
            ) as ConstraintLayout).layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING)
            (findSubView(
                R.id.bottom_sheet_container
            ) as ConstraintLayout).layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING)
            (findSubView(
                R.id.bottom_sheet_container
            ) as ConstraintLayout).layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
            (findSubView(R.id.back_button) as AppCompatImageView).setOnClickListener {
                // The on-screen back button uses the same presenter path as the system back press.
                presenter.onBackPressed()
            }
            // Sets up the bottom sheet for the current page directly, without waiting for a scroll
            // callback to reach selectPage.
            pages[(findSubView(R.id.view_pager) as ViewPager2).currentItem].updateAsCurrent()
        }
    }

    /**
     * The cache is cleared once the view is destroyed, so a later view never reads views from the
     * old hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Kept public so the cache can also be dropped outside onDestroyView.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns the cached view for the id. On a miss, it looks the id up under the root view and
     * stores the result. With no root view, it returns null and caches nothing. A null lookup
     * result is stored too, but it is searched again next time because null reads as a miss.
     */
    fun findSubView(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var v = viewCache!![id]
        if (v == null) {
            val rootView = view ?: return null
            v = rootView.findViewById<View>(id)
            viewCache!![id] = v
        }

        return v
    }
}
