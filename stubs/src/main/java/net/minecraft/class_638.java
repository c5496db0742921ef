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

    public void addEntity(class_1297 entity) {
        entities.add(entity);
        entity.setWorld(this);
    }
}
