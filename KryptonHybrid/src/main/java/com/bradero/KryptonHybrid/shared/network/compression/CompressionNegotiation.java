package com.bradero.KryptonHybrid.shared.network.compression;

import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.KryptonSharedBootstrap;
import com.bradero.KryptonHybrid.shared.ProxyMode;

import java.lang.reflect.Field;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.ConnectionData;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.NetworkInstance;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.event.EventNetworkChannel;

/**
 * Advertises this peer's compression capability as the version token of a handshake network
 * channel: {@code zlib} when zstd is unavailable or disabled, {@code zstd} plus the dictionary id
 * otherwise. The channel accepts any peer version; zstd is only used on a connection when the
 * peer advertised exactly the same token as this peer.
 *
 * <p>The token can change while the game runs: {@link #refreshToken()} rewrites the live token
 * in place.
 */
public final class CompressionNegotiation {

    /**
     * Tokens are only compared when both peers register this same channel name.
     */
    public static final ResourceLocation CHANNEL = new ResourceLocation("krypton_hybrid", "compression");

    private static final String ZLIB_TOKEN = "zlib";
    private static final String ZSTD_TOKEN_PREFIX = "zstd;dict=";

    /**
     * Capability marker advertised with a non-zero dictionary id: a peer without it must
     * negotiate zlib with this peer.
     */
    private static final String DICT_FRAMES = ";frames=split";

    /**
     * Capability marker for batch frames: batching is only used on connections where both peers
     * advertise it.
     */
    private static final String BATCH_FRAMES = ";batch";

    /** The token this peer advertised to the channel. */
    private static volatile String advertised = ZLIB_TOKEN;

    /** The live channel. Updating its version requires reflection. */
    private static volatile NetworkInstance channel;
    /**
     * Set before channel, which is volatile, so any thread that sees a non-null channel also sees
     * this field.
     */
    private static Field versionField;

    private CompressionNegotiation() {
    }

    public static void register() {
        // Both acceptance predicates return true, so the token only picks the codec and never
        // rejects a join.
        EventNetworkChannel created = NetworkRegistry.newEventChannel(
                CHANNEL,
                CompressionNegotiation::computeAndAdvertise,
                peer -> true,
                peer -> true);
        // Reaches private Forge fields. On failure channel stays null and refreshToken does
        // nothing.
        try {
            Field instanceField = EventNetworkChannel.class.getDeclaredField("instance");
            instanceField.setAccessible(true);
            Field version = NetworkInstance.class.getDeclaredField("networkProtocolVersion");
            version.setAccessible(true);

            versionField = version;
            channel = (NetworkInstance) instanceField.get(created);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Without the instance in reach the token cannot be updated at runtime, so compression
            // config changes would keep negotiating as before - degrade rather than break the join.
            KryptonSharedBootstrap.LOGGER.warn(
                    "Cannot update the compression negotiation token; compression config changes will not be negotiated: {}", e.toString());
        }
    }

    /** The channel's version source: computes the current token and records it as advertised. */
    private static String computeAndAdvertise() {
        String token = localToken();
        // Records the token actually handed out, so negotiation compares against what the peer
        // received.
        advertised = token;
        return token;
    }

    /**
     * Re-advertises this peer's compression token by rewriting the live channel version. If the
     * update fails, runtime updates are given up.
     */
    public static synchronized void refreshToken() {
        // Null after a failed register or a failed earlier update.
        NetworkInstance instance = channel;
        if (instance == null) {
            return;
        }
        String token = localToken();
        try {
            // Synchronized so concurrent refreshes cannot interleave the field write and the
            // advertised update.
            versionField.set(instance, token);
            advertised = token;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Never rethrow; give up on runtime updates instead.
            channel = null;
            KryptonSharedBootstrap.LOGGER.warn(
                    "Cannot update the compression negotiation token: {}", e.toString());
        }
    }

    /** The token this peer advertises for the current config and dictionary. */
    static String localToken() {
        // Proxy mode connections always negotiate zlib, like an unavailable zstd.
        if (KryptonConfig.proxyMode != ProxyMode.NONE) {
            return ZLIB_TOKEN;
        }
        long dictId = ZstdUtil.negotiableDictionaryId();
        // A negative id means zstd is unavailable or disabled.
        if (dictId < 0) {
            return ZLIB_TOKEN;
        }
        // Example: dictionary 0 gives "zstd;dict=0;batch", and dictionary 42 gives
        // "zstd;dict=42;frames=split;batch".
        return (dictId == 0 ? ZSTD_TOKEN_PREFIX + '0' : ZSTD_TOKEN_PREFIX + dictId + DICT_FRAMES) + BATCH_FRAMES;
    }

    public static boolean shouldUseZstd(Connection connection) {
        return agreedZstdToken(connection) != null;
    }

    public static boolean supportsBatchFrames(Connection connection) {
        String agreed = agreedZstdToken(connection);
        // endsWith works because localToken always places BATCH_FRAMES last.
        return agreed != null && agreed.endsWith(BATCH_FRAMES);
    }

    /**
     * The zstd token both peers agreed on, or null when the connection negotiated zlib. Derived
     * from the Forge connection data, which is stored per connection.
     */
    private static String agreedZstdToken(Connection connection) {
        String local = advertised;
        if (!local.startsWith(ZSTD_TOKEN_PREFIX)) {
            return null;
        }
        ConnectionData data = NetworkHooks.getConnectionData(connection);
        if (data == null) {
            return null; // no connection data - stay safe and use zlib
        }
        // Exact match only: any differing dictionary id or marker, or a peer without this channel,
        // means zlib.
        return local.equals(data.getChannels().get(CHANNEL)) ? local : null;
    }

    public static String describe(Connection connection) {
        ConnectionData data = NetworkHooks.getConnectionData(connection);
        String peer = (data == null ? "no connection data" : data.getChannels().get(CHANNEL));
        return "local=" + advertised + ", peer=" + peer;
    }

    /** The advertised dictionary id, or 0 when this peer advertises zlib. */
    public static long advertisedDictionaryId() {
        // Also 0 for zlib, so this cannot tell zlib apart from dictionary 0.
        String token = advertised;
        if (!token.startsWith(ZSTD_TOKEN_PREFIX)) {
            return 0;
        }
        String rest = token.substring(ZSTD_TOKEN_PREFIX.length());
        int end = rest.indexOf(';');
        // Example: "zstd;dict=42;frames=split;batch" leaves "42;frames=split;batch" and yields 42.
        // advertised is only ever a localToken result, so the id part is numeric.
        return Long.parseLong(end < 0 ? rest : rest.substring(0, end));
    }
}
