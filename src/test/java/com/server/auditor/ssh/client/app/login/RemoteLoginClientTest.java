/*
 * Exercises the streaming login client directly, with no UI, against the stub server's login
 * target. Each login creates a Session that is both the callback and the SRP-6a client. The client
 * sends the initial request, and the server's salt and public value come back through
 * onInitialResponse. The session then computes A and M1 and sends the final request, and
 * onLoginSuccess verifies the server's proof. Every callback becomes one text line in a blocking
 * queue, so tests assert outcomes in the order they arrive.
 */
package com.server.auditor.ssh.client.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nimbusds.srp6.BigIntegerUtils;
import com.nimbusds.srp6.SRP6ClientCredentials;
import com.nimbusds.srp6.SRP6ClientSession;
import com.server.auditor.ssh.client.app.ServerAddresses;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Account;
import stubserver.StubServer;
import stubserver.Totp;

/** The streaming SRP login (RemoteLoginClient) against the stub server, the way the app points at it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoginClientTest {

    /**
     * Two-factor secret given to accounts that need a code; Totp derives codes from it.
     */
    private static final String SECRET = "JBFHX9CSUMMI2IFV";

    private StubServer server;
    /**
     * Every session opened in a test, kept so that stopServer can close its client.
     */
    private final List<Session> sessions = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        // Clients are closed first, while the server is still running.
        for (Session session : sessions) {
            session.client.close();
        }
        server.stop();
    }

    @Test
    public void logsInWithEmailAndPassword() throws Exception {
        Account account = server.addAccount("ann@example.com", "correct horse", null);
        Session session = login("ann@example.com", "correct horse", "");
        // The success line joins the key, the salt and the HMAC salt in that order, so one
        // equality checks all three.
        assertEquals("success " + account.apiKey + " " + account.salt + " " + account.hmacSalt, session.next());
        assertEquals(account.id, session.bulkAccount.getAccount().getUserId());
        assertEquals("v3", session.bulkAccount.getAccount().getEncryption().getEncryptionSchema());
        // the reply carries no team, trial or subscription for a personal account
        assertNull(session.bulkAccount.getTeam());
        assertNull(session.bulkAccount.getTrial());
        assertNull(session.bulkAccount.getTeamSubscription());
    }

    @Test
    public void wrongPasswordOrUnknownEmailIsUnauthenticated() throws Exception {
        server.addAccount("ann@example.com", "correct horse", null);
        Session wrong = login("ann@example.com", "battery staple", "");
        // A wrong password gives two callbacks in this order: the error code, then the
        // unauthenticated message.
        assertEquals("error UNAUTHENTICATED", wrong.next());
        assertEquals("unauthenticated Invalid email or password.", wrong.next());
        // An unknown email gets the same first outcome as a wrong password.
        assertEquals("error UNAUTHENTICATED", login("bob@example.com", "correct horse", "").next());
    }

    @Test
    public void twoFactorCodeIsRequiredAndChecked() throws Exception {
        Account account = server.addAccount("ann@example.com", "correct horse", SECRET);
        Session noCode = login("ann@example.com", "correct horse", "");
        // Without a code, the error comes first and the OTP-required message second.
        assertEquals("error OTP_TOKEN_REQUIRED", noCode.next());
        assertTrue(noCode.next().startsWith("otp "));
        // A code for one hour ahead instead of the current time.
        String wrongCode = Totp.code(SECRET, System.currentTimeMillis() / 1000 + 3600);
        assertEquals("error OTP_TOKEN_ERROR", login("ann@example.com", "correct horse", wrongCode).next());
        Session right = login("ann@example.com", "correct horse", Totp.code(SECRET, System.currentTimeMillis() / 1000));
        assertEquals("success " + account.apiKey + " " + account.salt + " " + account.hmacSalt, right.next());
        assertTrue(right.bulkAccount.getAccount().getTwoFactorAuth());
    }

    @Test
    public void serverDownIsUnknown() throws Exception {
        // With nothing listening, the outcome is onUnknown, not onFailure.
        server.stop();
        assertEquals("unknown", login("ann@example.com", "correct horse", "").next());
    }

    /**
     * Registers the session for cleanup before connecting. The initial request carries the email
     * and the TOTP (empty when none) plus fixed device values.
     */
    private Session login(String email, String password, String totp) {
        Session session = new Session(password);
        sessions.add(session);
        session.client.connect(ServerAddresses.getLoginTarget(), session);
        session.client.sendInitialRequest(email, totp, "Pixel", "phone", "device-token", "15", "1.0", "");
        return session;
    }

    /** The app's side of one login: SRP-6a client steps, and each outcome as a line in a queue. */
    private static final class Session implements RemoteLoginClient.LoginCallback {
        final RemoteLoginClient client = new RemoteLoginClient();
        /**
         * Unbounded queue, filled from callback threads and drained by next() on the test thread.
         */
        final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
        /**
         * A fresh SRP-6a client per login. Its steps must run in order: step1, step2, step3.
         */
        final SRP6ClientSession srp = new SRP6ClientSession();
        final String password;
        /**
         * Set only on success and before the success line is queued, so a test that reads it after
         * next() returns that line sees it.
         */
        BulkAccount bulkAccount;

        Session(String password) {
            this.password = password;
        }

        /**
         * Returns null after ten seconds with no outcome, so a missing callback fails the equality
         * assert instead of hanging.
         */
        String next() throws InterruptedException {
            return outcomes.poll(10, TimeUnit.SECONDS);
        }

        @Override
        public void onInitialResponse(String publicData, String salt, String identifier) {
            try {
                srp.step1(identifier, password);
                BigInteger s = new BigInteger(1, Base64.getDecoder().decode(salt));
                SRP6ClientCredentials credentials = srp.step2(StubServer.SRP, s, BigIntegerUtils.fromHex(publicData));
                client.sendFinalRequest(BigIntegerUtils.toHex(credentials.A), BigIntegerUtils.toHex(credentials.M1));
            } catch (Exception e) {
                // Any exception becomes an outcome line, so the test sees it at next() instead of
                // losing it on the callback thread.
                outcomes.add("client " + e);
            }
        }

        @Override
        public void onLoginSuccess(String proof, String apiKey, String salt, String hmacSalt, String sessionSalt, BulkAccount account) {
            try {
                // step3 checks the server's proof against this session. A mismatch throws and is
                // queued as a server proof line, not as success.
                srp.step3(BigIntegerUtils.fromHex(proof));
                bulkAccount = account;
                outcomes.add("success " + apiKey + " " + salt + " " + hmacSalt);
            } catch (Exception e) {
                outcomes.add("server proof " + e);
            }
        }

        /**
         * Every other callback maps to its own line, so an unexpected outcome shows up in the
         * assertion message.
         */
        @Override public void onErrorResponse(String code, String message) { outcomes.add("error " + code); }
        @Override public void onUnauthenticated(String message) { outcomes.add("unauthenticated " + message); }
        @Override public void onOtpRequired(String message) { outcomes.add("otp " + message); }
        @Override public void onUnknown() { outcomes.add("unknown"); }
        @Override public void onFailure(Exception e) { outcomes.add("failure " + e); }
        @Override public void onErrorMessage(String message) { outcomes.add("message " + message); }
        @Override public void onAppOutdated(String message) { outcomes.add("outdated"); }
        @Override public void onDeletionScheduled(String message) { outcomes.add("deletion"); }
        @Override public void onInactiveTrial(String message) { outcomes.add("inactive trial"); }
        @Override public void onInvalidArgument() { outcomes.add("invalid argument"); }
        @Override public void onInvalidProof() { outcomes.add("invalid proof"); }
        @Override public void onInvalidPublicData() { outcomes.add("invalid public data"); }
        @Override public void onNotMigrated() { outcomes.add("not migrated"); }
        @Override public void onThrottled() { outcomes.add("throttled"); }
        @Override public void onUnknownError() { outcomes.add("unknown error"); }
        @Override public void onUnrecognized() { outcomes.add("unrecognized"); }
    }
}
