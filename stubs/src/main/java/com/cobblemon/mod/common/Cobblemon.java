// Stand-in for Cobblemon's main class; the mods only name it (its class loader holds Cobblemon's
// resources, and the stand-in's holds none).
package com.cobblemon.mod.common;

public final class Cobblemon {
    private Cobblemon() {}
}
