/*
 * Forwards a tap on one survey emoji to the owning holder's callback. The adapter position is read
 * at click time and can be RecyclerView.NO_POSITION while the holder is unbound.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

final class EmojiClickListener implements View.OnClickListener {
    final int position;
    final SurveyEmojiViewHolder owner;

    @Override
    public final void onClick(View view) {
        // Arguments are the holder's adapter position first, then the emoji index 0 to 4.
        SurveyEmojiViewHolder.getOnActionButtonClicked(owner).invoke(Integer.valueOf(owner.getAdapterPosition()), Integer.valueOf(position));
    }

    EmojiClickListener(final int position, final SurveyEmojiViewHolder owner) {
        super();
        this.position = position;
        this.owner = owner;
    }
}
