// Stand-in for Minecraft 1.19.2's Crypt (test host; not the game's code).
package net.minecraft.util;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The login's key exchange: an RSA pair on the server, an AES secret from the client, AES/CFB8 on the wire. */
public class Crypt {
	public static SecretKey generateSecretKey() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			return generator.generateKey();
		} catch (GeneralSecurityException e) {
			// The game throws its checked CryptException here rather than an unchecked exception.
			throw new IllegalStateException(e);
		}
	}

	public static KeyPair generateKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static PublicKey byteToPublicKey(byte[] bytes) throws GeneralSecurityException {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
	}

	public static SecretKey decryptByteToSecretKey(PrivateKey key, byte[] bytes) throws GeneralSecurityException {
		return new SecretKeySpec(decryptUsingKey(key, bytes), "AES");
	}

	public static byte[] encryptUsingKey(Key key, byte[] bytes) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(bytes);
	}

	public static byte[] decryptUsingKey(Key key, byte[] bytes) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(bytes);
	}

	public static Cipher getCipher(int mode, Key key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		cipher.init(mode, key, new IvParameterSpec(key.getEncoded()));
		return cipher;
	}
}
