/*
 * Drives the client UI through the host client with key presses, characters, clicks at drawn text
 * and rendered frames. It then checks the open screen, the HUD state, the stats request count and
 * the client config file. clickText and hudTitle find their target among the text recorded in the
 * latest frame, so a click needs that text to be drawn at that moment. Tests that change HUD or
 * theme settings reset them in finally and save the client file, so later tests find the file as
 * it was.
 */
package com.bradero.KryptonHybrid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradero.KryptonHybrid.client.overlay.KryptonHudOverlay;
import com.bradero.KryptonHybrid.client.screen.KryptonConfigScreen;
import com.bradero.KryptonHybrid.client.screen.KryptonStatsScreen;
import com.bradero.KryptonHybrid.client.ui.UITheme;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.config.ModConfig;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** The dashboard, the HUD, the config screen and the client preferences in the stand-in client. */
class ClientUiTest {
	/**
	 * Read directly, so a test can tell whether a change was saved and not only applied.
	 */
	private static final Path CLIENT_FILE = Path.of("config", "krypton_hybrid-client.toml");

	@Test
	void dashboardOpensByKeyAndMessageSwitchesTabsAndClosesWithTheKey() throws Exception {
		try (Host host = Host.start()) {
			KryptonStatsClientController.clear();
			assertTrue(Host.mod().keyMappings().contains(KryptonStatsClientController.openStatsKey()));
			// Only growth over this earlier value is checked, so requests made before the
			// dashboard opened don't matter.
			long requests = KryptonStatsClientController.snapshotRequestCount();
			host.client.keyPress(GLFW.GLFW_KEY_K);
			host.tick();
			KryptonStatsScreen screen = assertInstanceOf(KryptonStatsScreen.class, host.client.screen);
			assertTrue(KryptonStatsClientController.snapshotRequestCount() > requests, "the open dashboard asks for stats");

			// Keys 2 and 4 pick tabs by number; the Mods tab is then picked by a click on its
			// label.
			host.client.keyPress(GLFW.GLFW_KEY_2);
			assertEquals("TRAFFIC", tab(screen));
			host.client.keyPress(GLFW.GLFW_KEY_4);
			assertEquals("SECURITY", tab(screen));
			clickText(host, "Mods");
			assertEquals("MODS", tab(screen));

			host.client.keyPress(GLFW.GLFW_KEY_K);
			assertNull(host.client.screen);
			host.tick();
			assertNull(host.client.screen, "the closing press does not reopen it");

			// Opening through the payload handler lands on the last tab used, so the tab outlives
			// the closed screen.
			KryptonStatsClientPayloadRegistration.handleOpenDashboard();
			assertEquals("MODS", tab(assertInstanceOf(KryptonStatsScreen.class, host.client.screen)), "reopens on the last tab");
			host.client.keyPress(GLFW.GLFW_KEY_ESCAPE);
			assertNull(host.client.screen);
		}
	}

	@Test
	void hudDrawsAtItsAnchorEachFrameAndAsksForFreshStatsWhileVisible() {
		try (Host host = Host.start()) {
			KryptonStatsClientController.clear();
			try {
				KryptonHudOverlay.setVisible(true);
				KryptonHudOverlay.setAnchor(KryptonHudOverlay.HudAnchor.TOP_LEFT);
				Font.Drawn title = hudTitle(host);
				assertTrue(title.x() < 20 && title.y() < 20, "top left: " + title);
				KryptonHudOverlay.setAnchor(KryptonHudOverlay.HudAnchor.BOTTOM_RIGHT);
				title = hudTitle(host);
				assertTrue(title.x() > 200 && title.y() > 120, "bottom right: " + title);

				// With a 60 s interval, the tick first lets any due request go out; three more
				// ticks then send none. An interval of 0 lets the very next tick send exactly one.
				KryptonHudOverlay.setAutoRefreshIntervalMs(60_000L);
				host.tick();
				long requests = KryptonStatsClientController.snapshotRequestCount();
				host.tick(3);
				assertEquals(requests, KryptonStatsClientController.snapshotRequestCount(), "within the interval");
				KryptonHudOverlay.setAutoRefreshIntervalMs(0L);
				host.tick();
				assertEquals(requests + 1, KryptonStatsClientController.snapshotRequestCount(), "after the interval");

				// Once hidden, the HUD draws no text in a frame and asks for no stats over two
				// ticks.
				KryptonHudOverlay.setVisible(false);
				host.client.font.clearDrawn();
				host.client.render();
				host.tick(2);
				assertTrue(host.client.font.drawnText().isEmpty(), "hidden HUD draws nothing");
				assertEquals(requests + 1, KryptonStatsClientController.snapshotRequestCount(), "hidden HUD asks for nothing");
			} finally {
				KryptonClientConfig.apply();
			}
		}
	}

	@Test
	void configScreenFromTheFactoryAppliesAToggleAtOnceAndSavesOnClose() throws Exception {
		try (Host host = Host.start()) {
			try {
				// Client, then HUD, selects the source and the section, and only then is the Show
				// HUD row drawn.
				host.client.m_91152_(configScreen(host));
				clickText(host, "Client");
				clickText(host, "HUD");
				assertFalse(KryptonHudOverlay.isVisible());
				clickText(host, "Show HUD");
				assertTrue(KryptonHudOverlay.isVisible(), "applied at once");
				assertTrue(Files.readString(CLIENT_FILE).contains("visible = false"), "not saved before close");
				host.client.keyPress(GLFW.GLFW_KEY_ESCAPE);
				assertNull(host.client.screen);
				assertTrue(Files.readString(CLIENT_FILE).contains("visible = true"), "saved on close");
			} finally {
				// Resetting visibility and saving puts the file back to visible = false for later
				// tests.
				KryptonHudOverlay.setVisible(false);
				KryptonClientConfig.save();
			}
		}
	}

	@Test
	void clientPreferencesAreSavedOnChangeAndAppliedWhenTheFileLoads() throws Exception {
		try (Host host = Host.start()) {
			try {
				host.client.m_91152_(new KryptonStatsScreen());
				clickText(host, "\u2699");
				clickText(host, "Light");
				assertEquals(UITheme.Mode.LIGHT, UITheme.getMode());
				assertTrue(Files.readString(CLIENT_FILE).contains("theme = \"LIGHT\""), "saved on change");

				// DARK is set in memory first, so LIGHT after the reload can only have come from
				// the file.
				UITheme.setMode(UITheme.Mode.DARK);
				Host.mod().reload(ModConfig.Type.CLIENT);
				assertEquals(UITheme.Mode.LIGHT, UITheme.getMode(), "applied when the file loads again");

				clickText(host, "Mod settings");
				assertInstanceOf(KryptonConfigScreen.class, host.client.screen);
				host.client.keyPress(GLFW.GLFW_KEY_ESCAPE);
				assertInstanceOf(KryptonStatsScreen.class, host.client.screen, "the config screen returns to the dashboard");
			} finally {
				UITheme.setMode(UITheme.Mode.DARK);
				KryptonClientConfig.save();
			}
		}
	}

	@Test
	void aClickOnOverlappingRegionsRunsOnlyTheTopOne() {
		try (Host host = Host.start()) {
			try {
				host.client.m_91152_(configScreen(host));
				clickText(host, "Client");
				clickText(host, "HUD");
				clickText(host, "Show HUD");
				assertTrue(KryptonHudOverlay.isVisible());
				// The reset button sits on the row, whose whole area also toggles it.
				clickText(host, "\u21ba");
				assertFalse(KryptonHudOverlay.isVisible(), "reset ran, the row toggle under it did not");
			} finally {
				KryptonHudOverlay.setVisible(false);
				KryptonClientConfig.save();
			}
		}
	}

	@Test
	void anInvalidNumberIsMarkedAndKeptOutOfTheConfig() {
		try (Host host = Host.start()) {
			try {
				host.client.m_91152_(configScreen(host));
				clickText(host, "Client");
				clickText(host, "HUD");
				// The interval field is clicked through its current text, 2000.
				clickText(host, "2000");
				host.client.keyPress(GLFW.GLFW_KEY_HOME);
				// Typing '-' at the start gives -2000. It parses but is out of range, so the
				// applied value stays at 2000 while the row is marked invalid.
				type(host, "-");
				assertEquals(2000, KryptonHudOverlay.autoRefreshIntervalMs(), "-2000 is out of range");
				host.client.keyPress(GLFW.GLFW_KEY_END);
				type(host, "x");
				assertEquals(2000, KryptonHudOverlay.autoRefreshIntervalMs(), "-2000x is no number");
				assertTrue(render(host).contains("Invalid value: not saved"), "marked in the row's tooltip");
				// Trace: Home and Delete turn -2000x into 2000x; End and two backspaces make 200;
				// typing 5 makes 2005, which is valid and applied at once.
				host.client.keyPress(GLFW.GLFW_KEY_HOME);
				host.client.keyPress(GLFW.GLFW_KEY_DELETE);
				host.client.keyPress(GLFW.GLFW_KEY_END);
				host.client.keyPress(GLFW.GLFW_KEY_BACKSPACE);
				host.client.keyPress(GLFW.GLFW_KEY_BACKSPACE);
				type(host, "5");
				assertEquals(2005, KryptonHudOverlay.autoRefreshIntervalMs(), "a valid number is applied at once");
				assertFalse(render(host).contains("Invalid value: not saved"));
				// One backspace and a typed 0 bring the text back to 2000.
				host.client.keyPress(GLFW.GLFW_KEY_BACKSPACE);
				type(host, "0");
				assertEquals(2000, KryptonHudOverlay.autoRefreshIntervalMs());
				host.client.keyPress(GLFW.GLFW_KEY_ESCAPE);
			} finally {
				// Runs even if a step above failed, so the file does not keep a test value.
				KryptonHudOverlay.setAutoRefreshIntervalMs(2000L);
				KryptonClientConfig.save();
			}
		}
	}

	@Test
	void theServerSourceFallsBackToClientWhenNotAvailable() {
		try (Host host = Host.start()) {
			// Making the player an operator is what the wait below needs before RemoteServerConfig
			// reports itself available; the wait is bounded at 100 rather than a fixed count.
			host.server.m_6846_().op(host.player().m_36316_());
			host.runUntil(RemoteServerConfig::available, 100);
			host.client.m_91152_(configScreen(host));
			clickText(host, "Server");
			host.runUntil(RemoteServerConfig::loaded, 100);
			assertTrue(render(host).contains("Compression"));

			// The player is de-opped while the Server source is open. The open screen must fall
			// back to the client source, showing HUD and no Server tab.
			host.server.m_6846_().deop(host.player().m_36316_());
			host.runUntil(() -> !RemoteServerConfig.available(), 100);
			List<String> drawn = render(host);
			assertTrue(drawn.contains("HUD") && !drawn.contains("Server"), "the open screen falls back: " + drawn);

			host.client.m_91152_(configScreen(host));
			assertTrue(render(host).contains("HUD"), "a new screen starts on the client source");
		}
	}

	private static Screen configScreen(Host host) {
		// The screen comes from the mod's registered ConfigScreenFactory, with the current screen
		// passed as the second argument.
		ConfigScreenHandler.ConfigScreenFactory factory = Host.mod().extensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
		return factory.screenFunction().apply(host.client, host.client.screen);
	}

	/** Renders a frame and returns the text it drew. */
	private static List<String> render(Host host) {
		// Clearing first means the returned text comes from this frame only.
		host.client.font.clearDrawn();
		host.client.render();
		return host.client.font.drawnText();
	}

	/** Renders a frame and clicks the last place it drew this text. */
	private static void clickText(Host host, String text) {
		render(host);
		// reduce keeps the last match, so when a text is drawn twice the click goes to the later
		// drawing. The click lands 2 px inside the text's position.
		Font.Drawn at = host.client.font.drawn().stream().filter(d -> d.text().equals(text)).reduce((a, b) -> b)
				.orElseThrow(() -> new AssertionError("\"" + text + "\" not drawn in " + host.client.font.drawnText()));
		host.client.click(at.x() + 2, at.y() + 2);
	}

	private static Font.Drawn hudTitle(Host host) {
		render(host);
		// The HUD title is matched by its prefix only, and findFirst takes the first such text
		// drawn.
		return host.client.font.drawn().stream().filter(d -> d.text().startsWith("Network \u00b7")).findFirst()
				.orElseThrow(() -> new AssertionError("no HUD title in " + host.client.font.drawnText()));
	}

	private static void type(Host host, String text) {
		for (char c : text.toCharArray()) {
			// Each character goes in through its own charTyped call, so a field receives one
			// character at a time.
			host.client.charTyped(c);
		}
	}

	private static String tab(KryptonStatsScreen screen) throws ReflectiveOperationException {
		// tab is private, so it is read by reflection and compared by its enum name.
		Field field = KryptonStatsScreen.class.getDeclaredField("tab");
		field.setAccessible(true);
		return ((Enum<?>) field.get(screen)).name();
	}
}
