// Part of the stand-in host: the test host's Mixin loader (not Forge's).
package standin.agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * The -javaagent that applies Mixin configs to classes as the system class loader defines them.
 * Argument: the config resource names, comma-separated (-javaagent:stubs.jar=a.mixins.json,b.mixins.json).
 */
public final class MixinAgent {
    /** A class (or a Mixin log message) and what went wrong with it. */
    public record Failure(String target, Throwable error) {}

    private static final List<Failure> FAILURES = new CopyOnWriteArrayList<>();
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/", "standin/agent/"};
    private static IMixinTransformer transformer;

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) {
        MixinBootstrap.init();
        for (String config : args == null ? new String[0] : args.split(",")) {
            if (!config.isBlank()) Mixins.addConfiguration(config.trim());
        }
        // A mixin whose target class is missing is an error, not a warning.
        for (Config config : Mixins.getConfigs()) config.getEnvironment().setOption(MixinEnvironment.Option.DEBUG_TARGETS, true);
        AgentMixinService.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        transformer = ((AgentMixinService) MixinService.getService()).createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                return loader == null || name == null || redefined != null ? null : MixinAgent.transform(name, bytes);
            }
        });
    }

    private static byte[] transform(String name, byte[] bytes) {
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) return null;
        }
        String className = name.replace('/', '.');
        try {
            byte[] out = transformer.transformClassBytes(className, className, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            fail(className, t);
            return null;
        }
    }

    static void fail(String target, Throwable error) {
        FAILURES.add(new Failure(target, error));
        System.err.println("[MixinAgent] FAILED " + target);
        error.printStackTrace();
    }

    /** Every failure so far: transformer errors (the JVM then loads the class untransformed) and Mixin's logged errors. */
    public static List<Failure> failures() {
        return List.copyOf(FAILURES);
    }

    /** Loads every target the configs name and throws if a mixin failed or a target was loaded without its mixins. */
    public static void assertAllApplied() {
        if (transformer == null) throw new AssertionError("MixinAgent is not loaded (run with -javaagent:<stubs jar>=<configs>)");
        transformer.audit(MixinEnvironment.getCurrentEnvironment());
        if (!FAILURES.isEmpty()) {
            StringBuilder text = new StringBuilder("Mixins not applied:");
            for (Failure f : FAILURES) text.append("\n  ").append(f.target()).append(": ").append(f.error());
            throw new AssertionError(text.toString());
        }
    }
}
