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

    /** A block ray: the stand-in world has no blocks that stop it, so it ends where it was aimed. */
    public class_3965 method_17742(class_3959 context) {
        return class_3965.missed(context.end());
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
