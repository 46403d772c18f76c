/*
 * Renders the card's markdown message, lets the user pick one of five ratings, and on send posts
 * the score and both answers through SendTeamSurveyApiRepository. Only after that request succeeds
 * does it submit the rating as notification feedback through SurveyFeedbackSubmitter and close the
 * host activity. A failure keeps the screen open so the user can try again.
 */
package com.server.auditor.ssh.client.navigation.notifications.survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppState
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.setup.InAppNotificationsCacheRepository
import com.server.auditor.ssh.client.navigation.Notification
import com.server.auditor.ssh.client.repositories.SendTeamSurveyApiRepository
import com.server.auditor.ssh.client.repositories.TeamSurveyAnalyticsRepository
import com.server.auditor.ssh.client.survey.SurveyFeedbackSubmitter
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import io.noties.markwon.Markwon
import kotlinx.coroutines.launch

/**
 * The survey that a survey card's emoji opens (FragmentNavigationContainerActivity, "teamSurveyFeature"):
 * the card's message, the rating chosen on the card (can be changed) and two answers to send.
 */
class TeamSurveyFragment : Fragment() {

    /**
     * Read in onViewCreated from the navigation arguments and used again when sending.
     */
    private lateinit var args: TeamSurveyFragmentArgs
    /**
     * Ordered from worst to happy, so a list index is the rating position from 0 to 4.
     */
    private lateinit var emojiViews: List<View>
    private var selectedEmojiPosition = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.team_survey_fragment_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        args = TeamSurveyFragmentArgs.fromBundle(requireArguments())
        val message: TextView = view.findViewById(R.id.survey_message)
        // Markwon turns the markdown message into styled text in the TextView.
        Markwon.create(view.context).setMarkdown(message, args.surveyMessage)
        emojiViews = listOf(
            ViewIds.emoji_worst_view, ViewIds.emoji_bad_view, ViewIds.emoji_neutral_view,
            ViewIds.emoji_good_view, ViewIds.emoji_happy_view
        ).map { view.findViewById(it) }
        emojiViews.forEachIndexed { position, emoji -> emoji.setOnClickListener { selectEmoji(position) } }
        // Preselects the position passed in the arguments.
        selectEmoji(args.selectedEmojiPosition)
        view.findViewById<View>(R.id.send_survey_button).setOnClickListener { send(view) }
    }

    /**
     * The answers go to the server as the team survey's result; then the card's rating is sent as
     * the notification's feedback, which also drops the card from the cached list.
     */
    private fun send(view: View) {
        val sendButton = view.findViewById<View>(R.id.send_survey_button)
        val error = view.findViewById<View>(R.id.survey_error)
        // Positions 0 to 4 map to scores 1 to 5; for example, the happy emoji at index 4 sends 5.
        val score = selectedEmojiPosition + 1
        val firstAnswer = view.findViewById<TextView>(R.id.survey_first_answer).text.toString()
        val secondAnswer = view.findViewById<TextView>(R.id.survey_second_answer).text.toString()
        val storage = TermiusStorage.getInstance()
        val cacheRepository = InAppNotificationsCacheRepository(storage.insensitiveKeyValueRepository, AppState.gson)
        // The button stays disabled for the whole request so a double tap cannot send twice. Only
        // the failure path enables it again, because success finishes the activity.
        sendButton.isEnabled = false
        error.visibility = View.GONE
        // Tied to the view's lifecycle, so leaving the screen cancels the request before anything
        // touches destroyed views.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = SendTeamSurveyApiRepository(AppState.apiClientFactory, AppState.dispatcher)
                .sendTeamSurvey(score, firstAnswer, secondAnswer)
            // Any result other than Success shows the same error, allows a retry and sends no
            // feedback.
            if (result !is SendTeamSurveyApiRepository.SendTeamSurveyResult.Success) {
                sendButton.isEnabled = true
                error.visibility = View.VISIBLE
                return@launch
            }
            val submitter = SurveyFeedbackSubmitter(
                SAFactory.getInstance().syncServiceHelper, cacheRepository,
                TeamSurveyAnalyticsRepository(AvoAnalytics.getInstance())
            )
            // The type is read before submitFeedback runs, so the lookup sees the cache as it was
            // when the user sent the survey.
            val type = surveyType(cacheRepository, args.notificationId)
            // The feedback carries only the first answer; the second answer goes only to the
            // survey request.
            submitter.submitFeedback(args.notificationId, score, firstAnswer, type)
            requireActivity().finish()
        }
    }

    // The card's survey type, from the cached list it was opened from.
    private fun surveyType(cacheRepository: InAppNotificationsCacheRepository, notificationId: Int): String {
        // A cache result other than Loaded, or no Notification item with this id, falls back to
        // "FEEDBACK". Among the cached items, the first Notification with a matching id is used.
        val cached = cacheRepository.load() as? InAppNotificationsCacheRepository.CacheResult.Loaded
        val notification = cached?.data?.items?.filterIsInstance<Notification>()?.firstOrNull { it.id == notificationId }
        return notification?.type ?: DEFAULT_SURVEY_TYPE
    }

    private fun selectEmoji(position: Int) {
        selectedEmojiPosition = position
        // The chosen emoji is fully opaque and the other four are dimmed to 0.35. A position
        // outside 0 to 4 dims all five but is still kept.
        emojiViews.forEachIndexed { i, emoji -> emoji.alpha = if (i == position) 1f else UNSELECTED_ALPHA }
    }

    companion object {
        private const val UNSELECTED_ALPHA = 0.35f
        private const val DEFAULT_SURVEY_TYPE = "FEEDBACK"
    }
}
