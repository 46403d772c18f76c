/*
 * Drives a two-step login over one bidirectional gRPC stream and turns the server's replies into
 * callback events. connect opens a channel and the stream, and wires the stream's onNext, onError
 * and onCompleted to dispatchResponse, handleStreamError and onStreamClosed. The caller then sends
 * an initial request, receives onInitialResponse, and answers with sendFinalRequest. Replies are
 * routed by case: final replies are flattened from protobuf into plain account objects, and error
 * replies are mapped to one callback method per code. A shared finished flag, reset by each
 * connect, lets only the first terminal reply or stream failure be reported, and close completes
 * the request side and shuts the channel down.
 */
package com.server.auditor.ssh.client.app.login;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import unnamed.BulkAccountOuterClass.Student;
import unnamed.BulkAccountV2OuterClass.BulkAccountV2;
import unnamed.BulkAccountV2OuterClass.TrialV2;
import unnamed.DeviceInfo.DeviceInfoRequest;
import unnamed.EncryptionSchema;
import unnamed.ErrorCode;
import unnamed.LoginServiceGrpc;
import unnamed.Platform;
import unnamed.Requests.FinalRequest;
import unnamed.Requests.GenericLoginRequest;
import unnamed.Requests.InitialRequest;
import unnamed.Responses.ErrorResponse;
import unnamed.Responses.FinalLoginResponseV2;
import unnamed.Responses.GenericLoginResponseV2;
import unnamed.Responses.InitialResponse;

/**
 * Tracks one session at a time: connect overwrites the channel, stub, stream and callback fields,
 * so an instance only refers to its latest session.
 */
public final class RemoteLoginClient {

    public static final Companion Companion = new Companion();

    /**
     * Set by connect and shut down by close; null until connect reaches the builder.
     */
    private ManagedChannel channel;
    /**
     * Receives every outcome; each handler reads it fresh and reports nothing while it is null.
     */
    private LoginCallback callback;
    /**
     * Async stub for the login service, created from the channel in connect.
     */
    private LoginServiceGrpc.LoginServiceStub stub;
    /**
     * Outgoing half of the stream. The send methods and close skip it while it is null, which
     * holds before connect or when the stub returned no observer.
     */
    private StreamObserver<GenericLoginRequest> requestObserver;
    // Set once a terminal result has been reported, so the callback hears about it only once.
    private AtomicBoolean finished = new AtomicBoolean(false);

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Normal stream completion reports nothing to the callback.
     */
    private final void onStreamClosed() {
    }

    /**
     * Maps the schema enum to a version label. The hash comparison is only a quick filter before
     * the exact equals check, so "v5" yields "v5" and every other name, including "v3" and any
     * unexpected value, yields "v3".
     */
    private final String schemaVersion(EncryptionSchema encryptionSchema) {
        String name = encryptionSchema.name();
        int hashCode = name.hashCode();
        if (hashCode != 3709) {
            if (hashCode == 3711 && name.equals("v5")) {
                return "v5";
            }
        } else if (name.equals("v3")) {
            return "v3";
        }
        return "v3";
    }

    /**
     * Guards the permissions list so that TeamInfo never receives null.
     */
    private final List<String> nullToEmptyList(List<String> list) {
        return list != null ? list : CollectionsKt.emptyList();
    }

    /**
     * Reports an error reply in two steps: first the code's string form and the message through
     * onErrorResponse, then a code-specific callback. For example, THROTTLED with message "slow
     * down" gives onErrorResponse("THROTTLED", "slow down") and then onThrottled().
     */
    private final void handleErrorResponse(ErrorResponse errorResponse) {
        LoginCallback loginCallback = this.callback;
        if (loginCallback != null) {
            String codeString = errorResponse.getCode().toString();
            String message = errorResponse.getMessage();
            loginCallback.onErrorResponse(codeString, message);
        }
        // Each matched case returns, so the fallback at the end runs only for a null code or a
        // code with no case.
        ErrorCode code = errorResponse.getCode();
        if (code != null) {
            switch (code) {
                case UNKNOWN:
                    LoginCallback loginCallback2 = this.callback;
                    if (loginCallback2 != null) {
                        loginCallback2.onUnknown();
                        return;
                    }
                    return;
                case INACTIVE_TRIAL:
                    LoginCallback loginCallback3 = this.callback;
                    if (loginCallback3 != null) {
                        loginCallback3.onInactiveTrial(errorResponse.getMessage());
                        return;
                    }
                    return;
                case INVALID_ARGUMENT:
                    LoginCallback loginCallback4 = this.callback;
                    if (loginCallback4 != null) {
                        loginCallback4.onInvalidArgument();
                        return;
                    }
                    return;
                case UNAUTHENTICATED:
                    LoginCallback loginCallback5 = this.callback;
                    if (loginCallback5 != null) {
                        loginCallback5.onUnauthenticated(errorResponse.getMessage());
                        return;
                    }
                    return;
                case OTP_TOKEN_REQUIRED:
                    LoginCallback loginCallback6 = this.callback;
                    if (loginCallback6 != null) {
                        loginCallback6.onOtpRequired(errorResponse.getMessage());
                        return;
                    }
                    return;
                // Shares onOtpRequired with OTP_TOKEN_REQUIRED, so the callback sees both codes
                // the same way except for the message.
                case OTP_TOKEN_ERROR:
                    LoginCallback loginCallback7 = this.callback;
                    if (loginCallback7 != null) {
                        loginCallback7.onOtpRequired(errorResponse.getMessage());
                        return;
                    }
                    return;
                case THROTTLED:
                    LoginCallback loginCallback8 = this.callback;
                    if (loginCallback8 != null) {
                        loginCallback8.onThrottled();
                        return;
                    }
                    return;
                case DELETION_IS_SCHEDULED:
                    LoginCallback loginCallback9 = this.callback;
                    if (loginCallback9 != null) {
                        loginCallback9.onDeletionScheduled(errorResponse.getMessage());
                        return;
                    }
                    return;
                case APP_OUTDATED:
                    LoginCallback loginCallback10 = this.callback;
                    if (loginCallback10 != null) {
                        loginCallback10.onAppOutdated(errorResponse.getMessage());
                        return;
                    }
                    return;
                case NOT_MIGRATED:
                    LoginCallback loginCallback11 = this.callback;
                    if (loginCallback11 != null) {
                        loginCallback11.onNotMigrated();
                        return;
                    }
                    return;
                case INVALID_PROOF:
                    LoginCallback loginCallback12 = this.callback;
                    if (loginCallback12 != null) {
                        loginCallback12.onInvalidProof();
                        return;
                    }
                    return;
                case INVALID_PUBLIC_DATA:
                    LoginCallback loginCallback13 = this.callback;
                    if (loginCallback13 != null) {
                        loginCallback13.onInvalidPublicData();
                        return;
                    }
                    return;
                case UNRECOGNIZED:
                    LoginCallback loginCallback14 = this.callback;
                    if (loginCallback14 != null) {
                        loginCallback14.onUnrecognized();
                        return;
                    }
                    return;
                default:
                    break;
            }
        }
        // Reached for codes outside the listed cases, which are reported as onUnknownError.
        LoginCallback loginCallback15 = this.callback;
        if (loginCallback15 != null) {
            loginCallback15.onUnknownError();
        }
    }

    /**
     * Handles a stream failure only if no terminal outcome has been claimed yet; otherwise the
     * failure is dropped. An ErrorResponse in the trailers takes priority, and only its message is
     * reported. Without one, RESOURCE_EXHAUSTED becomes onThrottled and any other status becomes
     * onUnknown.
     */
    private final void handleStreamError(Throwable t) {
        String message;
        // getAndSet claims the flag atomically, so a failure that arrives after a final or error
        // reply reports nothing.
        if (!this.finished.getAndSet(true)) {
            Status status = Status.fromThrowable(t);
            Metadata trailers = Status.trailersFromThrowable(t);
            // The server attaches an ErrorResponse to the trailers under this key.
            Metadata.Key<ErrorResponse> key = Metadata.Key.of("grpc-status-details-bin", ProtoLiteUtils.metadataMarshaller(ErrorResponse.getDefaultInstance()));
            if (trailers.containsKey(key)) {
                ErrorResponse errorResponse = trailers.get(key);
                LoginCallback loginCallback = this.callback;
                if (loginCallback != null) {
                    // A null decoded value still reaches the callback, as a null message.
                    if (errorResponse != null) {
                        message = errorResponse.getMessage();
                    } else {
                        message = null;
                    }
                    loginCallback.onErrorMessage(message);
                    return;
                }
                return;
            }
            Status.Code statusCode = status.getCode();
            // Compares codes rather than Status objects, because the received status carries its
            // own description and cause.
            if (statusCode == Status.RESOURCE_EXHAUSTED.getCode()) {
                LoginCallback loginCallback2 = this.callback;
                if (loginCallback2 != null) {
                    loginCallback2.onThrottled();
                    return;
                }
                return;
            }
            LoginCallback loginCallback3 = this.callback;
            if (loginCallback3 != null) {
                loginCallback3.onUnknown();
            }
        }
    }

    /**
     * Flattens a final reply into plain objects and reports them, with the server proof, encrypted
     * key and salts, through onLoginSuccess. Trial, student, personal subscription, team
     * subscription and team become null when the reply lacks them. The account section is read
     * without a presence check, so a missing account yields protobuf default values.
     */
    private final void handleFinalResponse(FinalLoginResponseV2 response) {
        TrialInfo trialInfo;
        StudentInfo studentInfo;
        PersonalSubscription personalSubscription;
        TeamSubscription teamSubscription;
        TeamInfo teamInfo;
        String serverProof = response.getProof();
        String encryptedApiKey = response.getCredentials().getToken();
        String salt = response.getCredentials().getSalt();
        String hmacSalt = response.getCredentials().getHmacSalt();
        String sessionSalt = response.getSessionSalt();
        BulkAccountV2 bulkAccount = response.getBulkAccount();
        // The has-check tells an absent section apart from one with default values; without it, a
        // missing trial would become a TrialInfo of empty strings and false.
        if (bulkAccount.hasTrial()) {
            boolean isActive = bulkAccount.getTrial().getIsActive();
            TrialV2 trial = bulkAccount.getTrial();
            String validUntil = trial.getValidUntil();
            TrialV2 trial2 = bulkAccount.getTrial();
            String createdAt = trial2.getCreatedAt();
            TrialV2 trial3 = bulkAccount.getTrial();
            String downgradedFrom = trial3.getDowngradedFrom();
            TrialV2 trial4 = bulkAccount.getTrial();
            String trialType = trial4.getTrialType();
            trialInfo = new TrialInfo(isActive, validUntil, createdAt, downgradedFrom, trialType);
        } else {
            trialInfo = null;
        }
        if (bulkAccount.hasStudent()) {
            Student student = bulkAccount.getStudent();
            boolean isActive2 = student.getIsActive();
            Student student2 = bulkAccount.getStudent();
            String validUntil2 = student2.getValidUntil();
            Student student3 = bulkAccount.getStudent();
            String createdAt2 = student3.getCreatedAt();
            Student student4 = bulkAccount.getStudent();
            String login = student4.getLogin();
            studentInfo = new StudentInfo(isActive2, validUntil2, createdAt2, login);
        } else {
            studentInfo = null;
        }
        if (bulkAccount.hasPersonalSubscription()) {
            // Enums are passed on as their names, so the plain objects hold strings such as the
            // plan type and status names rather than protobuf types.
            String name = bulkAccount.getPersonalSubscription().getPlanType().name();
            boolean refunded = bulkAccount.getPersonalSubscription().getRefunded();
            boolean autoRenew = bulkAccount.getPersonalSubscription().getAutoRenew();
            boolean revokable = bulkAccount.getPersonalSubscription().getRevokable();
            boolean cancelable = bulkAccount.getPersonalSubscription().getCancelable();
            boolean reactivatable = bulkAccount.getPersonalSubscription().getReactivatable();
            String verbosePlanName = bulkAccount.getPersonalSubscription().getVerbosePlanName();
            String platform = bulkAccount.getPersonalSubscription().getPlatform();
            String updatedAt = bulkAccount.getPersonalSubscription().getUpdatedAt();
            String from = bulkAccount.getPersonalSubscription().getCurrentPeriod().getFrom();
            String until = bulkAccount.getPersonalSubscription().getCurrentPeriod().getUntil();
            PeriodInfo periodInfo4 = new PeriodInfo(from, until);
            String validUntil3 = bulkAccount.getPersonalSubscription().getValidUntil();
            String createdAt3 = bulkAccount.getPersonalSubscription().getCreatedAt();
            String name2 = bulkAccount.getPersonalSubscription().getStatus().name();
            String now = bulkAccount.getPersonalSubscription().getNow();
            personalSubscription = new PersonalSubscription(name, refunded, autoRenew, revokable, cancelable, reactivatable, verbosePlanName, platform, updatedAt, periodInfo4, validUntil3, createdAt3, name2, now);
        } else {
            personalSubscription = null;
        }
        if (bulkAccount.hasTeamSubscription()) {
            String name3 = bulkAccount.getTeamSubscription().getPlanType().name();
            boolean refunded2 = bulkAccount.getTeamSubscription().getRefunded();
            boolean autoRenew2 = bulkAccount.getTeamSubscription().getAutoRenew();
            boolean revokable2 = bulkAccount.getTeamSubscription().getRevokable();
            boolean cancelable2 = bulkAccount.getTeamSubscription().getCancelable();
            boolean reactivatable2 = bulkAccount.getTeamSubscription().getReactivatable();
            String verbosePlanName2 = bulkAccount.getTeamSubscription().getVerbosePlanName();
            String platform2 = bulkAccount.getTeamSubscription().getPlatform();
            String updatedAt2 = bulkAccount.getTeamSubscription().getUpdatedAt();
            String from2 = bulkAccount.getTeamSubscription().getCurrentPeriod().getFrom();
            String until2 = bulkAccount.getTeamSubscription().getCurrentPeriod().getUntil();
            PeriodInfo periodInfo5 = new PeriodInfo(from2, until2);
            String validUntil4 = bulkAccount.getTeamSubscription().getValidUntil();
            String createdAt4 = bulkAccount.getTeamSubscription().getCreatedAt();
            String name4 = bulkAccount.getTeamSubscription().getStatus().name();
            String now2 = bulkAccount.getTeamSubscription().getNow();
            teamSubscription = new TeamSubscription(name3, refunded2, autoRenew2, revokable2, cancelable2, reactivatable2, verbosePlanName2, platform2, updatedAt2, periodInfo5, validUntil4, createdAt4, name4, now2);
        } else {
            teamSubscription = null;
        }
        // The account's encryption schema keeps its raw enum name, unlike the team's below, which
        // goes through schemaVersion and is limited to "v3" or "v5".
        AccountInfo accountInfo = new AccountInfo(bulkAccount.getAccount().getId(), bulkAccount.getAccount().getUserId(), bulkAccount.getAccount().getIsEmailConfirmed(), bulkAccount.getAccount().getNeedToUpdateSubscription(), bulkAccount.getAccount().getProMode(), bulkAccount.getAccount().getTwoFactorAuth(), bulkAccount.getAccount().getTeam(), new EncryptionInfo(bulkAccount.getAccount().getFeatureToggles().getEncryptionSchema().name()), new FeatureFlags(bulkAccount.getAccount().getAuthorizedFeatures().getShowCreateTeamPromotions(), bulkAccount.getAccount().getAuthorizedFeatures().getShowBell()), bulkAccount.getAccount().getExpiredScreenType().name(), bulkAccount.getAccount().getUpdatedAt(), bulkAccount.getAccount().getRegisteredAt(), bulkAccount.getAccount().getNow(), bulkAccount.getAccount().getPlanType(), bulkAccount.getAccount().getUserType(), bulkAccount.getAccount().getCountryCode(), new PeriodInfo(bulkAccount.getAccount().getCurrentPeriod().getFrom(), bulkAccount.getAccount().getCurrentPeriod().getUntil()), bulkAccount.getAccount().getFullName(), bulkAccount.getAccount().getCompany(), bulkAccount.getAccount().getAddress(), bulkAccount.getAccount().getTeamDisplayName());
        if (bulkAccount.hasTeam()) {
            int id2 = bulkAccount.getTeam().getId();
            String owner = bulkAccount.getTeam().getOwner();
            String ownerName = bulkAccount.getTeam().getOwnerName();
            boolean isOwner = bulkAccount.getTeam().getIsOwner();
            int membersCount = bulkAccount.getTeam().getMembersCount();
            int slotsCount = bulkAccount.getTeam().getSlotsCount();
            String name5 = bulkAccount.getTeam().getName();
            List<String> teamPermissionsList = bulkAccount.getTeam().getTeamPermissionsList();
            // The list goes through nullToEmptyList so that TeamInfo never holds null permissions.
            List<String> nullToEmptyList = nullToEmptyList(teamPermissionsList);
            EncryptionSchema encryptionSchema = bulkAccount.getTeam().getEncryptionSchema();
            teamInfo = new TeamInfo(id2, owner, ownerName, isOwner, membersCount, slotsCount, name5, nullToEmptyList, schemaVersion(encryptionSchema));
        } else {
            teamInfo = null;
        }
        // The sections left null above stay null inside the combined object, so the callback must
        // check each one.
        BulkAccount bulkAccount2 = new BulkAccount(trialInfo, studentInfo, personalSubscription, teamSubscription, accountInfo, teamInfo);
        LoginCallback loginCallback = this.callback;
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(serverProof, encryptedApiKey, salt, hmacSalt, sessionSalt, bulkAccount2);
        }
    }

    /**
     * Passes the server's public data, salt and identifier to the caller, which needs them to
     * build the proof for sendFinalRequest. No terminal outcome is claimed here, so a later final
     * or error reply is still reported.
     */
    private final void handleInitialResponse(InitialResponse response) {
        String publicData = response.getPublicData();
        String salt = response.getSalt();
        String identifier = response.getIdentifier();
        LoginCallback loginCallback = this.callback;
        if (loginCallback != null) {
            loginCallback.onInitialResponse(publicData, salt, identifier);
        }
    }

    /**
     * Routes one streamed reply by its case. The final, error, not-set and null paths claim the
     * finished flag, so a stream failure after success reports nothing. Initial responses are
     * delivered without touching it.
     */
    private final void dispatchResponse(GenericLoginResponseV2 response) {
        GenericLoginResponseV2.ResponseCase responseCase;
        // A null reply is treated like one with no case and is reported as onUnknownError.
        if (response != null) {
            responseCase = response.getResponseCase();
        } else {
            responseCase = null;
        }
        if (responseCase == null) {
            if (!this.finished.getAndSet(true)) {
                handleEmptyResponse();
            }
        } else {
            switch (responseCase) {
                case INITIAL_RESPONSE: {
                    InitialResponse initialResponse = response.getInitialResponse();
                    handleInitialResponse(initialResponse);
                    break;
                }
                case FINAL_RESPONSE: {
                    if (!this.finished.getAndSet(true)) {
                        FinalLoginResponseV2 finalResponse = response.getFinalResponse();
                        handleFinalResponse(finalResponse);
                    }
                    break;
                }
                case ERROR: {
                    if (!this.finished.getAndSet(true)) {
                        ErrorResponse error = response.getError();
                        handleErrorResponse(error);
                    }
                    break;
                }
                case RESPONSE_NOT_SET:
                    if (!this.finished.getAndSet(true)) {
                        handleResponseNotSet();
                    }
                    break;
                // Any other case is ignored and leaves the flag unclaimed.
                default:
                    break;
            }
        }
    }

    /**
     * Reached only through dispatchResponse after it has claimed the flag, and reports the same
     * event as handleResponseNotSet.
     */
    private final void handleEmptyResponse() {
        LoginCallback loginCallback = this.callback;
        if (loginCallback != null) {
            loginCallback.onUnknownError();
        }
    }

    private final void handleResponseNotSet() {
        LoginCallback loginCallback = this.callback;
        if (loginCallback != null) {
            loginCallback.onUnknownError();
        }
    }

    /**
     * Ends the session from the client side. Completing the request stream first tells the server
     * that input has ended before the channel goes down. The channel is shut down only if it
     * exists and is neither shut down nor terminated. The fields are not cleared, so a later
     * connect simply replaces them.
     */
    public final void close() {
        StreamObserver<GenericLoginRequest> observer = this.requestObserver;
        if (observer != null) {
            observer.onCompleted();
        }
        ManagedChannel currentChannel = this.channel;
        if (currentChannel != null && !currentChannel.isShutdown() && !currentChannel.isTerminated()) {
            currentChannel.shutdown();
        }
    }

    /**
     * Sends the second step: the public data and proof that the caller derived from the values
     * passed to onInitialResponse. It does nothing if connect produced no request stream. Protobuf
     * string setters reject null, so both arguments must be non-null.
     */
    public final void sendFinalRequest(String publicData, String proof) {
        GenericLoginRequest request = GenericLoginRequest.newBuilder().setFinalRequest(FinalRequest.newBuilder().setPublicData(publicData).setProof(proof).build()).build();
        StreamObserver<GenericLoginRequest> observer = this.requestObserver;
        if (observer != null) {
            observer.onNext(request);
        }
    }

    /**
     * Opens the exchange with the email, TOTP and device details. The platform field is fixed
     * instead of taken from a parameter. Each argument goes to a protobuf string setter, which
     * rejects null, so all eight must be non-null.
     */
    public final void sendInitialRequest(String email, String totp, String deviceName, String deviceSubName, String deviceToken, String deviceOsVersion, String deviceAppVersion, String devicePushToken) {
        GenericLoginRequest request = GenericLoginRequest.newBuilder().setInitialRequest(InitialRequest.newBuilder().setEmail(email).setTotp(totp).setDeviceInfo(DeviceInfoRequest.newBuilder().setDeviceName(deviceName).setDeviceSubName(deviceSubName).setDeviceToken(deviceToken).setPlatform(Platform.Google).setDevicePushToken(devicePushToken).setDeviceOsVersion(deviceOsVersion).setDeviceAppVersion(deviceAppVersion))).build();
        StreamObserver<GenericLoginRequest> observer = this.requestObserver;
        if (observer != null) {
            observer.onNext(request);
        }
    }

    /**
     * Clears the finished flag first so a reused instance can report again, stores the callback,
     * then builds the channel and opens the login stream. If the stub or the stream comes back
     * null, onUnknown is reported and no request stream is kept. These connect-time reports, and
     * onFailure for exceptions, bypass the finished flag.
     */
    public final void connect(String target, LoginCallback callback) {
        StreamObserver<GenericLoginRequest> observer;
        this.finished.set(false);
        this.callback = callback;
        try {
            ManagedChannel managedChannel = ManagedChannelBuilder.forTarget(target).usePlaintext().build();
            this.channel = managedChannel;
            LoginServiceGrpc.LoginServiceStub newStub = LoginServiceGrpc.newStub(managedChannel);
            this.stub = newStub;
            // The anonymous observer forwards each stream event to the handlers above. gRPC calls
            // it on its own threads, where the atomic flag keeps terminal reporting to a single
            // path.
            if (newStub == null || (observer = newStub.login(new StreamObserver<GenericLoginResponseV2>() {
                @Override
                public void onError(Throwable t) {
                    handleStreamError(t);
                }

                @Override
                public void onCompleted() {
                    onStreamClosed();
                }

                @Override
                public void onNext(GenericLoginResponseV2 response) {
                    dispatchResponse(response);
                }
            })) == null) {
                callback.onUnknown();
                observer = null;
            }
            // Stays null when the stream could not be opened, so the send methods and close skip
            // it.
            this.requestObserver = observer;
        } catch (Exception e) {
            // Covers exceptions from building the channel or starting the call. Fields assigned
            // before the exception stay set, so close still shuts down a channel that was built.
            callback.onFailure(e);
        }
    }

    /**
     * Receives every outcome of a session. Some outcomes produce two calls: an error reply always
     * brings onErrorResponse before its specific method.
     */
    public interface LoginCallback {
        void onAppOutdated(String message);

        void onDeletionScheduled(String message);

        /**
         * Called only for stream failures whose trailers carry an ErrorResponse; the message may
         * be null.
         */
        void onErrorMessage(String message);

        void onErrorResponse(String code, String message);

        /**
         * Called only when connect throws.
         */
        void onFailure(Exception e);

        void onInactiveTrial(String message);

        /**
         * Called once per initial reply, and this does not end the session.
         */
        void onInitialResponse(String publicData, String salt, String identifier);

        void onInvalidArgument();

        void onInvalidProof();

        void onInvalidPublicData();

        /**
         * Called at most once per connect, for the first final reply, and only if no error reply
         * or stream failure came first.
         */
        void onLoginSuccess(String serverProof, String encryptedApiKey, String salt, String hmacSalt, String sessionSalt, BulkAccount bulkAccount);

        void onNotMigrated();

        /**
         * Called for both OTP_TOKEN_REQUIRED and OTP_TOKEN_ERROR, so the message is the only way
         * to tell them apart.
         */
        void onOtpRequired(String message);

        /**
         * Called both for the THROTTLED error code and for a RESOURCE_EXHAUSTED stream status.
         */
        void onThrottled();

        void onUnauthenticated(String message);

        /**
         * Comes from the UNKNOWN error code, from a stream failure that is neither detailed nor
         * throttled, or from a stream that could not be opened.
         */
        void onUnknown();

        /**
         * Comes from a null or caseless reply, and from error codes that have no listed case.
         */
        void onUnknownError();

        void onUnrecognized();
    }
}
