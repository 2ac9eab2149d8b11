package com.bradero.KryptonHybrid.shared;

/**
 * The settings the networking code reads. KryptonForgeConfig.bake() copies the common config file
 * into these fields; until then they hold the defaults below. The shared compression cache and
 * the chunk fields have no setting in this version: only classes it does not reach read them.
 */
public final class KryptonConfig {
	// Compression.
	public static boolean zstdEnabled = true;
	public static int zstdLevel = 3;
	/** Path of a zstd dictionary file; empty means no dictionary. */
	public static String zstdDictionaryPath = "";
	public static boolean broadcastCompressedCacheEnabled = true;

	// Flushing.
	public static boolean tickFlushEnabled = true;
	public static boolean microBatchFlushEnabled = true;
	public static boolean packetCoalescingEnabled = true;

	// Entities.
	public static boolean motionDeltaEnabled = true;
	/** In velocity packet units (1/8000 block per tick) per axis. */
	public static int motionDeltaThreshold = 8;

	// Block entities.
	public static boolean blockEntityDeltaEnabled = true;

	// Chunks kept on the client after they leave the view range.
	public static boolean dccEnabled = true;
	public static int dccSizeLimit = 256;
	public static int dccTimeoutSeconds = 60;

	public static ProxyMode proxyMode = ProxyMode.NONE;

	private KryptonConfig() {
	}
}
