package com.bradero.KryptonHybrid.shared.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The server's config as text, one entry per value path. A player without permission gets
 * canEdit false and no entries; a secret is sent as an empty value with hasValue telling whether it
 * is set.
 */
public record ServerConfigSnapshotPayload(boolean canEdit, String error, List<Entry> entries) {
    public record Entry(String path, String value, boolean hasValue) {
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(this.canEdit);
        buf.m_130070_(this.error);
        buf.m_130130_(this.entries.size());
        for (Entry entry : this.entries) {
            buf.m_130070_(entry.path());
            buf.m_130070_(entry.value());
            buf.writeBoolean(entry.hasValue());
        }
    }

    public static ServerConfigSnapshotPayload read(FriendlyByteBuf buf) {
        boolean canEdit = buf.readBoolean();
        String error = buf.m_130277_();
        List<Entry> entries = new ArrayList<>();
        for (int count = buf.m_130242_(); count > 0; count--) {
            entries.add(new Entry(buf.m_130277_(), buf.m_130277_(), buf.readBoolean()));
        }
        return new ServerConfigSnapshotPayload(canEdit, error, entries);
    }
}
