/*
 * Holds a client copy of the server's live config values. request() asks the server for a
 * snapshot, and accept() fills VALUES, typing each entry by its default in the local
 * KryptonForgeConfig spec. submit() updates the local copy at once and sends all changes in one
 * update packet. version grows on each snapshot, clear and accept so UI code can notice new data.
 */
package com.bradero.KryptonHybrid.client;

import com.bradero.KryptonHybrid.KryptonForgeConfig;
import com.bradero.KryptonHybrid.KryptonHybrid;
import com.bradero.KryptonHybrid.shared.network.config.ConfigValueCodec;
import com.bradero.KryptonHybrid.shared.network.payload.ServerConfigRequestPayload;
import com.bradero.KryptonHybrid.shared.network.payload.ServerConfigSnapshotPayload;
import com.bradero.KryptonHybrid.shared.network.payload.ServerConfigUpdatePayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-side view of the server's live config, requested over the network. Submitted values are
 * sent to the server in one update packet.
 */
public final class RemoteServerConfig {

   /** Permission level a player needs to edit the server config. */
   public static final int PERMISSION_LEVEL = 2;

   /**
    * Config path to typed value, parsed against the local spec's default for that path.
    */
   private static final Map<String, Object> VALUES = new HashMap<>();
   /**
    * Paths of secret entries that the server reports as holding a value.
    */
   private static final Set<String> SECRETS_SET = new HashSet<>();
   private static boolean loaded;
   private static boolean waiting;
   private static String error = "";
   private static long version;

   private RemoteServerConfig() {
   }

   /** True on a non-local connection for a player with {@link #PERMISSION_LEVEL}; false in singleplayer. */
   public static boolean available() {
      Minecraft minecraft = Minecraft.m_91087_();
      return minecraft.m_91403_() != null && minecraft.f_91074_ != null
              && !minecraft.m_91403_().m_6198_().m_129531_()
              && minecraft.f_91074_.m_20310_(PERMISSION_LEVEL);
   }

   public static void request() {
      if (Minecraft.m_91087_().m_91403_() == null) {
         return;
      }
      // Stays true until accept() or clear() runs.
      waiting = true;
      KryptonHybrid.NETWORK.sendToServer(ServerConfigRequestPayload.INSTANCE);
   }

   static void accept(ServerConfigSnapshotPayload payload) {
      waiting = false;
      error = payload.error();
      // Without edit rights the old VALUES stay in place but loaded becomes false.
      if (payload.canEdit()) {
         VALUES.clear();
         SECRETS_SET.clear();
         for (ServerConfigSnapshotPayload.Entry entry : payload.entries()) {
            // Entries whose path is not a value in the local spec are skipped.
            if (KryptonForgeConfig.SPEC.getSpec().get(entry.path()) instanceof ForgeConfigSpec.ValueSpec spec) {
               Object value = ConfigValueCodec.parse(spec.getDefault(), entry.value());
               // A value that fails to parse leaves no entry, yet a secret with a value is still
               // flagged below.
               if (value != null) {
                  VALUES.put(entry.path(), value);
               }
               if (ConfigValueCodec.isSecret(entry.path()) && entry.hasValue()) {
                  SECRETS_SET.add(entry.path());
               }
            }
         }
         loaded = true;
      } else {
         loaded = false;
      }
      // Bumped for every snapshot, including one that carries an error or denies editing.
      version++;
   }

   static void clear() {
      VALUES.clear();
      SECRETS_SET.clear();
      loaded = false;
      waiting = false;
      error = "";
      version++;
   }

   public static boolean loaded() {
      return loaded;
   }

   public static boolean waiting() {
      return waiting;
   }

   public static String error() {
      return error;
   }

   public static long version() {
      return version;
   }

   public static Object value(String path) {
      return VALUES.get(path);
   }

   /** True when a secret holds a value on the server. */
   public static boolean secretIsSet(String path) {
      return SECRETS_SET.contains(path);
   }

   /** Updates the locally held value without sending it to the server. */
   public static void preview(String path, Object value) {
      // Only local; the next accepted snapshot replaces it.
      VALUES.put(path, value);
   }

   /** Submits a single value. */
   public static void submit(String path, Object value) {
      submit(Map.of(path, value));
   }

   /** Submits the given changes (path to typed runtime value) in one packet. */
   public static void submit(Map<String, Object> changes) {
      // An empty map sends nothing and leaves error and waiting unchanged.
      if (changes.isEmpty()) {
         return;
      }
      List<ServerConfigUpdatePayload.Change> out = new ArrayList<>();
      for (Map.Entry<String, Object> change : changes.entrySet()) {
         // The local copy changes before the server confirms the change.
         VALUES.put(change.getKey(), change.getValue());
         if (ConfigValueCodec.isSecret(change.getKey())) {
            // An empty string clears the secret's flag; any other value sets it.
            if (String.valueOf(change.getValue()).isEmpty()) {
               SECRETS_SET.remove(change.getKey());
            } else {
               SECRETS_SET.add(change.getKey());
            }
         }
         out.add(new ServerConfigUpdatePayload.Change(change.getKey(), ConfigValueCodec.format(change.getValue())));
      }
      // Resets the error and marks the client as waiting for the server's reply.
      error = "";
      waiting = true;
      KryptonHybrid.NETWORK.sendToServer(new ServerConfigUpdatePayload(out));
   }
}
