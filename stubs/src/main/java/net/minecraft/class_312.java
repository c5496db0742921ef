// Stand-in for Minecraft's Mouse: the cursor in window pixels and whether the left button went
// down; the host moves and clicks it.
package net.minecraft;

public class class_312 {
    private double x;
    private double y;
    private boolean leftDown;
    private boolean releasing;

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }

    public boolean method_1608() {
        return leftDown;
    }

    public void moveTo(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** The left button goes down; it comes up at the start of the tick after the next one. */
    public void pressLeft() {
        leftDown = true;
        releasing = false;
    }

    void releaseHeld() {
        if (releasing) leftDown = false;
        releasing = leftDown;
    }
}
