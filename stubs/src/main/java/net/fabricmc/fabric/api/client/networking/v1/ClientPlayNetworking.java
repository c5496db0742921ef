// Stand-in for Fabric API's client networking: receivers by payload id, sends through the C2S
// codecs, and delivery of the server's payloads through their S2C codecs.
package net.fabricmc.fabric.api.client.networking.v1;

import host.Wire;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        if (RECEIVERS.containsKey(id.id())) return false;
        RECEIVERS.put(id.id(), handler);
        return true;
    }

    /** True when the server can receive this type (it is registered C2S). */
    public static boolean canSend(class_8710.class_9154<?> id) {
        // This stub checks only the C2S registry; Fabric API checks the channels the server
        // announced.
        return PayloadTypeRegistry.playC2S().codec(id.id()) != null;
    }

    /** Sends to the server: through its C2S codec (an unregistered type fails, as in the game). */
    public static void send(class_8710 payload) {
        Wire.sent(null, Wire.roundTrip(PayloadTypeRegistry.playC2S(), payload, "C2S"));
    }

    /**
     * Used by the host: the server sends {@code payload}; it goes through its S2C codec and then
     * to its receiver. Returns false when no receiver is registered for it.
     */
    @SuppressWarnings("unchecked")
    public static boolean deliver(class_8710 payload) {
        class_8710 decoded = Wire.roundTrip(PayloadTypeRegistry.playS2C(), payload, "S2C");
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(decoded.method_56479().id());
        if (handler == null) return false;
        class_310 client = class_310.method_1551();
        handler.receive(decoded, new Context() {
            @Override public class_310 client() { return client; }
            @Override public class_746 player() { return client.field_1724; }
            @Override public PacketSender responseSender() { return ClientPlayNetworking::send; }
        });
        return true;
    }

    /** The host clears the receivers before a new start. */
    public static void clear() {
        RECEIVERS.clear();
    }
}
