/*
 * Process-wide store, created once by init from TermiusApplication.onCreate, that splits settings
 * across two private SharedPreferences files: a plain one for ids, plan and display flags, and a
 * sensitive one that backs the keystore cipher storage. The cipher storage is made lazily by the
 * first call that needs it, so the API key, saved login and team public key all depend on the
 * Android Keystore working at that moment. Two LiveData fields carry sync state to observers.
 */
package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.os.Build;

import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.encryption.keyring.AesKeyStoreCipher;
import com.server.auditor.ssh.client.encryption.keyring.KeyValueStorage;
import com.server.auditor.ssh.client.encryption.keyring.RsaKeyStoreCipher;
import com.server.auditor.ssh.client.encryption.storage.KeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.security.KeyStore;

/**
 * The app's stored state: plain settings, sensitive values, and the keystore-encrypted storage.
 */
public final class TermiusStorage {

    /**
     * Null until init; getInstance returns it as is.
     */
    private static TermiusStorage instance;

    private final KeyValueRepository insensitiveKeyValueRepository;
    private final KeyValueRepository sensitiveKeyValueRepository;
    private KeyValueStorage keyValueStorage;
    /**
     * Starts false, so observers see no sync running before any sync has started.
     */
    private final MutableLiveData<Boolean> isSyncingLiveData = new MutableLiveData<>(false);
    /** Where the last account fetch stands: "processing", "failed", "offline" or "success" (SyncServiceHelper). */
    private final MutableLiveData<String> bulkAccountResult = new MutableLiveData<>("");

    private TermiusStorage(Context context) {
        insensitiveKeyValueRepository = new KeyValueRepository(
                context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE));
        sensitiveKeyValueRepository = new KeyValueRepository(
                context.getSharedPreferences("sensitive_storage", Context.MODE_PRIVATE));
    }

    static void init(Context context) {
        instance = new TermiusStorage(context);
    }

    public static TermiusStorage getInstance() {
        return instance;
    }

    public KeyValueRepository getInsensitiveKeyValueRepository() {
        return insensitiveKeyValueRepository;
    }

    public KeyValueRepository getSensitiveKeyValueRepository() {
        return sensitiveKeyValueRepository;
    }

    /**
     * Values encrypted with a key that never leaves the Android Keystore (AES from Android M on,
     * RSA before), stored in the sensitive repository. Made on first use.
     */
    public synchronized KeyValueStorage getKeyValueStorage() {
        // Because the method is synchronized, two threads asking at once get the same instance. If
        // keyStoreCipher throws, the field stays null and the next call tries again.
        if (keyValueStorage == null) {
            keyValueStorage = keyStoreCipher(sensitiveKeyValueRepository);
        }
        return keyValueStorage;
    }

    /** The keystore cipher over the given repository. */
    public static KeyValueStorage keyStoreCipher(KeyValueRepository repository) {
        try {
            KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
            // A KeyStore must be loaded before use; the Android Keystore takes null, with no
            // stream or password.
            androidKeyStore.load(null);
            // On Android M (API 23) and later the AES cipher is chosen; on API 22 or lower, the
            // RSA one.
            KeyValueStorage storage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? new AesKeyStoreCipher(androidKeyStore, repository)
                    : new RsaKeyStoreCipher(androidKeyStore, repository);
            // Called before returning, so a problem with the key entry surfaces here, wrapped like
            // the other failures.
            storage.ensureKeyEntry();
            return storage;
        } catch (Exception e) {
            // Any failure, a missing provider included, becomes one unchecked exception, so
            // callers such as getApiKey and isLoggedIn throw it rather than return null.
            throw new IllegalStateException("Android Keystore is not available", e);
        }
    }

    /** The logged-in account's API key (kept in the encrypted storage), or null when logged out. */
    public ApiKey getApiKey() {
        // Goes through getKeyValueStorage, so the first call may create the cipher storage or
        // throw IllegalStateException.
        return KeyStorage.INSTANCE.load(getKeyValueStorage());
    }

    public void setApiKey(ApiKey apiKey) {
        // Null means logout: the stored key is removed rather than saved as empty.
        if (apiKey == null) {
            KeyStorage.INSTANCE.remove(getKeyValueStorage());
        } else {
            KeyStorage.INSTANCE.save(getKeyValueStorage(), apiKey);
        }
    }

    /** The local key that seals the account's data, once derived from its password; else null. */
    public javax.crypto.SecretKey getPrivateKey() {
        return new com.server.auditor.ssh.client.encryption.EncryptionHelper().getKeyStorage().getEncryptionKey();
    }

    public boolean isLoggedIn() {
        // Loads the key through the encrypted storage, so this check can throw just as getApiKey
        // can.
        return getApiKey() != null;
    }

    /** Forgets the account data of the session before (the next sync brings the new ones). */
    public void resetSession() {
        // One edit, written in the background by apply. Afterwards getUserId returns null, hasTeam
        // false and getPlanType an empty string; the API key and saved login are not touched.
        insensitiveKeyValueRepository.edit().remove("plan_type").remove("user_id").remove("team_id").apply();
    }

    /** The local keys seal synced data (set once they are derived). */
    public boolean isFirstEncryptionEnabled() {
        // False when the setting was never written.
        return insensitiveKeyValueRepository.getBoolean("encryption_enabled", false);
    }

    /** The data is sealed by the second (GCM) scheme: the downgrade sends its V2 body. */
    public boolean isSecondEncryptionEnabled() {
        return insensitiveKeyValueRepository.getBoolean("second_encryption_enabled", false);
    }

    public void setEncryptionEnabled(boolean enabled) {
        insensitiveKeyValueRepository.edit().putBoolean("encryption_enabled", enabled).apply();
    }

    /** Whether a login and password are kept (encrypted) for the automatic re-login. */
    public boolean hasSavedCredentials() {
        // Both values must be non-empty. A missing value reads as the empty default, so when only
        // saved_login is set this returns false.
        return getKeyValueStorage().getValue("saved_login", new byte[0]).length > 0
                && getKeyValueStorage().getValue("saved_password", new byte[0]).length > 0;
    }

    /** Keeps the login (encrypted) for the automatic re-login; null forgets the saved login and password. */
    public void setLoginData(String login) {
        if (login == null) {
            getKeyValueStorage().remove("saved_login");
            // Null clears both entries, so hasSavedCredentials turns false; a non-null login
            // replaces saved_login alone.
            getKeyValueStorage().remove("saved_password");
        } else {
            getKeyValueStorage().put("saved_login", login.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** The logged-in account's user id, or null when none is stored. */
    public Integer getUserId() {
        // contains tells a stored 0 from no value: a stored user id 0 gives 0 and no entry gives
        // null, where getInt alone would return 0 for both.
        return insensitiveKeyValueRepository.contains("user_id") ? insensitiveKeyValueRepository.getInt("user_id", 0) : null;
    }

    public void setUserId(Integer userId) {
        if (userId == null) {
            insensitiveKeyValueRepository.edit().remove("user_id").apply();
        } else {
            insensitiveKeyValueRepository.edit().putInt("user_id", userId).apply();
        }
    }

    /** A personal account has team id 0. */
    public boolean hasTeam() {
        // Example: with no team_id entry, getInt reads 0, so hasTeam is false, the same as for a
        // stored 0.
        return insensitiveKeyValueRepository.getInt("team_id", 0) != 0;
    }

    public int getTeamId() {
        // 0 when no team id is stored.
        return insensitiveKeyValueRepository.getInt("team_id", 0);
    }

    public void setTeamId(int teamId) {
        insensitiveKeyValueRepository.edit().putInt("team_id", teamId).apply();
    }

    /** Drops a plain setting. */
    public void remove(String key) {
        // Acts on the plain repository only; entries in the encrypted storage are not affected.
        insensitiveKeyValueRepository.edit().remove(key).apply();
    }

    public int getThemeId() {
        // 0 when never set; getStatusBarStyle below has the same default.
        return insensitiveKeyValueRepository.getInt("theme_id", 0);
    }

    public int getStatusBarStyle() {
        return insensitiveKeyValueRepository.getInt("status_bar_style", 0);
    }

    /** Screenshot protection: screens that show secrets set FLAG_SECURE when it is on. */
    public boolean isSecureScreenEnabled() {
        return insensitiveKeyValueRepository.getBoolean("secure_screen_enabled", false);
    }

    /** Set while local changes wait for the next sync. */
    public boolean hasUnsyncedData() {
        return insensitiveKeyValueRepository.getBoolean("has_unsynced_data", false);
    }

    public String getPlanType() {
        // Empty string when never set or after resetSession.
        return insensitiveKeyValueRepository.getString("plan_type", "");
    }

    public void setPlanType(String planType) {
        insensitiveKeyValueRepository.edit().putString("plan_type", planType).apply();
    }

    public void setProMode(boolean proMode) {
        insensitiveKeyValueRepository.edit().putBoolean("pro_mode", proMode).apply();
    }

    /** True while a sync runs (SyncServiceHelper.startFullSync). */
    public MutableLiveData<Boolean> getIsSyncingLiveData() {
        return isSyncingLiveData;
    }

    /** The team's public key, kept by the team's sync (SyncServiceHelper.storeProfile); null without a team. */
    public byte[] getPublicKey() {
        byte[] key = getKeyValueStorage().getValue("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579", new byte[0]);
        // A missing entry reads as the empty default, and an empty array is turned into null, so
        // callers test for null alone.
        return key.length == 0 ? null : key;
    }

    public MutableLiveData<String> getBulkAccountResult() {
        return bulkAccountResult;
    }
}
