package com.bradero.KryptonHybrid.client;

import com.bradero.KryptonHybrid.KryptonHybrid;
import com.bradero.KryptonHybrid.client.screen.KryptonStatsScreen;
import com.bradero.KryptonHybrid.mixin.network.pipeline.ConnectionAccessor;
import com.bradero.KryptonHybrid.shared.network.compression.ZstdCompressEncoder;
import com.bradero.KryptonHybrid.shared.network.payload.StatsRequestPayload;
import com.bradero.KryptonHybrid.shared.network.payload.StatsSnapshotPayload;

import io.netty.channel.ChannelHandler;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import org.lwjgl.glfw.GLFW;

/**
 * Client side of the traffic stats: the open-dashboard key, snapshot requests, and the latest
 * snapshot with its age and round trip. Everything here is kept until the player logs out.
 */
public final class KryptonStatsClientController {

   /** What the connection's pipeline compresses with. */
   public enum Codec {
      NONE, ZLIB, ZSTD
   }

   private static final KeyMapping OPEN_STATS_KEY = new KeyMapping("key.krypton_hybrid.open_stats", GLFW.GLFW_KEY_K,
           "key.categories.krypton_hybrid");

   private static StatsSnapshotPayload latest;
   private static long latestAtMs;
   /**
    * Send time of the oldest request not yet answered, or 0. The round trip runs from it to the
    * next snapshot.
    */
   private static long pendingSinceMs;
   private static long lastRoundTripMs;
   private static long requestCount;
   private static long receiveCount;

   private KryptonStatsClientController() {
   }

   public static KeyMapping openStatsKey() {
      return OPEN_STATS_KEY;
   }

   /** Runs at the end of each client tick: each press of the key opens the dashboard. */
   public static void clientTick() {
      while (OPEN_STATS_KEY.m_90859_()) {
         openOrRequestLatest();
      }
   }

   /** Does nothing without a connection. */
   public static void requestFreshSnapshot() {
      if (Minecraft.m_91087_().m_91403_() == null) {
         return;
      }
      if (pendingSinceMs == 0L) {
         pendingSinceMs = System.currentTimeMillis();
      }
      requestCount++;
      KryptonHybrid.NETWORK.sendToServer(StatsRequestPayload.INSTANCE);
   }

   static void receiveSnapshot(StatsSnapshotPayload payload) {
      long now = System.currentTimeMillis();
      if (pendingSinceMs != 0L) {
         lastRoundTripMs = now - pendingSinceMs;
         pendingSinceMs = 0L;
      }
      latest = payload;
      latestAtMs = now;
      receiveCount++;
      KryptonStatsHistory.record(payload, now);
   }

   static void openOrRequestLatest() {
      if (latest == null) {
         requestFreshSnapshot();
      }
      Minecraft.m_91087_().m_91152_(new KryptonStatsScreen());
   }

   /** Null until the first snapshot arrives. */
   public static StatsSnapshotPayload latestSnapshot() {
      return latest;
   }

   /** Long.MAX_VALUE when there is no snapshot. */
   public static long latestSnapshotAgeMs() {
      return latest == null ? Long.MAX_VALUE : System.currentTimeMillis() - latestAtMs;
   }

   /** 0 until a request has been answered. */
   public static long lastRoundTripMs() {
      return lastRoundTripMs;
   }

   public static long snapshotRequestCount() {
      return requestCount;
   }

   public static long snapshotReceiveCount() {
      return receiveCount;
   }

   /** This client's ping from the player list; NaN without a connection or a list entry. */
   public static double latencyMs() {
      Minecraft minecraft = Minecraft.m_91087_();
      ClientPacketListener listener = minecraft.m_91403_();
      if (listener == null || minecraft.f_91074_ == null) {
         return Double.NaN;
      }
      PlayerInfo info = listener.m_104949_(minecraft.f_91074_.m_20148_());
      return info == null ? Double.NaN : info.m_105330_();
   }

   public static Codec currentCodec() {
      ClientPacketListener listener = Minecraft.m_91087_().m_91403_();
      if (listener == null) {
         return Codec.NONE;
      }
      ChannelHandler handler = ((ConnectionAccessor) listener.m_6198_()).krypton$getChannel().pipeline().get("compress");
      if (handler instanceof ZstdCompressEncoder) {
         return Codec.ZSTD;
      }
      // Any other compressor deflates: this mod's zlib encoder or the game's own.
      return handler == null ? Codec.NONE : Codec.ZLIB;
   }

   /** On log-out: forgets the snapshots, the history and the server's config. */
   public static void clear() {
      latest = null;
      latestAtMs = 0L;
      pendingSinceMs = 0L;
      lastRoundTripMs = 0L;
      requestCount = 0L;
      receiveCount = 0L;
      KryptonStatsHistory.clear();
      RemoteServerConfig.clear();
   }
}
