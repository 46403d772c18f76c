/*
 * RecyclerView holder that builds its own Markwon renderer from the item view's context when it is
 * created. Bind code reads that renderer through getMarkwon to render markdown into the row.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.noties.markwon.Markwon;

import kotlin.jvm.internal.Intrinsics;

public class MarkdownViewHolder extends RecyclerView.ViewHolder {
    private final Markwon markwon;

    public MarkdownViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        // A new renderer is made for each holder, not shared, and the null check after it throws
        // if creation returns null.
        Markwon created = Markwon.create(itemView.getContext());
        Intrinsics.checkNotNullExpressionValue(created, "Markwon.create(itemView.context)");
        this.markwon = created;
    }

    public final Markwon getMarkwon() {
        return this.markwon;
    }
}
