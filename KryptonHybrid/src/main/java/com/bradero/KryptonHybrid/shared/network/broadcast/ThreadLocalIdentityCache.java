/*
 * Keeps a per-thread identity map whose entries last only until the shared static tick advances.
 * map() clears a thread's map lazily, on its first access after nextTick(). Keys match by
 * reference, not equals. Hit and miss counts are summed across threads in LongAdders. When the
 * cache is disabled, get returns null without counting and put stores nothing.
 */
package com.bradero.KryptonHybrid.shared.network.broadcast;

import java.util.IdentityHashMap;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

final class ThreadLocalIdentityCache<V> {

	private static final class Holder<V> {
		final IdentityHashMap<Object, V> map = new IdentityHashMap<>();
		long tick;
	}

	private static volatile long tick;

	private final ThreadLocal<Holder<V>> tl = ThreadLocal.withInitial(Holder::new);
	private final int maxEntries;
	private final BooleanSupplier enabled;
	private final LongAdder hits = new LongAdder();
	private final LongAdder misses = new LongAdder();

	ThreadLocalIdentityCache(int maxEntries, BooleanSupplier enabled) {
		this.maxEntries = maxEntries;
		this.enabled = enabled;
	}

	static void nextTick() {
		tick++;
	}

	private IdentityHashMap<Object, V> map() {
		Holder<V> h = tl.get();
		long t = tick;
		// Entries from an earlier tick are stale; drop them.
		if (h.tick != t) {
			h.map.clear();
			h.tick = t;
		}
		return h.map;
	}

	V get(final Object key, final Predicate<V> usable) {
		if (!this.enabled.getAsBoolean()) return null;
		V v = map().get(key);
		// An entry the caller cannot use counts as a miss.
		if (v != null && usable.test(v)) hits.increment(); else { misses.increment(); v = null; }
		return v;
	}

	void put(final Object key, final V value) {
		if (!this.enabled.getAsBoolean()) return;
		IdentityHashMap<Object, V> m = map();
		// A full map is wiped rather than trimmed one entry at a time. With 64 entries, the 65th
		// put empties the map and leaves only itself.
		if (m.size() >= this.maxEntries) m.clear();
		m.put(key, value);
	}

	void clear() {
		// Clears only the calling thread's map and leaves its tick as it was.
		tl.get().map.clear();
	}

	long hits() {
		return hits.sum();
	}

	long misses() {
		return misses.sum();
	}

	void resetCounters() {
		hits.reset();
		misses.reset();
	}
}
