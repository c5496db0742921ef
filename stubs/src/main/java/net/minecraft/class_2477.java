// Stand-in for Minecraft's Language: turns text into ordered text (left to right).
package net.minecraft;

import java.util.Optional;

public class class_2477 {
    private static final class_2477 INSTANCE = new class_2477();

    public static class_2477 method_10517() {
        return INSTANCE;
    }

    public class_5481 method_30934(class_5348 text) {
        return visitor -> text.method_27658((style, part) -> {
            for (int i = 0; i < part.length(); ) {
                int cp = part.codePointAt(i);
                if (!visitor.accept(i, style, cp)) return Optional.of(Boolean.FALSE);
                i += Character.charCount(cp);
            }
            return Optional.empty();
        }, class_2583.field_24360).isEmpty();
    }
}
