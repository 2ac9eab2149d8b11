/*
 * Serves the server half of a config view-and-edit exchange. snapshot walks the live
 * ForgeConfigSpec value tree into flat dotted-path entries and hides the value of any path
 * containing "secret". apply parses, validates and sets the requested changes. Both methods check
 * mayEdit first, and a rejected player gets a no_permission result instead of data. apply keeps
 * going past bad entries and remembers only the first error code. Only when at least one value
 * actually changed does it rebake the config, invalidate the MOTD cache, reload the Zstd
 * dictionary and save the file.
 */
package com.bradero.KryptonHybrid.shared.network.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.bradero.KryptonHybrid.KryptonForgeConfig;
import com.bradero.KryptonHybrid.shared.KryptonSharedBootstrap;
import com.bradero.KryptonHybrid.shared.network.compression.ZstdUtil;
import com.bradero.KryptonHybrid.shared.network.payload.ServerConfigSnapshotPayload;
import com.bradero.KryptonHybrid.shared.network.payload.ServerConfigUpdatePayload;
import com.bradero.KryptonHybrid.shared.network.security.MotdCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.ForgeConfigSpec;

/** Server side of the permission-gated (op level 2) server-config fetch/edit flow. */
public final class ServerConfigSync {
	public static final int PERMISSION_LEVEL = 2;
	public static final String ERROR_NO_PERMISSION = "no_permission";
	public static final String ERROR_UNKNOWN_KEY = "unknown_key";
	public static final String ERROR_INVALID_VALUE = "invalid_value";

	private ServerConfigSync() {
	}

	public static boolean mayEdit(ServerPlayer player) {
		return player.m_20310_(PERMISSION_LEVEL);
	}

	public static ServerConfigSnapshotPayload snapshot(ServerPlayer player, String error) {
		if (!mayEdit(player))
			return new ServerConfigSnapshotPayload(false, ERROR_NO_PERMISSION, List.of());
		List<ServerConfigSnapshotPayload.Entry> entries = new ArrayList<>();
		collect(KryptonForgeConfig.SPEC.getValues(), "", entries);
		// A null error becomes "" so the payload always carries a non-null string.
		return new ServerConfigSnapshotPayload(true, error == null ? "" : error, entries);
	}

	/** Flattens the live config tree into dotted leaf paths. */
	private static void collect(UnmodifiableConfig values, String prefix, List<ServerConfigSnapshotPayload.Entry> out) {
		for (Map.Entry<String, Object> e : values.valueMap().entrySet()) {
			// Example: key "port" inside section "network" yields "network.port"; top-level keys
			// get no leading dot.
			String path = prefix.isEmpty() ? e.getKey() : prefix + "." + e.getKey();
			if (e.getValue() instanceof UnmodifiableConfig section) {
				collect(section, path, out);
			} else if (e.getValue() instanceof ForgeConfigSpec.ConfigValue<?> value) {
				Object current = value.get();
				// Secret entries send an empty value, and the flag is true only when the stored
				// value's string form is non-empty.
				if (ConfigValueCodec.isSecret(path))
					// Write-only: tell the client whether a secret is saved, never reveal it.
					out.add(new ServerConfigSnapshotPayload.Entry(path, "", !String.valueOf(current).isEmpty()));
				else
					out.add(new ServerConfigSnapshotPayload.Entry(path, ConfigValueCodec.format(current), true));
			}
		}
	}

	/**
	 * Applies the changes and saves the file if anything changed. Values are validated
	 * against their spec.
	 *
	 * @return the first error, or {@code null} when everything applied
	 */
	public static String apply(ServerPlayer player, List<ServerConfigUpdatePayload.Change> changes) {
		if (!mayEdit(player))
			return ERROR_NO_PERMISSION;
		ForgeConfigSpec spec = KryptonForgeConfig.SPEC;
		String error = null;
		boolean changed = false;
		for (ServerConfigUpdatePayload.Change change : changes) {
			// A change applies only when its path resolves to a leaf in both the spec tree and the
			// live value tree; otherwise it counts as unknown_key.
			Object specEntry = spec.getSpec().get(change.path());
			Object valueEntry = spec.getValues().get(change.path());
			if (!(specEntry instanceof ForgeConfigSpec.ValueSpec valueSpec)
					|| !(valueEntry instanceof ForgeConfigSpec.ConfigValue<?> configValue)) {
				// Only the first error is kept, and the remaining changes are still processed.
				error = error == null ? ERROR_UNKNOWN_KEY : error;
				continue;
			}
			// Parsing follows the default's type, so "5" against an Integer default gives 5 while
			// "abc" gives null; test then applies the spec's own validation.
			Object parsed = ConfigValueCodec.parse(valueSpec.getDefault(), change.value());
			if (parsed == null || !valueSpec.test(parsed)) {
				error = error == null ? ERROR_INVALID_VALUE : error;
				continue;
			}
			Object old = configValue.get();
			// Equal values are skipped, so resubmitting unchanged values neither logs nor saves.
			if (Objects.equals(old, parsed))
				continue;
			((ForgeConfigSpec.ConfigValue) configValue).set(parsed);
			changed = true;
			boolean secret = ConfigValueCodec.isSecret(change.path());
			// For secret paths, both the old and the new value are logged as ***.
			KryptonSharedBootstrap.LOGGER.info(
					"[Krypton] {} changed server config {}: {} -> {}",
					player.m_36316_().getName(),
					change.path(),
					secret ? "***" : ConfigValueCodec.format(old),
					secret ? "***" : ConfigValueCodec.format(parsed));
		}
		if (changed) {
			// The rebake, cache refresh and save run once per call rather than once per change.
			KryptonForgeConfig.INSTANCE.bake();
			MotdCache.invalidate();
			ZstdUtil.reloadDictionary();
			spec.save();
		}
		return error;
	}
}
