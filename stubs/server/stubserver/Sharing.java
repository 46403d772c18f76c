// Part of the stand-in for the app's backend (see StubServer): an account's team with its members
// and invites, its groups and hosts as the sync hands them out, and the sharing of groups.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Sharing {

    private Sharing() {
    }

    /** A team that an account owns: its seats (the owner's among them), members and pending invites. */
    public static final class Team {
        public final int id;
        public final String name;
        public final int seats;
        /** The owner's email, and whether the account that carries the team is its owner. */
        public final String owner;
        public final boolean isOwner;
        /** A team trial (a team that the app created) rather than a paid team. */
        public volatile boolean trial;
        /** The team's public key (Base64) of its members' key exchange. */
        public final String publicKey = StubServer.randomBase64(32);
        /** email, role, accessGranted, pendingInvite */
        public final List<Map<String, Object>> members = new CopyOnWriteArrayList<>();
        /** id, email, role */
        public final List<Map<String, Object>> invites = new CopyOnWriteArrayList<>();

        Team(int id, String name, int seats, String owner, boolean isOwner) {
            this.id = id;
            this.name = name;
            this.seats = seats;
            this.owner = owner;
            this.isOwner = isOwner;
        }

        public void addMember(String email, String role) {
            Map<String, Object> member = new LinkedHashMap<>();
            member.put("email", email);
            member.put("role", role);
            member.put("accessGranted", true);
            member.put("pendingInvite", false);
            members.add(member);
        }

        synchronized boolean invite(String email, String role) {
            if (1 + members.size() + invites.size() >= seats) {
                return false;
            }
            Map<String, Object> invite = new LinkedHashMap<>();
            invite.put("id", invites.size() + 1);
            invite.put("email", email);
            invite.put("role", role);
            invites.add(invite);
            return true;
        }

        /** The team as the account's bulk data carries it (the app's TeamInfo). */
        Map<String, Object> json() {
            Map<String, Object> team = new LinkedHashMap<>();
            team.put("id", id);
            team.put("owner", owner);
            team.put("ownerName", owner);
            team.put("isOwner", isOwner);
            team.put("membersCount", 1 + members.size());
            team.put("slotsCount", seats);
            team.put("name", name);
            team.put("teamPermissions", Collections.emptyList());
            team.put("encryptionSchemaVersion", "v3");
            return team;
        }
    }

    public static final class Group {
        public final long id;
        public final String title;
        public final Long parentGroupId;
        public volatile boolean shared;

        Group(long id, String title, Long parentGroupId, boolean shared) {
            this.id = id;
            this.title = title;
            this.parentGroupId = parentGroupId;
            this.shared = shared;
        }
    }

    public static final class Host {
        public final long id;
        public final String title;
        public final String address;
        public volatile Long groupId;
        public volatile boolean shared;
        public final Integer port;
        /** The jump hosts that the host connects through. */
        public final List<Long> chainHostIds;

        Host(long id, String title, String address, Long groupId, Integer port, List<Long> chainHostIds) {
            this.id = id;
            this.title = title;
            this.address = address;
            this.groupId = groupId;
            this.port = port;
            this.chainHostIds = chainHostIds;
        }
    }

    private static Rest.Reply refused(int status, String detail) {
        return new Rest.Reply(status, Collections.singletonMap("detail", detail));
    }

    static void install(StubServer server) {
        server.route("GET", "/api/v1/sync/", (account, call) -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("groups", new ArrayList<>(account.groups.values()));
            data.put("hosts", new ArrayList<>(account.hosts.values()));
            return new Rest.Reply(200, data);
        });
        server.route("POST", "/api/v1/groups/", (account, call) -> {
            Map<?, ?> body = call.body(Map.class);
            boolean shared = Boolean.TRUE.equals(body.get("shared"));
            if (shared && account.team == null) {
                return refused(403, "Only a team shares groups");
            }
            Number parent = (Number) body.get("parentGroupId");
            Group group = account.addGroup((String) body.get("title"), parent == null ? null : parent.longValue());
            group.shared = shared;
            return new Rest.Reply(201, group);
        });
        server.route("PUT", "/api/v1/hosts/(\\d+)/", (account, call) -> {
            Host host = account.hosts.get(Long.parseLong(call.path.group(1)));
            Map<?, ?> body = call.body(Map.class);
            Number groupId = (Number) body.get("groupId");
            if (host == null || groupId != null && !account.groups.containsKey(groupId.longValue())) {
                return refused(404, "No such host or group");
            }
            boolean shared = Boolean.TRUE.equals(body.get("shared"));
            if (shared && account.team == null) {
                return refused(403, "Only a team shares hosts");
            }
            host.groupId = groupId == null ? null : groupId.longValue();
            host.shared = shared;
            return new Rest.Reply(200, host);
        });
        // the group, its nested groups and all their hosts
        server.route("POST", "/api/v1/groups/(\\d+)/share/", (account, call) -> {
            Group group = account.groups.get(Long.parseLong(call.path.group(1)));
            if (group == null) {
                return refused(404, "No such group");
            }
            if (account.team == null) {
                return refused(403, "Only a team shares groups");
            }
            int sharedHosts = share(account, group);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("id", group.id);
            reply.put("sharedHosts", sharedHosts);
            return new Rest.Reply(200, reply);
        });
        server.route("POST", "/api/v1/sharing/unshare-all/", (account, call) -> {
            account.groups.values().forEach(group -> group.shared = false);
            account.hosts.values().forEach(host -> host.shared = false);
            return new Rest.Reply(204, null);
        });
        server.route("GET", "/api/v1/team/members/", (account, call) -> {
            if (account.team == null) {
                return refused(404, "No team");
            }
            List<Map<String, Object>> members = new ArrayList<>(account.team.members);
            // a trial's invites are the device's own (the team-trial flow keeps them), not pending members
            for (Map<String, Object> invite : account.team.trial ? Collections.<Map<String, Object>>emptyList() : account.team.invites) {
                Map<String, Object> pending = new LinkedHashMap<>(invite);
                pending.remove("id");
                pending.put("accessGranted", false);
                pending.put("pendingInvite", true);
                members.add(pending);
            }
            return new Rest.Reply(200, members);
        });
        // the team's key is its owner's; the stub keeps no other member's key
        server.route("GET", "/api/v1/team/member-public-keys/", (account, call) -> {
            if (account.team == null) {
                return refused(404, "No team");
            }
            Map<String, Object> key = new LinkedHashMap<>();
            key.put("email", account.team.owner);
            key.put("publicKey", account.team.publicKey);
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("objects", Collections.singletonList(key));
            page.put("meta", Collections.singletonMap("totalCount", 1));
            return new Rest.Reply(200, page);
        });
        server.route("POST", "/api/v1/team/invites/", (account, call) -> {
            Map<?, ?> body = call.body(Map.class);
            String email = (String) body.get("email");
            if (account.team == null) {
                return refused(404, "No team");
            }
            if (email == null || !email.contains("@")) {
                return refused(400, "Enter a valid email address");
            }
            if (!account.team.invite(email, (String) body.get("role"))) {
                return refused(403, "All the team's seats are taken");
            }
            return new Rest.Reply(201, account.team.invites);
        });
    }

    private static int share(Account account, Group group) {
        group.shared = true;
        int count = 0;
        for (Host host : account.hosts.values()) {
            if (Long.valueOf(group.id).equals(host.groupId)) {
                host.shared = true;
                count++;
            }
        }
        for (Group child : account.groups.values()) {
            if (Long.valueOf(group.id).equals(child.parentGroupId)) {
                count += share(account, child);
            }
        }
        return count;
    }
}
