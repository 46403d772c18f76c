/*
 * Checks how a file-list row is filled by FileViewHolder. bindItem sets the row's name and icon,
 * and bindDetails shows the permissions, owner, size and date lines or hides them. The row is
 * inflated with no parent and the holder gets null as its second argument, so only the two binding
 * methods are exercised.
 */
package com.server.auditor.ssh.client.models.files;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.sftp.files.FileListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileViewHolderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final View row = LayoutInflater.from(context).inflate(R.layout.file_item_layout, null);
    private final FileViewHolder holder = new FileViewHolder(row, null);

    private String text(int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsAFileRowWithItsSizeAndDetails() {
        // The values after the two flags are permissions, owner, size text and date, in the order
        // the assertions map them to views.
        FileListItem item = new FileListItem("backup.tar", false, false, "-rw-r--r--", "root", "2048", "Jan 1");
        holder.bindItem(item, false);
        // With the second argument true, the details block is shown.
        holder.bindDetails(item, true, false);

        assertEquals("backup.tar", text(R.id.item_name));
        // The .tar name picks the archive icon, matched by resource id through the drawable's
        // shadow.
        assertEquals(R.drawable.ic_file_archive, shadowOf(((ImageView) row.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());
        // Visibility is read from the header's parent, the view that bindDetails shows and hides.
        assertEquals(View.VISIBLE, ((View) row.findViewById(R.id.item_header).getParent()).getVisibility());
        assertEquals("-rw-r--r--", text(R.id.item_header));
        assertEquals("root", text(R.id.footer1_text));
        // The size text of 2048 bytes is displayed as 2.0 kB.
        assertEquals("2.0 kB", text(R.id.footer2_text));
        assertEquals("Jan 1", text(R.id.footer3_text));

        // outside the root listing the details are hidden again
        holder.bindDetails(item, false, false);
        assertEquals(View.GONE, ((View) row.findViewById(R.id.item_header).getParent()).getVisibility());
    }

    @Test
    public void directoriesLinksAndTheDotEntries() {
        // With the third argument true, the row gets the folder icon.
        holder.bindItem(new FileListItem("etc", false, true), false);
        assertEquals(R.drawable.ic_folder_sftp, shadowOf(((ImageView) row.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());

        holder.bindItem(new FileListItem(".", true, false), false);
        // A single dot is shown as the refresh label with the platform sync icon, while the double
        // dot below keeps its own name.
        assertEquals(context.getString(R.string.refresh), text(R.id.item_name));
        assertEquals(android.R.drawable.ic_popup_sync, shadowOf(((ImageView) row.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());

        holder.bindItem(new FileListItem("..", true, false), false);
        assertEquals("..", text(R.id.item_name));

        // a size that is zero or unreadable leaves the size footer empty
        FileListItem empty = new FileListItem("x", false, false, "d", "o", "oops", "t");
        holder.bindDetails(empty, true, false);
        // The unreadable size text oops is not shown as it stands.
        assertEquals("", text(R.id.footer2_text));
    }
}
