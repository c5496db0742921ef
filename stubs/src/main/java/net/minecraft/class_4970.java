// Stand-in for Minecraft's AbstractBlock: what a block answers about its states (shapes, rendering,
// light), what it does when used, replaced or placed, and its Settings.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** getCodec */
    protected abstract MapCodec<? extends class_2248> method_53969();

    /** getRenderType: drawn as a model. */
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /** getOutlineShape: the full block. */
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }

    /** getCollisionShape: the outline shape. */
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Always the outline here; Minecraft gives an empty shape for a block without collision.
        return method_9530(state, world, pos, context);
    }

    /** getCullingShape: the outline shape. */
    public class_265 method_9571(class_2680 state, class_1922 world, class_2338 pos) {
        return method_9530(state, world, pos, class_3726.method_16194());
    }

    /** getAmbientOcclusionLightLevel: the shade a full block casts. */
    public float method_9575(class_2680 state, class_1922 world, class_2338 pos) {
        // Always 0.2 here; Minecraft gives 1.0 when the state is not a full cube.
        return 0.2f;
    }

    /** getOpacity: light passes no full block. */
    public int method_9505(class_2680 state, class_1922 world, class_2338 pos) {
        // Always 15 here; Minecraft gives 15 only for an opaque full cube, else 0 or 1.
        return 15;
    }

    /** onStateReplaced: a block entity goes with its block. */
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (state.hasBlockEntity() && !newState.method_27852(state.method_26204())) world.method_8544(pos);
    }

    /** onUse (no item): nothing happens. */
    public class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** Stand-in for AbstractBlock.Settings: the values a block is built with. */
    public static class class_2251 {
        float hardness, resistance;
        boolean opaque = true;
        boolean breakParticles = true;
        class_3619 pistonBehavior;
        class_4973 solid, suffocates, blocksVision;
        class_4972<class_1299<?>> spawns;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** strength */
        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        /** nonOpaque */
        public class_2251 method_22488() {
            opaque = false;
            return this;
        }

        /** solidBlock */
        public class_2251 method_26236(class_4973 predicate) {
            solid = predicate;
            return this;
        }

        /** suffocates */
        public class_2251 method_26245(class_4973 predicate) {
            suffocates = predicate;
            return this;
        }

        /** blockVision */
        public class_2251 method_26243(class_4973 predicate) {
            blocksVision = predicate;
            return this;
        }

        /** allowsSpawning */
        public class_2251 method_26235(class_4972<class_1299<?>> predicate) {
            spawns = predicate;
            return this;
        }

        /** noBlockBreakParticles */
        public class_2251 method_45477() {
            breakParticles = false;
            return this;
        }

        /** pistonBehavior */
        public class_2251 method_50012(class_3619 behavior) {
            pistonBehavior = behavior;
            return this;
        }
    }

    /** Stand-in for AbstractBlock.ContextPredicate. */
    @FunctionalInterface
    public interface class_4973 {
        boolean test(class_2680 state, class_1922 world, class_2338 pos);
    }

    /** Stand-in for AbstractBlock.TypedContextPredicate. */
    @FunctionalInterface
    public interface class_4972<A> {
        boolean test(class_2680 state, class_1922 world, class_2338 pos, A type);
    }
}
