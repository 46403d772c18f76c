package com.server.auditor.ssh.client.keymanager

import android.view.MenuItem
import android.widget.PopupMenu

class PopupMenuItemListener(private val onItemClick: (MenuItem) -> Boolean) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean = onItemClick(item)
}
