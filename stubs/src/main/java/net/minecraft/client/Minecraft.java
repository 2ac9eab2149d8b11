// Stand-in for Minecraft 1.19.2's Minecraft client (test host; not the game's code).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.net.InetSocketAddress;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.handshake.ClientIntentionPacket;
import net.minecraft.network.protocol.login.ServerboundHelloPacket;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

/** The client: its connection, level and player, ticked by whoever owns it. */
public class Minecraft extends BlockableEventLoop<Runnable> {
	private static Minecraft instance;
	public LocalPlayer f_91074_;
	public ClientLevel f_91073_;
	private Connection pendingConnection;
	public final Font font = new Font();
	private final Window window = new Window();
	public Screen screen;

	public Minecraft() {
		instance = this;
		bindThread();
	}

	/** getInstance */
	public static Minecraft m_91087_() {
		return instance;
	}

	/** getConnection: the play listener once joined, else null. */
	public ClientPacketListener m_91403_() {
		return this.f_91074_ == null ? null : this.f_91074_.connection;
	}

	/** getWindow */
	public Window m_91268_() {
		return this.window;
	}

	/** setScreen: the old screen is told it was removed, the new one is laid out for the window. */
	public void m_91152_(Screen screen) {
		if (this.screen != null) {
			this.screen.m_7861_();
		}
		this.screen = screen;
		if (screen != null) {
			screen.init(this, this.window.m_85445_(), this.window.m_85446_());
		}
	}

	/** Connects and logs in as the game's connect screen does. */
	public Connection connect(InetSocketAddress address, String name) {
		Connection connection = Connection.connectToServer(address);
		this.pendingConnection = connection;
		connection.setListener(new ClientHandshakePacketListenerImpl(connection, this));
		connection.channel().eventLoop().execute(() -> {
			connection.send(new ClientIntentionPacket(address.getHostString()));
			connection.setProtocol(ConnectionProtocol.LOGIN);
			connection.send(new ServerboundHelloPacket(name));
		});
		return connection;
	}

	public Connection getPendingConnection() {
		return this.pendingConnection;
	}

	public void tick() {
		runAllTasks();
		if (this.pendingConnection != null && this.pendingConnection.isConnected()) {
			this.pendingConnection.tick();
		}
	}

	public void disconnect() {
		if (this.pendingConnection != null) {
			this.pendingConnection.m_129507_(Component.m_237113_("Disconnected"));
		}
	}

	/** Leaves the level once the connection is gone; Forge tells the mods the player logged out. */
	public void clearLevel() {
		if (this.f_91074_ != null) {
			MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
		}
		this.f_91074_ = null;
		this.f_91073_ = null;
	}
}
