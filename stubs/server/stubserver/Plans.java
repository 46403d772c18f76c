// Stub server (see StubServer): the plan chooser's team endpoints: the shared groups that a
// team-trial owner would lose (its members come from Sharing), and the creation of a team.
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
            for (Map<String, Object> group : account.sharedGroups) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("idInDatabase", group.get("id"));
                json.put("title", group.get("label"));
                json.put("isShared", true);
                json.put("countAllNestedHosts", group.get("hosts"));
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
            return new Rest.Reply(201, Collections.singletonMap("id", account.team.id));
        });
        // the shared groups, each with its hosts; no other shared records are kept here
        server.route("GET", "/api/v1/team/trial/shared-data/", (account, call) -> {
            List<Map<String, Object>> groups = new ArrayList<>();
            List<Map<String, Object>> hosts = new ArrayList<>();
            for (Map<String, Object> group : account.sharedGroups) {
                groups.add(record(((Number) group.get("id")).longValue(), "{\"label\":\"" + group.get("label") + "\"}", null));
                for (int i = 0; i < ((Number) group.get("hosts")).intValue(); i++) {
                    hosts.add(record(hosts.size() + 1, "{\"address\":\"host" + (hosts.size() + 1) + "\"}", group.get("id")));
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
            if (team == null || !team.isOwner) {
                return new Rest.Reply(400, Collections.singletonMap("detail", "No team trial to end"));
            }
            if (!(objects instanceof Map)) {
                return new Rest.Reply(400, Collections.singletonMap("terminalObjects", Collections.singletonList("Required")));
            }
            @SuppressWarnings("unchecked") Map<String, Object> kept = (Map<String, Object>) objects;
            account.personalData = kept;
            account.team = null;
            account.sharedGroups.clear();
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

    private static Map<String, Object> record(long id, String content, Object groupId) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", id);
        record.put("content", content);
        record.put("group", groupId == null ? null : Collections.singletonMap("id", groupId));
        return record;
    }

}
