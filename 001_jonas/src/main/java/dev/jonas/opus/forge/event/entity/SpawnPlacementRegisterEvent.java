/*
 * Lets listeners register spawn placement rules for an entity type. register narrows the generic
 * arguments to class_1308 and passes the type, location, height and predicate to
 * SpawnPlacementsAccess.register.
 */
package dev.jonas.opus.forge.event.entity;

import dev.jonas.opus.forge.eventbus.api.Event;
import dev.jonas.opus.forge.mixin.SpawnPlacementsAccess;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1317;
import net.minecraft.class_2902;

public class SpawnPlacementRegisterEvent extends Event {

    public enum Operation {
        REPLACE,
        OR,
        AND
    }

    public <T extends class_1297> void register(
            class_1299<T> type,
            class_1317.class_1319 where,
            class_2902.class_2903 height,
            class_1317.class_4306<T> predicate,
            Operation op
    ) {
        // The casts go through raw types because Java rejects a direct cast between two different
        // parameterizations. Generics are erased, so no check happens at runtime.
        @SuppressWarnings("unchecked")
        var castType = (class_1299<class_1308>) (class_1299) type;
        @SuppressWarnings("unchecked")
        var castPredicate = (class_1317.class_4306<class_1308>) (class_1317.class_4306) predicate;

        SpawnPlacementsAccess.register(castType, where, height, castPredicate);
    }
}
