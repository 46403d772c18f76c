// Stub server (see StubServer): one account's state. The server keeps the SRP verifier, never the password.
package stubserver;

import java.math.BigInteger;
import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.BulkAccountV2OuterClass.Account.FeatureToggles;
import unnamed.BulkAccountV2OuterClass.BulkAccountV2;
import unnamed.EncryptionSchema;

public final class Account {

    public final int id;
    public final String email;
    byte[] srpSalt;
    BigInteger verifier;
    /** Base32 TOTP secret, or null when two-factor authentication is off. */
    public final String totpSecret;
    /** Handed to the app as the login credentials' token. */
    public final String apiKey = StubServer.randomBase64(30);
    /** The app's key-derivation salts, returned with the API key. */
    public String salt = StubServer.randomBase64(32);
    public String hmacSalt = StubServer.randomBase64(32);
    public final String registeredAt = Instant.now().toString();
    /** The ids of the groups that the account shares with its team. */
    public final Set<Integer> sharedGroupIds = ConcurrentHashMap.newKeySet();

    /** The account's in-app notifications and surveys, as the REST side sends them. */
    public final List<Map<String, Object>> inAppNotifications = new CopyOnWriteArrayList<>();
    /** Survey answers received: team survey results and survey notifications' feedback. */
    public final List<Map<String, Object>> surveyResults = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> surveyFeedback = new CopyOnWriteArrayList<>();

    /** The encryption schema: "v3" (old) until the account migrates to "v5". */
    public volatile String schema = "v3";
    /** The account's encrypted personal key set (opaque here), or null when it has none. */
    public volatile String personalKeySet;
    /** The old schema's check of the password: the SHA-256 (hex) that the app sends for a security token. */
    volatile String passwordHash;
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
        this.id = id;
        this.email = email;
        this.srpSalt = srpSalt;
        this.verifier = verifier;
        this.totpSecret = totpSecret;
    }

    /** The account as the login reply carries it: a free personal account, no trial, subscription or team. */
    BulkAccountV2 bulkAccount() {
        return BulkAccountV2.newBuilder().setAccount(unnamed.BulkAccountV2OuterClass.Account.newBuilder()
                .setId(id).setUserId(id).setIsEmailConfirmed(true).setTwoFactorAuth(totpSecret != null)
                .setFeatureToggles(FeatureToggles.newBuilder().setEncryptionSchema(EncryptionSchema.valueOf(schema)))
                .setPlanType("Free").setUserType("Free")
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
        fields.put("planType", "Free");
        fields.put("userType", "Free");
        fields.put("registeredAt", registeredAt);
        fields.put("updatedAt", registeredAt);
        fields.put("now", Instant.now().toString());
        fields.put("encryption", Collections.singletonMap("encryptionSchema", schema));
        Map<String, Object> bulk = new LinkedHashMap<>();
        bulk.put("account", fields);
        return bulk;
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
        surveyFeedback.add(feedback);
        inAppNotifications.removeIf(n -> n.get("type").equals(feedback.get("type")));
    }
}
