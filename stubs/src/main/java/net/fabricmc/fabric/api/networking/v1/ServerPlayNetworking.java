// Stand-in for Fabric API's server networking: receivers by payload id, sends to a player through
// the S2C codecs, and delivery of a player's payloads through their C2S codecs.
package net.fabricmc.fabric.api.networking.v1;

import host.Wire;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();

        PacketSender responseSender();
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(id.id())) return false;
        RECEIVERS.put(id.id(), handler);
        return true;
    }

    /** True when the type is registered S2C and the player's client has the mods (not "nomod"). */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        // Fabric API checks that the client registered this id; here one flag per player covers
        // every id.
        return player.modded && PayloadTypeRegistry.playS2C().codec(id.id()) != null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        Wire.sent(player.method_7334().getName(), Wire.roundTrip(PayloadTypeRegistry.playS2C(), payload, "S2C"));
    }

    /** Used by the host: {@code player}'s client sends {@code payload} to the server. */
    @SuppressWarnings("unchecked")
    public static boolean deliver(class_3222 player, class_8710 payload) {
        class_8710 decoded = Wire.roundTrip(PayloadTypeRegistry.playC2S(), payload, "C2S");
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(decoded.method_56479().id());
        if (handler == null) return false;
        handler.receive(decoded, new Context() {
            @Override public class_3222 player() { return player; }
            @Override public MinecraftServer server() { return player.method_5682(); }
            @Override public PacketSender responseSender() { return p -> send(player, p); }
        });
        return true;
    }

    /** The host clears the receivers before a new start. */
    public static void clear() {
        RECEIVERS.clear();
    }
}
