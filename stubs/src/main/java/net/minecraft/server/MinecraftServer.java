// Stand-in for Minecraft's server: a tick counter, its players and work run on its thread.
package net.minecraft.server;

import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 players = new class_3324();
    private int ticks;

    public int method_3780() {
        return ticks;
    }

    public class_3324 method_3760() {
        return players;
    }

    /** The host has a single thread, so work runs at once. */
    public void execute(Runnable task) {
        task.run();
    }

    public void tick() {
        ticks++;
    }
}
