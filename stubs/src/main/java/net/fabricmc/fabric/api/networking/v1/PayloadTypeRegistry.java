// Stand-in for Fabric API's PayloadTypeRegistry: payload id -> codec, one registry a direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>("C2S");
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>("S2C");

    private final String side;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String side) {
        this.side = side;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return S2C;
    }

    /** As in the game, an id can be registered once only. */
    public <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.containsKey(id.id())) throw new IllegalArgumentException(side + " payload " + id + " is already registered");
        codecs.put(id.id(), codec);
        return new class_8710.class_9155<>(id, codec);
    }

    @SuppressWarnings("unchecked")
    public class_9139<? super B, class_8710> codec(class_2960 id) {
        return (class_9139<? super B, class_8710>) codecs.get(id);
    }

    /** The host clears both registries before a new start. */
    public static void clearAll() {
        C2S.codecs.clear();
        S2C.codecs.clear();
    }
}
