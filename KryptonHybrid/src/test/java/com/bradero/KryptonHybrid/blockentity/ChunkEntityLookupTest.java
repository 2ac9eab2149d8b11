/*
 * Tests the per-chunk entity lookup through WorldEntityByChunkAccess on both the server and the
 * client level. Each test spawns armor stands in chosen chunks, moves the player to chunk 5 and
 * ticks only the client until a condition holds. The first test checks that a tracked entity
 * reaches the client and that the lookup finds it in both levels. The second checks that an entity
 * removed from tracking stays findable on the server but never reaches the client.
 */
package com.bradero.KryptonHybrid.blockentity;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradero.KryptonHybrid.shared.WorldEntityByChunkAccess;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * The player moves so that chunks 3 to 7 come into view. Only the client ticks afterwards, so an
 * entity reaches it only through playerLoadedChunk, not through the trackers' own tick.
 */
class ChunkEntityLookupTest {
	private static ArmorStand spawn(ServerLevel level, int chunkX) {
		ArmorStand stand = new ArmorStand(null);
		// chunkX * 16 + 8 is the middle of that chunk column; chunk 5 gives x = 88.
		stand.setPos(chunkX * 16 + 8, 0, 8);
		level.addFreshEntity(stand);
		return stand;
	}

	private static void moveAndTickClientUntil(Host host, BooleanSupplier condition) throws InterruptedException {
		host.server.overworld().movePlayer(host.player(), 5 * 16 + 8, 0, 8);
		// At most 200 client ticks with a 5 ms sleep before each, so at least a second. The assert
		// after the loop fails the test if the condition never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(5);
			host.client.tick();
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void loadedChunkPairsItsEntitiesFoundThroughBothLevels() throws InterruptedException {
		try (Host host = Host.start()) {
			ServerLevel level = host.server.overworld();
			ArmorStand stand = spawn(level, 5);
			moveAndTickClientUntil(host, () -> host.client.f_91073_.getEntity(stand.m_19879_()) != null);
			assertTrue(((WorldEntityByChunkAccess) level).getEntitiesInChunk(5, 0).contains(stand));
			Entity seen = host.client.f_91073_.getEntity(stand.m_19879_());
			assertTrue(((WorldEntityByChunkAccess) host.client.f_91073_).getEntitiesInChunk(5, 0).contains(seen));
		}
	}

	@Test
	void emptyChunksAndEntitiesWithoutTrackerPairNothing() throws InterruptedException {
		try (Host host = Host.start()) {
			ServerLevel level = host.server.overworld();
			ArmorStand untracked = spawn(level, 6);
			// The entity is taken out of the chunk map's tracking but stays in the level. The
			// server lookup should still find it, while the client must never receive it.
			level.getChunkSource().chunkMap.removeEntity(untracked);
			// The wait ends when chunk 7 exists on the client. By then the untracked entity in
			// chunk 6 has had its chance to be sent.
			moveAndTickClientUntil(host, () -> host.client.f_91073_.getChunk(7, 0) != null);
			assertTrue(((WorldEntityByChunkAccess) level).getEntitiesInChunk(6, 0).contains(untracked));
			assertNull(host.client.f_91073_.getEntity(untracked.m_19879_()));
		}
	}
}
