// Stand-in for Minecraft's SoundManager: prints each sound it plays; knows the registered sounds.
// A sound instance (class_1113) plays until it is stopped (there is no sound engine to end it).
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class class_1144 {
    private final Set<class_1113> playing = Collections.newSetFromMap(new IdentityHashMap<>());

    public void method_4873(class_1113 sound) {
        playing.add(sound);
        host.Host.print("sound " + sound.method_4775() + " volume " + sound.method_4781());
    }

    public void method_4870(class_1113 sound) {
        if (playing.remove(sound)) host.Host.print("sound stopped " + sound.method_4775());
    }

    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    /**
     * Unlike the game, these sounds are never recorded as playing.
     */
    public void method_4873(class_1109 sound) {
        host.Host.print("sound " + sound);
    }

    /** The sounds under {@code id}, or null when no sound is registered under it. */
    public class_1146 method_4869(class_2960 id) {
        return class_7923.field_41172.method_10250(id) ? new class_1146(id) : null;
    }
}
