package com.bradero.KryptonHybrid.mixin.network.microopt;

import net.minecraft.network.protocol.game.ClientboundMoveEntityPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the entity id of a move packet, which the packet keeps to itself, for
 * {@link com.bradero.KryptonHybrid.shared.network.flow.PacketCoalescer}.
 */
@Mixin(ClientboundMoveEntityPacket.class)
public interface MoveEntityPacketAccessor {

    @Accessor("entityId")
    int krypton$getEntityId();
}
