/*
 * Replaces the chunk packet's write with a compact layout when chunk optimization is on and the
 * connection's wire format allows it. The section count is captured when the packet is built from
 * a chunk. At write time the flattened section buffer is split into block bytes and biome bytes,
 * and the block bytes may be rewritten into an aligned layout. The result is written with a format
 * marker, optional heightmaps, lengths and the block entity list. In every other case the vanilla
 * encoding runs unchanged.
 */
package com.bradero.KryptonHybrid.mixin.network.chunk;

import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.network.chunk.ChunkDataCodec;
import com.bradero.KryptonHybrid.shared.network.control.KryptonWireFormat;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Optimizes the chunk wire format by:
 * - Splitting the section buffer into block and biome data.
 * - Optionally rewriting the block data into a palette-aligned layout.
 * - Omitting heightmaps when the connection allows it.
 */
@Mixin(ClientboundLevelChunkPacketData.class)
public abstract class ChunkDataOptMixin {

	@Shadow @Final private CompoundTag heightmaps;

	@Shadow @Final private byte[] buffer;

	@Shadow @Final private List<ClientboundLevelChunkPacketData.BlockEntityInfo> blockEntitiesData;

	/**
	 * Stays zero unless chunk optimization was on when the packet was built, and a zero count
	 * forces the vanilla write path.
	 */
	@Unique
	private int krypton$sectionCount;

	@Inject(method = "<init>(Lnet/minecraft/world/level/chunk/LevelChunk;)V", at = @At("RETURN"))
	private void krypton$captureSectionCount(LevelChunk chunk, CallbackInfo ci) {
		if (!KryptonConfig.chunkOptEnabled) return;

		this.krypton$sectionCount = chunk.getSections().length;
	}

	@Inject(method = "write", at = @At("HEAD"), cancellable = true)
	private void krypton$writeOptimized(RegistryFriendlyByteBuf buf, CallbackInfo ci) {
		// Any failed check returns before cancelling, so the vanilla write runs.
		if (!KryptonConfig.chunkOptEnabled || !KryptonWireFormat.canWriteCurrentChunkData() || krypton$sectionCount <= 0) {
			return;
		}

		final FriendlyByteBuf blocksBuf = new FriendlyByteBuf(Unpooled.buffer(buffer.length));
		final FriendlyByteBuf biomesBuf = new FriendlyByteBuf(Unpooled.buffer(krypton$sectionCount * 4));
		FriendlyByteBuf alignedBuf = null;

		try {
			ChunkDataCodec.splitSectionBuffer(buffer, krypton$sectionCount, blocksBuf, biomesBuf);
			FriendlyByteBuf blocks = blocksBuf;
			if (KryptonWireFormat.canWriteCurrentAlignedChunkBlocks()) {
				// the aligned layout may be larger than the input
				alignedBuf = new FriendlyByteBuf(Unpooled.buffer(blocksBuf.readableBytes() * 2));
				// Alignment reads a duplicate so blocksBuf keeps its reader index; if alignment
				// returns false, the unaligned bytes are still written in full.
				if (ChunkDataCodec.alignBlocks(blocksBuf.duplicate(), krypton$sectionCount, alignedBuf)) {
					blocks = alignedBuf;
				}
			}

			// format marker: 76 for aligned blocks, 75 otherwise
			buf.writeByte(blocks == alignedBuf ? 76 : 75);
			// When the client side can rebuild heightmaps, a zero count is sent instead of the
			// heightmap tag.
			if (KryptonWireFormat.canWriteCurrentClientHeightmaps()) {
				buf.writeVarInt(0);
			} else {
				ChunkDataCodec.writeHeightmaps(buf, heightmaps);
			}
			int blocksLen = blocks.readableBytes();
			buf.writeVarInt(blocksLen);
			buf.writeBytes(blocks, blocksLen);
			buf.writeVarInt(krypton$sectionCount);
			buf.writeBytes(biomesBuf, biomesBuf.readableBytes());
		} finally {
			blocksBuf.release();
			biomesBuf.release();
			if (alignedBuf != null) alignedBuf.release();
		}

		ClientboundLevelChunkPacketData.BlockEntityInfo.LIST_STREAM_CODEC.encode(buf, blockEntitiesData);
		// Cancelling skips the vanilla write, because the whole packet body, block entities
		// included, has already been written.
		ci.cancel();
	}

}
