/*
 * Reads groups from the local group table and saves groups through the API adapter. getRootGroups
 * keeps the undeleted groups that have no parent. It then gives each one the total number of hosts
 * beneath it, which countNestedHosts finds by recursing through child groups. searchGroups sorts
 * those root groups by title and filters them by a case-sensitive substring match.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class GroupRepository {

    private final GroupDBAdapter groupDBAdapter;
    private final GroupApiAdapter groupApiAdapter;
    private final HostsDBAdapter hostsDBAdapter;

    public GroupRepository(GroupDBAdapter groupDBAdapter,
                           GroupApiAdapter groupApiAdapter,
                           HostsDBAdapter hostsDBAdapter
    ) {
        // A null adapter makes the constructor throw before any field is set.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(groupDBAdapter, "groupDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(groupApiAdapter, "groupApiAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hostsDBAdapter, "hostsDBAdapter");
        this.groupDBAdapter = groupDBAdapter;
        this.groupApiAdapter = groupApiAdapter;
        this.hostsDBAdapter = hostsDBAdapter;
    }

    public final GroupDBModel saveGroup(GroupDBModel group) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(group, "group");
        // The id returned by the API post becomes the group's local database id. The same object
        // is returned after this change, and a null id throws.
        Long id = this.groupApiAdapter.postItem(group);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(id, "id");
        group.setIdInDatabase(id.longValue());
        return group;
    }

    /** The group with this local id, or null. */
    public final GroupDBModel getGroup(long id) {
        return this.groupDBAdapter.getItemByLocalId(id);
    }

    public final List<GroupDBModel> getRootGroups() {
        Iterable<GroupDBModel> allGroups = this.groupDBAdapter.getItemListWhichNotDeleted();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(allGroups, "groupDBAdapter.itemListWhichNotDeleted");
        ArrayList<GroupDBModel> rootGroups = new ArrayList<>();
        for (Object element : allGroups) {
            GroupDBModel it = (GroupDBModel) element;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
            if (it.getParentGroupId() == null) {
                rootGroups.add(it);
            }
        }

        // The counts are filled in only after filtering, so non-root groups never carry one from
        // this call.
        for (GroupDBModel it : rootGroups) {
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
            it.setCountAllNestedHosts(this.countNestedHosts(it.getIdInDatabase()));
        }
        return rootGroups;
    }

    /**
     * The result is the group's own undeleted hosts plus the totals of every group listed under
     * its id, found recursively. For example, A with 2 hosts, child B with 3 and grandchild C with
     * 1 gives 6. The parent links must form a tree, or the recursion never ends.
     */
    private final int countNestedHosts(long id) {
        int count = this.hostsDBAdapter.getItemsCountWhichNotDeleted(id);
        Iterable groups = this.groupDBAdapter.getItemsListByGroupId(id);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(groups, "groups");
        Iterator iterator = groups.iterator();

        while (iterator.hasNext()) {
            SyncableModel it = (SyncableModel) iterator.next();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
            count += this.countNestedHosts(it.getIdInDatabase());
        }

        return count;
    }

    public final List<GroupDBModel> searchGroups(String query) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(query, "query");
        // compareValues puts a null title before any other title. Apart from that, titles sort in
        // String natural order, which is case-sensitive.
        List rootGroups = kotlin.collections.CollectionsKt.sortedWith(this.getRootGroups(), (Comparator) (new GroupRepository.TitleComparator()));
        // An empty query returns every root group, sorted.
        if (query.length() == 0) {
            return rootGroups;
        } else {
            ArrayList result = new ArrayList();
            Iterator iterator = rootGroups.iterator();

            while (iterator.hasNext()) {
                Object element = iterator.next();
                GroupDBModel it = (GroupDBModel) element;
                String title = it.getTitle();
                // A group with a null title makes the search throw here.
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(title, "it.title");
                // The match is case-sensitive: "Prod" matches "Production", but "prod" does not.
                if (kotlin.text.StringsKt.contains(title, query, false)) {
                    result.add(element);
                }
            }

            return result;
        }
    }

    /**
     * Casts both arguments to GroupDBModel, so using it on any other element type throws
     * ClassCastException.
     */
    public static final class TitleComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T a, T b) {
            String firstTitle = ((GroupDBModel) a).getTitle();
            String secondTitle = ((GroupDBModel) b).getTitle();
            return kotlin.comparisons.ComparisonsKt.compareValues(firstTitle, secondTitle);
        }
    }

}
