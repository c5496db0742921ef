// Stand-in for Minecraft's ItemGroup (a creative inventory tab): its name, icon and the entries its
// collector lists when the tab is shown.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 name;
    private final Supplier<class_1799> icon;
    private final class_7914 collector;

    private class_1761(class_2561 name, Supplier<class_1799> icon, class_7914 collector) {
        this.name = name;
        this.icon = icon;
        this.collector = collector;
    }

    public class_2561 name() {
        return name;
    }

    public class_1799 icon() {
        return icon.get();
    }

    /** The tab's entries, collected as the creative screen collects them when it shows the tab. */
    public List<class_1799> entries() {
        List<class_1799> out = new ArrayList<>();
        if (collector != null) collector.accept(new class_8128(), item -> out.add(new class_1799(item)));
        return out;
    }

    /** Stand-in for ItemGroup.Builder. */
    public static class class_7913 {
        private class_2561 name = class_2561.method_43470("");
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_7914 collector;

        /** icon */
        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        /** displayName */
        public class_7913 method_47321(class_2561 name) {
            this.name = name;
            return this;
        }

        /** entries */
        public class_7913 method_47317(class_7914 collector) {
            this.collector = collector;
            return this;
        }

        /** build */
        public class_1761 method_47324() {
            return new class_1761(name, icon, collector);
        }
    }

    /** Stand-in for ItemGroup.EntryCollector. */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 context, class_7704 entries);
    }

    /** Stand-in for ItemGroup.Entries. */
    @FunctionalInterface
    public interface class_7704 {
        void method_45421(class_1935 item);
    }

    /** Stand-in for ItemGroup.DisplayContext. */
    public static final class class_8128 {
    }
}
