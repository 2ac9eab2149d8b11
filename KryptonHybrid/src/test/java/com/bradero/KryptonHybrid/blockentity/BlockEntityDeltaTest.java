/*
 * Block-entity delta updates, end to end. Each test places a sign on the server and changes its
 * tag. A handler on the client pipeline records the tag of every block-entity packet, and the test
 * then checks which tags were deltas (BlockEntityDeltaCache.isDelta) and that the client ends with
 * the server's tag. The cases are unchanged tags, removed keys, a peer without the mod's channels,
 * the config switch, and a chunk sent to the player again.
 */
package com.bradero.KryptonHybrid.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.network.blockentity.BlockEntityDeltaCache;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.AttributeKey;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.network.ConnectionData;

import org.junit.jupiter.api.Test;

import standin.Host;

class BlockEntityDeltaTest {
	private static final BlockPos POS = new BlockPos(1, 0, 1);

	/** Copies of the block-entity tags the client receives, taken before the game handles them. */
	private static List<CompoundTag> received(Host host) {
		// A copy-on-write list, because the handler adds to it on the client's event loop while
		// the test thread reads it.
		List<CompoundTag> tags = new CopyOnWriteArrayList<>();
		// Inserted before packet_handler so that each packet is recorded before the game handles
		// it.
		host.clientConnection.channel().pipeline().addBefore("packet_handler", "test_block_entities", new ChannelInboundHandlerAdapter() {
			@Override
			public void channelRead(ChannelHandlerContext ctx, Object msg) {
				if (msg instanceof ClientboundBlockEntityDataPacket packet) {
					tags.add(packet.m_131708_().m_6426_());
				}
				ctx.fireChannelRead(msg);
			}
		});
		// Added from outside the event loop, the handler reads nothing until the loop has set it up.
		host.clientConnection.channel().eventLoop().submit(() -> { }).syncUninterruptibly();
		return tags;
	}

	private static BlockEntity place(Host host) {
		BlockEntity sign = new BlockEntity(BlockEntityType.SIGN, POS);
		host.server.overworld().setBlockEntity(sign);
		sign.data().m_128359_("Text1", "hello");
		sign.data().m_128405_("Color", 3);
		sign.setChanged();
		// Waiting here means the placement's packet is already recorded when place returns.
		sync(host, sign);
		return sign;
	}

	private static void change(Host host, BlockEntity sign, String text) {
		sign.data().m_128359_("Text1", text);
		sign.setChanged();
		sync(host, sign);
	}

	/** Ticks until the client's block entity holds the server's tag. */
	private static void sync(Host host, BlockEntity sign) {
		host.runUntil(() -> {
			BlockEntity client = host.client.f_91073_.m_7702_(POS);
			// The condition needs the client's block entity to exist and to hold an equal tag, so
			// it also waits for the first placement to arrive.
			return client != null && client.m_187482_().equals(sign.m_187482_());
		}, 50);
	}

	private static CompoundTag last(List<CompoundTag> tags) {
		return tags.get(tags.size() - 1);
	}

	@Test
	void deltaTravelsAndClientEndsWithServerTag() {
		try (Host host = Host.start()) {
			List<CompoundTag> tags = received(host);
			BlockEntity sign = place(host);
			// The first packet is full, and the change after it is a delta that leaves out the
			// unchanged Color key.
			assertFalse(BlockEntityDeltaCache.isDelta(last(tags)));
			change(host, sign, "changed");
			assertTrue(BlockEntityDeltaCache.isDelta(last(tags)));
			assertFalse(last(tags).m_128441_("Color"));
		}
	}

	@Test
	void unchangedTagSendsNothingAndRemovedKeysSurvive() {
		try (Host host = Host.start()) {
			List<CompoundTag> tags = received(host);
			BlockEntity sign = place(host);
			// Marking the sign changed with an equal tag must send no packet within five ticks.
			int sent = tags.size();
			sign.setChanged();
			host.tick(5);
			assertEquals(sent, tags.size());

			// A removed key must also reach the client through a delta, so a delta has to carry
			// removals as well as changed keys.
			sign.data().m_128473_("Color");
			sign.setChanged();
			sync(host, sign);
			assertTrue(BlockEntityDeltaCache.isDelta(last(tags)));
			assertFalse(host.client.f_91073_.m_7702_(POS).m_187482_().m_128441_("Color"));
		}
	}

	@Test
	void clientWithoutTheModGetsFullPackets() throws Exception {
		try (Host host = Host.start()) {
			// The peer's login data now advertises no channels, as a client without this mod would.
			Constructor<ConnectionData> noChannels = ConnectionData.class.getDeclaredConstructor(Map.class);
			noChannels.setAccessible(true);
			// The attribute is replaced before any sign is placed, so every packet afterwards is
			// decided with the empty channel data.
			host.serverConnection().channel().attr(AttributeKey.<ConnectionData>valueOf("fml:connection_data")).set(noChannels.newInstance(Map.of()));
			assertEveryUpdateFull(host);
		}
	}

	@Test
	void switchOffSendsFullPacketsAndTheFirstUpdateAfterIsFull() {
		// The switch is a static field that all tests share, so its value is saved here and put
		// back in finally.
		boolean enabled = KryptonConfig.blockEntityDeltaEnabled;
		try (Host host = Host.start()) {
			List<CompoundTag> tags = received(host);
			BlockEntity sign = place(host);
			KryptonConfig.blockEntityDeltaEnabled = false;
			sign.data().m_128359_("Temp", "while off");
			change(host, sign, "off");
			assertFalse(BlockEntityDeltaCache.isDelta(last(tags)));

			KryptonConfig.blockEntityDeltaEnabled = true;
			// The client's base holds the key; a delta against the server's older base would keep it.
			sign.data().m_128473_("Temp");
			change(host, sign, "on");
			assertFalse(BlockEntityDeltaCache.isDelta(last(tags)));
			change(host, sign, "on again");
			// Deltas resume only after a full packet has given the client and the server the same
			// base again.
			assertTrue(BlockEntityDeltaCache.isDelta(last(tags)));
		} finally {
			KryptonConfig.blockEntityDeltaEnabled = enabled;
		}
	}

	private static void assertEveryUpdateFull(Host host) {
		List<CompoundTag> tags = received(host);
		change(host, place(host), "changed");
		// Two packets are expected: the placement and the one change. Neither is a delta, and the
		// last one still holds Color, which a delta would leave out.
		assertEquals(2, tags.size());
		assertTrue(tags.stream().noneMatch(BlockEntityDeltaCache::isDelta));
		assertTrue(last(tags).m_128441_("Color"));
	}

	@Test
	void chunkResentToPlayerEvictsItsBases() {
		try (Host host = Host.start()) {
			List<CompoundTag> tags = received(host);
			BlockEntity sign = place(host);
			ServerPlayer player = host.player();
			// 16 * 10 blocks is ten chunks away. Moving there and back makes the chunk leave view
			// and be sent again, so the next change must be full because that chunk's cached bases
			// were dropped.
			host.server.overworld().movePlayer(player, 16 * 10, 0, 0);
			host.tick(3);
			host.server.overworld().movePlayer(player, 0, 0, 0);
			host.tick(3);
			change(host, sign, "changed");
			assertFalse(BlockEntityDeltaCache.isDelta(last(tags)));
		}
	}
}
