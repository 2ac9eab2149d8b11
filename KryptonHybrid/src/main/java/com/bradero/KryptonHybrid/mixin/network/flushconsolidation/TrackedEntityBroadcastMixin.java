package com.bradero.KryptonHybrid.mixin.network.flushconsolidation;

import com.bradero.KryptonHybrid.shared.network.broadcast.EntityBundleCollector;
import com.bradero.KryptonHybrid.shared.network.motion.MotionDeltaCache;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes an entity tracker's sends into the open {@link EntityBundleCollector} batch, and forgets
 * the motion sent to a player that stops seeing the entity.
 */
@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public abstract class TrackedEntityBroadcastMixin {

    @Shadow @Final Entity entity;

    /** With no open batch the packet is sent directly, as vanilla does. */
    @Redirect(method = "broadcast", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/network/ServerPlayerConnection;m_9829_(Lnet/minecraft/network/protocol/Packet;)V"))
    private void krypton$collectEntityPacket(final ServerPlayerConnection connection, final Packet<?> packet) {
        if (!EntityBundleCollector.collect(connection, packet)) {
            connection.m_9829_(packet);
        }
    }

    /** The entity's next motion to this player then counts as a first appearance and is sent. */
    @Inject(method = "removePlayer", at = @At("HEAD"))
    private void krypton$forgetMotion(final ServerPlayer player, final CallbackInfo ci) {
        MotionDeltaCache.forget(player.f_8906_, this.entity.m_19879_());
    }
}
