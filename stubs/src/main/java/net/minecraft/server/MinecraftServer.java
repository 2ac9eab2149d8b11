// Stand-in for Minecraft 1.19.2's MinecraftServer (test host; not the game's code).
package net.minecraft.server;

import java.net.InetAddress;
import java.security.KeyPair;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerConnectionListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.Crypt;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;

/** A dedicated server with one level, ticked by whoever owns it, in the game's order. */
public class MinecraftServer extends BlockableEventLoop<Runnable> {
	private final KeyPair keyPair = Crypt.generateKeyPair();
	private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
	private final PlayerList playerList = new PlayerList(this);
	private final ServerConnectionListener connection = new ServerConnectionListener(this);
	private int compressionThreshold = 256;
	private int tickCount;

	/** Binds the loopback address on a free port; the calling thread becomes the server thread. */
	public void start() {
		bindThread();
		this.connection.startTcpServerListener(InetAddress.getLoopbackAddress(), 0);
		MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
	}

	public int getPort() {
		return this.connection.getPort();
	}

	public void tickServer(BooleanSupplier hasTimeLeft) {
		this.tickCount++;
		tickChildren(hasTimeLeft);
	}

	private void tickChildren(BooleanSupplier hasTimeLeft) {
		// Queued tasks run at the start of each tick here; the game's loop runs them between
		// ticks.
		runAllTasks();
		for (ServerLevel level : getAllLevels()) {
			level.tick(hasTimeLeft);
		}
		this.connection.tick();
		this.playerList.tick();
	}

	public Iterable<ServerLevel> getAllLevels() {
		return List.of(this.overworld);
	}

	public ServerLevel overworld() {
		return this.overworld;
	}

	/** getPlayerList */
	public PlayerList m_6846_() {
		return this.playerList;
	}

	public ServerConnectionListener getConnection() {
		return this.connection;
	}

	public KeyPair getKeyPair() {
		return this.keyPair;
	}

	public int getCompressionThreshold() {
		return this.compressionThreshold;
	}

	public void setCompressionThreshold(int compressionThreshold) {
		this.compressionThreshold = compressionThreshold;
	}

	public int getTickCount() {
		return this.tickCount;
	}

	public void stopServer() {
		// Only drops players and closes the listener; the game's stopServer also saves players and
		// levels and closes the levels.
		this.playerList.removeAll();
		this.connection.stop();
	}
}
