/*
 * A RecyclerView holder contract: a subclass draws one item of type T and is told whether to show
 * a divider.
 */
package com.server.auditor.ssh.client.adapters.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BindableViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T, showDivider: Boolean)
}
