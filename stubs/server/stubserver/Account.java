// Stub server (see StubServer): one account's state. The server keeps the SRP verifier, never the password.
package stubserver;

import com.nimbusds.srp6.BigIntegerUtils;
import com.nimbusds.srp6.SRP6VerifierGenerator;

import com.server.auditor.ssh.client.encryption.EncryptionUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.nimbusds.srp6.SRP6ServerSession;

import unnamed.BulkAccountV2OuterClass.Account.FeatureToggles;
import unnamed.BulkAccountV2OuterClass.BulkAccountV2;
import unnamed.BulkAccountV2OuterClass.TrialV2;
import unnamed.EncryptionSchema;

public final class Account {

    public final int id;
    /** The email, salt and verifier change with the email (Profile). */
    public volatile String email;
    volatile byte[] srpSalt;
    volatile BigInteger verifier;
    /**
     * The password hash of an account registered over REST; it has no SRP verifier (null) and logs in
     * by the REST login until it is migrated.
     */
    final String passwordHash;
    /** Base32 TOTP secret, or null when two-factor authentication is off. */
    public volatile String totpSecret;
    /** Handed to the app as the login credentials' token; a new one once the session is revoked. */
    public volatile String apiKey = StubServer.randomBase64(30);
    /** The app's key-derivation salts, returned with the API key. */
    public String salt = StubServer.randomBase64(32);
    public String hmacSalt = StubServer.randomBase64(32);
    public final String registeredAt = Instant.now().toString();
    /** The trial's end and type ("Premium" or "Pro"), or null without a trial. */
    public String trialValidUntil;
    public String trialType;
    /** Whether the account's synced data is encrypted with an encryption password. */
    public boolean useEncryption;

    /** The account's in-app notifications and surveys, as the REST side sends them. */
    public final List<Map<String, Object>> inAppNotifications = new CopyOnWriteArrayList<>();
    /** Survey answers received: team survey results and survey notifications' feedback. */
    public final List<Map<String, Object>> surveyResults = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> surveyFeedback = new CopyOnWriteArrayList<>();

    /** Wrong old passwords in a row at password changes; the fifth blocks changes for a minute. */
    private int failedChanges;
    private long changesBlockedUntil;
    /** The team that the account owns (null: none), and its groups and hosts, by id (see Sharing). */
    public volatile Sharing.Team team;
    public final Map<Long, Sharing.Group> groups = new ConcurrentSkipListMap<>();
    public final Map<Long, Sharing.Host> hosts = new ConcurrentSkipListMap<>();
    private final AtomicLong lastRecordId = new AtomicLong();
    /** Profile data (Profile): plan, current period, user name, team; tests set them with startTrial / joinTeam. */
    public volatile String planType = "Free";
    public volatile String userType = "Free";
    public volatile String periodFrom;
    public volatile String periodUntil;
    public volatile String username = "";
    /** A test makes the account's bulk fetch fail with this HTTP status (the server's error); 0 serves it. */
    public volatile int bulkErrorStatus;
    /** The records that the account kept as its own when its team trial ended (Plans). */
    public volatile Map<String, Object> personalData;
    /** When the sync service last asked for the sync status. */
    public volatile String lastSyncedAt;
    /** A token request's SRP session, the tokens given out, a two-factor secret waiting for its first code. */
    volatile SRP6ServerSession tokenSession;
    final Set<String> tokens = ConcurrentHashMap.newKeySet();
    volatile String pendingTotpSecret;
    /** The encryption schema: "v3" (old) until the account migrates to "v5". */
    public volatile String schema = "v3";
    /** The account's encrypted personal key set (opaque here), or null when it has none. */
    public volatile String personalKeySet;
    /** The old schema's check of the password (security token): the SHA-256 (hex) that the app sends for a security token. */
    volatile String securityPasswordHash;
    /** The records that the last password recovery sent (NewCrypto), as received. */
    public volatile List<?> recoveredRecords = Collections.emptyList();
    /** The account's connection history (opaque entries, as the app sends them). */
    public final List<Object> history = new CopyOnWriteArrayList<>();
    /** Devices and team members still on an app that can't read the new schema (opaque entries). */
    public final List<Map<String, Object>> staleDevices = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> staleMembers = new CopyOnWriteArrayList<>();
    /** The migration's state: the security token handed out, wrong passwords in a row, the key salts awaiting recovery. */
    String securityToken;
    int failedPasswords;
    long passwordsBlockedUntil;
    String[] regeneratedSalts;

    Account(int id, String email, byte[] srpSalt, BigInteger verifier, String totpSecret) {
        this(id, email, srpSalt, verifier, null, totpSecret);
    }

    Account(int id, String email, byte[] srpSalt, BigInteger verifier, String passwordHash, String totpSecret) {
        this.id = id;
        this.email = email;
        this.srpSalt = srpSalt;
        this.verifier = verifier;
        this.passwordHash = passwordHash;
        this.totpSecret = totpSecret;
    }

    /** Starts the server's trial period: a premium one, or a pro one. */
    void startTrial(boolean premium) {
        trialType = premium ? "Premium" : "Pro";
        trialValidUntil = Instant.now().plus(Duration.ofDays(StubServer.TRIAL_DAYS)).toString();
        planType = trialType;
        userType = "Trial";
    }

    /** The account as the login reply carries it: a personal account with its trial, no subscription or team. */
    BulkAccountV2 bulkAccount() {
        BulkAccountV2.Builder bulk = BulkAccountV2.newBuilder();
        if (trialType != null) {
            bulk.setTrial(TrialV2.newBuilder().setIsActive(true).setValidUntil(trialValidUntil)
                    .setCreatedAt(registeredAt).setTrialType(trialType));
        }
        return bulk.setAccount(unnamed.BulkAccountV2OuterClass.Account.newBuilder()
                .setId(id).setUserId(id).setIsEmailConfirmed(true).setTwoFactorAuth(totpSecret != null)
                .setFeatureToggles(FeatureToggles.newBuilder().setEncryptionSchema(EncryptionSchema.valueOf(schema)))
                .setPlanType(planType).setUserType(userType)
                .setRegisteredAt(registeredAt).setUpdatedAt(registeredAt).setNow(Instant.now().toString()))
                .build();
    }

    /** The same account as the REST side's JSON (the app's BulkAccountResponse). */
    Map<String, Object> bulkAccountJson() {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("id", id);
        fields.put("userId", id);
        fields.put("isEmailConfirmed", true);
        fields.put("twoFactorAuth", totpSecret != null);
        fields.put("planType", planType);
        fields.put("userType", userType);
        fields.put("fullName", username);
        if (periodUntil != null) {
            Map<String, Object> period = new LinkedHashMap<>();
            period.put("from", periodFrom);
            period.put("until", periodUntil);
            fields.put("currentPeriod", period);
        }
        fields.put("registeredAt", registeredAt);
        fields.put("updatedAt", registeredAt);
        fields.put("now", Instant.now().toString());
        fields.put("encryption", Collections.singletonMap("encryptionSchema", schema));
        fields.put("expiredScreenType", expiredScreenType());
        Map<String, Object> bulk = new LinkedHashMap<>();
        bulk.put("account", fields);
        if (trialType != null) {
            Map<String, Object> trial = new LinkedHashMap<>();
            trial.put("isActive", true);
            trial.put("validUntil", trialValidUntil);
            trial.put("createdAt", registeredAt);
            trial.put("trialType", trialType);
            bulk.put("trial", trial);
        }
        if (team != null) {
            bulk.put("team", team.json());
        }
        return bulk;
    }

    /** What has ended once the current period is over: a trial, a team trial, or the team's subscription; null while it runs. */
    String expiredScreenType() {
        if (periodUntil == null || Instant.parse(periodUntil).isAfter(Instant.now())) {
            return null;
        }
        if (team != null && team.trial) {
            return team.members.isEmpty() && Plans.sharedGroups(this).isEmpty()
                    ? "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS" : "TRIAL_TEAM_OWNER";
        }
        if (team != null) {
            return team.isOwner ? "TEAM_OWNER" : "TEAM_MEMBER";
        }
        return "Trial".equals(userType) ? "TRIAL" : null;
    }

    /** A trial of the given length, begun now. */
    public void startTrial(int days) {
        setPlan("Premium", "Trial", days);
    }

    /** Membership of a team (its owner, or a member), for a year from now. */
    public void joinTeam(String name, String owner, boolean isOwner) {
        team = new Sharing.Team(100 + id, name, 5, owner, isOwner);
        setPlan("Team", isOwner ? "Team owner" : "Team member", 365);
    }

    /** Ends the account's session: the REST side refuses its API key (401) until the next login. */
    public void revokeApiKey() {
        apiKey = StubServer.randomBase64(30);
    }

    void setPlan(String planType, String userType, int days) {
        Instant now = Instant.now();
        this.planType = planType;
        this.userType = userType;
        periodFrom = now.toString();
        periodUntil = now.plus(java.time.Duration.ofDays(days)).toString();
    }

    /** A new unseen notification (or survey, by its type) for this account; returns its id. */
    public int addInAppNotification(String type, String title, String body, String buttonName, boolean forceToDoAction) {
        Map<String, Object> fields = new LinkedHashMap<>();
        int notificationId = 1000 * id + inAppNotifications.size() + 1;
        fields.put("id", notificationId);
        fields.put("forceToDoAction", forceToDoAction);
        fields.put("isDismissible", !forceToDoAction);
        fields.put("isSeen", false);
        fields.put("type", type);
        fields.put("createdAt", Instant.now().toString());
        fields.put("title", title);
        fields.put("body", body);
        fields.put("buttonName", buttonName);
        fields.put("action", type.toLowerCase());
        inAppNotifications.add(fields);
        return notificationId;
    }

    /** A survey notification's feedback answers the account's survey of that type: it is kept and the survey goes. */
    void answerSurvey(Map<String, Object> feedback) {
        // the survey goes first: a reader that sees the feedback sees it gone
        inAppNotifications.removeIf(n -> n.get("type").equals(feedback.get("type")));
        surveyFeedback.add(feedback);
    }

    /**
     * A password change: the old password must give the stored verifier, or for an account without
     * one the password hash that it logs in with; then the app's new SRP salt and verifier, and its
     * new key salts, replace the old ones.
     */
    synchronized Rest.Reply changePassword(Map<String, Object> request) {
        if (System.currentTimeMillis() < changesBlockedUntil) {
            return new Rest.Reply(429, Collections.singletonMap("detail", "Too many attempts. Try again in a minute."));
        }
        String oldPassword = (String) request.get("oldPassword");
        // the app's hash of a password: of the Base64 text of its bytes
        boolean right = verifier == null
                ? EncryptionUtil.getPasswordHash(android.util.Base64.encode(oldPassword.getBytes(StandardCharsets.UTF_8), android.util.Base64.DEFAULT)).equals(passwordHash)
                : new SRP6VerifierGenerator(StubServer.SRP).generateVerifier(new BigInteger(1, srpSalt), email, oldPassword).equals(verifier);
        if (!right) {
            if (++failedChanges == 5) {
                failedChanges = 0;
                changesBlockedUntil = System.currentTimeMillis() + 60_000;
            }
            return new Rest.Reply(400, Collections.singletonMap("oldPassword", "Wrong password."));
        }
        failedChanges = 0;
        srpSalt = Base64.getDecoder().decode((String) request.get("srpSalt"));
        verifier = BigIntegerUtils.fromHex((String) request.get("srpVerifier"));
        salt = (String) request.get("salt");
        hmacSalt = (String) request.get("hmacSalt");
        return new Rest.Reply(200, null);
    }

    public Sharing.Team createTeam(String name, int seats) {
        team = new Sharing.Team(1000 + id, name, seats, email, true);
        return team;
    }

    public Sharing.Group addGroup(String title, Long parentGroupId) {
        Sharing.Group group = new Sharing.Group(lastRecordId.incrementAndGet(), title, parentGroupId, false);
        groups.put(group.id, group);
        return group;
    }

    /** A host with an SSH port, connecting through the given jump hosts. */
    public Sharing.Host addHost(String title, String address, Long groupId, Long... chainHostIds) {
        Sharing.Host host = new Sharing.Host(lastRecordId.incrementAndGet(), title, address, groupId, 22,
                java.util.Arrays.asList(chainHostIds));
        hosts.put(host.id, host);
        return host;
    }
}
