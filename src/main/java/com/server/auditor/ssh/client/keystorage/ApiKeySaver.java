/*
 * Stores an API key for a user, turns encryption on and starts key generation, with success and
 * failure reported through the Callback. saveApiKey writes the key into the given key-value
 * storage, resets the storage singleton's session and enables encryption. It then prepares a
 * CryptoInitializer over that same storage for both key types before handing the key, the master
 * key and two listeners to generateKeys. The stored-key listener reports success by consulting the
 * initializer, and the error callback clears four storage entries before reporting the failure.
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

public final class ApiKeySaver {
    private final KeyValueStorage storage;
    private final Callback callback;

    public ApiKeySaver(KeyValueStorage encryptedKeyValueStorage, Callback callback) {
        Intrinsics.checkNotNullParameter(encryptedKeyValueStorage, "encryptedKeyValueStorage");
        Intrinsics.checkNotNullParameter(callback, "callback");
        storage = encryptedKeyValueStorage;
        this.callback = callback;
    }

    /**
     * The username is set on the key before the save, so the stored copy carries it. The method
     * returns Unit right after generateKeys is called, and outcomes arrive only through the two
     * listeners.
     */
    public final Object saveApiKey(final ApiKey key, String username, String masterKey, Continuation<? super Unit> continuation) {
        final EncryptionHelper encryptionHelper = new EncryptionHelper();
        key.setUsername(username);
        KeyStorage.INSTANCE.save(storage, key);
        TermiusStorage.getInstance().resetSession();
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(termiusStorage, "TermiusStorage.getInstance()");
        termiusStorage.setEncryptionEnabled(true);
        // Built over the same storage that holds the saved key, and shared with the stored-key
        // listener below.
        final CryptoInitializer cryptoInitializer = new CryptoInitializer(storage);
        // onKeysGenerated fires only if the initializer reports ready at the moment a key is stored.
        // Otherwise this listener stays silent.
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
                // A null message fails this check and throws before any entry is removed.
                Intrinsics.checkNotNullParameter(message, "message");
                // Remove the stored entries before reporting the failure
                storage.remove("6170695F73616C74");
                storage.remove("6170695F686D61635F73616C74");
                storage.remove("6170695F757365726E616D65");
                storage.remove("6170695F617574686F72697A6174696F6E");
                callback.onKeyGenerationFail(message);
            }
        };
        // Both key types are initialized on the same initializer before generation starts. The
        // listener that checks isReady is only handed over in the next call.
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
