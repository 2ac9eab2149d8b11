// Part of the stand-in host: loads the mod the way Forge does (the host's own loader, not Forge's).
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Reads the one META-INF/mods.toml on the classpath, constructs the class marked {@code @Mod} with
 * that mod id, loads its COMMON and CLIENT configs from {@code config/} under the game folder, and
 * posts the config, setup and client init events on the mod's bus.
 */
public final class ModLoading {
    private static final String MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;";

    private final ModLoadingContext context;
    private final Object mod;
    private final List<KeyMapping> keyMappings;

    private ModLoading(ModLoadingContext context, Object mod, List<KeyMapping> keyMappings) {
        this.context = context;
        this.mod = mod;
        this.keyMappings = keyMappings;
    }

    public static ModLoading load(Path gameDir) throws IOException, ReflectiveOperationException {
        ClassLoader loader = ModLoading.class.getClassLoader();
        List<URL> found = Collections.list(loader.getResources("META-INF/mods.toml"));
        if (found.size() != 1) {
            throw new IllegalStateException("Expected one META-INF/mods.toml on the classpath, found " + found);
        }
        URL modsToml = found.get(0);
        String modId = readModId(modsToml);
        String className = findModClass(modsToml, modId);

        IEventBus modBus = new EventBus();
        ModLoadingContext context = new ModLoadingContext(modId, modBus);
        Object mod = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();

        Path configDir = Files.createDirectories(gameDir.resolve("config"));
        for (ModConfig.Type type : List.of(ModConfig.Type.COMMON, ModConfig.Type.CLIENT)) {
            ModConfig config = context.getConfig(type);
            if (config != null) {
                config.load(configDir);
                modBus.post(new ModConfigEvent.Loading(config));
            }
        }
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        // Client init, after setup: the controls list and the HUD take what the mod registers.
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
        modBus.post(overlays);
        Minecraft.setOverlays(overlays.overlays());
        return new ModLoading(context, mod, keys.keyMappings());
    }

    public String modId() {
        return context.getModId();
    }

    /** The constructed {@code @Mod} instance. */
    public Object mod() {
        return mod;
    }

    public IEventBus modEventBus() {
        return context.getModEventBus();
    }

    /** The key mappings the mod registered for the controls list. */
    public List<KeyMapping> keyMappings() {
        return keyMappings;
    }

    /** The registered config of this type, or null. */
    public ModConfig config(ModConfig.Type type) {
        return context.getConfig(type);
    }

    /** Reads a config file again after it changed on disk, then posts ModConfigEvent.Reloading. */
    public void reload(ModConfig.Type type) {
        ModConfig config = context.getConfig(type);
        if (config == null) {
            throw new IllegalArgumentException(modId() + " has no " + type.extension() + " config");
        }
        config.reload();
        context.getModEventBus().post(new ModConfigEvent.Reloading(config));
    }

    /** A new instance of the extension the mod registered for this point (the config screen factory), or null. */
    public <T> T extensionPoint(Class<T> point) {
        return context.getExtensionPoint(point);
    }

    private static String readModId(URL modsToml) throws IOException {
        try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            List<Config> mods = new TomlParser().parse(reader).get("mods");
            if (mods == null || mods.size() != 1) {
                throw new IllegalStateException(modsToml + " must list exactly one [[mods]] entry");
            }
            return mods.get(0).get("modId");
        }
    }

    /** Scans the folder or jar that holds the mods.toml for the class annotated {@code @Mod(modId)}. */
    private static String findModClass(URL modsToml, String modId) throws IOException {
        String url = modsToml.toString();
        try (FileSystem jar = url.startsWith("jar:")
                ? FileSystems.newFileSystem(Path.of(URI.create(url.substring(4, url.indexOf("!/")))))
                : null) {
            Path root = jar != null ? jar.getPath("/") : Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = annotatedClass(Files.readAllBytes(file), modId);
                    if (name != null) {
                        return name;
                    }
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException("Cannot locate " + url, e);
        }
        throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") next to " + url);
    }

    private static String annotatedClass(byte[] bytes, String modId) {
        ClassReader reader = new ClassReader(bytes);
        String[] found = new String[1];
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!MOD_DESCRIPTOR.equals(descriptor)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("value".equals(name) && modId.equals(value)) {
                            found[0] = reader.getClassName().replace('/', '.');
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }
}
