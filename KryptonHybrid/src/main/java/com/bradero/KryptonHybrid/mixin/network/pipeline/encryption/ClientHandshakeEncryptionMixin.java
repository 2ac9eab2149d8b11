package com.bradero.KryptonHybrid.mixin.network.pipeline.encryption;

import com.bradero.KryptonHybrid.shared.network.pipeline.ClientConnectionEncryptionExtension;

import javax.crypto.SecretKey;

import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.Connection;
import net.minecraft.util.Crypt;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Hands the secret key the client makes for the login to the connection, so the setEncryptionKey
 * call that follows installs the native cipher pair.
 */
@Mixin(ClientHandshakePacketListenerImpl.class)
public class ClientHandshakeEncryptionMixin {

    @Shadow @Final private Connection connection;

    @Redirect(method = "handleHello", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/util/Crypt;generateSecretKey()Ljavax/crypto/SecretKey;"))
    private SecretKey krypton$passKey() {
        final SecretKey key = Crypt.generateSecretKey();
        ((ClientConnectionEncryptionExtension) connection).krypton$setPendingEncryptionKey(key);
        return key;
    }
}
