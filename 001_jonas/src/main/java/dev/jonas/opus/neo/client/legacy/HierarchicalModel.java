/*
 * entity model whose geometry all hangs from the part root() returns; drawing passes pose, buffer,
 * light, overlay and colour straight to that part's method_22699.
 */
package dev.jonas.opus.neo.client.legacy;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

/*
    Model that only has a root ModelPart with possible descendants.
*/
public abstract class HierarchicalModel<T extends class_1297> extends EntityModel<T> {
    protected HierarchicalModel() {
        this(class_12249::method_75994);
    }

    protected HierarchicalModel(Function<class_2960, class_1921> renderType) {
        super(renderType);
    }

    public abstract class_630 root();

    @Override
    public void renderToBuffer(class_4587 matrices, class_4588 vertices, int light,
            int overlay, int color) {
        root().method_22699(matrices, vertices, light, overlay, color);
    }

    /**
     * "root" returns the root itself; any other name takes the first part from
     * root().method_32088() whose method_41919 accepts the name and returns its method_32086
     * result, or an empty Optional when none does.
     */
    public Optional<class_630> getAnyDescendantWithName(String part) {
        if (part.equals("root"))
            return Optional.of(this.root());
        else
            return this.root().method_32088().stream()
                    .filter(p -> p.method_41919(part)).findFirst()
                    .map(p -> p.method_32086(part));
    }
}
