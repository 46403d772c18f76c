/*
 * Binds the mutable items list to two card kinds, chosen by each notification's type: survey cards
 * with emoji buttons and plain cards with one action button. Both kinds report through the single
 * onItemAction callback. The caller tells them apart by whether a notification id comes as the
 * second argument.
 */
package com.server.auditor.ssh.client.navigation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds

/**
 * Notification cards and survey cards. A card's button reports (notification id, no id); a survey
 * emoji reports (emoji index 0-4, the survey's notification id).
 */
class NotificationsAdapter(
    private val onItemAction: (actionId: Int, notificationId: Int?) -> Unit
) : RecyclerView.Adapter<MarkdownViewHolder>() {

    /**
     * Filled by the adapter's owner; the adapter itself never calls a notify method, so changes
     * show only after the owner notifies.
     */
    val items: MutableList<Notification> = ArrayList()

    override fun getItemCount(): Int = items.size

    /**
     * A null or unknown type is not in SURVEY_TYPES and becomes a plain card.
     */
    override fun getItemViewType(position: Int): Int =
        if (items[position].type in SURVEY_TYPES) SURVEY_CARD else NOTIFICATION_CARD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarkdownViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == SURVEY_CARD) {
            val view = inflater.inflate(R.layout.survey_notification_item, parent, false)
            // The holder gives the position at click time, so the id is read from items then, not
            // when the holder is created.
            return SurveyEmojiViewHolder(view) { position: Int, emoji: Int -> onItemAction(emoji, items[position].id) }
        }
        val holder = NotificationViewHolder(inflater.inflate(R.layout.notification_item, parent, false))
        // One listener is set per holder and looks up the holder's current position when clicked,
        // so a recycled holder reports the item it now shows.
        holder.itemView.findViewById<View>(ViewIds.enable_new_crypto_button).setOnClickListener {
            onItemAction(items[holder.adapterPosition].id, null)
        }
        return holder
    }

    override fun onBindViewHolder(holder: MarkdownViewHolder, position: Int) {
        // Only these two holder types are ever created, one for each view type.
        when (holder) {
            is SurveyEmojiViewHolder -> holder.bindNotification(items[position])
            is NotificationViewHolder -> holder.bindNotification(items[position])
        }
    }

    companion object {
        private const val NOTIFICATION_CARD = 0
        private const val SURVEY_CARD = 1

        /** The notification types that are surveys (SurveyFeedbackSubmitter sends their answers). */
        val SURVEY_TYPES = setOf("REVIEW", "DISMISSIBLE_FEEDBACK", "FEEDBACK")
    }
}
