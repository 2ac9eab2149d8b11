package com.bradero.KryptonHybrid.mixin.network.blockentity;

import com.bradero.KryptonHybrid.shared.network.blockentity.BlockEntityDeltaCache;
import com.bradero.KryptonHybrid.shared.network.blockentity.BlockEntityDeltaHolder;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Gives each player's connection its own block-entity delta cache, which lives and ends with the
 * connection.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public class ServerGamePacketListenerBlockEntityMixin implements BlockEntityDeltaHolder {
	@Unique
	private final BlockEntityDeltaCache krypton$blockEntityDeltaCache = new BlockEntityDeltaCache();

	@Override
	public BlockEntityDeltaCache krypton$getBlockEntityDeltaCache() {
		return this.krypton$blockEntityDeltaCache;
	}
}
