/*
 * Replaces vanilla login encryption with Velocity native ciphers when a key has been handed over
 * beforehand. A caller stores the SecretKey through krypton$setPendingEncryptionKey; when
 * setEncryptionKey runs, the hook consumes that key, builds a native cipher pair, adds decrypt and
 * encrypt handlers to the channel pipeline and cancels the vanilla path. With no pending key, or
 * if native setup throws, vanilla installs its own Cipher pair instead.
 */
package com.bradero.KryptonHybrid.mixin.network.pipeline.encryption;

import com.velocitypowered.natives.encryption.VelocityCipher;
import com.velocitypowered.natives.util.Natives;
import com.bradero.KryptonHybrid.shared.KryptonSharedBootstrap;
import com.bradero.KryptonHybrid.shared.misc.KryptonPipelineEvent;
import com.bradero.KryptonHybrid.shared.network.pipeline.ClientConnectionEncryptionExtension;
import com.bradero.KryptonHybrid.shared.network.pipeline.MinecraftCipherDecoder;
import com.bradero.KryptonHybrid.shared.network.pipeline.MinecraftCipherEncoder;

import io.netty.channel.Channel;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import net.minecraft.network.Connection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Installs Velocity native ciphers for login encryption, replacing vanilla's Java cipher pair
 * inside {@code Connection.setEncryptionKey} via {@code @Inject HEAD + cancel}.
 *
 */
@Mixin(Connection.class)
public class ConnectionMixin implements ClientConnectionEncryptionExtension {

    @Shadow private boolean encrypted;
    @Shadow private Channel channel;

    @Unique private volatile SecretKey krypton$pendingKey;

    @Override
    public void setupEncryption(final SecretKey key) throws GeneralSecurityException {
        // The encrypted flag makes a second call do nothing; both ciphers are created before the
        // flag is set, so a failure leaves the connection unencrypted and its pipeline unchanged.
        if (!encrypted) {
            final VelocityCipher decryption = Natives.cipher.get().forDecryption(key);
            final VelocityCipher encryption = Natives.cipher.get().forEncryption(key);

            encrypted = true;
            // Decrypting ahead of the splitter means frames are split on plaintext; placing
            // encrypt before the prepender makes it run after the prepender on outbound data, so
            // the length prefix is encrypted too.
            channel.pipeline().addBefore("splitter", "decrypt", new MinecraftCipherDecoder(decryption));
            channel.pipeline().addBefore("prepender", "encrypt", new MinecraftCipherEncoder(encryption));
            // Announces the change to the other pipeline handlers as a user event.
            channel.pipeline().fireUserEventTriggered(KryptonPipelineEvent.ENCRYPTION_ENABLED);
        }
    }

    @Override
    public void krypton$setPendingEncryptionKey(final SecretKey key) {
        this.krypton$pendingKey = key;
    }

    @Inject(method = "setEncryptionKey", at = @At("HEAD"), cancellable = true)
    private void krypton$useNativeCipher(final Cipher decrypting, final Cipher encrypting, final CallbackInfo ci) {
        final SecretKey key = krypton$pendingKey;
        if (key == null) {
            return;
        }
        // Cleared before the attempt, so each stored key serves exactly one setEncryptionKey call,
        // even when native setup fails.
        krypton$pendingKey = null;
        try {
            setupEncryption(key);
            // Also cancels when the connection was already encrypted and setupEncryption did
            // nothing.
            ci.cancel();
        } catch (final GeneralSecurityException | RuntimeException e) {
            KryptonSharedBootstrap.LOGGER.warn("[Krypton] Native cipher unavailable, using vanilla encryption", e);
        }
    }
}
