/*
 * Screen shown when a team subscription has expired. On every resume it reads a team-owner flag
 * and three stored strings from app storage, sets the message text and rewires the buttons, so
 * changes made while the screen was hidden take effect when it returns. Owners get a button that
 * opens a billing address in a browser, members get one that starts an email to the stored owner
 * value, and everyone gets a logout button guarded by a confirmation dialog. Back ends the whole
 * task, phones are locked to portrait, and views are fetched through a small id-to-View cache.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.crystalnix.terminal.utils.logging.ExceptionLogger;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper;
import com.server.auditor.ssh.client.utils.dialogs.DialogHelper;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class TeamSubscriptionExpiredActivity extends TransparentStatusBarActivity {
    /**
     * Created on first use by findViewCached; maps view ids to views.
     */
    private HashMap viewCache;

    /**
     * Called on each resume, so every call replaces the listeners set by the previous one; the
     * owner branch returns early so the member setup does not overwrite it.
     */
    private final void configureActionButtons(boolean isOwner, String teamOwner, String extraValue, String memberMessageArgument) {
        ((MaterialButton) findViewCached(ViewIds.logout_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Both dialog buttons share one listener, so Cancel only dismisses the dialog.
                DialogHelper dialogHelper = new DialogHelper(new AlertDialog.Builder(TeamSubscriptionExpiredActivity.this));
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button confirms the logout
                        if (which == -1) {
                            LogoutHelper.logout(TeamSubscriptionExpiredActivity.this);
                        }
                        dialogInterface.dismiss();
                    }
                };
                dialogHelper.buildLogoutDialog().setPositiveButton(R.string.ok, onClickListener).setNegativeButton(R.string.cancel, onClickListener).create().show();
            }
        });
        if (isOwner) {
            ((MaterialButton) findViewCached(ViewIds.action_button)).setText(R.string.team_subscription_expired_admin_button);
            ((MaterialButton) findViewCached(ViewIds.action_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Fills the billing-address format resource with a fixed base address and the
                    // stored owner value, then parses the result as the URI to view.
                    String string = TeamSubscriptionExpiredActivity.this.getString(R.string.billing_address_with_email, "https://account.example/", teamOwner);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(\n             …amOwner\n                )");
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(string));
                    // Without a matching app, the address string is shown in a dialog instead of
                    // throwing ActivityNotFoundException.
                    if (intent.resolveActivity(TeamSubscriptionExpiredActivity.this.getPackageManager()) != null) {
                        TeamSubscriptionExpiredActivity.this.startActivity(intent);
                    } else {
                        new AlertDialog.Builder(TeamSubscriptionExpiredActivity.this).setTitle(R.string.message_could_not_open_browser).setMessage(string).setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null).show();
                    }
                }
            });
            return;
        }
        ((MaterialButton) findViewCached(ViewIds.action_button)).setText(R.string.team_subscription_expired_member_button);
        ((MaterialButton) findViewCached(ViewIds.action_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent("android.intent.action.SENDTO");
                // Unlike the owner branch, a missing mail app is only logged; the user sees
                // nothing.
                intent.setData(Uri.parse("mailto:" + teamOwner));
                try {
                    TeamSubscriptionExpiredActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ExceptionLogger.logException(e);
                }
            }
        });
    }

    private final void showSubscriptionMessage(boolean isOwner, String memberMessageArgument) {
        // The owner message takes no arguments; the member message is formatted with
        // memberMessageArgument.
        if (isOwner) {
            TextView textView = (TextView) findViewCached(ViewIds.team_subscription_expired_message);
            Intrinsics.checkNotNullExpressionValue(textView, "team_subscription_expired_message");
            textView.setText(getString(R.string.team_subscription_expired_admin_message));
            return;
        }
        TextView textView2 = (TextView) findViewCached(ViewIds.team_subscription_expired_message);
        Intrinsics.checkNotNullExpressionValue(textView2, "team_subscription_expired_message");
        textView2.setText(getString(R.string.team_subscription_expired_member_message, memberMessageArgument));
    }

    private final void lockOrientationForPhone() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; tablets keep their default
            // orientation.
            setRequestedOrientation(1);
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity, so Back cannot return to a screen behind this one.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        lockOrientationForPhone();
        super.onCreate(bundle);
        setContentView(R.layout.team_subscription_expired_activity_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TermiusStorage storage = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(storage, "TermiusStorage.getInstance()");
        // An absent flag reads as false, which selects the member path.
        boolean isOwner = storage.getInsensitiveKeyValueRepository().getBoolean("key_is_team_owner", false);
        TermiusStorage storage2 = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(storage2, "TermiusStorage.getInstance()");
        // The empty-array default means an absent entry decodes to an empty string rather than
        // null.
        byte[] ownerBytes = storage2.getKeyValueStorage().getValue("7465616D5F696E666F5F6F776E6572", new byte[0]);
        String teamOwner = new String(ownerBytes, Charsets.UTF_8);
        TermiusStorage storage3 = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(storage3, "TermiusStorage.getInstance()");
        byte[] extraBytes = storage3.getKeyValueStorage().getValue("6170695F757365726E616D65", new byte[0]);
        String extraValue = new String(extraBytes, Charsets.UTF_8);
        TermiusStorage storage4 = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(storage4, "TermiusStorage.getInstance()");
        byte[] messageBytes = storage4.getKeyValueStorage().getValue("7465616D5F696E666F5F6E616D65", new byte[0]);
        String memberMessageArgument = new String(messageBytes, Charsets.UTF_8);
        showSubscriptionMessage(isOwner, memberMessageArgument);
        configureActionButtons(isOwner, teamOwner, extraValue, memberMessageArgument);
    }

    @Override
    protected int getScreenOrientationMode() {
        // Returns the same portrait value that lockOrientationForPhone requests on phones.
        return 1;
    }

    /**
     * A lookup that returns null is stored as null, and since get then returns null again, later
     * calls repeat findViewById for that id.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
