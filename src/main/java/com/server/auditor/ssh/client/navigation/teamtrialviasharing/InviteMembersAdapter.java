/*
 * Shows a list of member invitations, one row per invite with its email, a result message and a
 * progress wheel whose colour and motion follow the invite's status. Callers fill and change the
 * list through getMembers. Stable ids taken from each invite's id let RecyclerView match rows to
 * invites across updates. Rows are inflated in onCreateViewHolder and filled in onBindViewHolder
 * from the invite at that position.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.navigation.ItemViewHolder;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InviteMembersAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    /**
     * Set to the most recently created holder each time onCreateViewHolder runs.
     */
    private ItemViewHolder lastHolder;
    /**
     * Returned as-is by getMembers, so outside changes go straight into what the adapter shows;
     * RecyclerView only redraws after the caller notifies the adapter of them.
     */
    private final ArrayList<MemberInvite> members = new ArrayList();

    public InviteMembersAdapter() {
        // With stable ids on, RecyclerView expects getItemId to give each invite a distinct id.
        this.setHasStableIds(true);
    }

    public final ArrayList<MemberInvite> getMembers() {
        return this.members;
    }

    @Override
    public int getItemCount() {
        return this.members.size();
    }

    @Override
    public long getItemId(int position) {
        // Reads the id of the invite at this position; an index outside the list throws from
        // ArrayList.get.
        return this.members.get(position).getId();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        MemberInvite invite = this.members.get(position);
        Intrinsics.checkNotNullExpressionValue(invite, "list[position]");
        View itemView = holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
        AppCompatTextView emailView = (AppCompatTextView)itemView.findViewById(ViewIds.member_email);
        Intrinsics.checkNotNullExpressionValue(emailView, "holder.itemView.member_email");
        emailView.setText(invite.getEmail());
        itemView = holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
        TextView resultView = (AppCompatTextView)itemView.findViewById(ViewIds.result_message);
        Intrinsics.checkNotNullExpressionValue(resultView, "holder.itemView.result_message");
        resultView.setText(invite.getResultMessage());
        // A pending invite gets a blue spinning wheel, a failed one a full red wheel and a done
        // one a full green wheel. For example, an invite moving from pending to done is rebound
        // with setInstantProgress(1.0F), which shows the full circle at once instead of spinning.
        int status = invite.getStatus();
        if (status != MemberInvite.STATUS_PENDING) {
            if (status != MemberInvite.STATUS_FAILED) {
                // Any other status leaves colour and progress untouched, so a recycled row keeps
                // whatever the last invite bound to it showed.
                if (status == MemberInvite.STATUS_DONE) {
                    itemView = holder.itemView;
                    Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
                    ProgressWheel progressWheel = (ProgressWheel)itemView.findViewById(ViewIds.progressWheel);
                    Intrinsics.checkNotNullExpressionValue(progressWheel, "holder.itemView.progressWheel");
                    // Colours are resolved through the application context rather than the row's
                    // own context.
                    progressWheel.setBarColor(ContextCompat.getColor(TermiusApplication.getTermiusAppContext(), R.color.palette_green));
                    itemView = holder.itemView;
                    Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
                    ((ProgressWheel)itemView.findViewById(ViewIds.progressWheel)).setInstantProgress(1.0F);
                }
            } else {
                itemView = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
                ProgressWheel progressWheel = (ProgressWheel)itemView.findViewById(ViewIds.progressWheel);
                Intrinsics.checkNotNullExpressionValue(progressWheel, "holder.itemView.progressWheel");
                progressWheel.setBarColor(ContextCompat.getColor(TermiusApplication.getTermiusAppContext(), R.color.palette_red));
                itemView = holder.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
                ((ProgressWheel)itemView.findViewById(ViewIds.progressWheel)).setInstantProgress(1.0F);
            }
        } else {
            itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            ProgressWheel progressWheel = (ProgressWheel)itemView.findViewById(ViewIds.progressWheel);
            Intrinsics.checkNotNullExpressionValue(progressWheel, "holder.itemView.progressWheel");
            progressWheel.setBarColor(ContextCompat.getColor(TermiusApplication.getTermiusAppContext(), R.color.palette_blue));
            itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            ((ProgressWheel)itemView.findViewById(ViewIds.progressWheel)).spin();
        }

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; parent is
        // still passed so the layout params from the item layout apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_member_with_progress_item_layout, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(pare\u2026      false\n            )");
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        this.lastHolder = viewHolder;
        return viewHolder;
    }

    /**
     * Has no members of its own; it only backs the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
