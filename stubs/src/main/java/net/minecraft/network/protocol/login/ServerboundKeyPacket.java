// Stand-in for Minecraft 1.19.2's ServerboundKeyPacket (test host; not the game's code).
package net.minecraft.network.protocol.login;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.SecretKey;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;
import net.minecraft.util.Crypt;

/** The client's secret key and the server's nonce, both encrypted with the server's public key. */
public class ServerboundKeyPacket implements Packet<ServerLoginPacketListenerImpl> {
	private final byte[] keybytes;
	/**
	 * Always an encrypted nonce in this stub; the game's packet may carry a salt and signature in
	 * its place, and then the nonce check fails.
	 */
	private final byte[] encryptedNonce;

	public ServerboundKeyPacket(SecretKey secretKey, PublicKey publicKey, byte[] nonce) throws GeneralSecurityException {
		this.keybytes = Crypt.encryptUsingKey(publicKey, secretKey.getEncoded());
		this.encryptedNonce = Crypt.encryptUsingKey(publicKey, nonce);
	}

	public ServerboundKeyPacket(FriendlyByteBuf buf) {
		this.keybytes = buf.m_130052_();
		this.encryptedNonce = buf.m_130052_();
	}

	@Override
	public void m_5779_(FriendlyByteBuf buf) {
		buf.m_130087_(this.keybytes);
		buf.m_130087_(this.encryptedNonce);
	}

	@Override
	public void m_5797_(ServerLoginPacketListenerImpl listener) {
		listener.handleKey(this);
	}

	public SecretKey getSecretKey(PrivateKey key) throws GeneralSecurityException {
		return Crypt.decryptByteToSecretKey(key, this.keybytes);
	}

	public boolean isNonceValid(byte[] nonce, PrivateKey key) throws GeneralSecurityException {
		return Arrays.equals(nonce, Crypt.decryptUsingKey(key, this.encryptedNonce));
	}
}
