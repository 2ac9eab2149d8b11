/*
 * Makes the server decode the answer to the compression query's transaction id as a
 * CompressionNegotiation.Answer instead of using vanilla payload reading, leaving every other id
 * untouched.
 */
package com.bradero.KryptonHybrid.mixin.network.pipeline.compression;

import com.bradero.KryptonHybrid.shared.network.compression.CompressionNegotiation;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.login.ServerboundCustomQueryAnswerPacket;
import net.minecraft.network.protocol.login.custom.CustomQueryAnswerPayload;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Decodes Krypton's compression answer payload for the compression query's transaction id as a
 * {@link CompressionNegotiation.Answer}.
 *
 */
@Mixin(ServerboundCustomQueryAnswerPacket.class)
public abstract class ServerboundCustomQueryAnswerPacketMixin {

    @Inject(method = "readPayload", at = @At("HEAD"), cancellable = true)
    private static void krypton$readCompressionAnswer(int transactionId, FriendlyByteBuf buffer,
                                                      CallbackInfoReturnable<CustomQueryAnswerPayload> cir) {
        if (transactionId != 1263688016) {
            return;
        }
        // A leading boolean says whether an answer body follows; false yields a null payload,
        // which the login handler records as no token. Setting the return value skips vanilla
        // reading for this id.
        cir.setReturnValue(buffer.readBoolean() ? CompressionNegotiation.Answer.read(buffer) : null);
    }
}
