// Stand-in for Fabric API's PayloadTypeRegistry: payload id -> codec, one registry a direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.List;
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
    /** Registrations of earlier starts in this JVM: code that registers once per JVM does not repeat them. */
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> earlier = new HashMap<>();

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
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.containsKey(id.id())) throw new IllegalArgumentException(side + " payload " + id + " is already registered");
        codecs.put(id.id(), codec);
    }

    @SuppressWarnings("unchecked")
    public class_9139<? super B, class_8710> codec(class_2960 id) {
        return (class_9139<? super B, class_8710>) codecs.getOrDefault(id, earlier.get(id));
    }

    /** Empties both registries (nothing can be sent or received until registered again). */
    public static void clearAll() {
        for (PayloadTypeRegistry<class_9129> r : List.of(C2S, S2C)) {
            r.earlier.clear();
            r.codecs.clear();
        }
    }

    /**
     * Before a new start in the same JVM: the parts register again, and what an earlier start
     * registered stays as a fallback, for code that registers once per JVM.
     */
    public static void newStart() {
        for (PayloadTypeRegistry<class_9129> r : List.of(C2S, S2C)) {
            r.earlier.putAll(r.codecs);
            r.codecs.clear();
        }
    }
}
