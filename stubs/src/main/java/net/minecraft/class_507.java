// Stand-in for Minecraft's RecipeBookWidget: open or closed (closed until opened).
package net.minecraft;

public class class_507 {
    private boolean open;

    public boolean method_2605() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
