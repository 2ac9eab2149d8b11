package com.bradero.KryptonHybrid.shared;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Holds the logger the shared (client and server) code writes to. */
public final class KryptonSharedBootstrap {
	public static final Logger LOGGER = LoggerFactory.getLogger("krypton_hybrid");

	private KryptonSharedBootstrap() {
	}
}
