// Stand-in for Minecraft's HitResult: what the crosshair aims at (nothing, a block or an entity) and
// the point hit.
package net.minecraft;

public abstract class class_239 {
    private final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    public abstract class_240 method_17783();

    public class_243 method_17784() {
        return pos;
    }

    /** Stand-in for HitResult.Type. */
    public enum class_240 {
        field_1333, field_1332, field_1331
    }

    /** A miss: the crosshair aims at nothing; the point is where the reach ends. */
    public static class_239 miss(class_243 pos) {
        return new class_239(pos) {
            @Override
            public class_240 method_17783() {
                return class_240.field_1333;
            }
        };
    }
}
