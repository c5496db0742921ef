// Stand-in for Minecraft's ServerWorld: the world of the server the client joined. Its block changes
// and block entity updates reach the client's world as the game's chunk and block entity packets
// would.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_1937 client;

    public class_3218(MinecraftServer server, class_1937 client) {
        super(false);
        this.server = server;
        this.client = client;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    @Override
    protected void blockChanged(class_2338 pos, class_2680 state) {
        client.method_8652(pos, state, 3);
        class_2586 entity = method_8321(pos);
        class_2586 seen = client.method_8321(pos);
        if (entity != null && seen != null) seen.read(entity.method_16887(method_30349()), client.method_30349());
    }

    @Override
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
        class_2586 entity = method_8321(pos);
        if (entity != null && entity.method_38235() instanceof class_2622 packet) packet.apply(client);
    }
}
