/*
 * A RecyclerView row holder that finds its icon, name and header views once in the constructor, so
 * binding a recycled row reuses them without searching the view tree again. Subclasses fill those
 * views through the protected accessors in bindItem and reach the shared HostGroupsCallback
 * through listener.
 */
package com.server.auditor.ssh.client.adapters.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsCallback;

/**
 * A list row with an icon, a name and a header line; subclasses bind their item into it.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected final HostGroupsCallback listener;
    private final ImageView iconView;
    private final TextView nameView;
    private final TextView headerView;

    public BaseViewHolder(View itemView, HostGroupsCallback listener) {
        super(itemView);
        this.listener = listener;
        // findViewById returns null when the row layout lacks one of these ids, so a subclass with
        // such a layout gets null from the matching accessor.
        iconView = itemView.findViewById(R.id.item_icon);
        nameView = itemView.findViewById(R.id.item_name);
        headerView = itemView.findViewById(R.id.item_header);
    }

    protected abstract void bindItem(T item, boolean showSearchResults);

    protected ImageView iconView() {
        return iconView;
    }

    protected TextView nameView() {
        return nameView;
    }

    protected TextView headerView() {
        return headerView;
    }
}
