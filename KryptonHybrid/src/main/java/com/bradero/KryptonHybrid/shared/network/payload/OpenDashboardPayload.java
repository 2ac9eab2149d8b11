package com.bradero.KryptonHybrid.shared.network.payload;

import net.minecraft.network.FriendlyByteBuf;

/** The server asks the client to show the traffic dashboard. It carries no data. */
public record OpenDashboardPayload() {
    public static final OpenDashboardPayload INSTANCE = new OpenDashboardPayload();

    public void write(FriendlyByteBuf buf) {
    }

    public static OpenDashboardPayload read(FriendlyByteBuf buf) {
        return INSTANCE;
    }
}
