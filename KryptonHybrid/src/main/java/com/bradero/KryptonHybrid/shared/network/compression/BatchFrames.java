package com.bradero.KryptonHybrid.shared.network.compression;

/**
 * Shared limits for the batch frame container format. Decoders must enforce these bounds before
 * allocating - they are the memory cap for a hostile or out-of-sync batch.
 */
public final class BatchFrames {

    /** Hard cap on the packet count of one batch. */
    public static final int MAX_PACKETS = 4096;

    /** Hard cap on the decompressed size of one batch, 1 MiB. */
    public static final int MAX_BATCH_BYTES = 1024 * 1024;

    /**
     * Holds constants only and is never instantiated.
     */
    private BatchFrames() {
    }
}
