// Stand-in for Forge 1.19.2's FMLEnvironment (test host; not Forge's code).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** One JVM holds the client and the server it connects to, so the side is the client's. */
    public static final Dist dist = Dist.CLIENT;
}
