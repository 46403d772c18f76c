// Stand-in for the app's backend, which can't be had (see README, stubs/): in-memory accounts, the
// gRPC login service (LoginService) and a REST server (Rest), both on the loopback address.
package stubserver;

import com.nimbusds.srp6.SRP6CryptoParams;
import com.nimbusds.srp6.SRP6VerifierGenerator;
import com.server.auditor.ssh.client.app.ServerAddresses;
import com.server.auditor.ssh.client.app.setup.ClientInfoProvider;

import io.grpc.InsecureServerCredentials;
import io.grpc.Server;
import io.grpc.okhttp.OkHttpServerBuilder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Start with {@link #start()}, put accounts on it with {@link #addAccount}, {@link #stop()} at the end. */
public final class StubServer {

    /** SRP-6a group and hash of the login: the app's own. */
    public static final SRP6CryptoParams SRP = ClientInfoProvider.SRP;

    static final SecureRandom RANDOM = new SecureRandom();

    /** The length of a new account's trial. */
    public static final int TRIAL_DAYS = 14;

    /** The emails of the password resets asked for, known accounts only (the mail itself is not sent). */
    public final List<String> passwordResets = new CopyOnWriteArrayList<>();

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Server grpc;
    private final Rest rest;
    private Breaches breaches;

    private StubServer() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        grpc = OkHttpServerBuilder.forPort(new InetSocketAddress(loopback, 0), InsecureServerCredentials.create())
                .addService(new LoginService(this)).build().start();
        rest = new Rest(new InetSocketAddress(loopback, 0));
        route("GET", "/api/v1/account/bulk/", (account, call) -> account.bulkErrorStatus != 0
                ? new Rest.Reply(account.bulkErrorStatus, null) : new Rest.Reply(200, account.bulkAccountJson()));
        route("GET", "/api/v1/in-app-notifications/", (account, call) -> new Rest.Reply(200, NewCrypto.notifications(account)));
        route("POST", "/api/v1/in-app-notifications/feedback/", (account, call) -> {
            account.answerSurvey(call.body(Map.class));
            return new Rest.Reply(201, null);
        });
        route("POST", "/api/v1/survey/", (account, call) -> {
            account.surveyResults.add(call.body(Map.class));
            return new Rest.Reply(201, null);
        });
        Profile.route(this);
        rest.route("POST", "/api/v1/account/register/", call -> register(call.body(Map.class), false));
        rest.route("POST", "/api/v1/account/register/trial/", call -> register(call.body(Map.class), true));
        rest.route("POST", "/api/v1/account/login/", call -> {
            Map<?, ?> body = call.body(Map.class);
            Account account = accounts.get(String.valueOf(body.get("username")));
            if (account == null || account.passwordHash == null || !account.passwordHash.equals(body.get("password"))) {
                return new Rest.Reply(401, Collections.singletonMap("detail", "Invalid email or password."));
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("token", account.apiKey);
            reply.put("salt", account.salt);
            reply.put("hmac_salt", account.hmacSalt);
            reply.put("account", account.bulkAccountJson());
            return new Rest.Reply(200, reply);
        });
        rest.route("POST", "/api/v1/account/password/reset/", call -> {
            String email = String.valueOf(call.body(Map.class).get("email"));
            if (accounts.containsKey(email)) {
                passwordResets.add(email);
            }
            // the same answer for an unknown email, which tells nobody who has an account
            return new Rest.Reply(200, Collections.singletonMap("detail", "Password reset e-mail has been sent."));
        });
        route("GET", "/api/v1/account/sync-state/", (account, call) ->
                new Rest.Reply(200, Collections.singletonMap("use_encryption", account.useEncryption)));
        // Google's tokens can't be checked here: the email is taken as signed in, a new one is registered
        rest.route("POST", "/api/v1/sso/google/", call -> {
            String email = String.valueOf(call.body(Map.class).get("email"));
            boolean known = accounts.containsKey(email);
            if (!known) {
                accounts.put(email, new Account(accounts.size() + 1, email, null, null, null, null));
            }
            return new Rest.Reply(known ? 200 : 201, Collections.singletonMap("email", email));
        });
        route("POST", "/api/v1/account/change-password/", (account, call) -> account.changePassword(call.body(Map.class)));
        Sharing.install(this);
        route("GET", "/api/v1/feature-requests/token/", (account, call) -> new Rest.Reply(200,
                featureRequestChannel == null
                        ? Collections.singletonMap("token", featureRequestToken(account))
                        : Collections.singletonMap("channel", featureRequestChannel)));
        NewCrypto.routes(this);
        Plans.route(this);
    }

    /** How the feature board takes requests: null while it signs accounts in with a token, else "browser" or "email". */
    public volatile String featureRequestChannel;

    private final byte[] featureBoardSecret = Base64.getDecoder().decode(randomBase64(32));

    /** A JWT (HS256) that signs the account in on the feature board for ten minutes. */
    private String featureRequestToken(Account account) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String header = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("sub", String.valueOf(account.id));
        claims.put("email", account.email);
        claims.put("exp", System.currentTimeMillis() / 1000 + 600);
        String payload = b64.encodeToString(Rest.GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(featureBoardSecret, "HmacSHA256"));
        byte[] signature = mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + b64.encodeToString(signature);
    }

    /** Answers a REST call that carries an account's API key; the account is null otherwise. */
    public interface AccountHandler {
        Rest.Reply handle(Account account, Rest.Call call) throws Exception;
    }

    /**
     * An endpoint that needs the API key, sent as "Authorization: ApiKey {email}:{key}"; without a
     * valid one it answers 401. Endpoints open to all go to rest().route directly.
     */
    public void route(String method, String pathRegex, AccountHandler handler) {
        rest.route(method, pathRegex, call -> {
            Account account = authorized(call.header("Authorization"));
            return account == null
                    ? new Rest.Reply(401, Collections.singletonMap("detail", "Invalid API key."))
                    : handler.handle(account, call);
        });
    }

    private Account authorized(String header) {
        if (header == null || !header.startsWith("ApiKey ") || !header.contains(":")) {
            return null;
        }
        String credentials = header.substring("ApiKey ".length());
        int colon = credentials.lastIndexOf(':');
        Account account = accounts.get(credentials.substring(0, colon));
        return account != null && account.apiKey.equals(credentials.substring(colon + 1)) ? account : null;
    }

    /** Starts both sides on ephemeral ports and points the app's setting (ServerAddresses) at them. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        System.setProperty(ServerAddresses.LOGIN_TARGET, server.loginTarget());
        System.setProperty(ServerAddresses.REST_BASE_URL, server.rest.baseUrl());
        server.breaches = Breaches.start();
        return server;
    }

    public void stop() {
        grpc.shutdownNow();
        rest.stop();
        breaches.stop();
    }

    public String loginTarget() {
        return ((InetSocketAddress) grpc.getListenSockets().get(0)).getAddress().getHostAddress() + ":" + grpc.getPort();
    }

    public Rest rest() {
        return rest;
    }

    /** The password-breach range service, started beside the server. */
    public Breaches breaches() {
        return breaches;
    }

    /** An account that logs in with this password; with a Base32 TOTP secret it needs the 2FA code too. */
    public Account addAccount(String email, String password, String totpSecret) {
        byte[] salt = new SRP6VerifierGenerator(SRP).generateRandomSalt(16);
        BigInteger verifier = new SRP6VerifierGenerator(SRP).generateVerifier(new BigInteger(1, salt), email, password);
        Account account = new Account(accounts.size() + 1, email, salt, verifier, totpSecret);
        account.securityPasswordHash = NewCrypto.passwordHash(password);
        accounts.put(email, account);
        return account;
    }

    /** The account under its new email; false when another account has it. */
    synchronized boolean rename(Account account, String newEmail) {
        if (accounts.putIfAbsent(newEmail, account) != null) {
            return false;
        }
        accounts.remove(account.email);
        account.email = newEmail;
        return true;
    }

    /** A new account from the app's sign-up: it keeps the password hash that the app sends. */
    private Rest.Reply register(Map<?, ?> body, boolean trial) {
        String email = String.valueOf(body.get("email"));
        Object hash = body.get("password");
        if (!email.contains("@") || !(hash instanceof String) || ((String) hash).isEmpty()) {
            return new Rest.Reply(400, Collections.singletonMap("detail", "Enter a valid email and password."));
        }
        Account account = new Account(accounts.size() + 1, email, null, null, (String) hash, null);
        if (accounts.putIfAbsent(email, account) != null) {
            return new Rest.Reply(400, Collections.singletonMap("detail", "This email is already registered."));
        }
        if (trial) {
            Object futureType = body.get("future_type");
            account.startTrial(futureType instanceof Number && ((Number) futureType).intValue() == 117);
        }
        return new Rest.Reply(201, Collections.singletonMap("email", email));
    }

    public Account account(String email) {
        return accounts.get(email);
    }

    static String randomBase64(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }
}
