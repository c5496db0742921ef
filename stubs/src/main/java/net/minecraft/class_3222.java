// Stand-in for Minecraft's ServerPlayerEntity: a joined player, its server and its connection.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public final class_3244 field_13987;
    /** Whether the player's client has the receivers the server's mods send to. */
    public final boolean modded;

    public class_3222(MinecraftServer server, GameProfile profile, boolean modded) {
        super(profile);
        this.server = server;
        this.modded = modded;
        this.field_13987 = new class_3244(this);
    }

    public MinecraftServer method_5682() {
        return server;
    }
}
