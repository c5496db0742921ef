// Stand-in for Minecraft's StringVisitable: text that can be walked part by part, each part with
// its style.
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    /** Calls {@code visitor} on each part with its style under {@code style}; stops at a result. */
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    /** Plain text with no style. */
    static class_5348 method_29430(String text) {
        return new class_5348() {
            @Override
            public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
                return visitor.accept(style, text);
            }
        };
    }

    /** The plain string of all parts. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        method_27658((style, part) -> {
            sb.append(part);
            return Optional.empty();
        }, class_2583.field_24360);
        return sb.toString();
    }

    /** Stand-in for StringVisitable.StyledVisitor. */
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String part);
    }
}
