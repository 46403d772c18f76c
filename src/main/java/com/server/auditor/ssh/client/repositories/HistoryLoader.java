/*
 * Turns a callback-based sync service into a suspending call. loadHistory registers a
 * HistoryCallback with SyncServiceHelper, starts the pre-new-crypto history load under a random
 * request code, and suspends on a cancellable continuation. The callback ignores bundles for other
 * actions or other request codes, unregisters itself, and maps the service result code to a
 * HistoryResult. If the waiting coroutine is cancelled, CancelHandler unregisters the same
 * callback. requestCode and syncing are shared instance state, so a second loadHistory started
 * before the first completes replaces requestCode, and the first callback stops matching.
 */
package com.server.auditor.ssh.client.repositories;

import android.os.Bundle;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

public final class HistoryLoader {

    private final SyncServiceHelper syncServiceHelper;
    /**
     * Random code of the latest request; a response carrying any other code is ignored.
     */
    private int requestCode;
    /**
     * True while a callback is registered, so removeReceiver unregisters at most once even when
     * both the response and the cancellation reach it.
     */
    private boolean syncing;

    public HistoryLoader(SyncServiceHelper syncServiceHelper) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(syncServiceHelper, "syncServiceHelper");
        this.syncServiceHelper = syncServiceHelper;
    }

    /**
     * Holds the continuation to resume and reads the loader's current requestCode when each
     * response arrives.
     */
    private static final class HistoryCallback implements SyncCallbackResultReceiver {
        private final HistoryLoader loader;
        private final kotlinx.coroutines.CancellableContinuation<? super HistoryResult> continuation;

        HistoryCallback(HistoryLoader loader, kotlinx.coroutines.CancellableContinuation<? super HistoryResult> continuation) {
            this.loader = loader;
            this.continuation = continuation;
        }

        @Override
        public void onServiceCallback(int resultCode, Bundle resultData) {
            // A null bundle or one for another action falls through without resuming, so the
            // coroutine keeps waiting.
            if (resultData != null && kotlin.jvm.internal.Intrinsics.areEqual(resultData.getString("bundle_action"), "action_retrieve_all_history")) {
                int responseRequestCode =
                        resultData.getInt("before_new_crypto_sync_request_code");
                // Only the response to this loader's own request is handled
                if (loader.requestCode == responseRequestCode) {
                    // Unregisters before resuming so this listener cannot fire again for a later
                    // response.
                    loader.removeReceiver(this);
                    // Codes 200 and 201 count as success, -1 maps to Failure and -100 to Timeout;
                    // any other code is wrapped, for example 404 becomes ErrorCode(404).
                    if (200 > resultCode || 201 < resultCode) {
                        if (resultCode == -1) {
                            continuation.resumeWith(HistoryResult.Failure.INSTANCE);
                        } else if (resultCode == -100) {
                            continuation.resumeWith(HistoryResult.Timeout.INSTANCE);
                        } else {
                            continuation.resumeWith(new HistoryResult.ErrorCode(resultCode));
                        }
                    } else {
                        continuation.resumeWith(HistoryResult.Success.INSTANCE);
                    }
                }
            }
        }
    }

    /**
     * Guarded by syncing, so removeListener runs once per registration and later calls do nothing.
     */
    private final void removeReceiver(SyncCallbackResultReceiver receiver) {
        if (syncing) {
            syncServiceHelper.removeListener(receiver);
            syncing = false;
        }
    }

    /**
     * Requests loading of the history stored before the new crypto and suspends
     * until the matching service callback arrives.
     */
    public final Object loadHistory(kotlin.coroutines.Continuation<? super HistoryResult> continuation) {
        // Wraps the caller's intercepted continuation so the service callback can resume it;
        // initCancellability prepares it to observe cancellation of the caller.
        kotlinx.coroutines.CancellableContinuationImpl<HistoryResult> cancellable = new kotlinx.coroutines.CancellableContinuationImpl<>(kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(continuation), 1);
        cancellable.initCancellability();
        final HistoryCallback callback = new HistoryCallback(this, cancellable);
        // The listener is registered and syncing is set before the request starts, so a fast
        // response cannot arrive before anyone listens.
        syncServiceHelper.addListener(callback);
        syncing = true;
        // A fresh random code per call lets the callback tell its own response from responses to
        // other requests.
        requestCode = kotlin.random.Random.Default.nextInt();
        syncServiceHelper
                .startLoadHistoryBeforeNewCrypto("before_new_crypto_sync_request_code", requestCode);
        // Cancelling the caller unregisters the callback through removeReceiver; the syncing guard
        // keeps this harmless if the response already did so.
        cancellable.invokeOnCancellation(new CancelHandler(this, callback));
        // While the coroutine is waiting, getResult returns COROUTINE_SUSPENDED, and that marker
        // is handed back to the caller; if the callback already resumed, the HistoryResult is
        // returned directly.
        Object result = cancellable.getResult();
        if (result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            kotlin.coroutines.jvm.internal.DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    /**
     * Unregisters the callback when the waiting coroutine is cancelled.
     */
    private static final class CancelHandler
            extends kotlin.jvm.internal.Lambda
            implements kotlin.jvm.functions.Function1 {
        private final HistoryLoader loader;
        private final HistoryCallback callback;

        CancelHandler(HistoryLoader historyLoader, HistoryCallback callback) {
            super(1);
            this.loader = historyLoader;
            this.callback = callback;
        }

        @Override
        public Object invoke(Object p1) {
            // Generic Function1 entry point: it casts the argument to Throwable, delegates, and
            // returns Unit.
            invoke((Throwable) p1);
            return kotlin.Unit.INSTANCE;
        }

        public final void invoke(Throwable th) {
            loader.removeReceiver(this.callback);
        }
    }

    /**
     * Closed set of load outcomes; three are singletons and only ErrorCode carries data.
     */
    public abstract static sealed class HistoryResult permits HistoryResult.Timeout, HistoryResult.ErrorCode, HistoryResult.Failure, HistoryResult.Success {
        private HistoryResult() {
        }

        public static final class Timeout extends HistoryResult {
            public static final Timeout INSTANCE = new Timeout();

            private Timeout() {
                super(null);
            }
        }

        public static final class ErrorCode extends HistoryResult {
            /**
             * The raw service result code, which was neither a success code nor -1 or -100.
             */
            private final int code;

            public ErrorCode(int code) {
                super(null);
                this.code = code;
            }
        }

        public static final class Failure extends HistoryResult {
            public static final Failure INSTANCE = new Failure();

            private Failure() {
                super(null);
            }
        }

        public static final class Success extends HistoryResult {
            public static final Success INSTANCE = new Success();

            private Success() {
                super(null);
            }
        }

        public HistoryResult(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Companion singleton with no members.
     */
    public static final Companion companion = new Companion(null);
}
