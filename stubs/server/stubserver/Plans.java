// Stub server (see StubServer): the plan chooser's team endpoints: the shared groups that a
// team-trial owner would lose (the account's groups shared in Sharing, and its members), and the
// creation of a team, which starts a team trial.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Plans {

    private Plans() {
    }

    static void route(StubServer server) {
        server.route("GET", "/api/v1/team/shared-groups/", (account, call) -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            for (Sharing.Group group : sharedGroups(account)) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("idInDatabase", group.id);
                json.put("title", group.title);
                json.put("isShared", true);
                json.put("countAllNestedHosts", hostsOf(account, group).size());
                groups.add(json);
            }
            return new Rest.Reply(200, groups);
        });
        server.route("POST", "/api/v1/team/", (account, call) -> {
            Object name = call.body(Map.class).get("name");
            if (name == null || name.toString().trim().isEmpty()) {
                return new Rest.Reply(400, Collections.singletonMap("name", Collections.singletonList("Enter the team's name")));
            }
            if (account.team != null) {
                return new Rest.Reply(400, Collections.singletonMap("detail", "The account is in a team already"));
            }
            account.joinTeam(name.toString().trim(), account.email, true);
            account.team.trial = true;
            return new Rest.Reply(201, Collections.singletonMap("id", account.team.id));
        });
        // the shared groups, each with its hosts; no other shared records are kept here
        server.route("GET", "/api/v1/team/trial/shared-data/", (account, call) -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            List<Map<String, Object>> hosts = new ArrayList<>();
            for (Sharing.Group group : sharedGroups(account)) {
                groups.add(record(group.id, Rest.GSON.toJson(Collections.singletonMap("label", group.title)), null));
                for (Sharing.Host host : hostsOf(account, group)) {
                    hosts.add(record(host.id, Rest.GSON.toJson(Collections.singletonMap("address", host.address)), group.id));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("groups", groups);
            data.put("hosts", hosts);
            for (String kind : new String[] {"sshConfigs", "telnetConfigs", "snippets", "proxies", "sshIdentities", "tags"}) {
                data.put(kind, Collections.emptyList());
            }
            return new Rest.Reply(200, data);
        });
        // V1 and V2 bodies alike: the terminal objects become the account's own, the team ends
        server.route("POST", "/api/v1/team/trial/deactivate/", (account, call) -> {
            Sharing.Team team = account.team;
            Object objects = call.body(Map.class).get("terminalObjects");
            if (team == null || !team.isOwner || !team.trial) {
                return new Rest.Reply(400, Collections.singletonMap("detail", "No team trial to end"));
            }
            if (!(objects instanceof Map)) {
                return new Rest.Reply(400, Collections.singletonMap("terminalObjects", Collections.singletonList("Required")));
            }
            @SuppressWarnings("unchecked") Map<String, Object> kept = (Map<String, Object>) objects;
            account.personalData = kept;
            account.team = null;
            account.groups.values().forEach(group -> group.shared = false);
            account.hosts.values().forEach(host -> host.shared = false);
            account.setPlan("Free", "Free", 0);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("planType", account.planType);
            info.put("now", java.time.Instant.now().toString());
            info.put("userType", account.userType);
            info.put("proMode", false);
            info.put("authorizedFeatures", Collections.singletonMap("showCreateTeamPromotions", true));
            return new Rest.Reply(200, Collections.singletonMap("account", info));
        });
    }

    /** The groups that the account shares with its team (Sharing), with the hosts that lie in each. */
    static List<Sharing.Group> sharedGroups(Account account) {
        List<Sharing.Group> shared = new ArrayList<>();
        account.groups.values().stream().filter(group -> group.shared).forEach(shared::add);
        return shared;
    }

    private static List<Sharing.Host> hostsOf(Account account, Sharing.Group group) {
        List<Sharing.Host> hosts = new ArrayList<>();
        account.hosts.values().stream().filter(host -> Long.valueOf(group.id).equals(host.groupId)).forEach(hosts::add);
        return hosts;
    }

    private static Map<String, Object> record(long id, String content, Object groupId) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", id);
        record.put("content", content);
        record.put("group", groupId == null ? null : Collections.singletonMap("id", groupId));
        return record;
    }

}
