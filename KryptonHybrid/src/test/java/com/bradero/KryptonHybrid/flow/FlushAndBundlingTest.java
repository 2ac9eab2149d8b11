/*
 * Starts a client and server pair and attaches Spy to the server's end of the player's connection,
 * so each test sees the packets written and where each flush falls. The tests cover the following:
 * a tick-wide flush window that releases a whole tick at once; per-phase releases when that window
 * is off; nesting of FlushWindows; the motion filter and the entity data throttle as the game
 * tracks a real entity; chunk change stamps. The flush flags in KryptonConfig are static and are
 * saved before each test and restored after it.
 */
package com.bradero.KryptonHybrid.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.network.chunk.ChunkChangeStamp;
import com.bradero.KryptonHybrid.shared.network.flow.FlushWindows;
import com.bradero.KryptonHybrid.shared.network.motion.MotionDeltaCache;
import com.bradero.KryptonHybrid.shared.network.stats.NetworkTrafficStats;
import com.bradero.KryptonHybrid.shared.network.util.AutoFlushUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The flush windows, the bundling of broadcasts and entity sends, the data throttle and chunk stamps, through the stand-in tick. */
class FlushAndBundlingTest {
	private boolean savedTickFlush;
	private boolean savedMicroBatch;

	@BeforeEach
	void save() {
		// The mod is loaded before the flags are read, so the saved values are the ones loading
		// put in place.
		Host.mod();
		savedTickFlush = KryptonConfig.tickFlushEnabled;
		savedMicroBatch = KryptonConfig.microBatchFlushEnabled;
	}

	@AfterEach
	void restore() {
		KryptonConfig.tickFlushEnabled = savedTickFlush;
		KryptonConfig.microBatchFlushEnabled = savedMicroBatch;
	}

	/** Records, at the server's end of the connection, each packet written and each flush ("|"). */
	private static final class Spy extends ChannelOutboundHandlerAdapter {
		/**
		 * Writes are recorded on the channel's event loop and read by the test thread in drain, so
		 * the list is synchronized.
		 */
		final List<Object> events = Collections.synchronizedList(new ArrayList<>());

		@Override
		public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
			events.add(msg);
			// Passes each write and flush on, so the connection keeps working while it is watched.
			ctx.write(msg, promise);
		}

		@Override
		public void flush(ChannelHandlerContext ctx) {
			events.add("|");
			ctx.flush();
		}
	}

	private static Spy spy(Host host) {
		Spy spy = new Spy();
		// Outbound events run from the tail toward the head, so a handler added last sees each
		// write before the encoders and records Packet objects rather than bytes.
		host.serverConnection().channel().pipeline().addLast("test_spy", spy);
		return spy;
	}

	/** Everything written since the last call, once the event loop ran what was queued. */
	private static List<Object> drain(Host host, Spy spy) {
		// The event loop runs its tasks in order, so waiting on an empty task means every write
		// and flush queued before it has run.
		host.serverConnection().channel().eventLoop().submit(() -> { }).syncUninterruptibly();
		// Locking the list keeps the event loop from adding events between the copy and the clear.
		synchronized (spy.events) {
			List<Object> events = new ArrayList<>(spy.events);
			spy.events.clear();
			return events;
		}
	}

	/** The block and entity packets written since the last call, grouped by the flush that released them. */
	private static List<List<String>> flushed(Host host, Spy spy) {
		List<List<String>> groups = new ArrayList<>();
		List<String> group = new ArrayList<>();
		for (Object event : drain(host, spy)) {
			// The flush marker is matched by identity, which holds because equal string literals
			// are interned. Empty groups between flushes are skipped.
			if (event == "|") {
				if (!group.isEmpty()) groups.add(group);
				group = new ArrayList<>();
				continue;
			}
			String name = event.getClass().getName();
			// Reduces the class name, so that for example ClientboundMoveEntityPacket$Pos becomes
			// MoveEntity$Pos. Only block and entity packets are kept; other traffic on the
			// connection is ignored.
			name = name.substring(name.lastIndexOf('.') + 1).replace("Clientbound", "").replace("Packet", "");
			if (name.startsWith("Block") || name.startsWith("MoveEntity") || name.startsWith("SetEntity") || name.startsWith("RotateHead")) {
				group.add(name);
			}
		}
		// Packets written but not yet followed by a flush show up as a single "not flushed" group,
		// so a held-back send fails the comparison.
		if (!group.isEmpty()) groups.add(List.of("not flushed"));
		return groups;
	}

	private static ArmorStand spawnStand(Host host) {
		ArmorStand stand = new ArmorStand(host.server.overworld());
		ServerPlayer player = host.player();
		stand.setPos(player.getX() + 2, player.getY(), player.getZ());
		host.server.overworld().addFreshEntity(stand);
		// Two ticks let the stand's spawn traffic go out before callers attach their spy, so it is
		// not recorded.
		host.tick(2);
		return stand;
	}

	/**
	 * Two signs placed and the stand moved in one tick: what the player's connection released, flush
	 * by flush. The event loop waits until the server tick ends, so it runs every release after
	 * both windows of the tick opened and closed.
	 */
	private static List<List<String>> oneTickOfChanges(boolean tickWindow, boolean microBatch) {
		KryptonConfig.tickFlushEnabled = tickWindow;
		KryptonConfig.microBatchFlushEnabled = microBatch;
		try (Host host = Host.start()) {
			ArmorStand stand = spawnStand(host);
			Spy spy = spy(host);
			ServerLevel level = host.server.overworld();
			// The minimum corner of the player's chunk at height 64; the second sign sits one
			// block east in the same chunk.
			BlockPos firstSign = new BlockPos(host.player().chunkPosition().f_45578_ * 16, 64, host.player().chunkPosition().f_45579_ * 16);
			// The consolidated flush counter is global, so the check below compares against its
			// value before the tick.
			long flushes = NetworkTrafficStats.INSTANCE.snapshot().consolidatedFlushes();
			level.setBlockEntity(new BlockEntity(BlockEntityType.SIGN, firstSign));
			level.setBlockEntity(new BlockEntity(BlockEntityType.SIGN, new BlockPos(firstSign.x() + 1, 64, firstSign.z())));
			stand.setPos(stand.getX() + 1, stand.getY(), stand.getZ());
			CountDownLatch gate = new CountDownLatch(1);
			host.serverConnection().channel().eventLoop().execute(() -> {
				try {
					gate.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag the wait cleared.
					Thread.currentThread().interrupt();
				}
			});
			host.server.tickServer(() -> true);
			// Releases the event loop only after the tick returned, so every write the tick queued
			// is flushed after it.
			gate.countDown();
			List<List<String>> groups = flushed(host, spy);
			assertTrue(NetworkTrafficStats.INSTANCE.snapshot().consolidatedFlushes() > flushes, "consolidated flushes are counted");
			return groups;
		}
	}

	@Test
	void tickWindowReleasesTheWholeTickInOneFlushInBroadcastOrder() {
		// Each sign gives a block update followed by its block entity data, and the stand's move
		// comes last, all released by one flush.
		assertEquals(List.of(List.of("BlockUpdate", "BlockEntityData", "BlockUpdate", "BlockEntityData", "MoveEntity$Pos")),
				oneTickOfChanges(true, false));
	}

	@Test
	void withoutTickWindowEachPhaseIsReleasedOnItsOwnWithinTheTick() {
		for (boolean microBatch : new boolean[] {false, true}) {
			// Each setting starts a fresh host. The block phase and the entity phase each end with
			// their own flush, whether micro-batching is on or off.
			assertEquals(List.of(List.of("BlockUpdate", "BlockEntityData", "BlockUpdate", "BlockEntityData"), List.of("MoveEntity$Pos")),
					oneTickOfChanges(false, microBatch), "micro-batch " + microBatch);
		}
	}

	@Test
	void nestedWindowsInsideAndOutsideTheTickWindow() {
		// Micro-batching is off, so only the windows opened here hold sends back.
		KryptonConfig.microBatchFlushEnabled = false;
		try (Host host = Host.start()) {
			ServerPlayer player = host.player();
			ServerLevel level = host.server.overworld();
			KryptonConfig.tickFlushEnabled = false;
			// With the tick flag off, openTick opens no window and the player still flushes on
			// each send. A window opened on the level then holds the player's sends until it
			// closes.
			FlushWindows.openTick(host.server);
			assertFalse(FlushWindows.isTickWindowOpen());
			assertTrue(AutoFlushUtil.isAutoFlushing(player));
			FlushWindows.openOutermost(level);
			assertFalse(AutoFlushUtil.isAutoFlushing(player));
			FlushWindows.closeOutermost(level);
			assertTrue(AutoFlushUtil.isAutoFlushing(player));

			KryptonConfig.tickFlushEnabled = true;
			// With the flag on, the tick window stays open under the nested level window, and
			// sends are released only by closeTick.
			FlushWindows.openTick(host.server);
			FlushWindows.openOutermost(level);
			FlushWindows.closeOutermost(level);
			assertFalse(AutoFlushUtil.isAutoFlushing(player), "the tick window holds sends past a nested window");
			FlushWindows.closeTick(host.server);
			assertTrue(AutoFlushUtil.isAutoFlushing(player));
		}
	}

	@Test
	void entityBundleFiltersMotionAndForgetsUnseenEntities() {
		try (Host host = Host.start()) {
			ArmorStand stand = spawnStand(host);
			Spy spy = spy(host);
			// 0.5 is sent. 0.5004 lies within the configured threshold of 0.5 and is dropped. 0.6
			// is sent. Each tick flushes its own motion packet.
			stand.setDeltaMovement(0.5, 0, 0);
			host.tick();
			stand.setDeltaMovement(0.5004, 0, 0);
			host.tick();
			stand.setDeltaMovement(0.6, 0, 0);
			host.tick();
			assertEquals(List.of(List.of("SetEntityMotion"), List.of("SetEntityMotion")), flushed(host, spy),
					"a motion within the threshold of the last one sent is dropped");

			// Out of the player's view: its motion baseline is forgotten, so a near repeat counts as new.
			stand.setPos(stand.getX() + 500, stand.getY(), stand.getZ());
			host.tick();
			List<Packet<?>> repeat = new ArrayList<>(List.of(new ClientboundSetEntityMotionPacket(stand.m_19879_(), 0.6004, 0, 0)));
			// 0.6004 is near the 0.6 last sent, yet no packet is dropped, because the player's
			// baseline for the stand was forgotten.
			assertEquals(0, MotionDeltaCache.filter(host.player().f_8906_, repeat));
		}
	}

	@Test
	void dataThrottleResendsOnlyChangedEntries() {
		try (Host host = Host.start()) {
			ArmorStand stand = spawnStand(host);
			Spy spy = spy(host);
			SynchedEntityData data = stand.m_20088_();
			data.set(Entity.DATA_CUSTOM_NAME, "A");
			// The first tick sends the name "A", which becomes what the client last received.
			host.tick();
			// The name changes and returns to what was sent within the tick: dirty, but held back.
			data.set(Entity.DATA_CUSTOM_NAME, "B");
			data.set(Entity.DATA_SILENT, true);
			data.set(Entity.DATA_CUSTOM_NAME, "A");
			host.tick();
			// For each data packet about the stand, collects the ids of the fields it carries: the
			// first tick sends only the name, and the second sends only the silent flag.
			List<List<Integer>> sentIds = new ArrayList<>();
			for (Object event : drain(host, spy)) {
				if (event instanceof ClientboundSetEntityDataPacket packet && packet.m_133159_() == stand.m_19879_()) {
					sentIds.add(packet.m_133158_().stream().map(item -> item.m_135396_().m_135015_()).toList());
				}
			}
			assertEquals(List.of(List.of(Entity.DATA_CUSTOM_NAME.id()), List.of(Entity.DATA_SILENT.id())), sentIds);
		}
	}

	@Test
	void eachBroadcastStampsItsChunkHigher() {
		try (Host host = Host.start()) {
			ServerLevel level = host.server.overworld();
			BlockPos pos = new BlockPos(host.player().chunkPosition().f_45578_ * 16, 64, host.player().chunkPosition().f_45579_ * 16);
			// The chunk exposes its change stamp through the ChunkChangeStamp interface.
			ChunkChangeStamp chunk = (ChunkChangeStamp) level.getChunk(pos.x() >> 4, pos.z() >> 4);
			long before = chunk.krypton$changeStamp();
			BlockEntity sign = new BlockEntity(BlockEntityType.SIGN, pos);
			// The first tick broadcasts the new sign, and the second broadcasts its changed data;
			// each broadcast must raise the chunk's stamp.
			level.setBlockEntity(sign);
			host.tick();
			long first = chunk.krypton$changeStamp();
			sign.data().m_128359_("Text1", "hello");
			sign.setChanged();
			host.tick();
			// Strict comparisons on both sides: the stamp rises on each broadcast rather than
			// staying the same.
			assertTrue(before < first && first < chunk.krypton$changeStamp());
		}
	}
}
