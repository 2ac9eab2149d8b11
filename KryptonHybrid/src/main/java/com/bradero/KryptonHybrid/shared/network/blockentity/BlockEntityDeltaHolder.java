package com.bradero.KryptonHybrid.shared.network.blockentity;

/** A player's server-side connection that keeps the block-entity bases sent to that player. */
public interface BlockEntityDeltaHolder {
	BlockEntityDeltaCache krypton$getBlockEntityDeltaCache();
}
