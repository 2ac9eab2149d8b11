// Part of the stand-in host: a server and one client joined over loopback TCP, ticked together.
package standin;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loads the mod once per JVM, starts a server on a free loopback port, connects a client and ticks
 * both on the calling thread, which is the main thread of each.
 */
public final class Host implements AutoCloseable {
	private static ModLoading mod;
	public final MinecraftServer server;
	public final Minecraft client;
	public final Connection clientConnection;
	private final String name;

	private Host(String name) {
		this.name = name;
		this.server = new MinecraftServer();
		this.server.start();
		this.client = new Minecraft();
		this.clientConnection = this.client.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), this.server.getPort()), name);
		runUntil(() -> this.client.f_91074_ != null && player() != null, 200);
	}

	/** The loaded mod; the first call loads it from the working folder, as Forge would at game start. */
	public static synchronized ModLoading mod() {
		if (mod == null) {
			try {
				mod = ModLoading.load(Path.of(""));
			} catch (Exception e) {
				throw new IllegalStateException("Could not load the mod", e);
			}
		}
		return mod;
	}

	public static Host start() {
		return start("Player");
	}

	public static Host start(String name) {
		mod();
		return new Host(name);
	}

	/** The client's player on the server, once it joined. */
	public ServerPlayer player() {
		return this.server.m_6846_().getPlayerByName(this.name);
	}

	/** The server's end of the client's connection. */
	public Connection serverConnection() {
		return player().f_8906_.f_9742_;
	}

	/** One server tick, then one client tick, with a short pause for the network between. */
	public void tick() {
		this.server.tickServer(() -> true);
		pause();
		this.client.tick();
		pause();
	}

	public void tick(int count) {
		for (int i = 0; i < count; i++) {
			tick();
		}
	}

	/** Ticks until the condition holds; fails after the given number of ticks. */
	public void runUntil(BooleanSupplier condition, int maxTicks) {
		for (int i = 0; i < maxTicks; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			tick();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("Condition not met after " + maxTicks + " ticks");
		}
	}

	private static void pause() {
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void close() {
		this.client.disconnect();
		this.server.stopServer();
	}
}
