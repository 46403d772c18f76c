// Stub server (see StubServer): the account's profile endpoints. A change that needs the password
// takes a token, which the app earns with an SRP-6a proof of it (the password is never sent).
package stubserver;

import com.nimbusds.srp6.BigIntegerUtils;
import com.nimbusds.srp6.SRP6Exception;
import com.nimbusds.srp6.SRP6ServerSession;

import java.math.BigInteger;
import java.time.Instant;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class Profile {

    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private Profile() {
    }

    static void route(StubServer server) {
        server.route("POST", "/api/v1/account/token/challenge/", (account, call) -> challenge(account));
        server.route("POST", "/api/v1/account/token/", (account, call) -> token(account, call.body(Map.class)));
        server.route("POST", "/api/v1/account/change-email/", (account, call) -> changeEmail(server, account, call.body(Map.class)));
        server.route("POST", "/api/v1/account/username/", (account, call) -> {
            String username = String.valueOf(call.body(Map.class).get("username")).trim();
            if (username.isEmpty() || username.equals("null")) {
                return error("username", "This field may not be blank.");
            }
            account.username = username;
            return new Rest.Reply(200, Collections.singletonMap("username", username));
        });
        server.route("POST", "/api/v1/account/2fa/enable/", (account, call) -> {
            if (!useToken(account, call.body(Map.class))) {
                return error("token", "Invalid or expired token.");
            }
            byte[] key = new byte[20];
            StubServer.RANDOM.nextBytes(key);
            account.pendingTotpSecret = base32(key);
            return new Rest.Reply(200, Collections.singletonMap("secret", account.pendingTotpSecret));
        });
        server.route("POST", "/api/v1/account/2fa/confirm/", (account, call) -> {
            String secret = account.pendingTotpSecret;
            if (secret == null) {
                return error("code", "Two-factor authentication is not being set up.");
            }
            if (!Totp.verify(secret, String.valueOf(call.body(Map.class).get("code")))) {
                return error("code", "Invalid two-factor authentication code.");
            }
            account.totpSecret = secret;
            account.pendingTotpSecret = null;
            return new Rest.Reply(200, null);
        });
        server.route("POST", "/api/v1/account/2fa/disable/", (account, call) -> {
            if (!useToken(account, call.body(Map.class))) {
                return error("token", "Invalid or expired token.");
            }
            account.totpSecret = null;
            return new Rest.Reply(200, null);
        });
        server.route("GET", "/api/v1/account/sync-status/", (account, call) -> {
            account.lastSyncedAt = Instant.now().toString();
            return new Rest.Reply(200, Collections.singletonMap("now", account.lastSyncedAt));
        });
        // the store's purchase token is taken as paid: the store can't be asked here
        server.route("POST", "/api/v1/subscriptions/google-play/", (account, call) -> {
            Object sku = call.body(Map.class).get("sku");
            if ("monthly_v5_9.99".equals(sku)) {
                account.setPlan("Premium", "Premium", 31);
            } else if ("annual_v5_99.00".equals(sku)) {
                account.setPlan("Premium", "Premium", 365);
            } else {
                return error("sku", "Unknown product.");
            }
            return new Rest.Reply(200, null);
        });
    }

    private static Rest.Reply challenge(Account account) {
        SRP6ServerSession session = new SRP6ServerSession(StubServer.SRP);
        BigInteger b = session.step1(account.email, new BigInteger(1, account.srpSalt), account.verifier);
        account.tokenSession = session;
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("salt", Base64.getEncoder().encodeToString(account.srpSalt));
        reply.put("serverPublicData", BigIntegerUtils.toHex(b));
        return new Rest.Reply(200, reply);
    }

    private static Rest.Reply token(Account account, Map<?, ?> body) {
        SRP6ServerSession session = account.tokenSession;
        account.tokenSession = null;
        if (session == null) {
            return error("password", "Ask for a challenge first.");
        }
        try {
            session.step2(BigIntegerUtils.fromHex(String.valueOf(body.get("publicData"))),
                    BigIntegerUtils.fromHex(String.valueOf(body.get("proof"))));
        } catch (SRP6Exception | RuntimeException e) {
            return error("password", "Invalid password.");
        }
        String token = StubServer.randomBase64(24);
        account.tokens.add(token);
        return new Rest.Reply(200, Collections.singletonMap("token", token));
    }

    private static Rest.Reply changeEmail(StubServer server, Account account, Map<?, ?> body) {
        String email = String.valueOf(body.get("email")).trim();
        if (!account.tokens.contains(String.valueOf(body.get("token")))) {
            return error("token", "Invalid or expired token.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error("email", "Enter a valid email address.");
        }
        if (!server.rename(account, email)) {
            return error("email", "A user with that email already exists.");
        }
        account.tokens.remove(String.valueOf(body.get("token")));
        account.srpSalt = Base64.getDecoder().decode(String.valueOf(body.get("salt")));
        account.verifier = BigIntegerUtils.fromHex(String.valueOf(body.get("verifier")));
        return new Rest.Reply(200, Collections.singletonMap("email", email));
    }

    private static boolean useToken(Account account, Map<?, ?> body) {
        return account.tokens.remove(String.valueOf(body.get("token")));
    }

    private static Rest.Reply error(String field, String message) {
        return new Rest.Reply(400, Collections.singletonMap(field, Collections.singletonList(message)));
    }

    private static String base32(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                out.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        return out.toString();
    }
}
