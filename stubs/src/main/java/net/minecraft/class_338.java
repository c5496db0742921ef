// Stand-in for Minecraft's ChatHud: prints each line it is given.
package net.minecraft;

public class class_338 {
    public void method_1812(class_2561 message) {
        host.Host.print("chat: " + message.getString());
    }
}
