package com.server.auditor.ssh.client.keymanager

import com.crystalnix.terminal.transport.ssh.keys.SshKeyType
import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.jcraft.jsch.JSch
import com.jcraft.jsch.KeyPair
import com.jcraft.jsch.KeyPairGenDSA
import com.jcraft.jsch.jbcrypt.JBCrypt
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.math.BigInteger
import java.security.InvalidParameterException
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Generates an SSH key pair of the given type and size and stores it as a new key. The private
 * key is written in the OpenSSH format, encrypted (bcrypt KDF with [rounds], aes256-ctr) when a
 * passphrase is given. The passphrase itself is stored only when [isSavePassphrase] is set.
 */
class KeyGenerator(
    private val title: String,
    private val passphrase: String?,
    private val size: Int,
    private val type: SshKeyType,
    private val rounds: Int,
    private val isSavePassphrase: Boolean
) {

    /** Blocking; false when the pair can't be made or stored (the cause is logged). */
    fun generate(): Boolean = try {
        val keyPair = KeyPair.genKeyPair(JSch(), jschType(), size)
        val publicKey = ByteArrayOutputStream().also { keyPair.writePublicKey(it, title) }.toString()
        val privateKey = openSshPrivateKey(keyPair)
        keyPair.dispose()
        val storedPassphrase = if (isSavePassphrase && !passphrase.isNullOrEmpty()) passphrase else null
        val key = SshKeyDBModel(title, privateKey, publicKey, storedPassphrase, type.name)
        SAFactory.getInstance().sshKeyDBAdapter.add(key) != -1L
    } catch (e: Exception) {
        ExceptionLogger.logException(e)
        false
    }

    private fun jschType(): Int = when (type) {
        SshKeyType.RSA -> KeyPair.RSA
        SshKeyType.DSA -> KeyPair.DSA
        SshKeyType.ECDSA -> KeyPair.ECDSA
        SshKeyType.ED25519 -> KeyPair.ED25519
    }

    private fun openSshPrivateKey(keyPair: KeyPair): String {
        val encrypted = !passphrase.isNullOrEmpty()
        val random = SecureRandom()
        // The private section: a repeated check number, then the key as the SSH agent takes it
        // (type, public and private parts, comment), padded to the cipher's block size.
        val section = ByteArrayOutputStream()
        DataOutputStream(section).run {
            val check = random.nextInt()
            writeInt(check)
            writeInt(check)
            write(keyPair.forSSHAgent())
            var pad = 1
            while (section.size() % (if (encrypted) 16 else 8) != 0) write(pad++)
        }
        var sectionBytes = section.toByteArray()
        val kdfOptions = ByteArrayOutputStream()
        if (encrypted) {
            val salt = ByteArray(16).also { random.nextBytes(it) }
            DataOutputStream(kdfOptions).run {
                writeString(salt)
                writeInt(rounds)
            }
            val kdf = JBCrypt().apply { init(salt, rounds) }
            val keyAndIv = kdf.getKey(passphrase!!.toByteArray(), 48)
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyAndIv, 0, 32, "AES"), IvParameterSpec(keyAndIv, 32, 16))
            sectionBytes = cipher.doFinal(sectionBytes)
        }
        val out = ByteArrayOutputStream()
        DataOutputStream(out).run {
            write("openssh-key-v1\u0000".toByteArray())
            writeString((if (encrypted) "aes256-ctr" else "none").toByteArray())
            writeString((if (encrypted) "bcrypt" else "none").toByteArray())
            writeString(kdfOptions.toByteArray())
            writeInt(1)
            writeString(keyPair.publicKeyBlob)
            writeString(sectionBytes)
        }
        val body = Base64.getMimeEncoder(70, "\n".toByteArray()).encodeToString(out.toByteArray())
        return "-----BEGIN OPENSSH PRIVATE KEY-----\n$body\n-----END OPENSSH PRIVATE KEY-----\n"
    }

    private fun DataOutputStream.writeString(bytes: ByteArray) {
        writeInt(bytes.size)
        write(bytes)
    }

    private companion object {
        init {
            // Android's security providers give no java.security EdEC keys, which jsch's default
            // Ed25519 generator needs: it takes BouncyCastle's.
            JSch.setConfig("keypairgen.eddsa", "com.jcraft.jsch.bc.KeyPairGenEdDSA")
            JSch.setConfig("keypairgen.dsa", Dsa::class.java.name)
        }
    }

    /** jsch's DSA pairs; for a size that the security provider refuses (4096), the parameters are computed here. */
    class Dsa : KeyPairGenDSA {
        private val library = com.jcraft.jsch.jce.KeyPairGenDSA()
        private var own: List<BigInteger>? = null // p, q, g, x, y

        override fun init(keySize: Int) {
            try {
                library.init(keySize)
            } catch (e: InvalidParameterException) {
                own = ownPair(keySize)
            }
        }

        override fun getP(): ByteArray = own?.get(0)?.toByteArray() ?: library.p
        override fun getQ(): ByteArray = own?.get(1)?.toByteArray() ?: library.q
        override fun getG(): ByteArray = own?.get(2)?.toByteArray() ?: library.g
        override fun getX(): ByteArray = own?.get(3)?.toByteArray() ?: library.x
        override fun getY(): ByteArray = own?.get(4)?.toByteArray() ?: library.y

        private fun ownPair(bits: Int): List<BigInteger> {
            val random = SecureRandom()
            val q = BigInteger.probablePrime(256, random)
            // p = 1 (mod 2q); a multiple of a small prime is passed over before the slow test
            val smallPrimes = (3..9999 step 2).map { it.toBigInteger() }.filter { it.isProbablePrime(30) }
                .reduce(BigInteger::multiply)
            var p: BigInteger
            do {
                val start = BigInteger(bits, random).setBit(bits - 1)
                p = start - start.mod(q.shiftLeft(1)) + BigInteger.ONE
            } while (p.bitLength() != bits || p.gcd(smallPrimes) != BigInteger.ONE || !p.isProbablePrime(64))
            var h = BigInteger.ONE
            var g: BigInteger
            do {
                h++
                g = h.modPow((p - BigInteger.ONE) / q, p)
            } while (g == BigInteger.ONE)
            val x = BigInteger(q.bitLength() - 1, random) + BigInteger.ONE
            return listOf(p, q, g, x, g.modPow(x, p))
        }
    }
}
