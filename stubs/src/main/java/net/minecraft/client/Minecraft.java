// Stand-in for Minecraft 1.19.2's Minecraft client (test host; not the game's code).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.net.InetSocketAddress;
import java.util.Map;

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
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The client: its connection, level and player, ticked by whoever owns it. */
public class Minecraft extends BlockableEventLoop<Runnable> {
	private static Minecraft instance;
	private static Map<String, IGuiOverlay> overlays = Map.of();
	public LocalPlayer f_91074_;
	public ClientLevel f_91073_;
	private Connection pendingConnection;
	public final Font font = new Font();
	private final Window window = new Window();
	public Screen screen;
	private double mouseX;
	private double mouseY;

	public Minecraft() {
		instance = this;
		bindThread();
		RenderSystem.initRenderThread();
	}

	/** The HUD overlays mods registered at client start, drawn in this order each frame. */
	public static void setOverlays(Map<String, IGuiOverlay> registered) {
		overlays = registered;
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

	/** One client tick: queued tasks, the open screen, the connection, framed by the tick events. */
	public void tick() {
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
		runAllTasks();
		if (this.screen != null) {
			this.screen.m_86600_();
		}
		if (this.pendingConnection != null && this.pendingConnection.isConnected()) {
			this.pendingConnection.tick();
		}
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
	}

	/** One frame: the HUD overlays, then the open screen over them, then the queued render work. */
	public void render() {
		int width = this.window.m_85445_();
		int height = this.window.m_85446_();
		ForgeGui gui = new ForgeGui(this.font);
		for (IGuiOverlay overlay : overlays.values()) {
			overlay.render(gui, new PoseStack(), 0.0F, width, height);
		}
		if (this.screen != null) {
			this.screen.m_6305_(new PoseStack(), (int) this.mouseX, (int) this.mouseY, 0.0F);
		}
		RenderSystem.replayQueue();
	}

	/** A key press: to the open screen, else to the key mappings bound to it. */
	public void keyPress(int keyCode) {
		if (this.screen != null) {
			this.screen.m_7933_(keyCode, 0, 0);
		} else {
			KeyMapping.click(keyCode);
		}
	}

	public void charTyped(char character) {
		if (this.screen != null) {
			this.screen.charTyped(character, 0);
		}
	}

	/** Moves the mouse, then presses and releases the left button there. */
	public void click(double x, double y) {
		this.mouseX = x;
		this.mouseY = y;
		if (this.screen != null) {
			this.screen.m_6375_(x, y, 0);
			this.screen.m_6348_(x, y, 0);
		}
	}

	/** Presses the left button at one point, moves to another and releases it there. */
	public void drag(double x, double y, double toX, double toY) {
		this.mouseX = toX;
		this.mouseY = toY;
		if (this.screen != null) {
			this.screen.m_6375_(x, y, 0);
			this.screen.m_7979_(toX, toY, 0, toX - x, toY - y);
			this.screen.m_6348_(toX, toY, 0);
		}
	}

	public void scroll(double x, double y, double delta) {
		this.mouseX = x;
		this.mouseY = y;
		if (this.screen != null) {
			this.screen.m_6050_(x, y, delta);
		}
	}

	public void disconnect() {
		if (this.pendingConnection != null) {
			this.pendingConnection.m_129507_(Component.m_237113_("Disconnected"));
		}
	}

	/** Leaves the level once the connection is gone; Forge tells the mods the player logged out. */
	public void clearLevel() {
		this.f_91074_ = null;
		this.f_91073_ = null;
	}
}
