/*
 * Holds one stored SSH key. Every field except the row id is fixed by the constructor. The id is
 * set afterwards, because the adapter reads it from the _id column only after the model exists.
 * The class is Serializable, so a key travels whole, passphrase included, wherever Java
 * serialization carries it.
 */
package com.server.auditor.ssh.client.database.models;

/**
 * A stored SSH key: the private key in the OpenSSH format (encrypted when it has a passphrase),
 * the public key line, and the passphrase when the user chose to save it.
 */
public final class SshKeyDBModel implements java.io.Serializable {

    /**
     * 0 until set; toContentValues never writes it.
     */
    private long idInDatabase;
    private final String title;
    private final String privateKey;
    private final String publicKey;
    private final String passphrase;
    private final String keyType;

    public SshKeyDBModel(String title, String privateKey, String publicKey, String passphrase, String keyType) {
        this.title = title;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.passphrase = passphrase;
        this.keyType = keyType;
    }

    public long getIdInDatabase() {
        return idInDatabase;
    }

    public void setIdInDatabase(long idInDatabase) {
        this.idInDatabase = idInDatabase;
    }

    public String getTitle() {
        return title;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public String getKeyType() {
        return keyType;
    }
}
