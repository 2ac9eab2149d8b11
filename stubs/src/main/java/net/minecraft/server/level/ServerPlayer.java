// Stand-in for Minecraft 1.19.2's ServerPlayer (test host; not the game's code).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

public class ServerPlayer extends Player {
	public ServerGamePacketListenerImpl f_8906_;
	public final MinecraftServer f_8924_;

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
		super(level, profile);
		this.f_8924_ = server;
	}

	/** getLevel */
	public ServerLevel m_9236_() {
		return (ServerLevel) this.level;
	}

	/** getLastSectionPos */
	public SectionPos m_8965_() {
		// Computed from the current position, where the game returns the section last recorded by
		// chunk tracking.
		return SectionPos.of(getX(), getY(), getZ());
	}

	/** hasPermissions */
	@Override
	public boolean m_20310_(int level) {
		return this.f_8924_.m_6846_().getPermissionLevel(m_36316_()) >= level;
	}

	/** Sends a chunk this player now sees. */
	public void trackChunk(ChunkPos chunkPos, Packet<?> packet) {
		this.f_8906_.m_9829_(packet);
	}

	public void untrackChunk(ChunkPos chunkPos) {
		this.f_8906_.m_9829_(new ClientboundForgetLevelChunkPacket(chunkPos.f_45578_, chunkPos.f_45579_));
	}
}
