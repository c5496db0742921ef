// Stand-in for Minecraft's ScreenHandler: the slots of a handled screen, its sync id and the stack
// on the cursor; quick moves merge into a range of slots as the game does.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();
    public final int field_7763;

    protected class_1703(int syncId) {
        this.field_7763 = syncId;
    }

    public abstract boolean method_7597(class_1657 player);

    /** The stack on the cursor: the stand-in's screens never pick one up. */
    public class_1799 method_34255() { return class_1799.field_8037; }

    /** Sends changed slots to the client: the stand-in keeps both sides in one place. */
    public void method_7623() {}

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** Merges {@code stack} into stacks of the same item in [start, end), then into empty slots. */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int n = 0; n < end - start && !stack.method_7960(); n++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - n : start + n);
                class_1799 cur = slot.method_7677();
                if (pass == 0 && !cur.method_7960() && class_1799.method_31577(cur, stack)) {
                    int add = Math.min(stack.method_7947(), cur.method_7914() - cur.method_7947());
                    if (add > 0) {
                        cur.method_7939(cur.method_7947() + add);
                        stack.method_7934(add);
                        slot.method_7668();
                        moved = true;
                    }
                } else if (pass == 1 && cur.method_7960() && slot.method_7680(stack)) {
                    int put = Math.min(stack.method_7947(), stack.method_7914());
                    slot.method_53512(stack.method_46651(put));
                    stack.method_7934(put);
                    moved = true;
                }
            }
        }
        return moved;
    }
}
