/*
 * Carries config edits as text pairs of path and value. write sends the count and then each pair's
 * two strings, and read takes them back in the same order.
 */
package com.bradero.KryptonHybrid.shared.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Changes to the server's config, each a value path and its new value as text. */
public record ServerConfigUpdatePayload(List<Change> changes) {
    public record Change(String path, String value) {
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(this.changes.size());
        for (Change change : this.changes) {
            buf.m_130070_(change.path());
            buf.m_130070_(change.value());
        }
    }

    public static ServerConfigUpdatePayload read(FriendlyByteBuf buf) {
        List<Change> changes = new ArrayList<>();
        // A count of zero or below gives an empty list.
        for (int count = buf.m_130242_(); count > 0; count--) {
            // Arguments are evaluated left to right, so the path is read before the value.
            changes.add(new Change(buf.m_130277_(), buf.m_130277_()));
        }
        return new ServerConfigUpdatePayload(changes);
    }
}
