/*
 * Fills a notification row on each bind with the title, the body rendered as markdown through the
 * inherited Markwon instance, the creation time, the action button label and an unread marker.
 * Views are looked up by id on every call instead of being held in fields.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.ViewIds;

public final class NotificationViewHolder extends MarkdownViewHolder {

    public NotificationViewHolder(View itemView) {
        super(itemView);
    }

    public final void bindNotification(Notification notification) {
        TextView textView = itemView.findViewById(ViewIds.notification_title);
        textView.setText(notification.getTitle());
        getMarkwon().setMarkdown((TextView) itemView.findViewById(ViewIds.notification_description), notification.getBody());
        TextView time = itemView.findViewById(ViewIds.notification_time);
        time.setText(notification.getCreatedAt());
        Button button = itemView.findViewById(ViewIds.enable_new_crypto_button);
        String buttonText = notification.getButtonName();
        // A null button name gives the button empty text instead of passing null.
        button.setText(buttonText != null ? buttonText : "");

        ImageView indicatorView = itemView.findViewById(ViewIds.notification_new_indicator);
        // Seen notifications remove the marker from layout entirely, and unseen ones show it.
        indicatorView.setVisibility(notification.isSeen() ? View.GONE : View.VISIBLE);

    }
}
