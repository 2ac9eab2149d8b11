package com.bradero.KryptonHybrid.shared.network.payload;

import net.minecraft.network.FriendlyByteBuf;

/** The client asks for the server's config; the answer is a {@link ServerConfigSnapshotPayload}. It carries no data. */
public record ServerConfigRequestPayload() {
    public static final ServerConfigRequestPayload INSTANCE = new ServerConfigRequestPayload();

    public void write(FriendlyByteBuf buf) {
    }

    public static ServerConfigRequestPayload read(FriendlyByteBuf buf) {
        return INSTANCE;
    }
}
