/*
 * Defines the client config file with a "dashboard" section (theme, panel opacity) and a "hud"
 * section (visibility, anchor, refresh interval, three display toggles, background opacity), built
 * once in the static initializer. apply() copies each stored value into the matching UITheme or
 * KryptonHudOverlay setter. save() reads the same nine values back through their getters, writes
 * them into the spec and saves it.
 */
package com.bradero.KryptonHybrid.client;

import com.bradero.KryptonHybrid.client.overlay.KryptonHudOverlay;
import com.bradero.KryptonHybrid.client.ui.UITheme;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Persists the client-side UI preferences (theme, dashboard opacity, HUD options) via the
 * standard Forge {@link ForgeConfigSpec} machinery. UI code only ever mutates runtime state; this
 * class is the bridge between that runtime state and the on-disk config.
 */
public final class KryptonClientConfig {

   /**
    * Built at the end of the static block; save() writes nothing until this spec reports that it
    * has been loaded.
    */
   public static final ForgeConfigSpec SPEC;

   private static final ForgeConfigSpec.EnumValue<UITheme.Mode> THEME;
   private static final ForgeConfigSpec.IntValue PANEL_OPACITY;

   private static final ForgeConfigSpec.BooleanValue HUD_VISIBLE;
   private static final ForgeConfigSpec.EnumValue<KryptonHudOverlay.HudAnchor> HUD_ANCHOR;
   private static final ForgeConfigSpec.IntValue HUD_REFRESH_MS;
   private static final ForgeConfigSpec.BooleanValue HUD_SHOW_TOP_MOD;
   private static final ForgeConfigSpec.BooleanValue HUD_SHOW_GRAPH;
   private static final ForgeConfigSpec.BooleanValue HUD_SHOW_LATENCY;
   private static final ForgeConfigSpec.IntValue HUD_BACKGROUND_OPACITY;

   static {
      ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

      // Keys defined between push and pop sit under that section, so the stored paths become
      // dashboard.theme and dashboard.panel_opacity; each push needs its pop before the next
      // section opens.
      b.comment("Stats dashboard appearance.").push("dashboard");
      THEME = b.comment("Color theme of the dashboard and HUD.").defineEnum("theme", UITheme.Mode.DARK);
      // Default 85, allowed 40 to 100, so the dashboard panel can never be set below 40 percent
      // opacity through the config.
      PANEL_OPACITY = b.comment("Dashboard panel opacity in percent; lower shows more of the world behind it.")
              .defineInRange("panel_opacity", 85, 40, 100);
      b.pop();

      b.comment("In-game traffic HUD.").push("hud");
      HUD_VISIBLE = b.define("visible", false);
      HUD_ANCHOR = b.defineEnum("anchor", KryptonHudOverlay.HudAnchor.TOP_RIGHT);
      // Default 2000 ms, allowed 500 to 10000 ms.
      HUD_REFRESH_MS = b.comment("How often the HUD asks the server for fresh stats.")
              .defineInRange("refresh_ms", 2000, 500, 10000);
      HUD_SHOW_TOP_MOD = b.define("show_top_mod", true);
      HUD_SHOW_GRAPH = b.comment("Draw live rate sparklines next to the HUD values.").define("show_graph", true);
      HUD_SHOW_LATENCY = b.comment("Show this connection's ping (from the player list) on the HUD.").define("show_latency", true);
       // Unlike panel_opacity, this range starts at 0.
       HUD_BACKGROUND_OPACITY = b.comment("HUD background opacity in percent. 0 is fully transparent: no card, only",
               "text (with shadow) and sparklines.").defineInRange("background_opacity", 70, 0, 100);
      b.pop();

      SPEC = b.build();
   }

   private KryptonClientConfig() {
   }

   /** Pulls the persisted values into the live UI state. */
   public static void apply() {
      UITheme.setMode(THEME.get());
      UITheme.setPanelOpacityPercent(PANEL_OPACITY.get());
      KryptonHudOverlay.setVisible(HUD_VISIBLE.get());
      KryptonHudOverlay.setAnchor(HUD_ANCHOR.get());
      KryptonHudOverlay.setAutoRefreshIntervalMs(HUD_REFRESH_MS.get());
      KryptonHudOverlay.setShowTopMod(HUD_SHOW_TOP_MOD.get());
      KryptonHudOverlay.setShowGraph(HUD_SHOW_GRAPH.get());
      KryptonHudOverlay.setShowLatency(HUD_SHOW_LATENCY.get());
      KryptonHudOverlay.setBackgroundOpacityPercent(HUD_BACKGROUND_OPACITY.get());
   }

   /** Writes the current live UI state back into the config and saves it to disk. */
   public static void save() {
      // Returns before any value is touched while Forge has not loaded the config yet.
      if (!SPEC.isLoaded()) {
         return;
      }
      THEME.set(UITheme.getMode());
      PANEL_OPACITY.set(UITheme.panelOpacityPercent());
      HUD_VISIBLE.set(KryptonHudOverlay.isVisible());
      HUD_ANCHOR.set(KryptonHudOverlay.anchor());
      // The getter's value is narrowed to int for the IntValue; values within the 500 to 10000
      // range fit without loss.
      HUD_REFRESH_MS.set((int) KryptonHudOverlay.autoRefreshIntervalMs());
      HUD_SHOW_TOP_MOD.set(KryptonHudOverlay.showTopMod());
      HUD_SHOW_GRAPH.set(KryptonHudOverlay.showGraph());
      HUD_SHOW_LATENCY.set(KryptonHudOverlay.showLatency());
       HUD_BACKGROUND_OPACITY.set(KryptonHudOverlay.backgroundOpacityPercent());
      SPEC.save();
   }
}
