package com.bradero.KryptonHybrid.shared.network.flow;

import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.network.util.AutoFlushUtil;

import java.util.ArrayDeque;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Orchestrates <em>when</em> deferred packets reach the wire, by toggling each player's
 * {@code autoFlush} flag.
 *
 * <ul>
 *   <li><b>Nested window</b> ({@link #openOutermost}/{@link #closeOutermost}) - holds the packets
 *       of one level processing group. Opens by flushing any backlog, closes by re-arming
 *       autoFlush (or scheduling a micro-batch flush when that is enabled).</li>
 *   <li><b>Tick window</b> ({@link #openTick}/{@link #closeTick}) - only active while
 *       {@link KryptonConfig#tickFlushEnabled} is set. Holds the entire tick's packets un-flushed
 *       and releases them at {@link #closeTick}. While it is open, the nested window does
 *       nothing.</li>
 * </ul>
 *
 * Pairing regions ({@link #pairingStart}/{@link #pairingEnd}) save the flag on a per-thread stack
 * so a nested region leaves it as it found it.
 */
public final class FlushWindows {

    private FlushWindows() {}

    /** Per-thread stack of whether each open pairing region turned auto-flush off. */
	private static final ThreadLocal<ArrayDeque<Boolean>> PAIRING =
            ThreadLocal.withInitial(ArrayDeque::new);

    /** Whether the tick-wide window is open. */
    private static volatile boolean tickWindowOpen;

    // ------------------------------------------------------------------ //
    // Tick window (the outer, whole-tick boundary)
    // ------------------------------------------------------------------ //

	public static boolean isTickWindowOpen() {
        return tickWindowOpen;
    }

    /** Hold the tick's packets back: switch every player's sends out of auto-flush so the whole tick's output buffers up unsent. */
	public static void openTick(MinecraftServer server) {
        // Start each tick with a clean pairing stack.
		PAIRING.get().clear();
        // The window only opens when tick flushing is enabled in the config.
        tickWindowOpen = KryptonConfig.tickFlushEnabled;
        // With the config off the flag stays false, so closeTick and the nested windows act as if
        // no tick window exists.
        if (!tickWindowOpen) {
            return;
        }
        // Flush any backlog first, then turn auto-flush off until closeTick.
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Both calls are needed: without the true step, sends still held from earlier would
            // wait until closeTick.
            AutoFlushUtil.setAutoFlush(player, true);
            AutoFlushUtil.setAutoFlush(player, false);
        }
    }

	/** Release the held tick's packets: re-arm auto-flush for every player. */
	public static void closeTick(MinecraftServer server) {
        // This checks the flag, not the config, so a config change mid-tick still closes a window
        // that was opened.
        if (!tickWindowOpen) {
            return;
        }
        // Close the window before re-arming the players.
        tickWindowOpen = false;
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
            AutoFlushUtil.setAutoFlush(player, true);
        }
    }

    // ------------------------------------------------------------------ //
    // Nested window (one in-tick level processing group)
    // ------------------------------------------------------------------ //

	/**
     * Open a group: flush any backlog, then set {@code autoFlush=false} so the group's sends are
     * held until {@link #closeOutermost}. Does nothing while the {@link #openTick tick window} is
     * open, since that already holds these writes.
     */
	public static void openOutermost(ServerLevel level) {
        // Drop any pairing state left over from an earlier window.
		PAIRING.get().clear();
        // The stack is cleared even when the tick window makes the rest of this a no-op.
        if (tickWindowOpen) {
            return;
        }
		for (ServerPlayer player : level.m_6907_()) {
            AutoFlushUtil.setAutoFlush(player, true); // release any prior held sends
            AutoFlushUtil.setAutoFlush(player, false); // hold sends until the group closes
        }
    }

    /**
     * Close the group: either schedule a micro-batch flush for each player or re-arm auto-flush
     * directly. Does nothing while the tick window is open; {@link #closeTick} releases the sends.
     */
	public static void closeOutermost(ServerLevel level) {
        if (tickWindowOpen) {
            return;
        }
		for (ServerPlayer player : level.m_6907_()) {
            // With micro-batching on, the release flushes on the event loop behind the group's
            // writes; it is requested here, so the next window finds auto-flush on.
            if (KryptonConfig.microBatchFlushEnabled) {
                MicroBatchFlusher.scheduleFlush(player);
            } else {
                AutoFlushUtil.setAutoFlush(player, true);
            }
        }
    }

    // ------------------------------------------------------------------ //
    // Pairing regions
    // ------------------------------------------------------------------ //

    /**
     * Open a pairing region. If the player was auto-flushing, turns it off and remembers that on
     * the stack so {@link #pairingEnd} can restore it.
     */
	public static void pairingStart(ServerPlayer player) {
		// Push even when nothing changed, so every start leaves one entry for its end to pop. A
		// nested region finds the flag already off and pushes false, so only the outer end re-arms
		// it.
		boolean wasAutoFlushing = AutoFlushUtil.isAutoFlushing(player);
        if (wasAutoFlushing) {
            AutoFlushUtil.setAutoFlush(player, false);
        }
		PAIRING.get().push(wasAutoFlushing);
    }

    /** Close the pairing region: re-arm auto-flush if {@link #pairingStart} turned it off. */
	public static void pairingEnd(ServerPlayer player) {
        // An empty stack means no matching start on this thread; leave the flag alone.
		ArrayDeque<Boolean> stack = PAIRING.get();
        // Entries are matched last-in-first-out per thread and are not keyed by player, so start
        // and end must run on one thread and nest strictly, across players too. An end after
        // openTick or openOutermost cleared the stack does nothing.
        if (!stack.isEmpty() && stack.pop()) {
            AutoFlushUtil.setAutoFlush(player, true);
        }
    }

}
