// Stand-in for Forge 1.19.2's Dist (test host; not Forge's code).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
