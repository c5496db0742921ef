// Stand-in for Minecraft's SoundInstance: a sound the sound manager plays, known by its id, at its
// volume.
package net.minecraft;

public interface class_1113 {
    class_2960 method_4775();

    float method_4781();
}
