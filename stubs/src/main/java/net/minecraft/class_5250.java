// Stand-in for Minecraft's MutableText: a literal string with a style and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String text;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    public class_5250(String text) {
        this.text = text;
    }

    public class_5250 method_27693(String more) {
        return method_10852(class_2561.method_43470(more));
    }

    public class_5250 method_10852(class_2561 more) {
        siblings.add(more);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_27706(formatting));
    }

    public class_5250 method_27694(UnaryOperator<class_2583> change) {
        return method_10862(change.apply(style));
    }

    @Override
    public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 parent) {
        class_2583 own = style.withParent(parent);
        // Empty literal text is skipped, where the game still hands it to the visitor.
        if (!text.isEmpty()) {
            Optional<T> r = visitor.accept(own, text);
            if (r.isPresent()) return r;
        }
        for (class_2561 sibling : siblings) {
            Optional<T> r = sibling.method_27658(visitor, own);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return getString();
    }
}
