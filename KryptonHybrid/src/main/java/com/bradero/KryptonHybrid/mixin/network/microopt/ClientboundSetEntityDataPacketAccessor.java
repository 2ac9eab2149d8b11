package com.bradero.KryptonHybrid.mixin.network.microopt;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor on {@link ClientboundSetEntityDataPacket} that exposes a setter
 * for the {@code packedItems} field, so {@link ServerEntityDataThrottleMixin}
 * can build a packet carrying a filtered subset of dirty items.
 */
@Mixin(ClientboundSetEntityDataPacket.class)
public interface ClientboundSetEntityDataPacketAccessor {

    @Mutable
    @Accessor("packedItems")
    void krypton$setPackedItems(List<SynchedEntityData.DataItem<?>> value);
}
