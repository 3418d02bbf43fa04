/*
 * Collects attribute modifications in one static set that every instance shares. add and has both
 * work on that set whatever entity type is passed, and getTypes lists each entry of
 * class_7923.field_41177.
 */
package dev.jonas.opus.forge.event.entity;

import dev.jonas.opus.forge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_7923;

public class EntityAttributeModificationEvent extends Event {

    /**
     * Static, so an attribute added through any event instance stays visible to every later
     * instance for as long as the class is loaded.
     */
    public static final Set<class_1320> EVERYWHERE = new HashSet<>();

    @SuppressWarnings("unchecked")
    public List<class_1299<? extends class_1309>> getTypes() {
        final List<class_1299<? extends class_1309>> out = new ArrayList<>();
        for (class_1299<?> type : class_7923.field_41177) {
            out.add((class_1299<? extends class_1309>) type);
        }
        return out;
    }

    public boolean has(class_1299<? extends class_1309> type, class_1320 attribute) {
        return EVERYWHERE.contains(attribute);
    }

    public void add(class_1299<? extends class_1309> type, class_1320 attribute) {
        EVERYWHERE.add(attribute);
    }
}
