package com.bradero.KryptonHybrid.shared.network.payload;

import net.minecraft.network.FriendlyByteBuf;

/** The client asks the server for a {@link StatsSnapshotPayload}. It carries no data. */
public record StatsRequestPayload() {
    public static final StatsRequestPayload INSTANCE = new StatsRequestPayload();

    public void write(FriendlyByteBuf buf) {
    }

    public static StatsRequestPayload read(FriendlyByteBuf buf) {
        return INSTANCE;
    }
}
