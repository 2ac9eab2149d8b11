/*
 * Gives chunks a change stamp, and next() draws increasing values from one shared atomic counter.
 */
package com.bradero.KryptonHybrid.shared.network.chunk;

import java.util.concurrent.atomic.AtomicLong;

public interface ChunkChangeStamp {

	AtomicLong COUNTER = new AtomicLong();

	static long next() {
		return COUNTER.incrementAndGet();
	}

	long krypton$changeStamp();

	void krypton$markChanged();
}
