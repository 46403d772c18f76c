/*
 * Keeps one long under a fixed key in the KeyValueRepository it is given, and reads it back as -1
 * when nothing has been stored. Both accessors take a coroutine Continuation, ignore it and return
 * their result at once. Kotlin callers can therefore use them as suspend functions that finish
 * without suspending.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import kotlin.Unit;

public final class ExpiredScreenRepository {

    public static final Companion Companion = new Companion(null);

    private static final String IS_LAST_SHOWN_EXPIRED_SCREEN_DATE = "IS_LAST_SHOWN_EXPIRED_SCREEN_DATE";

    private final KeyValueRepository repository;

    /**
     * -1 lets a caller tell "never stored" apart from any stored value.
     */
    private static final long LAST_SHOW_EXPIRED_SCREEN_DATE_DEFAULT = -1L;

    public ExpiredScreenRepository(KeyValueRepository insensitiveKeyValueRepository) {
        repository = insensitiveKeyValueRepository;
    }

    public final Object getLastShownExpiredScreenDate(
            kotlin.coroutines.Continuation<? super Long> continuation
    ) {
        return Long.valueOf(
                repository.getLong(
                        IS_LAST_SHOWN_EXPIRED_SCREEN_DATE,
                        LAST_SHOW_EXPIRED_SCREEN_DATE_DEFAULT
                )
        );
    }

    public final Object setLastShownExpiredScreenDate(
            long value,
            kotlin.coroutines.Continuation<? super Unit> continuation
    ) {
        repository.edit().putLong(
                IS_LAST_SHOWN_EXPIRED_SCREEN_DATE,
                value
        ).apply();
        // Unit.INSTANCE is the finished result of a suspend function that returns nothing.
        return Unit.INSTANCE;
    }


    /**
     * Has no members. The public constructor that takes the marker simply calls the private one.
     */
    public static final class Companion {

        private Companion() {}

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

    }

}
