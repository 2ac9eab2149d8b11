/*
 * Lets the client answer the server's compression negotiation query during login: a custom query
 * carrying a CompressionNegotiation.Query gets a reply with the same transaction id and the result
 * of CompressionNegotiation.answer for the query's token, and vanilla handling of that query is
 * skipped.
 */
package com.bradero.KryptonHybrid.mixin.network.pipeline.compression;

import com.bradero.KryptonHybrid.shared.network.compression.CompressionNegotiation;

import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.login.ClientboundCustomQueryPacket;
import net.minecraft.network.protocol.login.ServerboundCustomQueryAnswerPacket;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Answers the server's compression negotiation query.
 *
 */
@Mixin(ClientHandshakePacketListenerImpl.class)
public abstract class ClientHandshakeCompressionMixin {

    @Shadow
    @Final
    private Connection connection;

    @Inject(method = "handleCustomQuery", at = @At("HEAD"), cancellable = true)
    private void krypton$answerCompressionQuery(ClientboundCustomQueryPacket packet, CallbackInfo ci) {
        // Any other custom query payload goes on to vanilla handling unchanged.
        if (!(packet.payload() instanceof CompressionNegotiation.Query query)) {
            return;
        }
        connection.send(new ServerboundCustomQueryAnswerPacket(packet.transactionId(),
                CompressionNegotiation.answer(connection, query.token())));
        ci.cancel();
    }
}
