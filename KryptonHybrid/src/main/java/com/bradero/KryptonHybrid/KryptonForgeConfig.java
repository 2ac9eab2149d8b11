/*
 * Declares the mod's common settings as a Forge config spec and copies their current values into
 * the static fields of KryptonConfig. The static block runs the private constructor against a
 * single builder, so each define call registers a setting under whichever section was pushed last,
 * and only then is SPEC built. INSTANCE and SPEC therefore describe the same set of values. Every
 * push needs a matching pop, or later settings would nest inside the earlier section. Code that
 * reads KryptonConfig sees the file's values only after bake has run.
 */
package com.bradero.KryptonHybrid;

import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.ProxyMode;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The common config (config/krypton_hybrid-common.toml). It is the server's config too: the
 * config screen's SERVER page edits the server's copy of this spec. The networking code reads
 * {@link KryptonConfig}, which {@link #bake()} fills from here.
 */
public final class KryptonForgeConfig {

   public static final ForgeConfigSpec SPEC;
   public static final KryptonForgeConfig INSTANCE;

   static {
      // The constructor has to fill the builder before build is called. Building first would give
      // a spec that holds none of the settings.
      ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
      INSTANCE = new KryptonForgeConfig(b);
      SPEC = b.build();
   }

   /**
    * These are handles to the live config values. Calling get on one returns what the loaded file
    * holds, and bake copies those results out.
    */
   private final ForgeConfigSpec.BooleanValue zstdEnabled;
   private final ForgeConfigSpec.IntValue zstdLevel;
   private final ForgeConfigSpec.ConfigValue<String> zstdDictionaryPath;

   private final ForgeConfigSpec.BooleanValue tickFlushEnabled;
   private final ForgeConfigSpec.BooleanValue microBatchFlushEnabled;
   private final ForgeConfigSpec.BooleanValue packetCoalescingEnabled;

   private final ForgeConfigSpec.BooleanValue motionDeltaEnabled;
   private final ForgeConfigSpec.IntValue motionDeltaThreshold;

   private final ForgeConfigSpec.BooleanValue blockEntityDeltaEnabled;

   private final ForgeConfigSpec.EnumValue<ProxyMode> proxyMode;

   private KryptonForgeConfig(ForgeConfigSpec.Builder b) {
      b.comment("Packet compression.").push("compression");
      zstdEnabled = b.comment("Offer zstd to peers that have this mod. Others, and any peer when zstd is off, get zlib.")
              .define("zstd_enabled", true);
      // Because of defineInRange, Forge treats any file value outside 1 to 22 as invalid, so the
      // level that reaches bake stays within that range.
      zstdLevel = b.comment("Zstd compression level; higher packs tighter and costs more CPU.")
              .defineInRange("zstd_level", 3, 1, 22);
      zstdDictionaryPath = b.comment("Zstd dictionary file, relative to the game folder. Empty uses no dictionary.",
              "Both sides must hold the same dictionary for it to be used.")
              .define("zstd_dictionary_path", "");
      b.pop();

      b.comment("When packets are written to the network.").push("flush");
      tickFlushEnabled = b.comment("Hold a tick's packets back and send them together at the end of the tick.")
              .define("tick_flush_enabled", true);
      microBatchFlushEnabled = b.comment("Outside the tick window, release a group of packets with one scheduled flush instead of flushing each.")
              .define("micro_batch_flush_enabled", true);
      packetCoalescingEnabled = b.comment("Drop updates in a batch that a later update of the same entity or block entity replaces.")
              .define("packet_coalescing_enabled", true);
      b.pop();

      b.comment("Entity updates.").push("entities");
      motionDeltaEnabled = b.comment("Skip entity motion packets that barely differ from the last one sent.")
              .define("motion_delta_enabled", true);
      // The packet carries velocity in 1/8000 block per tick, so 8 is 0.001 per axis.
      motionDeltaThreshold = b.comment("Largest change per axis, in 1/8000 block per tick, that still counts as the same motion.")
              .defineInRange("motion_delta_threshold", 8, 0, 200);
      b.pop();

      b.comment("Block entity updates.").push("block_entities");
      blockEntityDeltaEnabled = b.comment("Send only the changed part of a block entity's data to players that have the rest.")
              .define("delta_enabled", true);
      b.pop();

      b.comment("Proxy in front of the server.").push("proxy");
      // defineEnum stores the constant's name in the file, so a name that matches no ProxyMode
      // constant does not pass as a valid value.
      proxyMode = b.comment("Set this when players join through a proxy. With any proxy set, connections use zlib.")
              .defineEnum("mode", ProxyMode.NONE);
      b.pop();
   }

   /** Copies every value into {@link KryptonConfig}. Runs on load and after each change. */
   public void bake() {
      // Each get reads the spec's current value, so bake is only meaningful after the file has
      // loaded. KryptonHybrid.onConfig calls it for every load or reload event of SPEC.
      KryptonConfig.zstdEnabled = zstdEnabled.get();
      KryptonConfig.zstdLevel = zstdLevel.get();
      KryptonConfig.zstdDictionaryPath = zstdDictionaryPath.get();
      KryptonConfig.tickFlushEnabled = tickFlushEnabled.get();
      KryptonConfig.microBatchFlushEnabled = microBatchFlushEnabled.get();
      KryptonConfig.packetCoalescingEnabled = packetCoalescingEnabled.get();
      KryptonConfig.motionDeltaEnabled = motionDeltaEnabled.get();
      KryptonConfig.motionDeltaThreshold = motionDeltaThreshold.get();
      KryptonConfig.blockEntityDeltaEnabled = blockEntityDeltaEnabled.get();
      KryptonConfig.proxyMode = proxyMode.get();
   }
}
