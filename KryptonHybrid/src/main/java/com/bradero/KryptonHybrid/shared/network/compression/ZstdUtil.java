package com.bradero.KryptonHybrid.shared.network.compression;

import com.bradero.KryptonHybrid.shared.KryptonConfig;
import com.bradero.KryptonHybrid.shared.KryptonSharedBootstrap;
import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdCompressCtx;
import com.github.luben.zstd.ZstdDecompressCtx;
import com.github.luben.zstd.util.Native;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

/**
 * Zstd contexts and the compression dictionary. Zstd is offered only where zstd-jni's native
 * library loads and the config enables it; the level and the dictionary file (a path relative to
 * the game folder, empty for none) come from the common config. The file is read when first
 * needed, again when the configured path changes, and on {@link #reloadDictionary()}. A
 * dictionary is known by the id in its header, so a file without one (raw content) is not used.
 */
public final class ZstdUtil {

    private static final boolean AVAILABLE = loadNative();

    /** The dictionary read from the configured path; bytes are null and id 0 when there is none. */
    private static volatile Dictionary dictionary;

    private record Dictionary(String path, byte[] bytes, long id) {
    }

    private ZstdUtil() {
    }

    public static ZstdCompressCtx createCompressor() {
        return new ZstdCompressCtx().setLevel(KryptonConfig.zstdLevel);
    }

    public static ZstdDecompressCtx createDecompressor() {
        return new ZstdDecompressCtx();
    }

    public static ZstdDecompressCtx createDictionaryDecompressor(byte[] dictionary) {
        return new ZstdDecompressCtx().loadDict(dictionary);
    }

    /** The loaded dictionary's bytes; throws IllegalStateException when none is loaded. */
    public static byte[] compressionDictionary() {
        byte[] bytes = dictionary().bytes();
        if (bytes == null) {
            throw new IllegalStateException("No zstd dictionary is loaded");
        }
        return bytes;
    }

    /** The loaded dictionary's id, or 0 when none is loaded. */
    public static long getCurrentDictionaryId() {
        return dictionary().id();
    }

    /**
     * The dictionary id this peer can negotiate: negative when zstd is unavailable or disabled, 0
     * when no dictionary is loaded.
     */
    public static long negotiableDictionaryId() {
        if (!AVAILABLE || !KryptonConfig.zstdEnabled) {
            return -1;
        }
        return getCurrentDictionaryId();
    }

    /** Reads the configured dictionary file again and re-advertises this peer's token. */
    public static void reloadDictionary() {
        dictionary = load(configuredPath());
        CompressionNegotiation.refreshToken();
    }

    private static Dictionary dictionary() {
        Dictionary current = dictionary;
        String path = configuredPath();
        if (current == null || !current.path().equals(path)) {
            current = load(path);
            dictionary = current;
        }
        return current;
    }

    private static String configuredPath() {
        String path = KryptonConfig.zstdDictionaryPath;
        return path == null ? "" : path.trim();
    }

    private static Dictionary load(String path) {
        if (path.isEmpty() || !AVAILABLE) {
            return new Dictionary(path, null, 0);
        }
        try {
            byte[] bytes = Files.readAllBytes(Path.of(path));
            long id = Zstd.getDictIdFromDict(bytes);
            if (id == 0) {
                KryptonSharedBootstrap.LOGGER.warn("{} is not a zstd dictionary with an id; no dictionary is used", path);
                return new Dictionary(path, null, 0);
            }
            KryptonSharedBootstrap.LOGGER.info("Loaded zstd dictionary {} (id {})", path, id);
            return new Dictionary(path, bytes, id);
        } catch (IOException | InvalidPathException e) {
            KryptonSharedBootstrap.LOGGER.warn("Cannot read zstd dictionary {}; no dictionary is used: {}", path, e.toString());
            return new Dictionary(path, null, 0);
        }
    }

    private static boolean loadNative() {
        try {
            Native.load();
            return true;
        } catch (LinkageError | RuntimeException e) {
            KryptonSharedBootstrap.LOGGER.warn("Zstd is unavailable, connections use zlib: {}", e.toString());
            return false;
        }
    }
}
