/*
 * Gives list adapters a check for the final position, true when position equals itemCount - 1.
 */
package com.server.auditor.ssh.client.sftp.adapters

import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    fun isLast(position: Int): Boolean = position == itemCount - 1
}
