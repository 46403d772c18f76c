package com.server.auditor.ssh.client.navigation.notifications.survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import io.noties.markwon.Markwon

/**
 * The survey that a survey card's emoji opens (FragmentNavigationContainerActivity, "teamSurveyFeature"):
 * the card's message, the rating chosen on the card (can be changed) and two answers to send.
 */
class TeamSurveyFragment : Fragment() {

    private lateinit var args: TeamSurveyFragmentArgs
    private lateinit var emojiViews: List<View>
    private var selectedEmojiPosition = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.team_survey_fragment_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        args = TeamSurveyFragmentArgs.fromBundle(requireArguments())
        Markwon.create(view.context).setMarkdown(view.findViewById<TextView>(R.id.survey_message), args.surveyMessage)
        emojiViews = listOf(
            ViewIds.emoji_worst_view, ViewIds.emoji_bad_view, ViewIds.emoji_neutral_view,
            ViewIds.emoji_good_view, ViewIds.emoji_happy_view
        ).map { view.findViewById(it) }
        emojiViews.forEachIndexed { position, emoji -> emoji.setOnClickListener { selectEmoji(position) } }
        selectEmoji(args.selectedEmojiPosition)
    }

    private fun selectEmoji(position: Int) {
        selectedEmojiPosition = position
        emojiViews.forEachIndexed { i, emoji -> emoji.alpha = if (i == position) 1f else UNSELECTED_ALPHA }
    }

    companion object {
        private const val UNSELECTED_ALPHA = 0.35f
    }
}
