package com.bradero.KryptonHybrid.mixin.network.microopt;

import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the entity id of a head rotation packet, which the packet keeps to itself, for
 * {@link com.bradero.KryptonHybrid.shared.network.flow.PacketCoalescer}.
 */
@Mixin(ClientboundRotateHeadPacket.class)
public interface RotateHeadPacketAccessor {

    @Accessor("entityId")
    int krypton$getEntityId();
}
