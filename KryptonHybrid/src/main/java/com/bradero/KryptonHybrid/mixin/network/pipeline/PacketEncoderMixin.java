/*
 * Serves repeated clientbound play packets from a shared byte cache and records encoded packet
 * sizes. The HEAD hook tags the current channel, reports bundle delimiters and, for an eligible
 * packet, looks up cached bytes under this connection's signature. A hit writes those bytes and
 * cancels vanilla encoding. Otherwise vanilla encodes, and the TAIL hook records the size, stores
 * the bytes when the packet is eligible and within size limits, then clears the channel tag and
 * marks the packet as current. Both hooks share the eligibility check and the lazily resolved
 * signature.
 */
package com.bradero.KryptonHybrid.mixin.network.pipeline;

import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.network.broadcast.BroadcastSerializationCache;
import com.bradero.KryptonHybrid.shared.network.broadcast.BundleEncodeContext;
import com.bradero.KryptonHybrid.shared.network.control.PacketControlContext;
import com.bradero.KryptonHybrid.shared.network.control.PacketControlState;
import com.bradero.KryptonHybrid.shared.network.stats.NetworkTrafficStats;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.PacketEncoder;
import net.minecraft.network.ProtocolInfo;
import net.minecraft.network.protocol.BundleDelimiterPacket;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Short-circuits broadcast packet encoding on a cache hit and records the serialized size.
 *
 */
@Mixin(PacketEncoder.class)
public class PacketEncoderMixin {
    /**
     * Encodings under 64 bytes are never stored in the cache.
     */
    @Unique
    private static final int kryptonfnp$MIN_CACHED_BYTES = 64;

    /**
     * Exclusive upper bound: a 65535-byte encoding can be cached, a 65536-byte one cannot.
     */
    @Unique
    private static final int kryptonfnp$MAX_CACHED_BYTES = 65536;

    /**
     * Marks a signature that could not be resolved; such packets skip both the cache lookup and
     * the cache store.
     */
    @Unique
    private static final int kryptonfnp$NO_SIGNATURE = -1;

    /**
     * Supplies the packet flow and protocol id that decide cache eligibility.
     */
    @Shadow
    @Final
    private ProtocolInfo<?> protocolInfo;

    /**
     * Encoding connection signature, lazily resolved from the {@code packet_handler} channel
     * handler on first use and cached afterwards.
     */
    @Unique
    private int kryptonfnp$signature = kryptonfnp$NO_SIGNATURE;

    @Inject(method = "encode", at = @At("HEAD"), cancellable = true)
    private void kryptonfnp$cacheHitEncode(ChannelHandlerContext ctx, Packet<?> packet, ByteBuf out, CallbackInfo ci) {
        // Tag the channel for this encode attempt; cleared at TAIL or on a cache hit.
        PacketControlContext.setCurrentChannel(ctx.channel());
        // Notify the bundle context of bundle delimiters
        if (packet instanceof BundleDelimiterPacket) {
            BundleEncodeContext.onDelimiter();
        }
        // Ineligible packets fall through to vanilla encoding, and the TAIL hook later clears the
        // channel tag set above.
        if (!kryptonfnp$shouldUseBroadcastCache(ctx, packet)) return;

        // Cached bytes are keyed by packet and signature, so connections with different signatures
        // never share an encoding.
        int signature = kryptonfnp$signature(ctx);
        if (signature == kryptonfnp$NO_SIGNATURE) return;

        byte[] cached = BroadcastSerializationCache.get(packet, signature);
        // A hit cancels the method, so the TAIL hook does not run; the stats, channel clearing and
        // current-packet marking it would do are repeated here.
        if (cached != null) {
            out.writeBytes(cached);
            NetworkTrafficStats.INSTANCE.recordPacket(packet, cached.length);
            PacketControlContext.clearCurrentChannel();
            BroadcastSerializationCache.setCurrentPacket(packet);
            ci.cancel();
        }
    }

    @Inject(method = "encode", at = @At("TAIL"))
    private void kryptonfnp$trackAndCachePacket(ChannelHandlerContext ctx, Packet<?> packet, ByteBuf out,
                                            CallbackInfo ci) {
        int bytes = out.readableBytes();
        NetworkTrafficStats.INSTANCE.recordPacket(packet, bytes);

        // For example, an eligible 200-byte packet on a connection with a resolved signature is
        // stored, while a 40-byte one is only counted.
        if (bytes >= kryptonfnp$MIN_CACHED_BYTES && bytes < kryptonfnp$MAX_CACHED_BYTES
                && kryptonfnp$shouldUseBroadcastCache(ctx, packet)) {
            int signature = kryptonfnp$signature(ctx);
            if (signature != kryptonfnp$NO_SIGNATURE) {
                // getBytes copies from readerIndex without consuming, so the buffer still goes out
                // intact and the cache gets its own array.
                byte[] serialized = new byte[bytes];
                out.getBytes(out.readerIndex(), serialized);
                BroadcastSerializationCache.put(packet, signature, serialized);
            }
        }

        PacketControlContext.clearCurrentChannel();
        BroadcastSerializationCache.setCurrentPacket(packet);
    }

    @Unique
    private boolean kryptonfnp$shouldUseBroadcastCache(ChannelHandlerContext ctx, Packet<?> packet) {
        // Caching applies only when enabled in config, on the clientbound flow and in the PLAY
        // protocol, and never to custom payload or chunk-with-light packets.
        if (!KryptonConfig.broadcastCacheEnabled || protocolInfo.flow() != PacketFlow.CLIENTBOUND) {
            return false;
        }

        if (packet instanceof ClientboundCustomPayloadPacket || packet instanceof ServerboundCustomPayloadPacket) {
            return false;
        }

        if (packet instanceof ClientboundLevelChunkWithLightPacket) {
            return false;
        }

        return protocolInfo.id() == ConnectionProtocol.PLAY;
    }

    @Unique
    private int kryptonfnp$signature(ChannelHandlerContext ctx) {
        // Once resolved, the signature is stored on this encoder and reused for later packets; a
        // failed resolution is not stored, so it is retried on the next call.
        int cached = kryptonfnp$signature;
        if (cached != kryptonfnp$NO_SIGNATURE) {
            return cached;
        }

        // The Connection is found as the packet_handler pipeline entry; if it or a common packet
        // listener is absent, no signature is produced.
        if (!(ctx.pipeline().get("packet_handler") instanceof Connection connection)) {
            return kryptonfnp$NO_SIGNATURE;
        }

        if (!(connection.getPacketListener() instanceof ICommonPacketListener listener)) {
            return kryptonfnp$NO_SIGNATURE;
        }

        PacketControlState state = PacketControlState.get(ctx.channel());
        // Only the low 24 bits of the negotiated flags are kept, leaving the top byte for the
        // connection type; before hello negotiation all 24 flag bits are set.
        int flags = state.isHelloNegotiated() ? state.getRemoteFeatureFlags() & 0xFFFFFF : 0xFFFFFF;
        // Example: connection type ordinal 1 with no negotiation gives 1 << 24 | 0xFFFFFF =
        // 0x01FFFFFF.
        int signature = listener.getConnectionType().ordinal() << 24 | flags;
        kryptonfnp$signature = signature;
        return signature;
    }
}
