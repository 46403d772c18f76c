/*
 * Binds a FileListItem to a file-list row. bindItem chooses the row's icon and name text.
 * bindDetails fills an optional header and three footer lines from the item's detail strings. The
 * constructor finds the three footer views once and makes them visible. bindDetails then either
 * shows the header's parent container or hides it, so rows that are reused never keep a stale
 * header.
 */
package com.server.auditor.ssh.client.models.files;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.holders.BaseViewHolder;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsCallback;
import com.server.auditor.ssh.client.searchview.FileIcons;
import com.server.auditor.ssh.client.sftp.files.FileListItem;
import com.server.auditor.ssh.client.utils.FormatUtils;

public class FileViewHolder extends BaseViewHolder<FileListItem> {
    private TextView footer1Text;
    private TextView footer2Text;
    private TextView footer3Text;

    public FileViewHolder(View itemView, HostGroupsCallback listener) {
        super(itemView, listener);
        footer1Text = (TextView) itemView.findViewById(R.id.footer1_text);
        footer1Text.setVisibility(View.VISIBLE);
        footer2Text = (TextView) itemView.findViewById(R.id.footer2_text);
        footer2Text.setVisibility(View.VISIBLE);
        footer3Text = (TextView) itemView.findViewById(R.id.footer3_text);
        footer3Text.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindItem(FileListItem fileListItem, boolean showSearchResults) {
        // Items that are neither directories nor directory links get an icon looked up from their
        // name. Both kinds of directory share the folder icon.
        if (!fileListItem.isDirectory() && !fileListItem.isDirectoryLink()) {
            int id = FileIcons.getIconResId(itemView.getContext(), fileListItem.getName());
            iconView().setImageResource(id);
        } else {
            iconView().setImageResource(R.drawable.ic_folder_sftp);
        }
        String name = fileListItem.getName();
        switch (name) {
            // "." is shown as the refresh entry
            case ".":
                // This replaces the icon set just above, so it has to run after the file or folder
                // icon is chosen.
                iconView().setImageResource(android.R.drawable.ic_popup_sync);
                nameView().setText(R.string.refresh);
                break;
            // ".." and every other name show the raw name. Only "." is relabelled.
            case "..":
                nameView().setText(fileListItem.getName());
                break;
            default:
                nameView().setText(fileListItem.getName());
                break;
        }
        // Middle truncation keeps both the start and the extension of a long name visible.
        nameView().setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    public void bindDetails(FileListItem item, boolean isRoot, boolean weDidUpload) {
        // The header block appears only for a root item whose detail 0 is non-empty. Details 0 to
        // 3 feed the header, footer 1, the size and footer 3, in that order.
        if (isRoot && !TextUtils.isEmpty(item.getDetail(0))) {
            ((View) headerView().getParent()).setVisibility(View.VISIBLE);
            headerView().setText(item.getDetail(0));
            footer1Text.setText(item.getDetail(1));
            // A size that is missing, unparseable or zero leaves footer 2 blank. For example,
            // "2048" is shown through formatFileSize(2048, true), while "abc" fails to parse,
            // falls back to 0 and shows "".
            long l = 0;
            try {
                l = Long.parseLong(item.getDetail(2));
            } catch (Exception e) {
                l = 0;
            }
            if (l != 0) {
                footer2Text.setText(FormatUtils.formatFileSize(l, true));
            } else {
                footer2Text.setText("");
            }
            footer3Text.setText(item.getDetail(3));
        } else {
            ((View) headerView().getParent()).setVisibility(View.GONE);
        }

        // The row takes focus only when the caller reports that an upload happened.
        if (weDidUpload) {
            itemView.requestFocus();
        }
    }
}
