package dev.jonas.remains.menu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Menu types; the corpse editor is the only one. */
public final class RemainsMenus {
    private RemainsMenus() {}

    /**
     * The "remains" namespace forms the menu's registry id, "remains:corpse".
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "remains");

    /* The client reads the corpse's position from the menu-open packet. */
    public static final DeferredHolder<MenuType<?>, MenuType<CorpseMenu>> CORPSE =
            MENUS.register("corpse", () -> IMenuTypeExtension.create((id, inv, buf) -> new CorpseMenu(id, inv, buf.readBlockPos())));

    public static void register(IEventBus bus) {
        // Must be called on the mod bus before registration runs, or CORPSE.get() fails.
        MENUS.register(bus);
    }
}
