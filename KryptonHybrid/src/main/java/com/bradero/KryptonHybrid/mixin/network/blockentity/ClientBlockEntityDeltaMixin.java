/*
 * Rebuilds delta block-entity payloads on the client. For each packed block position it keeps the
 * last merged tag received, and before the vanilla handler runs it rewrites a delta packet's tag
 * in place into the merged result. Every packet that carries a tag, delta or not, refreshes the
 * stored base.
 */
package com.bradero.KryptonHybrid.mixin.network.blockentity;

import com.bradero.KryptonHybrid.shared.network.blockentity.BlockEntityDeltaCache;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.PacketUtils;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reconstructs delta block-entity packets before vanilla applies them.
 */
@Mixin(ClientPacketListener.class)
public class ClientBlockEntityDeltaMixin {
	@Unique
	private static final int KRYPTON_MAX_DELTA_BASES = 2048;
	@Unique
	private final Long2ObjectLinkedOpenHashMap<CompoundTag> krypton$deltaBases = new Long2ObjectLinkedOpenHashMap<>();

	@Inject(method = "handleBlockEntityData", at = @At("HEAD"))
	private void krypton$mergeDelta(ClientboundBlockEntityDataPacket packet, CallbackInfo ci) {
		CompoundTag payload = packet.m_131708_();
		if (payload == null) {
			return;
		}
		PacketUtils.m_131363_(packet, (ClientPacketListener) (Object) this, Minecraft.m_91087_());
		if (BlockEntityDeltaCache.isDelta(payload)) {
			CompoundTag base = this.krypton$deltaBases.get(packet.m_131704_().m_121878_());
			// Without a stored base, for example after eviction, the delta is applied to the tag
			// of the matching block entity in the client level, or to an empty tag if there is
			// none.
			CompoundTag rebuilt = base != null ? base.m_6426_() : krypton$fallbackBase(packet);
			BlockEntityDeltaCache.applyDelta(rebuilt, payload);
			// The keys are copied first because the loop changes the tag whose key set it walks;
			// afterwards payload holds exactly rebuilt's entries.
			for (String key : List.copyOf(payload.m_128431_())) {
				payload.m_128473_(key);
			}
			for (String key : rebuilt.m_128431_()) {
				payload.m_128365_(key, rebuilt.m_128423_(key));
			}
		}
		// The base is taken from the merged payload, so the next delta for this position builds on
		// the full state.
		this.krypton$deltaBases.putAndMoveToLast(packet.m_131704_().m_121878_(), payload.m_6426_());
		if (this.krypton$deltaBases.size() > KRYPTON_MAX_DELTA_BASES) {
			this.krypton$deltaBases.removeFirst();
		}
	}

	@Unique
	private static CompoundTag krypton$fallbackBase(ClientboundBlockEntityDataPacket packet) {
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		if (level == null) {
			return new CompoundTag();
		}
		return level.m_141902_(packet.m_131704_(), packet.m_195645_())
				.map(BlockEntity::m_187482_)
				.orElseGet(CompoundTag::new);
	}
}
