// Stub server (see StubServer): the gRPC login stream. The client sends its email (and 2FA code), the
// server answers with SRP-6a's B and salt; the client sends A and its proof M1, the server checks it,
// then the 2FA code, and answers with its proof M2, the API key and the account, or an error code.
package stubserver;

import com.nimbusds.srp6.BigIntegerUtils;
import com.nimbusds.srp6.SRP6Exception;
import com.nimbusds.srp6.SRP6ServerSession;

import io.grpc.stub.StreamObserver;

import java.math.BigInteger;
import java.util.Base64;

import unnamed.ErrorCode;
import unnamed.LoginServiceGrpc;
import unnamed.Requests.FinalRequest;
import unnamed.Requests.GenericLoginRequest;
import unnamed.Requests.InitialRequest;
import unnamed.Responses.Credentials;
import unnamed.Responses.ErrorResponse;
import unnamed.Responses.FinalLoginResponseV2;
import unnamed.Responses.GenericLoginResponseV2;
import unnamed.Responses.InitialResponse;

final class LoginService extends LoginServiceGrpc.LoginServiceImplBase {

    private final StubServer server;

    LoginService(StubServer server) {
        this.server = server;
    }

    @Override
    public StreamObserver<GenericLoginRequest> login(StreamObserver<GenericLoginResponseV2> replies) {
        return new StreamObserver<GenericLoginRequest>() {
            private final SRP6ServerSession srp = new SRP6ServerSession(StubServer.SRP);
            private Account account;
            private String totp;
            private boolean done;

            @Override
            public synchronized void onNext(GenericLoginRequest request) {
                if (done) {
                    return;
                }
                switch (request.getRequestCase()) {
                    case INITIAL_REQUEST:
                        initial(request.getInitialRequest());
                        break;
                    case FINAL_REQUEST:
                        finish(request.getFinalRequest());
                        break;
                    default:
                        fail(ErrorCode.INVALID_ARGUMENT, "Unexpected request.");
                }
            }

            private void initial(InitialRequest request) {
                account = server.account(request.getEmail());
                totp = request.getTotp();
                byte[] salt;
                BigInteger b;
                if (account != null && account.verifier == null) {
                    fail(ErrorCode.NOT_MIGRATED, "The account logs in with its password hash.");
                    return;
                }
                if (account != null) {
                    salt = account.srpSalt;
                    b = srp.step1(request.getEmail(), new BigInteger(1, salt), account.verifier);
                } else {
                    // an unknown email gets a challenge like any other and fails at the proof
                    salt = new byte[16];
                    StubServer.RANDOM.nextBytes(salt);
                    b = srp.mockStep1(request.getEmail(), new BigInteger(1, salt), BigInteger.ZERO);
                }
                replies.onNext(GenericLoginResponseV2.newBuilder().setInitialResponse(InitialResponse.newBuilder()
                        .setPublicData(BigIntegerUtils.toHex(b))
                        .setSalt(Base64.getEncoder().encodeToString(salt))
                        .setIdentifier(request.getEmail())).build());
            }

            private void finish(FinalRequest request) {
                BigInteger m2;
                try {
                    m2 = srp.step2(BigIntegerUtils.fromHex(request.getPublicData()), BigIntegerUtils.fromHex(request.getProof()));
                } catch (SRP6Exception e) {
                    if (e.getCauseType() == SRP6Exception.CauseType.BAD_PUBLIC_VALUE) {
                        fail(ErrorCode.INVALID_PUBLIC_DATA, "Invalid public data.");
                    } else {
                        fail(ErrorCode.UNAUTHENTICATED, "Invalid email or password.");
                    }
                    return;
                } catch (RuntimeException e) {
                    fail(ErrorCode.INVALID_ARGUMENT, "Unexpected request.");
                    return;
                }
                String secret = account.totpSecret;
                if (secret != null && totp.isEmpty()) {
                    fail(ErrorCode.OTP_TOKEN_REQUIRED, "Two-factor authentication code required.");
                } else if (secret != null && !Totp.verify(secret, totp)) {
                    fail(ErrorCode.OTP_TOKEN_ERROR, "Invalid two-factor authentication code.");
                } else {
                    replies.onNext(GenericLoginResponseV2.newBuilder().setFinalResponse(FinalLoginResponseV2.newBuilder()
                            .setProof(BigIntegerUtils.toHex(m2))
                            .setCredentials(Credentials.newBuilder().setToken(account.apiKey)
                                    .setSalt(account.salt).setHmacSalt(account.hmacSalt))
                            .setSessionSalt(StubServer.randomBase64(32))
                            .setBulkAccount(account.bulkAccount())).build());
                    complete();
                }
            }

            private void fail(ErrorCode code, String message) {
                replies.onNext(GenericLoginResponseV2.newBuilder()
                        .setError(ErrorResponse.newBuilder().setCode(code).setMessage(message)).build());
                complete();
            }

            private void complete() {
                done = true;
                replies.onCompleted();
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public synchronized void onCompleted() {
                if (!done) {
                    complete();
                }
            }
        };
    }
}
