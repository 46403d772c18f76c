/*
 * Keeps one SRP-6a client session between startSession and verifyServerProof, and exposes the
 * public value and proof as hex for the token request. Separately, initSession builds the SRP
 * verifier used as the migration token and records an error code and message when it fails.
 * clearSession resets the session, public value, proof and token.
 */
package com.server.auditor.ssh.client.app.setup

import com.nimbusds.srp6.BigIntegerUtils
import com.nimbusds.srp6.SRP6ClientSession
import com.nimbusds.srp6.SRP6CryptoParams
import com.nimbusds.srp6.SRP6VerifierGenerator
import com.server.auditor.ssh.client.app.TermiusStorage
import java.math.BigInteger

/**
 * The client's side of one SRP-6a login: answers the server's challenge with the public value and
 * proof, then checks the server's proof.
 */
class ClientInfoProvider {

    /**
     * Set only after step 2 succeeds, so verifyServerProof answers false until a session has
     * started.
     */
    private var session: SRP6ClientSession? = null

    var publicData: String = ""
        private set
    var proof: String = ""
        private set

    /** [base64Salt] and [serverPublicData] (hex) come from the server's challenge. */
    fun startSession(identifier: String, password: String, base64Salt: String, serverPublicData: String): Boolean =
        try {
            val client = SRP6ClientSession()
            client.step1(identifier, password)
            // The salt bytes are read as a positive number. An exception in decoding or in either
            // step returns false and leaves publicData, proof and session as they were.
            val salt = BigInteger(1, java.util.Base64.getDecoder().decode(base64Salt))
            val credentials = client.step2(SRP, salt, BigIntegerUtils.fromHex(serverPublicData))
            publicData = BigIntegerUtils.toHex(credentials.A)
            proof = BigIntegerUtils.toHex(credentials.M1)
            session = client
            true
        } catch (e: Exception) {
            false
        }

    fun verifyServerProof(serverProof: String): Boolean =
        try {
            // With no session, step3 is not run and the result is false. step3 throws when the
            // server's proof doesn't match, which also gives false.
            session?.step3(BigIntegerUtils.fromHex(serverProof))
            session != null
        } catch (e: Exception) {
            false
        }

    private var token = ""
    private var errorCode = 0
    private var errorMessage = ""

    /**
     * The move to the new encryption: the SRP verifier of the logged-in account's [password] with the
     * server's fresh [salt] becomes the token (hex). The server's public value must lie in the group.
     */
    fun initSession(publicKey: String, password: String, salt: ByteArray): Boolean {
        val email = TermiusStorage.getInstance().apiKey?.username
        val b = runCatching { BigIntegerUtils.fromHex(publicKey) }.getOrNull()
        return when {
            email == null -> fail(1, "No account is logged in.")
            // The missing-email check runs first and gives code 1. A value that isn't hex, or is a
            // multiple of N, is refused with code 2.
            b == null || b.mod(SRP.N).signum() == 0 -> fail(2, "The server's public value is not valid.")
            else -> {
                token = BigIntegerUtils.toHex(SRP6VerifierGenerator(SRP).generateVerifier(BigInteger(1, salt), email, password))
                true
            }
        }
    }

    private fun fail(code: Int, message: String): Boolean {
        errorCode = code
        errorMessage = message
        return false
    }

    fun getToken(): String = token
    fun getErrorCode(): Int = errorCode
    fun getErrorMessage(): String = errorMessage

    /**
     * The error code and message are not reset here.
     */
    fun clearSession() {
        session = null
        publicData = ""
        proof = ""
        token = ""
    }

    companion object {
        /** The login's SRP-6a group and hash, the same on both sides. */
        @JvmField
        val SRP: SRP6CryptoParams = SRP6CryptoParams.getInstance(2048, "SHA-256")
    }
}
