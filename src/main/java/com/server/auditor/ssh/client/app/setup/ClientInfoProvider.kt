package com.server.auditor.ssh.client.app.setup

import com.nimbusds.srp6.BigIntegerUtils
import com.nimbusds.srp6.SRP6ClientSession
import com.nimbusds.srp6.SRP6CryptoParams
import java.math.BigInteger

/**
 * The client's side of one SRP-6a login: answers the server's challenge with the public value and
 * proof, then checks the server's proof.
 */
class ClientInfoProvider {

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
            session?.step3(BigIntegerUtils.fromHex(serverProof))
            session != null
        } catch (e: Exception) {
            false
        }

    fun clearSession() {
        session = null
        publicData = ""
        proof = ""
    }

    companion object {
        /** The login's SRP-6a group and hash, the same on both sides. */
        @JvmField
        val SRP: SRP6CryptoParams = SRP6CryptoParams.getInstance(2048, "SHA-256")
    }
}
