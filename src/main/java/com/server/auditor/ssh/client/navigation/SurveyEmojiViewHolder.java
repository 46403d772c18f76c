/*
 * Binds a survey notification row and reports emoji ratings. The constructor fixes five emoji
 * views in order and gives each an EmojiClickListener that carries its index. A tap calls
 * onActionButtonClicked with the row's adapter position and that index. bindNotification fills the
 * title, markdown body, time and unread marker, looking up the views on each call.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.ViewIds;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.collections.CollectionsKt;

public final class SurveyEmojiViewHolder extends MarkdownViewHolder {

    private final List<SimpleDraweeView> emojiViews;
    private final Function2<Integer, Integer, Unit> onActionButtonClicked;

    @SuppressWarnings("unchecked")
    public SurveyEmojiViewHolder(View itemView, Function2<? super Integer, ? super Integer, Unit> onActionButtonClicked) {
        super(itemView);
        // The cast narrows the accepted argument types to Integer, which matches how
        // EmojiClickListener invokes the callback.
        this.onActionButtonClicked = (Function2<Integer, Integer, Unit>) onActionButtonClicked;
        this.emojiViews = CollectionsKt.listOf(
                (SimpleDraweeView) itemView.findViewById(ViewIds.emoji_worst_view),
                (SimpleDraweeView) itemView.findViewById(ViewIds.emoji_bad_view),
                (SimpleDraweeView) itemView.findViewById(ViewIds.emoji_neutral_view),
                (SimpleDraweeView) itemView.findViewById(ViewIds.emoji_good_view),
                (SimpleDraweeView) itemView.findViewById(ViewIds.emoji_happy_view));

        // Each emoji reports its index (worst to happy) as the chosen rating.
        int i = 0;
        for (SimpleDraweeView emojiView : emojiViews) {
            emojiView.setOnClickListener(new EmojiClickListener(i, this));
            i++;
        }
    }

    /**
     * Static accessor that EmojiClickListener uses to reach the private callback of its owning
     * holder.
     */
    public static final Function2 getOnActionButtonClicked(SurveyEmojiViewHolder holder) {
        return holder.onActionButtonClicked;
    }

    public final void bindNotification(Notification notification) {
        TextView textView = itemView.findViewById(ViewIds.survey_title);
        textView.setText(notification.getTitle());
        getMarkwon().setMarkdown((TextView) itemView.findViewById(ViewIds.survey_description), notification.getBody());
        TextView time = itemView.findViewById(ViewIds.survey_notification_time);
        time.setText(notification.getCreatedAt());
        ImageView indicatorView = itemView.findViewById(ViewIds.survey_indicator);
        // Seen surveys remove the marker from layout, and unseen ones show it.
        indicatorView.setVisibility(notification.isSeen() ? View.GONE : View.VISIBLE);
    }
}
