// Stand-in for Minecraft's ClientWorld: the client's world and the entities in it (the host adds
// them).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_638 extends class_1937 {
    private final List<class_1297> entities = new ArrayList<>();

    public class_638() {
        super(true);
    }

    public Iterable<class_1297> method_18112() {
        return Collections.unmodifiableList(new ArrayList<>(entities));
    }

    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) if (e.method_5628() == id) return e;
        return null;
    }

    /** A block ray: it stops at the first block it passes (in 0.05-block steps), else ends where it was aimed. */
    public class_3965 method_17742(class_3959 context) {
        class_243 from = context.start(), to = context.end();
        double dx = to.field_1352 - from.field_1352, dy = to.field_1351 - from.field_1351, dz = to.field_1350 - from.field_1350;
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) / 0.05);
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            class_243 at = new class_243(from.field_1352 + dx * t, from.field_1351 + dy * t, from.field_1350 + dz * t);
            class_2338 pos = new class_2338((int) Math.floor(at.field_1352), (int) Math.floor(at.field_1351), (int) Math.floor(at.field_1350));
            // Any non-air block counts as a full cube here; Minecraft tests the block's shape.
            if (!method_8320(pos).method_26215()) return new class_3965(at, pos);
        }
        return class_3965.missed(to);
    }

    public void addEntity(class_1297 entity) {
        entity.setWorld(this);
        entities.add(entity);
        entity.setWorld(this);
    }

    /** The players in the world (the local one too). */
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_742 p) players.add(p);
        return players;
    }
}
