/*
 * Wraps the login handler's decryption of the client's shared secret. The resulting key is stored
 * as pending on the connection, where the encryption mixin consumes it at the next
 * setEncryptionKey call and falls back to vanilla ciphers if the native ones fail.
 */
package com.bradero.KryptonHybrid.mixin.network.pipeline.encryption;

import com.bradero.KryptonHybrid.shared.network.pipeline.ClientConnectionEncryptionExtension;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.SecretKey;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.login.ServerboundKeyPacket;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Hands the secret key the server derives from the client's answer to the connection, so the
 * setEncryptionKey call that follows installs the native cipher pair.
 */
@Mixin(ServerLoginPacketListenerImpl.class)
public class ServerLoginEncryptionMixin {

    @Shadow @Final public Connection connection;

    @Redirect(method = "handleKey", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/protocol/login/ServerboundKeyPacket;getSecretKey(Ljava/security/PrivateKey;)Ljavax/crypto/SecretKey;"))
    private SecretKey krypton$passKey(final ServerboundKeyPacket packet, final PrivateKey privateKey) throws GeneralSecurityException {
        // If decryption throws, the exception propagates before a pending key is stored, so the
        // connection is left untouched.
        final SecretKey key = packet.getSecretKey(privateKey);
        ((ClientConnectionEncryptionExtension) connection).krypton$setPendingEncryptionKey(key);
        // Returning the same key leaves the rest of handleKey unchanged.
        return key;
    }
}
