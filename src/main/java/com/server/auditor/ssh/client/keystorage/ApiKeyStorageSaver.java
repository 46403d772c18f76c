/*
 * Saves an API key under a username, enables encryption on the storage singleton and launches key
 * generation, forwarding the outcome to the Callback. The same KeyValueStorage backs both the
 * saved key and the CryptoInitializer, whose readiness decides whether a stored key counts as
 * success. Errors reach onKeyGenerationFail with the message unchanged.
 */
package com.server.auditor.ssh.client.keystorage;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.CryptoInitializer;
import com.server.auditor.ssh.client.encryption.keyring.KeyValueStorage;
import com.server.auditor.ssh.client.encryption.storage.KeyStorage;
import com.server.auditor.ssh.client.encryption.listeners.KeyStoredListener;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

/**
 * Same flow as ApiKeySaver, except that it leaves the saved entries in storage on failure.
 */
public final class ApiKeyStorageSaver {
    private final KeyValueStorage storage;
    private final Callback callback;

    public ApiKeyStorageSaver(KeyValueStorage encryptedKeyValueStorage, Callback callback) {
        Intrinsics.checkNotNullParameter(encryptedKeyValueStorage, "encryptedKeyValueStorage");
        Intrinsics.checkNotNullParameter(callback, "callback");
        storage = encryptedKeyValueStorage;
        this.callback = callback;
    }

    /**
     * Returns Unit once generateKeys has been called. Success or failure arrives later only
     * through the listeners created here.
     */
    public final Object saveApiKey(final ApiKey key, String username, String masterKey, Continuation<? super Unit> continuation) {
        final EncryptionHelper encryptionHelper = new EncryptionHelper();
        key.setUsername(username);
        KeyStorage.INSTANCE.save(storage, key);
        TermiusStorage.getInstance().resetSession();
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(termiusStorage, "TermiusStorage.getInstance()");
        termiusStorage.setEncryptionEnabled(true);
        final CryptoInitializer cryptoInitializer = new CryptoInitializer(storage);
        // Reports onKeysGenerated only while the initializer says it is ready. A stored-key event
        // that arrives before that produces no callback at all.
        final KeyStoredListener keyStoredListener = new KeyStoredListener() {
            @Override
            public final void onKeyStored() {
                if (cryptoInitializer.isReady()) {
                    callback.onKeysGenerated();
                }
            }
        };
        EncryptionHelper.SessionCallback sessionCallback = new EncryptionHelper.SessionCallback() {
            @Override
            public void onError(String message) {
                // A null message throws here and never reaches the callback.
                Intrinsics.checkNotNullParameter(message, "message");
                callback.onKeyGenerationFail(message);
            }
        };
        // The initializer is set up for HMAC and then for ENCRIPTION before generateKeys receives
        // the listeners that depend on it.
        cryptoInitializer.initialize(CryptoInitializer.KeyType.HMAC);
        cryptoInitializer.initialize(CryptoInitializer.KeyType.ENCRIPTION);
        encryptionHelper.generateKeys(key, masterKey, keyStoredListener, sessionCallback);
        return Unit.INSTANCE;
    }

    public interface Callback {
        void onKeyGenerationFail(String message);

        void onKeysGenerated();
    }
}
