// Stand-in for Minecraft's PacketCodecs (the basic codecs the project uses).
package net.minecraft;

public final class class_9135 {
    private class_9135() {}

    /** UTF-8 string, at most 32767 characters. */
    public static final class_9139<class_9129, String> field_48554 = method_56364(32767);

    /** UTF-8 string codec with a maximum length. */
    public static class_9139<class_9129, String> method_56364(int maxLength) {
        return new class_9139<>() {
            @Override public String decode(class_9129 buf) { return class_2540.readString(buf, maxLength); }
            @Override public void encode(class_9129 buf, String value) { class_2540.writeString(buf, value, maxLength); }
        };
    }
}
