// Stand-in for Minecraft's scoreboard Team: a name and a prefix.
package net.minecraft;

public class class_268 {
    private final String name;
    private class_2561 prefix = class_2561.method_43473();

    public class_268(String name) {
        this.name = name;
    }

    public String method_1197() {
        return name;
    }

    public class_2561 method_1144() {
        return prefix;
    }

    public void setPrefix(class_2561 prefix) {
        this.prefix = prefix;
    }
}
