package com.bradero.KryptonHybrid.shared.misc;

/**
 * User events fired through a connection's pipeline when the mod changes its compression or
 * encryption handlers.
 */
public enum KryptonPipelineEvent {
    COMPRESSION_ENABLED,
    COMPRESSION_DISABLED,
    COMPRESSION_THRESHOLD_UPDATED,
    ENCRYPTION_ENABLED
}
