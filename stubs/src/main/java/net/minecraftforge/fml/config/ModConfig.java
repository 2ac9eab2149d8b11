// Stand-in for Forge 1.19.2's ModConfig (test host; not Forge's code).
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

/** One registered config of a mod and the TOML file it lives in. */
public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    static {
        // The TOML parser makes its tables with night-config's default maps; without this they
        // lose the file's order on every reload.
        Config.setInsertionOrderPreserved(true);
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private CommentedFileConfig file;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }

    /** Host side: opens (or creates) the file in the given folder and attaches it to the spec. */
    public void load(Path configDir) {
        file = CommentedFileConfig.builder(configDir.resolve(getFileName()), TomlFormat.instance())
                .sync().writingMode(WritingMode.REPLACE).build();
        spec.setConfig(file);
    }

    /** Host side: reads the file again after it changed on disk. */
    public void reload() {
        if (file == null) {
            throw new IllegalStateException(getFileName() + " was never loaded");
        }
        spec.setConfig(file);
    }
}
