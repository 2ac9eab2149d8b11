package com.bradero.KryptonHybrid.shared.network.pipeline;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

/**
 * Implemented by the game's Connection: encryption through the native cipher pair.
 */
public interface ClientConnectionEncryptionExtension {

    /**
     * Installs the native cipher pair for the key. Does nothing when the connection is already
     * encrypted.
     */
    void setupEncryption(SecretKey key) throws GeneralSecurityException;

    /**
     * Hands over the login's secret key; the next setEncryptionKey call uses it to install the
     * native ciphers instead of the game's.
     */
    void krypton$setPendingEncryptionKey(SecretKey key);
}
