// Stub server (see StubServer): moving an account from the old encryption schema ("v3") to the new
// one ("v5"), and what the app checks before it: the key set, the history, stale devices and members.
package stubserver;

import com.nimbusds.srp6.BigIntegerUtils;
import com.nimbusds.srp6.SRP6VerifierGenerator;
import com.server.auditor.ssh.client.encryption.EncryptionUtil;

import java.math.BigInteger;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class NewCrypto {

    /** Wrong passwords in a row that block further tries, and for how long. */
    static final int MAX_WRONG_PASSWORDS = 3;
    static final int BLOCKED_SECONDS = 90;

    private NewCrypto() {
    }

    static void routes(StubServer server) {
        server.route("GET", "/api/v1/encryption/personal-key-set/", (account, call) -> account.personalKeySet == null
                ? new Rest.Reply(404, Collections.singletonMap("detail", "Not found."))
                : new Rest.Reply(200, Collections.singletonMap("encryptedPersonalKey", account.personalKeySet)));
        server.route("GET", "/api/v1/history/", (account, call) -> new Rest.Reply(200, account.history));
        server.route("POST", "/api/v1/history/", (account, call) -> {
            account.history.addAll(call.body(List.class));
            return new Rest.Reply(201, null);
        });
        server.route("DELETE", "/api/v1/history/", (account, call) -> {
            account.history.clear();
            return new Rest.Reply(204, null);
        });
        server.route("GET", "/api/v1/new-crypto/stale-devices/", (account, call) ->
                new Rest.Reply(200, Collections.singletonMap("objects", account.staleDevices)));
        server.route("GET", "/api/v1/new-crypto/stale-members/", (account, call) ->
                new Rest.Reply(200, Collections.singletonMap("objects", account.staleMembers)));
        // a fresh SRP salt for the verifier that the account will log in with, and the server's public value
        server.route("GET", "/api/v1/new-crypto/srp-salt/", (account, call) -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("salt", StubServer.randomBase64(16));
            reply.put("publicKey", BigIntegerUtils.toHex(StubServer.SRP.g.modPow(new BigInteger(256, StubServer.RANDOM), StubServer.SRP.N)));
            return new Rest.Reply(200, reply);
        });
        server.route("POST", "/api/v1/new-crypto/security-token/", (account, call) -> securityToken(account, call.body(Map.class)));
        server.route("POST", "/api/v1/new-crypto/migrate/", (account, call) -> migrate(account, call.body(Map.class)));
        server.route("POST", "/api/v1/new-crypto/regenerate/", (account, call) -> {
            synchronized (account) {
                account.regeneratedSalts = new String[]{StubServer.randomBase64(32), StubServer.randomBase64(32)};
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("salt", account.regeneratedSalts[0]);
                reply.put("hmacSalt", account.regeneratedSalts[1]);
                return new Rest.Reply(201, reply);
            }
        });
        server.route("POST", "/api/v1/new-crypto/device-password-recovery/", (account, call) -> recover(account, call.body(Map.class)));
    }

    /** The account's notifications, with the one that asks to migrate while it is on the old schema with a key set. */
    static List<Map<String, Object>> notifications(Account account) {
        if (!"v3".equals(account.schema) || account.personalKeySet == null) {
            return account.inAppNotifications;
        }
        Map<String, Object> migrate = new LinkedHashMap<>();
        migrate.put("id", 1000 * account.id);
        migrate.put("forceToDoAction", true);
        migrate.put("isDismissible", false);
        migrate.put("isSeen", false);
        migrate.put("type", "NEW_CRYPTO");
        migrate.put("createdAt", account.registeredAt);
        migrate.put("title", "Stronger encryption");
        migrate.put("body", "Move your data to the new encryption.");
        migrate.put("buttonName", "Update");
        migrate.put("action", "new_crypto");
        migrate.put("teamId", 0);
        List<Map<String, Object>> all = new ArrayList<>(account.inAppNotifications);
        all.add(migrate);
        return all;
    }

    private static synchronized Rest.Reply securityToken(Account account, Map<String, Object> request) {
        long now = System.currentTimeMillis();
        if (now < account.passwordsBlockedUntil) {
            return throttled((account.passwordsBlockedUntil - now + 999) / 1000);
        }
        if (!String.valueOf(request.get("password")).equals(account.securityPasswordHash)) {
            if (++account.failedPasswords == MAX_WRONG_PASSWORDS) {
                account.failedPasswords = 0;
                account.passwordsBlockedUntil = now + BLOCKED_SECONDS * 1000L;
            }
            return new Rest.Reply(403, Collections.singletonMap("detail", "Invalid password."));
        }
        account.failedPasswords = 0;
        account.securityToken = StubServer.randomBase64(24);
        return new Rest.Reply(201, Collections.singletonMap("securityToken", account.securityToken));
    }

    /** The security token proves the password; the app's SRP salt and verifier replace the old ones. */
    private static synchronized Rest.Reply migrate(Account account, Map<String, Object> request) {
        if (account.securityToken == null || !account.securityToken.equals(request.get("securityToken"))) {
            return new Rest.Reply(400, Collections.singletonMap("securityToken", "Invalid security token."));
        }
        if (!"v3".equals(account.schema)) {
            return new Rest.Reply(403, Collections.singletonMap("detail", "Already migrated."));
        }
        account.securityToken = null;
        account.srpSalt = Base64.getMimeDecoder().decode((String) request.get("salt"));
        account.verifier = BigIntegerUtils.fromHex((String) request.get("token"));
        account.schema = "v5";
        return new Rest.Reply(200, null);
    }

    /** A new password: the old one must give the stored verifier; the regenerated salts then become the account's. */
    private static synchronized Rest.Reply recover(Account account, Map<String, Object> request) {
        if (account.regeneratedSalts == null || !account.regeneratedSalts[0].equals(request.get("salt"))) {
            return new Rest.Reply(400, Collections.singletonMap("crypto", "Regenerate the crypto first."));
        }
        BigInteger old = new SRP6VerifierGenerator(StubServer.SRP)
                .generateVerifier(new BigInteger(1, account.srpSalt), account.email, (String) request.get("oldPassword"));
        if (!old.equals(account.verifier)) {
            return new Rest.Reply(400, Collections.singletonMap("oldPassword", "Wrong password."));
        }
        account.salt = account.regeneratedSalts[0];
        account.hmacSalt = account.regeneratedSalts[1];
        account.regeneratedSalts = null;
        account.securityPasswordHash = (String) request.get("newPassword");
        Object keySet = request.get("encryptedPersonalKeySet");
        if (keySet instanceof Map && ((Map<?, ?>) keySet).get("encryptedPersonalKeySet") != null) {
            account.personalKeySet = (String) ((Map<?, ?>) keySet).get("encryptedPersonalKeySet");
        }
        account.recoveredRecords = (List<?>) request.get("changes");
        Map<String, Object> apiKey = new LinkedHashMap<>();
        apiKey.put("terminalObjects", updateTimes(account));
        apiKey.put("username", account.email);
        apiKey.put("authorization", account.apiKey);
        apiKey.put("base64Salt", account.salt);
        apiKey.put("base64HmacSalt", account.hmacSalt);
        return new Rest.Reply(200, apiKey);
    }

    /** The update time of each group and host received that the account holds, by its id. */
    private static Map<String, Object> updateTimes(Account account) {
        Map<String, Object> objects = new LinkedHashMap<>();
        List<Map<String, Object>> groups = new ArrayList<>();
        List<Map<String, Object>> hosts = new ArrayList<>();
        objects.put("groups", groups);
        objects.put("hosts", hosts);
        for (Object record : account.recoveredRecords) {
            Object id = ((Map<?, ?>) record).get("id");
            long key = id instanceof Number ? ((Number) id).longValue() : -1;
            Map<String, Object> time = new LinkedHashMap<>();
            time.put("id", key);
            time.put("updatedAt", Instant.now().toString());
            if (account.groups.containsKey(key)) {
                groups.add(time);
            } else if (account.hosts.containsKey(key)) {
                hosts.add(time);
            }
        }
        return objects;
    }

    static String passwordHash(String password) {
        return EncryptionUtil.getSHA256(password);
    }

    private static Rest.Reply throttled(long retryAfter) {
        return new Rest.Reply(429, Collections.singletonMap("detail", "Too many attempts."), "Retry-After", String.valueOf(retryAfter));
    }
}
