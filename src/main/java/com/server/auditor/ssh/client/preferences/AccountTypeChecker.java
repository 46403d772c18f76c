/*
 * Reads the stored account user type from the key-value repository and passes it to the Callback.
 * It substitutes an empty string whenever nothing is stored.
 */
package com.server.auditor.ssh.client.preferences;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AccountTypeChecker {
    /**
     * Holds no members and serves only as a static instance.
     */
    public static final Companion Companion = new Companion(null);

    private final KeyValueRepository preferences;
    private final Callback callback;

    public interface Callback {
        void onAccountUserType(String userType);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public AccountTypeChecker(KeyValueRepository insensitiveKeyValueRepository, Callback callback) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        preferences = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    /**
     * Both the lookup default and the null fallback yield an empty string, so the callback always
     * receives a non-null value. For example, a missing key leads to onAccountUserType(""). The
     * method returns Unit without suspending.
     */
    public final Object reportAccountUserType(Continuation<? super Unit> continuation) {
        String userType = preferences.getString("key_account_user_type", "");
        if (userType == null) {
            userType = "";
        }
        Intrinsics.checkNotNullExpressionValue(userType, "insensitiveKeyValueRepos\u2026Y_STRING) ?: EMPTY_STRING");
        callback.onAccountUserType(userType);
        return Unit.INSTANCE;
    }
}
