// Stand-in for the velocity native library's cipher factory (plain Java replacement; not the library's code).
package com.velocitypowered.natives.encryption;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public final class VelocityCipherFactory {
    public VelocityCipher forEncryption(SecretKey key) throws GeneralSecurityException {
        return new VelocityCipher(key, Cipher.ENCRYPT_MODE);
    }

    public VelocityCipher forDecryption(SecretKey key) throws GeneralSecurityException {
        return new VelocityCipher(key, Cipher.DECRYPT_MODE);
    }
}
