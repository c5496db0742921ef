// Stand-in for Minecraft's PositionedSoundInstance: a sound to play with its volume and pitch.
package net.minecraft;

/**
 * Holds only sound, volume and pitch; the game's class also keeps category and position.
 */
public final class class_1109 {
    private final class_3414 sound;
    private final float volume;
    private final float pitch;

    private class_1109(class_3414 sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, volume, pitch);
    }

    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return new class_1109(sound, 0.25f, pitch);
    }

    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return new class_1109(sound.comp_349(), 0.25f, pitch);
    }

    @Override
    public String toString() {
        return sound + " volume " + volume + " pitch " + pitch;
    }
}
