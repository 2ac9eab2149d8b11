// Stand-in for Forge 1.19.2's ModLoadingContext (test host; not Forge's code).
package net.minecraftforge.fml;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

/** What the mod being loaded registers: its configs and extension points. */
public class ModLoadingContext {
    private static volatile ModLoadingContext active;

    private final String modId;
    private final IEventBus modEventBus;
    private final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    /** Host side: the context of a mod about to be constructed; {@link #get()} returns it from now on. */
    public ModLoadingContext(String modId, IEventBus modEventBus) {
        this.modId = modId;
        this.modEventBus = modEventBus;
        active = this;
    }

    public static ModLoadingContext get() {
        if (active == null) {
            throw new IllegalStateException("No mod is being loaded");
        }
        return active;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        if (configs.putIfAbsent(type, new ModConfig(type, spec, modId)) != null) {
            throw new IllegalStateException(modId + " registered a second " + type.extension() + " config");
        }
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    /** Host side. */
    public String getModId() {
        return modId;
    }

    /** Host side. */
    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /** Host side: the config registered for this type, or null. */
    public ModConfig getConfig(ModConfig.Type type) {
        return configs.get(type);
    }

    /** Host side: a new instance of the registered extension, or null when none is registered. */
    public <T> T getExtensionPoint(Class<T> point) {
        Supplier<?> extension = extensionPoints.get(point);
        return extension == null ? null : point.cast(extension.get());
    }
}
