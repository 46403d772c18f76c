/*
 * Moves hosts into a group and shares that group, reporting progress to a ListActionsView. Each of
 * the four init methods stores the main view and loads the group by local id into sharingGroup.
 * The sharing paths hand the group to a GroupSharingHelper with callbacks. The move paths turn
 * host ids into Host lists and store a deferred action. That action waits in onContinue until
 * confirmPendingAction or retryPendingAction runs it. The attach methods give sub-views the group
 * and host lists, so they must be called after an init method.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupSharingHelper;
import com.server.auditor.ssh.client.fragments.hostngroups.ShareModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.repositories.HostAssembler;
import com.server.auditor.ssh.client.storage.SyncableItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class GroupSharingPresenter extends ViewModel {

    /**
     * The init methods set mainView and sharingGroup. Members that read them before that throw,
     * either through an uninitialized-property exception or a NullPointerException.
     */
    private ListActionsView mainView;
    private GroupSharingHelper sharingHelper;

    private GroupDBModel sharingGroup;
    /**
     * These lists hold hosts resolved from ids. Ids with no host are dropped, so a list can be
     * shorter than the id list it came from.
     */
    private List<? extends Host> hostsToMove;
    private List<? extends Host> hostsWithChain;

    /**
     * Holds the deferred step: either a move action built here or a continuation from
     * GroupSharingHelper. It stays set after it runs, so a second confirm call runs the same step
     * again.
     */
    private Function0<Unit> onContinue;

    /**
     * Runs the stored step if there is one and does nothing otherwise. retryPendingAction below
     * does exactly the same.
     */
    public void confirmPendingAction() {
        Function0<Unit> action = onContinue;
        if (action != null) {
            action.invoke();
        }
    }

    public void retryPendingAction() {
        Function0<Unit> action = onContinue;
        if (action != null) {
            action.invoke();
        }
    }

    /**
     * Passes the group and the queued hosts to the view, using an empty list when none were
     * resolved. It throws if no init method has set the group.
     */
    public void attachHostsWithChainView(HostsWithChainView view) {
        Intrinsics.checkNotNullParameter(view, "view");
        GroupDBModel groupDBModel = sharingGroup;
        if (groupDBModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharingGroup");
        }
        List<? extends Host> list = hostsToMove;
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        view.onHostsToMove(groupDBModel, list);
    }

    /**
     * Hands sharingGroup to the view. Like attachSharingStatusView below, it throws unless an init
     * method ran first.
     */
    public void attachSharingDetailsView(GroupSelectListener view) {
        Intrinsics.checkNotNullParameter(view, "view");
        GroupDBModel groupDBModel = sharingGroup;
        if (groupDBModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharingGroup");
        }
        view.onGroupSelected(groupDBModel);
    }

    public void attachSharingStatusView(GroupActionListener view) {
        Intrinsics.checkNotNullParameter(view, "view");
        GroupDBModel groupDBModel = sharingGroup;
        if (groupDBModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharingGroup");
        }
        view.onGroupAction(groupDBModel);
    }

    public void attachHostsMoveView(MoveHostsListener view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Does nothing unless both host lists are set. Of the init methods, only
        // initForHostsWithChain sets hostsWithChain.
        List<? extends Host> chainHosts = hostsWithChain;
        List<? extends Host> movedHosts = hostsToMove;
        if (chainHosts == null || movedHosts == null) {
            return;
        }
        GroupDBModel groupDBModel = sharingGroup;
        if (groupDBModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharingGroup");
        }
        view.onHostsMoved(groupDBModel, chainHosts, movedHosts);
    }

    public void attachSharingHostsView(GroupHostsListener view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Uses the chain list first, then the moved hosts, then an empty list. For example, on a
        // fresh presenter after initForHostsMove, hostsWithChain is null, so the view gets
        // hostsToMove.
        List list = hostsWithChain;
        if (list == null) {
            list = hostsToMove;
        }
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        GroupDBModel groupDBModel = sharingGroup;
        if (groupDBModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharingGroup");
        }
        view.onGroupHosts(groupDBModel, list);
    }

    /**
     * Only tells the main view to start loading; onContinue is left as it is.
     */
    public void onCancel() {
        ListActionsView listActionsView = mainView;
        if (listActionsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mainView");
        }
        listActionsView.onStartLoading();
    }

    /**
     * Resolves both id lists into hosts and appends parentHost to the chain list when one is
     * given. It then stores a sharing action in onContinue and tells the main view to clear.
     * Nothing is written to the database until that action runs.
     */
    private final void prepareHostsWithChain(final List<Long> hostsWithChainIdList, final List<Long> hostsToMoveIdList, Host parentHost) {
        SAFactory factory = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(factory, "SAFactory.getInstance()");
        HostAssembler hostAssembler = factory.getHostAssembler();
        ArrayList chainHosts = new ArrayList();
        for (Long hostId : hostsWithChainIdList) {
            Host host = hostAssembler.getHost(hostId.longValue());
            if (host != null) {
                chainHosts.add(host);
            }
        }
        // The copy is mutable so parentHost can be appended. For example, chain ids [4, 9] where
        // id 9 has no host, plus a parent, give [host 4, parent].
        List<Host> hostList = CollectionsKt.toMutableList(chainHosts);
        if (parentHost != null) {
            hostList.add(parentHost);
        }
        hostsWithChain = hostList;
        ArrayList movedHosts = new ArrayList();
        for (Long hostId : hostsToMoveIdList) {
            Host host = hostAssembler.getHost(hostId.longValue());
            if (host != null) {
                movedHosts.add(host);
            }
        }
        hostsToMove = movedHosts;
        // Moves the hosts into the group and updates their sharing state
        final class ApplySharingAction extends Lambda<Unit> implements Function0<Unit> {
            @Override
            public Unit invoke() {
                applySharing();
                return Unit.INSTANCE;
            }

            /**
             * For each id still in the database, sets the host's group to sharingGroup, saves it,
             * and updates its sharing state to match the group's shared flag. Afterwards it asks
             * the main view to retry.
             */
            public final void applySharing() {
                GroupSharingHelper sharingHelper = new GroupSharingHelper();
                // Iterates the captured id list, not hostsToMove, so each host is read fresh from
                // the database when the action runs.
                Iterator iterator = hostsToMoveIdList.iterator();
                while (iterator.hasNext()) {
                    long hostId = ((Number) iterator.next()).longValue();
                    SAFactory readFactory = SAFactory.getInstance();
                    Intrinsics.checkNotNullExpressionValue(readFactory, "SAFactory.getInstance()");
                    HostDBModel hostDBModel = readFactory.getHostDBAdapter().getItemByLocalId(hostId);
                    // A host deleted meanwhile is skipped, as the lists shown skip it.
                    if (hostDBModel == null) {
                        continue;
                    }
                    hostDBModel.setGroupId(sharingGroup.getIdInDatabase());
                    SAFactory writeFactory = SAFactory.getInstance();
                    Intrinsics.checkNotNullExpressionValue(writeFactory, "SAFactory.getInstance()");
                    // The host read through the DB adapter is written back through the API adapter
                    // once its group id has changed.
                    writeFactory.getHostApiAdapter().putItem(hostDBModel);
                    sharingHelper.updateHostSharing(hostId, sharingGroup.isShared());
                }
                // onRetry runs once after the loop, even when every id was skipped.
                mainView.onRetry();
            }

            ApplySharingAction() {
                super(0);
            }
        }
        onContinue = new ApplySharingAction();
        ListActionsView listActionsView = mainView;
        if (listActionsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mainView");
        }
        listActionsView.onClear();
    }

    /**
     * Follows the flow of prepareHostsWithChain, but with no chain list and no sharing update. The
     * stored action only regroups the hosts, and the main view is told to stop loading rather than
     * to clear.
     */
    private final void prepareHostsMove(final List<Long> hostsToMoveIdList) {
        // Moves the hosts into the group
        final class ApplyMoveAction extends Lambda<Unit> implements Function0<Unit> {
            @Override
            public Unit invoke() {
                applyMove();
                return Unit.INSTANCE;
            }

            public final void applyMove() {
                Iterator iterator = hostsToMoveIdList.iterator();
                while (iterator.hasNext()) {
                    long hostId = ((Number) iterator.next()).longValue();
                    SAFactory readFactory = SAFactory.getInstance();
                    Intrinsics.checkNotNullExpressionValue(readFactory, "SAFactory.getInstance()");
                    HostDBModel hostDBModel = readFactory.getHostDBAdapter().getItemByLocalId(hostId);
                    // A host deleted meanwhile is skipped, as the lists shown skip it.
                    if (hostDBModel == null) {
                        continue;
                    }
                    hostDBModel.setGroupId(sharingGroup.getIdInDatabase());
                    SAFactory writeFactory = SAFactory.getInstance();
                    Intrinsics.checkNotNullExpressionValue(writeFactory, "SAFactory.getInstance()");
                    writeFactory.getHostApiAdapter().putItem(hostDBModel);
                }
                mainView.onRetry();
            }

            ApplyMoveAction() {
                super(0);
            }
        }
        onContinue = new ApplyMoveAction();
        SAFactory factory = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(factory, "SAFactory.getInstance()");
        HostAssembler hostAssembler = factory.getHostAssembler();
        ArrayList movedHosts = new ArrayList();
        for (Long hostId : hostsToMoveIdList) {
            Host host = hostAssembler.getHost(hostId.longValue());
            if (host != null) {
                movedHosts.add(host);
            }
        }
        hostsToMove = movedHosts;
        ListActionsView listActionsView = mainView;
        if (listActionsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mainView");
        }
        listActionsView.onStopLoading();
    }

    /**
     * Callback for the prompting sharing path. A confirmation request stores the continuation and
     * tells the main view to cancel. A host-move request also resolves the given ids into
     * hostsToMove and tells the view to stop loading. In both cases the continuation waits in
     * onContinue for a confirm call.
     */
    private final GroupSharingHelper.HostMoveCallback createHostMoveCallback() {
        return new GroupSharingHelper.HostMoveCallback() {
            @Override
            public void onConfirmationRequired(Function0<Unit> continuation) {
                Intrinsics.checkNotNullParameter(continuation, "continuation");
                onContinue = continuation;
                mainView.onCancel();
            }

            @Override
            public void onMoveHostsRequired(Long[] hostList, Function0<Unit> continuation) {
                Intrinsics.checkNotNullParameter(hostList, "hostList");
                Intrinsics.checkNotNullParameter(continuation, "continuation");
                onContinue = continuation;
                SAFactory factory = SAFactory.getInstance();
                Intrinsics.checkNotNullExpressionValue(factory, "SAFactory.getInstance()");
                HostAssembler hostAssembler = factory.getHostAssembler();
                ArrayList movedHosts = new ArrayList();
                for (Long hostId : hostList) {
                    Host host = hostAssembler.getHost(hostId.longValue());
                    if (host != null) {
                        movedHosts.add(host);
                    }
                }
                hostsToMove = movedHosts;
                mainView.onStopLoading();
            }
        };
    }

    /**
     * Differs from the callback above only in onConfirmationRequired, which runs the continuation
     * at once instead of storing it. Host-move requests still wait in onContinue.
     */
    private final GroupSharingHelper.HostMoveCallback createHostMoveCallbackNoPrompt() {
        return new GroupSharingHelper.HostMoveCallback() {
            @Override
            public void onConfirmationRequired(Function0<Unit> continuation) {
                Intrinsics.checkNotNullParameter(continuation, "continuation");
                continuation.invoke();
            }

            @Override
            public void onMoveHostsRequired(Long[] hostList, Function0<Unit> continuation) {
                Intrinsics.checkNotNullParameter(hostList, "hostList");
                Intrinsics.checkNotNullParameter(continuation, "continuation");
                onContinue = continuation;
                SAFactory factory = SAFactory.getInstance();
                Intrinsics.checkNotNullExpressionValue(factory, "SAFactory.getInstance()");
                HostAssembler hostAssembler = factory.getHostAssembler();
                ArrayList movedHosts = new ArrayList();
                for (Long hostId : hostList) {
                    Host host = hostAssembler.getHost(hostId.longValue());
                    if (host != null) {
                        movedHosts.add(host);
                    }
                }
                hostsToMove = movedHosts;
                mainView.onStopLoading();
            }
        };
    }

    /**
     * Adds the host count the adapter reports for groupId to the counts of every child group,
     * found recursively. For example, 2 hosts plus one subgroup holding 3 gives 5.
     */
    private final int countAllNestedHosts(long groupId) {
        SAFactory factory = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(factory, "SAFactory.getInstance()");
        int count = factory.getHostDBAdapter().getItemsCountWhichNotDeleted(groupId);
        SAFactory groupsFactory = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(groupsFactory, "SAFactory.getInstance()");
        List<GroupDBModel> groups = groupsFactory.getGroupDBAdapter().getItemsListByGroupId(groupId);
        Intrinsics.checkNotNullExpressionValue(groups, "groups");
        for (GroupDBModel it : groups) {
            Intrinsics.checkNotNullExpressionValue(it, "it");
            count += countAllNestedHosts(it.getIdInDatabase());
        }
        return count;
    }

    /**
     * Prompting sharing path: loads the group, stores its nested host count, then starts sharing.
     */
    public void initForGroup(ListActionsView view, long groupId) {
        Intrinsics.checkNotNullParameter(view, "view");
        mainView = view;
        SAFactory factory = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(factory, "SAFactory.getInstance()");
        SyncableItem itemByLocalId = factory.getGroupDBAdapter().getItemByLocalId(groupId);
        // When no group has this local id, this check throws before the cast.
        Intrinsics.checkNotNullExpressionValue(itemByLocalId, "SAFactory.getInstance().\u2026getItemByLocalId(groupId)");
        GroupDBModel groupDBModel = (GroupDBModel) itemByLocalId;
        sharingGroup = groupDBModel;
        if (groupDBModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharingGroup");
        }
        groupDBModel.setCountAllNestedHosts(countAllNestedHosts(groupId));
        startSharing();
    }

    /**
     * Each call makes a new GroupSharingHelper, replacing any earlier one held in sharingHelper.
     */
    private final void startSharing() {
        sharingHelper = new GroupSharingHelper();
        GroupSharingHelper groupSharingHelper = sharingHelper;
        if (groupSharingHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharingHelper");
        }
        GroupDBModel groupDBModel = sharingGroup;
        if (groupDBModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharingGroup");
        }
        // Both sharing paths pass true here. They differ only in which host-move callback they
        // hand over.
        groupSharingHelper.shareGroup(groupDBModel, true, createHostMoveCallback(), createSharingCallback());
    }

    /**
     * Unlike the other init methods, this one neither counts nested hosts nor checks the loaded
     * group for null. It only prepares the host lists and the stored action.
     */
    public void initForHostsWithChain(ListActionsView view, long groupId, List<Long> hostsWithChainIdList, List<Long> hostsToMoveIdList, Host parentHost) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(hostsWithChainIdList, "hostsWithChainIdList");
        Intrinsics.checkNotNullParameter(hostsToMoveIdList, "hostsToMoveIdList");
        mainView = view;
        SAFactory factory = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(factory, "SAFactory.getInstance()");
        SyncableItem itemByLocalId = factory.getGroupDBAdapter().getItemByLocalId(groupId);
        Intrinsics.checkNotNullExpressionValue(itemByLocalId, "SAFactory.getInstance().\u2026getItemByLocalId(groupId)");
        sharingGroup = (GroupDBModel) itemByLocalId;
        prepareHostsWithChain(hostsWithChainIdList, hostsToMoveIdList, parentHost);
    }

    /**
     * Recounts nested hosts before preparing a plain move that waits for confirmation.
     */
    public void initForHostsMove(ListActionsView view, long groupId, List<Long> hostsToMoveIdList) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(hostsToMoveIdList, "hostsToMoveIdList");
        mainView = view;
        SAFactory factory = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(factory, "SAFactory.getInstance()");
        SyncableItem itemByLocalId = factory.getGroupDBAdapter().getItemByLocalId(groupId);
        Intrinsics.checkNotNullExpressionValue(itemByLocalId, "SAFactory.getInstance().\u2026getItemByLocalId(groupId)");
        GroupDBModel groupDBModel = (GroupDBModel) itemByLocalId;
        sharingGroup = groupDBModel;
        if (groupDBModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharingGroup");
        }
        groupDBModel.setCountAllNestedHosts(countAllNestedHosts(groupId));
        prepareHostsMove(hostsToMoveIdList);
    }

    /**
     * Non-prompting sharing path. It matches initForGroup except that it uses the callback that
     * skips confirmation.
     */
    public void initForSharing(ListActionsView view, long groupId) {
        Intrinsics.checkNotNullParameter(view, "view");
        mainView = view;
        SAFactory factory = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(factory, "SAFactory.getInstance()");
        SyncableItem itemByLocalId = factory.getGroupDBAdapter().getItemByLocalId(groupId);
        Intrinsics.checkNotNullExpressionValue(itemByLocalId, "SAFactory.getInstance().\u2026getItemByLocalId(groupId)");
        GroupDBModel groupDBModel = (GroupDBModel) itemByLocalId;
        sharingGroup = groupDBModel;
        if (groupDBModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharingGroup");
        }
        groupDBModel.setCountAllNestedHosts(countAllNestedHosts(groupId));
        startSharingWithoutPrompt();
    }

    private final void startSharingWithoutPrompt() {
        sharingHelper = new GroupSharingHelper();
        GroupSharingHelper groupSharingHelper = sharingHelper;
        if (groupSharingHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharingHelper");
        }
        GroupDBModel groupDBModel = sharingGroup;
        if (groupDBModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharingGroup");
        }
        groupSharingHelper.shareGroup(groupDBModel, true, createHostMoveCallbackNoPrompt(), createSharingCallback());
    }

    /**
     * Used by both sharing paths. On error, the message goes straight to the main view. On
     * success, the group's nested host count is recomputed, a full sync starts and the dialog is
     * hidden.
     */
    private final GroupSharingHelper.SharingCallback createSharingCallback() {
        return new GroupSharingHelper.SharingCallback() {
            @Override
            public void onError(String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                mainView.onError(message);
            }

            @Override
            public void onShared(ShareModel shareModel) {
                Intrinsics.checkNotNullParameter(shareModel, "shareModel");
                GroupDBModel groupDBModel = sharingGroup;
                // Recounting here stores the nested host count as the database holds it once
                // sharing has finished.
                groupDBModel.setCountAllNestedHosts(countAllNestedHosts(groupDBModel.getIdInDatabase()));
                SAFactory factory = SAFactory.getInstance();
                Intrinsics.checkNotNullExpressionValue(factory, "SAFactory.getInstance()");
                factory.getSyncServiceHelper().startFullSync();
                mainView.onHideDialog();
            }
        };
    }

    public void showSharingInfo() {
        ListActionsView listActionsView = mainView;
        if (listActionsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mainView");
        }
        listActionsView.onShowDialog();
    }

    public void openLearnMoreLink() {
        ListActionsView listActionsView = mainView;
        if (listActionsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mainView");
        }
        // The link text is handed to the main view through onMessage; this presenter does not open
        // it itself.
        String link = TermiusApplication.getTermiusAppContext().getString(R.string.chain_sharing_learn_more_link);
        Intrinsics.checkNotNullExpressionValue(link, "TermiusApplication.getTe\u2026_sharing_learn_more_link)");
        listActionsView.onMessage(link);
    }
}
