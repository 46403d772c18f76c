package com.crystalnix.terminal.transport.ssh.keys;

/**
 * Stand-in for the maker's SSH library (not served): the SSH key types that the app offers.
 * Their names are what the key generator screen shows.
 */
public enum SshKeyType {
    RSA, DSA, ECDSA, ED25519
}
