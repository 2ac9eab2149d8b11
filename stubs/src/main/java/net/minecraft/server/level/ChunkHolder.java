// Stand-in for Minecraft 1.19.2's ChunkHolder (test host; not the game's code).
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/** One loaded chunk on the server: its changed blocks, broadcast to the players that see it. */
public class ChunkHolder {
	private final ChunkPos pos;
	private final PlayerProvider playerProvider;
	private final LevelChunk chunk;
	private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

	public ChunkHolder(ChunkPos pos, PlayerProvider playerProvider, LevelChunk chunk) {
		this.pos = pos;
		this.playerProvider = playerProvider;
		this.chunk = chunk;
	}

	/** getTickingChunk */
	public LevelChunk m_212234_() {
		return this.chunk;
	}

	public ChunkPos getPos() {
		return this.pos;
	}

	public void blockChanged(BlockPos pos) {
		this.changedBlocks.add(pos);
	}

	public void broadcastChanges(LevelChunk chunk) {
		if (this.changedBlocks.isEmpty()) {
			return;
		}
		Level level = chunk.getLevel();
		BlockPos[] changed = this.changedBlocks.toArray(new BlockPos[0]);
		this.changedBlocks.clear();
		for (BlockPos blockPos : changed) {
			broadcast(new ClientboundBlockUpdatePacket(blockPos), false);
			if (level.m_7702_(blockPos) != null) {
				broadcastBlockEntity(level, blockPos);
			}
		}
	}

	private void broadcastBlockEntity(Level level, BlockPos blockPos) {
		BlockEntity blockEntity = level.m_7702_(blockPos);
		if (blockEntity != null) {
			Packet<?> packet = blockEntity.m_58483_();
			if (packet != null) {
				broadcast(packet, false);
			}
		}
	}

	private void broadcast(Packet<?> packet, boolean boundaryOnly) {
		for (ServerPlayer player : this.playerProvider.m_183262_(this.pos, boundaryOnly)) {
			player.f_8906_.m_9829_(packet);
		}
	}

	public interface PlayerProvider {
		/** getPlayers: those that see the chunk, or only those at the edge of their view. */
		List<ServerPlayer> m_183262_(ChunkPos pos, boolean boundaryOnly);
	}
}
