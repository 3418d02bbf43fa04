/*
 * Shows a player corpse's stash as 5 to 9 rows of take-only slots above the player's 36 inventory
 * slots. On the server, the grid wraps the corpse block entity through View, so removing an item
 * edits the stash and syncs the corpse. The client builds the same layout from the position, extra
 * row count and owner flag that open writes into the menu buffer. The take-all button and
 * shift-clicking only move items out of the grid. On the server, method_7597 keeps the menu open
 * only while the corpse exists and the player may open it.
 */
package dev.jonas.remains.menu;

import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.Deeds;
import dev.jonas.remains.PlayerCorpses;
import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.neo.Menus;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3914;
import net.minecraft.class_747;

import org.jetbrains.annotations.Nullable;

/**
 * The belongings stored on a player corpse, shown as a take-only grid above the player's inventory.
 *
 * <p>Slot {@code p} on the grid stands for stash index {@code p} of the corpse.
 */
public class BelongingsMenu extends class_1703 {

    /** The "take all" button id. */
    public static final int TAKE_ALL = 0;

    /** Rows of the grid before any extra rows are added. */
    public static final int BASE_ROWS = 5;

    /**
     * Backs the grid slots and always has 81 entries, one per stash index, whatever the row count.
     */
    private final class_1263 view;
    /**
     * The server ties this to the level and position so the distance check in method_7597 can
     * work; the client uses the placeholder access.
     */
    private final class_3914 access;
    private final class_1937 level;
    private final class_2338 pos;
    /**
     * Clamped to the range 5 to 9.
     */
    private final int rows;
    /**
     * Whether the viewing player owns the corpse; it is computed on the server and sent to the
     * client.
     */
    private final boolean owner;

    public BelongingsMenu(final int id, final class_1661 inv,
                          final class_2338 pos, final int extraRows, final boolean owner) {
        super(RemainsMenus.BELONGINGS.get(), id);
        this.level = inv.field_7546.method_73183();
        this.pos = pos;
        // The extra rows are clamped to 0..4; for example -2 gives 5 rows and 10 gives 9.
        this.rows = BASE_ROWS + Math.max(0, Math.min(4, extraRows));
        this.owner = owner;
        this.access = level.method_8608() ? class_3914.field_17304 : class_3914.method_17392(level, pos);
        // The server reads the corpse's stash directly; the client gets a blank container filled by menu sync.
        this.view = level.method_8608() || !(level.method_8321(pos) instanceof CorpseBlockEntity be)
                ? new class_1277(81)
                : new View(be);

        // Only indexes that CorpseBlockEntity.usable accepts get a slot, so the grid may have
        // fewer than rows*9 slots. Each slot keeps its stash index p; for example, row 2, column 3
        // is index 21, drawn at x=62, y=54.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) {
                final int p = row * 9 + col;
                if (CorpseBlockEntity.usable(p)) {
                    method_7621(new Taken(view, p, 8 + col * 18, 18 + row * 18));
                }
            }
        }

        // With 5 rows this gives 18 + 90 + 13 = 121.
        final int top = 18 + rows * 18 + 13; // 13px gap above the player inventory
        // Adds inventory indexes 9 to 35 here, then the hotbar indexes 0 to 8 at top+58, which is
        // 4px below the three 18px rows.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                method_7621(new class_1735(inv, 9 + row * 9 + col, 8 + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            method_7621(new class_1735(inv, col, 8 + col * 18, top + 58));
        }
    }

    /** Opens the belongings menu; the owner also gets the stored XP back. */
    public static void open(final class_3222 player, final class_2338 pos, final CorpseBlockEntity be) {
        // Ownership is decided by comparing the player's UUID with the corpse's stored owner.
        final boolean own = player.method_5667().equals(be.owner());
        // Only the owner receives the XP kept on the body.
        if (own && be.xp() > 0) {
            // The XP is given, then zeroed and synced, so reopening the corpse does not grant it
            // again.
            player.method_7255(be.xp());
            be.setXp(0);
            be.sync();
        }
        final int extra = be.extraRows();
        final class_2561 title = class_2561.method_43469(own ? "container.remains.own_body"
                : "container.remains.body_of", be.name());
        // The position, row count and owner flag written into the buffer are what the client needs
        // to build the same slot layout.
        Menus.open(player, new class_747((id, inv, p) -> new BelongingsMenu(id, inv, pos, extra, own), title), buf -> {
            buf.method_10807(pos);
            buf.method_10804(extra);
            buf.method_52964(own);
        });
        // With a null player the sound plays for everyone nearby, including the opener.
        player.method_51469().method_8396(null, pos, class_3417.field_14581.comp_349(), class_3419.field_15245, 0.7F, 0.8F);
    }

    public int rows() {
        return rows;
    }

    public boolean owner() {
        return owner;
    }

    /**
     * Returns null when the block is gone or the corpse is not a player's.
     */
    private @Nullable CorpseBlockEntity corpse() {
        return level.method_8321(pos) instanceof CorpseBlockEntity be && be.isPlayer() ? be : null;
    }

    /** Handles the "take all" button: the owner gets the items restored, anyone else takes what fits. */
    @Override
    public boolean method_7604(final class_1657 player, final int id) {
        if (id != TAKE_ALL) return false;
        // The client only reports the click; the server does the moving.
        if (level.method_8608()) return true;
        final CorpseBlockEntity be = corpse();
        if (be == null || !(player instanceof class_3222 sp)) return false;
        final boolean own = sp.method_5667().equals(be.owner());
        // The owner's items go through restore and anyone else's through takeAll; a positive
        // return means something moved.
        final int moved = own ? PlayerCorpses.restore(sp, be) : PlayerCorpses.takeAll(sp, be);
        if (own && moved > 0) Deeds.done(sp, "take_back");
        if (moved > 0) {
            level.method_8396(null, pos, class_3417.field_14883.comp_349(), class_3419.field_15245, 0.8F, 1.0F);
        }
        // The menu closes once the stash is empty; otherwise a zero count shows the no-room
        // message on the action bar.
        if (!be.hasBelongings()) {
            sp.method_7346();
        } else if (moved == 0) {
            sp.method_7353(class_2561.method_43471("message.remains.no_room"), true);
        }
        return true;
    }

    @Override
    public boolean method_7597(final class_1657 player) {
        // On the server the corpse must still be there and the player must be allowed to open it.
        final CorpseBlockEntity be = level.method_8608() ? null : corpse();
        // The client cannot see the corpse, so it skips this check and only does the distance
        // check.
        if (!level.method_8608() && (be == null || !PlayerCorpses.mayOpen(player, be))) return false;
        return method_17695(access, player, RemainsBlocks.CORPSE.get());
    }

    @Override
    public class_1799 method_7601(final class_1657 player, final int index) {
        final class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        // The last 36 slots are the player's inventory, so everything before them is the grid,
        // whose size varies with the usable indexes.
        final int body = field_7761.size() - 36;
        // Shift-clicking from the player's inventory does nothing, because the grid accepts no
        // items.
        if (index >= body) return class_1799.field_8037;
        final class_1799 stack = slot.method_7677();
        final class_1799 copy = stack.method_7972();
        // The final true fills the player range from its end first, so items go to the hotbar
        // before the main inventory.
        if (!method_7616(stack, body, field_7761.size(), true)) return class_1799.field_8037;
        if (stack.method_7960()) {
            slot.method_7673(class_1799.field_8037);
        } else {
            slot.method_7668();
        }
        return copy;
    }

    /** A slot items can be taken from but never placed into. */
    private static final class Taken extends class_1735 {
        /**
         * Takes the shared view and a stash index, like any slot.
         */
        Taken(final class_1263 container, final int index, final int x, final int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean method_7680(final class_1799 stack) {
            // Refusing every stack blocks both manual placement and merging into the grid.
            return false;
        }
    }

    /**
     * The corpse's stash as a container; edits go through {@link CorpseBlockEntity#stash} and sync the corpse.
     */
    private record View(CorpseBlockEntity be) implements class_1263 {
        @Override
        public int method_5439() {
            // Fixed at 81, matching the largest grid of 9 rows.
            return 81;
        }

        @Override
        public boolean method_5442() {
            return !be.hasBelongings();
        }

        @Override
        public class_1799 method_5438(final int slot) {
            return be.stashed(slot);
        }

        @Override
        public class_1799 method_5434(final int slot, final int count) {
            final class_1799 st = be.stashed(slot);
            // An empty slot or a non-positive count takes nothing and skips the sync.
            if (st.method_7960() || count <= 0) return class_1799.field_8037;
            final class_1799 taken = st.method_7971(count);
            // When the split empties the stored stack, the stash slot is cleared explicitly before
            // the sync.
            if (st.method_7960()) be.stash(slot, class_1799.field_8037);
            method_5431();
            return taken;
        }

        @Override
        public class_1799 method_5441(final int slot) {
            // Clears the slot without calling method_5431, so no sync happens here.
            final class_1799 st = be.stashed(slot);
            be.stash(slot, class_1799.field_8037);
            return st;
        }

        @Override
        public void method_5447(final int slot, final class_1799 stack) {
            be.stash(slot, stack);
            method_5431();
        }

        @Override
        public void method_5431() {
            be.sync();
        }

        @Override
        public boolean method_5443(final class_1657 player) {
            return PlayerCorpses.mayOpen(player, be);
        }

        @Override
        public void method_5448() {
            // Clears every stash index, not just those that have grid slots, then syncs once.
            for (int p = 0; p < 81; p++) be.stash(p, class_1799.field_8037);
            method_5431();
        }
    }
}
