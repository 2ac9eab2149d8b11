/*
 * Holds the server's login completion until the client has answered a compression negotiation
 * query. The first call to verifyLoginAndFinishConnectionSetup sends the query with the local
 * token and cancels, and later calls stay cancelled while the answer is pending. When the answer
 * with the query's transaction id arrives, the agreement is recorded and the negotiated flag is
 * set, after which the next call finishes login normally.
 */
package com.bradero.KryptonHybrid.mixin.network.pipeline.compression;

import com.mojang.authlib.GameProfile;
import com.bradero.KryptonHybrid.shared.network.compression.CompressionNegotiation;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.login.ClientboundCustomQueryPacket;
import net.minecraft.network.protocol.login.ServerboundCustomQueryAnswerPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerLoginPacketListenerImpl;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Queries the client for the negotiated compression token before finishing a login handshake.
 *
 */
@Mixin(ServerLoginPacketListenerImpl.class)
public abstract class ServerLoginCompressionMixin {

    @Shadow
    @Final
    Connection connection;

    @Shadow
    @Final
    MinecraftServer server;

    /**
     * Token sent in the query; it is null until sent, and the answer handler only accepts a reply
     * once it is set.
     */
    @Unique
    private volatile String krypton$sentToken;

    /**
     * Set once negotiation is settled or skipped; volatile so a value written by one thread is
     * seen by another.
     */
    @Unique
    private volatile boolean krypton$negotiated;

    @Inject(method = "verifyLoginAndFinishConnectionSetup", at = @At("HEAD"), cancellable = true)
    private void krypton$queryCompressionFirst(GameProfile profile, CallbackInfo ci) {
        if (krypton$negotiated || server.getCompressionThreshold() < 0 || connection.isMemoryConnection()) {
            // Already negotiated, compression disabled, or a memory connection: finish login normally.
            return;
        }
        if (krypton$sentToken == null) {
            String token = CompressionNegotiation.localToken();
            // Without a zstd token there is nothing to negotiate, so login proceeds as though
            // negotiation had finished.
            if (!CompressionNegotiation.isZstdToken(token)) {
                krypton$negotiated = true;
                return;
            }
            krypton$sentToken = token;
            // 1263688016 is the transaction id of the compression query
            connection.send(new ClientboundCustomQueryPacket(1263688016,
                    new CompressionNegotiation.Query(token)));
        }
        // Reached both right after sending and on calls while the answer is outstanding, so login
        // does not complete before the reply.
        ci.cancel();
    }

    @Inject(method = "handleCustomQueryPacket", at = @At("HEAD"), cancellable = true)
    private void krypton$receiveCompressionAnswer(ServerboundCustomQueryAnswerPacket packet, CallbackInfo ci) {
        String sent = krypton$sentToken;
        // Answers with another id, replies before a query was sent, and duplicates after agreement
        // all go to vanilla handling.
        if (packet.transactionId() != 1263688016 || sent == null || krypton$negotiated) {
            return;
        }
        CompressionNegotiation.recordAgreement(connection, sent,
                packet.payload() instanceof CompressionNegotiation.Answer answer ? answer.token() : null);
        krypton$negotiated = true;
        ci.cancel();
    }
}
