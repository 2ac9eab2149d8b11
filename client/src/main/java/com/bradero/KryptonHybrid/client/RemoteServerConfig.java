/*
 * Keeps the client's copy of the server config. request() sends the request payload, and accept()
 * rebuilds the local values and secret markers from the snapshot, with each entry parsed against
 * its spec default. submit() writes changes into that local copy first and then sends them as an
 * update payload. All state is static and shared by the config screens. The version counter goes
 * up on every snapshot and on every clear.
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

public final class RemoteServerConfig {
    public static final int PERMISSION_LEVEL = 4;
    /**
     * Parsed values keyed by config path; preview and submit also edit them before the server
     * answers.
     */
    private static final Map<String, Object> VALUES = new HashMap<>();
    /**
     * Paths of secret entries that currently have a value, so a screen can show them as set
     * without holding the secret.
     */
    private static final Set<String> SECRETS_SET = new HashSet<>();
    private static boolean loaded;
    private static boolean waiting;
    private static String error = "";
    /**
     * A screen can compare this with the number it last saw to know when to rebuild its fields.
     */
    private static long version;

    private RemoteServerConfig() {
    }

    public static boolean available() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.m_91403_() != null && minecraft.f_91074_ != null
                && !minecraft.m_91403_().m_104910_().m_129531_() && minecraft.f_91074_.m_20310_(PERMISSION_LEVEL);
    }

    /** Asks the server for a fresh snapshot. No-op when we are not connected. */
    public static void request() {
        if (Minecraft.m_91087_().m_91403_() == null) {
            return;
        }
        // Cleared again only when a snapshot reaches accept or clear runs.
        waiting = true;
        KryptonHybrid.NETWORK.sendToServer(ServerConfigRequestPayload.INSTANCE);
    }

    static void accept(ServerConfigSnapshotPayload payload) {
        waiting = false;
        error = payload.error();
        // A snapshot that forbids editing keeps the old values but marks them as not loaded.
        if (payload.canEdit()) {
            VALUES.clear();
            SECRETS_SET.clear();
            for (ServerConfigSnapshotPayload.Entry entry : payload.entries()) {
                // Entries whose path is not a value in the local spec are skipped.
                if (!(KryptonForgeConfig.SPEC.getSpec().get(entry.path()) instanceof ForgeConfigSpec.ValueSpec spec)) {
                    continue;
                }
                // The spec default serves as the type template; a null parse result leaves the
                // path absent.
                Object parsed = ConfigValueCodec.parse(spec.getDefault(), entry.value());
                if (parsed != null) {
                    VALUES.put(entry.path(), parsed);
                }
                // The entry's hasValue flag, not its value text, decides whether a secret counts
                // as set.
                if (ConfigValueCodec.isSecret(entry.path()) && entry.hasValue()) {
                    SECRETS_SET.add(entry.path());
                }
            }
            loaded = true;
        } else {
            loaded = false;
        }
        version++;
    }

    /** Drops all remote state. */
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

    public static boolean secretIsSet(String path) {
        return SECRETS_SET.contains(path);
    }

    /** Moves the local view only, without sending anything to the server. */
    public static void preview(String path, Object value) {
        VALUES.put(path, value);
    }

    public static void submit(String path, Object value) {
        // Map.of throws on a null path or value.
        submit(Map.of(path, value));
    }

    /**
     * Sends a set of changes to the server; the local view is updated optimistically.
     */
    public static void submit(Map<String, Object> changes) {
        if (changes.isEmpty()) {
            return;
        }
        List<ServerConfigUpdatePayload.Change> list = new ArrayList<>();
        for (var change : changes.entrySet()) {
            VALUES.put(change.getKey(), change.getValue());
            if (ConfigValueCodec.isSecret(change.getKey())) {
                // Empty text clears the secret marker; any other value, including null, which
                // String.valueOf renders as "null", marks it set.
                if (String.valueOf(change.getValue()).isEmpty()) {
                    SECRETS_SET.remove(change.getKey());
                } else {
                    SECRETS_SET.add(change.getKey());
                }
            }
            list.add(new ServerConfigUpdatePayload.Change(
                    change.getKey(), ConfigValueCodec.format(change.getValue())));
        }
        // Clears the previous error before the server reports on this update.
        error = "";
        waiting = true;
        KryptonHybrid.NETWORK.sendToServer(new ServerConfigUpdatePayload(list));
    }
}
