/*
 * Moves groups between an in-memory group list and the database-backed group repository, reporting
 * outcomes through the Callback. saveFirstGroup persists at most one in-memory group, while
 * createSharedGroup replaces the whole in-memory list with one new shared group. Both methods work
 * on the same in-memory repository and return Unit at once without suspending.
 */
package com.server.auditor.ssh.client.groups;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.repositories.GroupRepository;
import com.server.auditor.ssh.client.repositories.group.GroupInMemoryRepository;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GroupCreator {
    /**
     * Holds no members and is never read inside this class.
     */
    private static final Companion Companion = new Companion(null);

    private final GroupRepository groupDbRepository;
    private final GroupInMemoryRepository inMemoryRepository;
    private final Callback callback;

    public interface Callback {
        void onGroupRestored();

        void onSharedGroupCreated(GroupDBModel groupDBModel);
    }

    private static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public GroupCreator(GroupInMemoryRepository groupInMemoryRepository, GroupRepository groupDBRepository, Callback callback) {
        Intrinsics.checkNotNullParameter(groupInMemoryRepository, "groupInMemoryRepository");
        Intrinsics.checkNotNullParameter(groupDBRepository, "groupDBRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        inMemoryRepository = groupInMemoryRepository;
        groupDbRepository = groupDBRepository;
        this.callback = callback;
    }

    /**
     * Copies only the head of the in-memory list. When the list is empty, firstOrNull yields null,
     * nothing is written and onGroupRestored is not called. With groups A and B in memory, only A
     * is saved.
     */
    public final Object saveFirstGroup(Continuation<? super Unit> continuation) {
        GroupDBModel firstGroup = CollectionsKt.firstOrNull(inMemoryRepository.getGroups());
        if (firstGroup != null) {
            groupDbRepository.saveGroup(firstGroup);
            callback.onGroupRestored();
        }
        return Unit.INSTANCE;
    }

    public final Object createSharedGroup(Continuation<? super Unit> continuation) {
        // The new group exists only in memory here and is not written to the database repository.
        GroupDBModel sharedGroup = new GroupDBModel("Shared Group");
        sharedGroup.setShared(true);
        // Clearing first makes the shared group the only in-memory entry, so a later
        // saveFirstGroup would persist exactly this group.
        inMemoryRepository.clear();
        inMemoryRepository.add(sharedGroup);
        callback.onSharedGroupCreated(sharedGroup);
        return Unit.INSTANCE;
    }
}
