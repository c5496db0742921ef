// Stand-in for Minecraft's EntityType: a type id (the entity type registry holds the registered ones),
// the size its builder was given, and how it makes its entities.
package net.minecraft;

public class class_1299<T extends class_1297> {
    /** The type of an entity the stand-in gives no type of its own; not registered. */
    public static final class_1299<class_1297> UNTYPED = new class_1299<>(null, 0.6f, 1.8f);

    private final class_4049<T> factory;
    private final float width, height;

    private class_1299(class_4049<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** Cobblemon registers its Pokémon entity type at start. */
    static void bootstrap() {
        class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("cobblemon", "pokemon"), new class_1299<>(null, 0.6f, 1.8f));
    }

    /** create: a new entity of this type in {@code world}. */
    public T method_5883(class_1937 world) {
        return factory.create(this, world);
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41177.method_10221(this));
    }

    /** Stand-in for EntityType.EntityFactory. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** Stand-in for EntityType.Builder. */
    public static final class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6f, height = 1.8f, eyeHeight = -1f;
        private boolean saveable = true, summonable = true;
        private int trackingRange = 5;

        private class_1300(class_4049<T> factory) {
            this.factory = factory;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) {
            return new class_1300<>(factory);
        }

        /** dimensions */
        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** eyeHeight */
        public class_1300<T> method_55689(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        /** disableSaving */
        public class_1300<T> method_5901() {
            saveable = false;
            return this;
        }

        /** disableSummon */
        public class_1300<T> method_5904() {
            summonable = false;
            return this;
        }

        /** maxTrackingRange */
        public class_1300<T> method_27299(int range) {
            trackingRange = range;
            return this;
        }

        /** build (the id is given when it is registered) */
        public class_1299<T> method_5905(String id) {
            // Only the factory and size reach the type. Minecraft's type keeps the eye height,
            // saving, summoning and tracking range set on the builder; this stub drops them.
            return new class_1299<>(factory, width, height);
        }
    }
}
