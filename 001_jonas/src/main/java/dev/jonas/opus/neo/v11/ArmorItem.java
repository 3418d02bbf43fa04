/*
 * Wraps a class_1792 with a material supplier and a Type. At construction it turns the material
 * into a class_1741 through ArmorMaterial.toNew and passes that, with the Type's class_8051, to
 * the properties via method_66332.
 */
package dev.jonas.opus.neo.v11;

import java.util.function.Supplier;

import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_8051;

public class ArmorItem extends class_1792 {
    private final Supplier<ArmorMaterial> material;
    private final Type kind;

    public ArmorItem(Supplier<ArmorMaterial> material, Type type, class_1792.class_1793 properties) {
        // material.get() runs here, inside the constructor. The durability given to toNew is the
        // static Type.factor, which is shared by all constants; it is 37 until getDurability
        // stores its argument there.
        super(properties.method_66332(material.get().toNew(Type.factor), type.type));
        this.material = material;
        this.kind = type;
    }

    public Type getType() {
        return kind;
    }

    public Supplier<ArmorMaterial> getMaterial() {
        return material;
    }

    public class_1304 getEquipmentSlot() {
        return kind.getSlot();
    }

    public enum Type {
        /**
         * Each of the five constants wraps a distinct class_8051, and the name, slot and
         * durability lookups below all forward to it.
         */
        HELMET(class_8051.field_41934),
        CHESTPLATE(class_8051.field_41935),
        LEGGINGS(class_8051.field_41936),
        BOOTS(class_8051.field_41937),
        BODY(class_8051.field_48838);

        static int factor = 37;

        public final class_8051 type;

        Type(class_8051 type) {
            this.type = type;
        }

        public String getName() {
            return type.method_48400();
        }

        public class_1304 getSlot() {
            return type.method_48399();
        }

        public int getDurability(int durability) {
            factor = durability;
            return type.method_56690(durability);
        }
    }
}
