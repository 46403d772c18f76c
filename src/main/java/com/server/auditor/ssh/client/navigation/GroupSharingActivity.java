/*
 * Runs one of several group and host sharing flows and reports to the caller whether it succeeded.
 * The Companion launchers build an intent with an action, a group id and, for the chain-host
 * flows, arrays of host ids and an optional Host; they start this activity for a result. onCreate
 * sets a cancelled default result, gets the GroupSharingPresenter view model and calls the one
 * init method the action selects, passing the activity itself as the ListActionsView. The view
 * callbacks either swap a state fragment into sharing_fragment_container with fade animations,
 * show an error dialog, or finish with RESULT_OK or RESULT_CANCELED.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

public final class GroupSharingActivity extends TransparentStatusBarActivity implements ListActionsView {
    /**
     * Single shared instance through which callers start this screen; each launcher sets an intent
     * action that onCreate maps to one presenter init call.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Assigned in onCreate before any presenter call; the null checks below throw Kotlin's
     * uninitialized-property exception if it were read before that.
     */
    private GroupSharingPresenter groupSharingViewModel;

    @Override
    public void onCancel() {
        // replace, not add, removes whatever fragment the container already holds, so only one
        // state shows at a time; nothing goes on the back stack, so Back does not return to the
        // previous state.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                .replace(R.id.sharing_fragment_container, new SharingCancelledFragment()).commit();
    }

    @Override
    public void onShowDialog() {
        // Closing here tells the caller the flow did not complete.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onHideDialog() {
        // Same swap as onCancel, showing the dialog-hidden state.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                .replace(R.id.sharing_fragment_container, new SharingDialogHiddenFragment()).commit();
    }

    @Override
    public void onRetry() {
        // Same swap, showing the retry state.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                .replace(R.id.sharing_fragment_container, new SharingRetryFragment()).commit();
    }

    @Override
    public void onError(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Only the OK button routes to onShowDialog and finishes with RESULT_CANCELED; if the
        // dialog is cancelled with Back or an outside tap, the listener does not run and the
        // activity stays open.
        new AlertDialog.Builder(this).setMessage(message).setTitle(R.string.sharing_failed_dialog_message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                GroupSharingActivity.this.onShowDialog();
            }
        }).show();
    }

    @Override
    public void onStartLoading() {
        // This is the only place in the activity that reports success.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onStopLoading() {
        // Same swap, showing the loading-stopped state.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                .replace(R.id.sharing_fragment_container, new SharingLoadingStoppedFragment()).commit();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set before any flow starts, so leaving early (Back, an unknown action, a thrown
        // exception) reports cancellation unless onStartLoading later overrides it.
        setResult(RESULT_CANCELED);
        // ViewModelProvider returns the same presenter across configuration changes, while
        // onCreate runs again on each recreation, so the init call below is repeated on that same
        // instance.
        ViewModel viewModel = new ViewModelProvider(this).get(GroupSharingPresenter.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this).…ingViewModel::class.java)");
        this.groupSharingViewModel = (GroupSharingPresenter) viewModel;
        setContentView(R.layout.group_sharing_activity_layout);
        // -1 is the fallback when the extra is absent; it is passed to the presenter unchecked.
        long groupId = getIntent().getLongExtra("group_id", -1);
        long[] hostsToMove = getIntent().getLongArrayExtra("hosts_to_move_id_array");
        long[] hostsWithChains = getIntent().getLongArrayExtra("host_with_chain_id_array");
        // May be null; openMoveChainHostsUpdateShared puts a null host into this extra.
        Host creatingHost = getIntent().getParcelableExtra("creating_host_model");
        Intrinsics.checkNotNullExpressionValue(getIntent(), "intent");
        String action = getIntent().getAction();
        // A null or unrecognised action starts no flow and leaves the cancelled result in place.
        if (action != null) {
            // The intent action selects which sharing flow the presenter runs
            switch (action) {
                // The two group actions read only the group id; the host arrays and host are
                // ignored.
                case "move_group_and_share": {
                    GroupSharingPresenter groupSharingPresenter = this.groupSharingViewModel;
                    if (groupSharingPresenter != null) {
                        groupSharingPresenter.initForGroup(this, groupId);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
                        throw null;
                    }
                    break;
                }
                case "move_group_and_share_silently": {
                    GroupSharingPresenter groupSharingPresenter = this.groupSharingViewModel;
                    if (groupSharingPresenter != null) {
                        groupSharingPresenter.initForSharing(this, groupId);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
                        throw null;
                    }
                    break;
                }
                case "move_chain_hosts_and_update_shared_from_group": {
                    // Both arrays are required here; the exception propagates out of onCreate
                    // rather than starting a flow with missing ids.
                    if (hostsToMove == null || hostsWithChains == null) {
                        throw new IllegalArgumentException("Hosts id list cannot be null");
                    }
                    GroupSharingPresenter groupSharingPresenter = this.groupSharingViewModel;
                    if (groupSharingPresenter != null) {
                        // The long[] extras become List<Long>; chain hosts come before hosts to
                        // move, matching the extras the launcher fills.
                        groupSharingPresenter.initForHostsWithChain(this, groupId, ArraysKt.toList(hostsWithChains), ArraysKt.toList(hostsToMove), creatingHost);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
                        throw null;
                    }
                    break;
                }
                case "move_chain_hosts_not_share": {
                    // Only the hosts-to-move array is required; the chain array and host are not
                    // read on this path.
                    if (hostsToMove == null) {
                        throw new IllegalArgumentException("Host id list cannot be null");
                    }
                    GroupSharingPresenter groupSharingPresenter = this.groupSharingViewModel;
                    if (groupSharingPresenter != null) {
                        groupSharingPresenter.initForHostsMove(this, groupId, ArraysKt.toList(hostsToMove));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
                        throw null;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onClear() {
        // Same swap, showing the cleared state.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit)
                .replace(R.id.sharing_fragment_container, new SharingClearedFragment()).commit();
    }

    @Override
    public void onMessage(String linkPath) {
        Intrinsics.checkNotNullParameter(linkPath, "linkPath");
        Uri uri = Uri.parse(getResources().getString(R.string.chain_sharing_learn_more_link));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Checking resolveActivity first avoids ActivityNotFoundException when no app handles the
        // link; the fallback dialog shows the address instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.message_could_not_open_browser).setMessage(uri.toString()).setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null).show();
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void openMoveChainHostsUpdateShared(Fragment fragment, GroupDBModel group, Long[] hostsWithChains, Long[] hostsToMove) {
            // Passing null puts a null creating_host_model extra, which onCreate reads back as
            // null.
            openMoveChainHostsUpdateSharedForHost(fragment, group, hostsWithChains, hostsToMove, null);
        }

        public final void openMoveChainHostsUpdateSharedForHost(Fragment fragment, GroupDBModel group, Long[] hostsWithChains, Long[] hostsToMove, Host host) {
            Intrinsics.checkNotNullParameter(fragment, "$this$openMoveChainHostsUpdateShared");
            Intrinsics.checkNotNullParameter(group, "group");
            Intrinsics.checkNotNullParameter(hostsWithChains, "hostsWithChains");
            Intrinsics.checkNotNullParameter(hostsToMove, "hostsToMove");
            Intent intent = new Intent(fragment.requireContext(), GroupSharingActivity.class);
            intent.setAction("move_chain_hosts_and_update_shared_from_group");
            intent.putExtra("host_with_chain_id_array", ArraysKt.toLongArray(hostsWithChains));
            intent.putExtra("hosts_to_move_id_array", ArraysKt.toLongArray(hostsToMove));
            // Read back in onCreate with -1 as the fallback.
            intent.putExtra("group_id", group.getIdInDatabase());
            intent.putExtra("creating_host_model", host);
            // The result reaches this fragment's onActivityResult under request code 778:
            // RESULT_OK only when the activity ended through onStartLoading, otherwise
            // RESULT_CANCELED.
            fragment.startActivityForResult(intent, 778);
        }

        public final void openMoveChainToGroupScreen(Fragment fragment, GroupDBModel group, Long[] hostIdArray) {
            Intrinsics.checkNotNullParameter(fragment, "$this$openMoveChainToGroupScreen");
            Intrinsics.checkNotNullParameter(group, "group");
            Intrinsics.checkNotNullParameter(hostIdArray, "hostIdArray");
            Intent intent = new Intent(fragment.requireContext(), GroupSharingActivity.class);
            intent.putExtra("group_id", group.getIdInDatabase());
            intent.putExtra("hosts_to_move_id_array", ArraysKt.toLongArray(hostIdArray));
            intent.setAction("move_chain_hosts_not_share");
            // Request code 779 lets the fragment tell this move-only flow apart from the others.
            fragment.startActivityForResult(intent, 779);
        }

        public final void openSharingScreen(FragmentActivity fragmentActivity, GroupDBModel group) {
            Intrinsics.checkNotNullParameter(fragmentActivity, "$this$openSharingScreen");
            Intrinsics.checkNotNullParameter(group, "group");
            Intent intent = new Intent(fragmentActivity, GroupSharingActivity.class);
            intent.putExtra("group_id", group.getIdInDatabase());
            intent.setAction("move_group_and_share");
            // Started from an activity, so its onActivityResult receives the result under request
            // code 777.
            fragmentActivity.startActivityForResult(intent, 777);
        }
    }
}
