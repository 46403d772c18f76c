/*
 * Gson bodies for SyncRestInterface's encryption-key, paging and SRP calls, each property named as
 * its JSON key.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

/** The account's personal key set, encrypted with its keys. */
class EncryptedPersonalKeySet(val encryptedPersonalKey: String)

/**
 * A null here is either sent as JSON null or left out, depending on which RetrofitHelper client
 * sends it.
 */
class EncryptedPersonalKeySetRequest(val encryptedPersonalKeySet: String?)

/** A team's encryption key, encrypted for one member. */
class EncryptedEncryptionKey(val encryptedKey: String)

class NewEncryptedEncryptionKey(val encryptedKey: String)

/**
 * Every parameter has a default, so Gson uses the generated no-arg constructor, and missing keys
 * give null and 0.
 */
class PagingMeta(val next: String? = null, val totalCount: Int = 0)

class TeamMemberPublicKeyCollection(val objects: List<TeamMemberPublicKey>, val meta: PagingMeta) {
    class TeamMemberPublicKey(val email: String, val publicKey: String)
}

/** The server's salts for the account's new local keys. */
class RegeneratedCrypto(val salt: String, val hmacSalt: String)

class SrpSaltResponse(val salt: String, val publicKey: String)

class SecurityTokenRequest(val password: String)

class SecurityTokenResponse(val securityToken: String)
