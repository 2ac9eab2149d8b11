/*
 * Mod entry point: the constructor registers both config specs, routes their load events to
 * onConfig and defers network setup to common setup. Client-only pieces (the config screen
 * factory, the key mapping, the HUD overlay, the tick listener and the logout listener) are added
 * only on the client distribution. Clients send requests as messages 0, 1 and 3 on NETWORK.
 * onServer runs each request on the server thread and replies to the sender, and the client takes
 * the replies as messages 2 and 4 through onClient, which queues the handling on its own main
 * thread. onConfig tells the two specs apart by object identity.
 */
package com.bradero.KryptonHybrid;

import com.bradero.KryptonHybrid.client.KryptonClientConfig;
import com.bradero.KryptonHybrid.client.KryptonStatsClientController;
import com.bradero.KryptonHybrid.client.KryptonStatsClientPayloadRegistration;
import com.bradero.KryptonHybrid.client.overlay.KryptonHudOverlay;
import com.bradero.KryptonHybrid.client.screen.KryptonConfigScreen;
import com.bradero.KryptonHybrid.shared.network.compression.CompressionNegotiation;
import com.bradero.KryptonHybrid.shared.network.compression.ZstdUtil;
import com.bradero.KryptonHybrid.shared.network.config.ServerConfigSync;
import com.bradero.KryptonHybrid.shared.network.payload.OpenDashboardPayload;
import com.bradero.KryptonHybrid.shared.network.payload.ServerConfigRequestPayload;
import com.bradero.KryptonHybrid.shared.network.payload.ServerConfigSnapshotPayload;
import com.bradero.KryptonHybrid.shared.network.payload.ServerConfigUpdatePayload;
import com.bradero.KryptonHybrid.shared.network.payload.StatsRequestPayload;
import com.bradero.KryptonHybrid.shared.network.payload.StatsSnapshotPayload;
import com.bradero.KryptonHybrid.shared.network.security.MotdCache;
import com.bradero.KryptonHybrid.shared.network.stats.NetworkTrafficStats;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's start: registers the configs, the network messages, the compression negotiation channel,
 * the start of the server's uptime and, on the client, the config screen, the dashboard key, the HUD
 * and the client tick hooks.
 */
@Mod(KryptonHybrid.MOD_ID)
public final class KryptonHybrid {
	public static final String MOD_ID = "krypton_hybrid";
	/**
	 * The peer's channel version is compared with this one. Through acceptMissingOr, a peer with
	 * no such channel or with the same version is accepted, and one with a different version is
	 * refused.
	 */
	private static final String PROTOCOL = "1";

	/** Peers without this mod still join; they are simply never sent these messages. */
	public static final SimpleChannel NETWORK = NetworkRegistry.newSimpleChannel(new ResourceLocation(MOD_ID, "main"),
			() -> PROTOCOL, NetworkRegistry.acceptMissingOr(PROTOCOL), NetworkRegistry.acceptMissingOr(PROTOCOL));

	public KryptonHybrid() {
		IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
		ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, KryptonForgeConfig.SPEC);
		ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, KryptonClientConfig.SPEC);
		// Listening on the base ModConfigEvent type lets this one handler receive both the initial
		// load and later reloads.
		modBus.addListener(EventPriority.NORMAL, false, ModConfigEvent.class, KryptonHybrid::onConfig);
		// Message and negotiation channel registration happens here, in common setup, on both
		// sides, after the constructor has finished.
		modBus.addListener(EventPriority.NORMAL, false, FMLCommonSetupEvent.class, event -> {
			registerMessages();
			CompressionNegotiation.register();
		});
		// This is called on every server start; on a client, that means each singleplayer world
		// that gets opened.
		MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStartingEvent.class,
				event -> NetworkTrafficStats.INSTANCE.serverStarted());
		// The client listeners below are added only when the mod runs on the client distribution.
		if (FMLEnvironment.dist == Dist.CLIENT) {
			ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
					() -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> new KryptonConfigScreen(parent)));
			modBus.addListener(EventPriority.NORMAL, false, RegisterKeyMappingsEvent.class,
					event -> event.register(KryptonStatsClientController.openStatsKey()));
			modBus.addListener(EventPriority.NORMAL, false, RegisterGuiOverlaysEvent.class,
					event -> event.registerAboveAll("krypton_hud", KryptonHudOverlay::render));
			// Only the END phase is handled, so queued key presses are read and the HUD refresh is
			// checked once per tick rather than twice.
			MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ClientTickEvent.class, event -> {
				if (event.phase == TickEvent.Phase.END) {
					KryptonStatsClientController.clientTick();
					KryptonHudOverlay.refresh();
				}
			});
			// On logout the controller drops its snapshots, its history and the server's config,
			// so the next server starts with no figures from the previous one.
			MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ClientPlayerNetworkEvent.LoggingOut.class,
					event -> KryptonStatsClientController.clear());
		}
	}

	/**
	 * Each load or reload of a config file puts its values into effect. A common change also drops
	 * the cached MOTD and reloads the Zstd dictionary, which re-advertises the compression token.
	 */
	private static void onConfig(ModConfigEvent event) {
		// bake runs before the MOTD cache is dropped and the dictionary is reloaded, so anything
		// those two read from KryptonConfig is already current. An event for any other spec falls
		// through both branches and is ignored.
		if (event.getConfig().getSpec() == KryptonForgeConfig.SPEC) {
			KryptonForgeConfig.INSTANCE.bake();
			MotdCache.invalidate();
			ZstdUtil.reloadDictionary();
		} else if (event.getConfig().getSpec() == KryptonClientConfig.SPEC) {
			KryptonClientConfig.apply();
		}
	}

	private static void registerMessages() {
		// The ids 0 to 5 identify each message on the wire. Both sides must register the same
		// class under the same id, so renumbering breaks compatibility with peers that report the
		// same PROTOCOL.
		NETWORK.registerMessage(0, ServerConfigRequestPayload.class, ServerConfigRequestPayload::write, ServerConfigRequestPayload::read,
				(payload, context) -> onServer(context, sender -> ServerConfigSync.snapshot(sender, null)));
		// apply runs first and its result is passed into snapshot, so the reply is built after the
		// player's changes have been handled.
		NETWORK.registerMessage(1, ServerConfigUpdatePayload.class, ServerConfigUpdatePayload::write, ServerConfigUpdatePayload::read,
				(payload, context) -> onServer(context, sender -> ServerConfigSync.snapshot(sender, ServerConfigSync.apply(sender, payload.changes()))));
		NETWORK.registerMessage(2, ServerConfigSnapshotPayload.class, ServerConfigSnapshotPayload::write, ServerConfigSnapshotPayload::read,
				(payload, context) -> onClient(context, () -> KryptonStatsClientPayloadRegistration.handleServerConfig(payload)));
		// The stats reply does not depend on who asked; the sender is used only as the target of
		// the reply.
		NETWORK.registerMessage(3, StatsRequestPayload.class, StatsRequestPayload::write, StatsRequestPayload::read,
				(payload, context) -> onServer(context, sender -> NetworkTrafficStats.INSTANCE.snapshot()));
		NETWORK.registerMessage(4, StatsSnapshotPayload.class, StatsSnapshotPayload::write, StatsSnapshotPayload::read,
				(payload, context) -> onClient(context, () -> KryptonStatsClientPayloadRegistration.handleSnapshot(payload)));
		// Nothing on the server sends this in this version; the client still knows it.
		NETWORK.registerMessage(5, OpenDashboardPayload.class, OpenDashboardPayload::write, OpenDashboardPayload::read,
				(payload, context) -> onClient(context, KryptonStatsClientPayloadRegistration::handleOpenDashboard));
	}

	/** Runs a request from a player on the server thread and answers that player. */
	private static void onServer(Supplier<NetworkEvent.Context> context, Function<ServerPlayer, Object> answer) {
		// The context is kept in a local because the queued work runs later on the server thread
		// and needs it to find the sender and to reply.
		NetworkEvent.Context ctx = context.get();
		ctx.enqueueWork(() -> {
			// getSender is null when no server player is attached to the message, and in that case
			// nothing is answered.
			if (ctx.getSender() != null) {
				NETWORK.reply(answer.apply(ctx.getSender()), ctx);
			}
		});
		// The packet is marked handled right away, while the work itself runs later from the
		// queue.
		ctx.setPacketHandled(true);
	}

	private static void onClient(Supplier<NetworkEvent.Context> context, Runnable work) {
		// The work runs on the client's main thread, where screens and game state can be touched.
		context.get().enqueueWork(work);
		context.get().setPacketHandled(true);
	}
}
