// Stand-in for JEI's recipes screen on the uses of one item: the info pages the plugins added for it, its subtype, and whether a plugin hid it.
package mezz.jei.standin;

import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class UsesScreen extends class_437 {
    private final List<class_2561> lines;

    public UsesScreen(class_1799 stack) {
        super(stack.method_7964());
        lines = Jei.page(stack);
    }

    public List<class_2561> lines() { return lines; }

    @Override public void method_25394(class_332 g, int mx, int my, float partial) {
        super.method_25394(g, mx, my, partial);
        for (int i = 0; i < lines.size(); i++) g.method_51439(field_22793, lines.get(i), 10, 20 + i * 10, 0xFFFFFFFF, false);
    }
}
