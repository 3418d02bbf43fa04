/*
 * Game tests that drive relic powers through the paths a player uses: casting by key through
 * Abilities.tryCast, or using the held item through the server game mode. Each test then checks
 * cooldown state or a spawned creature's health after a delay. Every test gets fresh fake players
 * from the player helper, which clears stored ability cooldowns and the last-stand mark so that
 * state cannot carry over between tests. The strikes helper holds the shared aim, cast and check
 * pattern. The raiment test calls Powers directly instead.
 */
package dev.jonas.remains.opus.beast;

import dev.jonas.remains.opus.ability.Abilities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Through the real router: a player in a world, a relic in their hand, the power called — and a creature
 * nearby that is hurt by it.
 */
@GameTestHolder("opus")
@PrefixGameTestTemplate(false)
public final class PowerGameTests {
    private PowerGameTests() {}

    /**
     * With PrefixGameTestTemplate(false), this structure name is used as written and not prefixed
     * with the class name.
     */
    private static final String EMPTY = "gametest/empty";

    /**
     * Static, so it keeps counting across tests in one run; together with a random UUID it gives
     * each call to player its own profile.
     */
    private static int players = 0;

    /**
     * x is a column relative to the test structure; the player stands on row 1 at z 1, with yaw
     * and pitch 0, which faces +Z.
     */
    private static ServerPlayer player(GameTestHelper h, int x) {
        var profile = new com.mojang.authlib.GameProfile(UUID.randomUUID(), "power" + (++players));
        ServerPlayer p = FakePlayerFactory.get(h.getLevel(), profile);
        BlockPos at = h.absolutePos(new BlockPos(x, 1, 1));
        // Adding 0.5 centres the player on the block, so targets placed straight ahead line up
        // with the view.
        p.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        // Start each player without ability cooldowns or a used last stand.
        p.getPersistentData().remove("opus_ability_cd");
        p.getPersistentData().remove("opus_last_stand");
        // Item cooldowns live on the player object, so the Aegis cooldown is cleared separately
        // from the persistent data.
        p.getCooldowns().removeCooldown(Artifacts.AEGIS.get());
        return p;
    }

    @GameTest(template = EMPTY, timeoutTicks = 60)
    public static void cooldownsArePerPlayer(GameTestHelper h) {
        ServerPlayer a = player(h, 1);
        ServerPlayer b = player(h, 3);
        a.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Artifacts.MAW.get()));
        b.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Artifacts.MAW.get()));
        // The wait after a cast belongs to the caster alone.
        var vortex = Abilities.find(a, dev.jonas.remains.opus.ability.Abilities.Key.PRIMARY);
        // find returns null when the held item has no PRIMARY power; this is checked first so
        // waiting gets a real power.
        h.assertTrue(vortex != null, "the Maw has no power on R");

        h.assertTrue(Abilities.tryCast(a, dev.jonas.remains.opus.ability.Abilities.Key.PRIMARY), "the first call did not go off");
        h.assertTrue(Abilities.waiting(a, vortex), "the caster does not wait");
        h.assertFalse(Abilities.waiting(b, vortex), "the other player waits too");
        // the caster calls it again while it waits: refused
        h.assertFalse(Abilities.tryCast(a, dev.jonas.remains.opus.ability.Abilities.Key.PRIMARY), "the caster called it again at once");
        h.assertTrue(Abilities.tryCast(b, dev.jonas.remains.opus.ability.Abilities.Key.PRIMARY), "the other player could not call it");
        h.succeed();
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void teethStrikeAFoe(GameTestHelper h) {
        ServerPlayer a = player(h, 1);
        // The player stands at z 1 and the zombie at z 4, so the zombie is three blocks straight
        // ahead.
        a.setYRot(0); // face +Z
        Zombie z = (Zombie) (Object) h.spawn(EntityType.ZOMBIE, new BlockPos(1, 1, 4));
        // Without AI the target stays where it was placed, in the line of the attack.
        z.setNoAi(true);
        float before = z.getHealth();
        a.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Beasts.SAND_MAW_TOOTH.get()));
        // Uses the item through the game mode, as a right-click would, so the item's own use
        // handler routes the power.
        a.gameMode.useItem(a, h.getLevel(), a.getMainHandItem(), net.minecraft.world.InteractionHand.MAIN_HAND);

        // Either lower health or death counts as a hit.
        h.runAfterDelay(30, () -> {
            h.assertTrue(z.getHealth() < before || !z.isAlive(), "the teeth missed the zombie");
            h.assertTrue(a.getCooldowns().isOnCooldown(Beasts.SAND_MAW_TOOTH.get()), "the tooth does not wait");
            h.succeed();
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 60)
    public static void raimentShortensAndStands(GameTestHelper h) {
        ServerPlayer a = player(h, 1);
        ServerPlayer b = player(h, 3);
        // With no pieces worn, a 400-tick wait must come back unchanged.
        h.assertTrue(Powers.wait(a, 400) == 400, "no pieces, but shorter waiting");

        a.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Artifacts.AEGIS.get()));
        a.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Artifacts.CROWN.get()));
        // Two pieces take 15% off: 400 − 60 = 340. Four pieces take 30%: 400 − 120 = 280.
        h.assertTrue(Powers.raiment(a) == 2 && Powers.wait(a, 400) == 340, "two pieces: not 15% shorter");
        a.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Artifacts.LEGGUARDS.get()));
        a.setItemSlot(EquipmentSlot.FEET, new ItemStack(Artifacts.GREAVES.get()));
        h.assertTrue(Powers.raiment(a) == 4 && Powers.wait(a, 400) == 280, "four pieces: not 30% shorter");

        h.assertFalse(Powers.stand(a), "stood up at full life");
        // A quarter of max health is below the one-third threshold; for example, with 20 max
        // health, 5 is under 6.67.
        a.setHealth(a.getMaxHealth() / 4);
        h.assertTrue(Powers.stand(a), "did not stand up below a third of life");
        h.assertTrue(Powers.shielded(a), "no shield in the last stand");
        // A second call right after a successful one must be refused.
        h.assertFalse(Powers.stand(a), "stood up twice at once");
        b.setHealth(b.getMaxHealth() / 4);
        // Player b has the same low health but no raiment pieces, so b must not stand.
        h.assertFalse(Powers.stand(b), "stood up without the raiment");
        h.succeed();
    }

    /**
     * Calls the item's power by the given key (USE and SNEAK use the item in hand, the others cast from the
     * key's slot) at a husk dz blocks ahead, and checks after the delay that the husk was hurt.
     */
    private static void strikes(GameTestHelper h, net.minecraft.world.item.Item item, Abilities.Key key, float pitch,
                                int dz, int after) {
        ServerPlayer a = player(h, 2);
        a.setYRot(0);
        // A positive pitch looks downward; maelstromHurts passes 40 to aim at a husk two blocks
        // ahead.
        a.setXRot(pitch);
        Husk z = (Husk) (Object) h.spawn(EntityType.HUSK, new BlockPos(2, 1, 1 + dz));
        z.setNoAi(true);
        // Keeps the husk from despawning while the delay runs.
        z.setPersistenceRequired();
        float before = z.getHealth();
        // SNEAK is a shift-held use, so it is rewritten to USE after the shift key is set.
        if (key == Abilities.Key.SNEAK) { a.setShiftKeyDown(true); key = Abilities.Key.USE; }
        if (key == Abilities.Key.USE) {
            a.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(item));
            a.gameMode.useItem(a, h.getLevel(), a.getMainHandItem(), net.minecraft.world.InteractionHand.MAIN_HAND);
        } else {
            a.setItemSlot(key.slot, new ItemStack(item));
            // The key is mapped to the other Abilities.Key enum by ordinal, so both enums must
            // list their keys in the same order.
            h.assertTrue(dev.jonas.skarrn.ability.Abilities.tryCast(a, dev.jonas.skarrn.ability.Abilities.Key.values()[key.ordinal()]), "the power did not go off");
        }
        h.runAfterDelay(after, () -> {
            h.assertTrue(!z.isAlive() || z.getHealth() < before, "the power did not hurt the husk");
            h.succeed();
        });
    }

    @GameTest(template = EMPTY, timeoutTicks = 80)
    public static void sandVortexHurts(GameTestHelper h) {
        // Maw primary: husk four blocks ahead, checked after 20 ticks.
        strikes(h, Artifacts.MAW.get(), Abilities.Key.PRIMARY, 0, 4, 20);
    }

    @GameTest(template = EMPTY, timeoutTicks = 120)
    public static void stormChannelHurts(GameTestHelper h) {
        strikes(h, Artifacts.MAW.get(), Abilities.Key.SECONDARY, 0, 4, 40);
    }

    @GameTest(template = EMPTY, timeoutTicks = 120)
    public static void maelstromHurts(GameTestHelper h) {
        // Trident primary aimed 40 degrees down at a husk two blocks ahead, with a longer 50-tick
        // wait.
        strikes(h, Forged.DEEP_TRIDENT.get(), Abilities.Key.PRIMARY, 40, 2, 50);
    }

    @GameTest(template = EMPTY, timeoutTicks = 120)
    public static void mothersCallHurts(GameTestHelper h) {
        strikes(h, Forged.DEEP_TRIDENT.get(), Abilities.Key.SECONDARY, 0, 4, 40);
    }

    @GameTest(template = EMPTY, timeoutTicks = 80)
    public static void iceFanHurts(GameTestHelper h) {
        // The heart's sneak-use power, checked after 20 ticks.
        strikes(h, Beasts.COLOSSUS_HEART.get(), Abilities.Key.SNEAK, 0, 4, 20);
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void frostBreathHurts(GameTestHelper h) {
        strikes(h, Beasts.COLOSSUS_HEART.get(), Abilities.Key.USE, 0, 3, 45);
    }

    @GameTest(template = EMPTY, timeoutTicks = 100)
    public static void crownOrbsHurt(GameTestHelper h) {
        // The crown's power is cast from the HEAD slot that Key.HEAD names.
        strikes(h, Artifacts.CROWN.get(), Abilities.Key.HEAD, 0, 2, 40);
    }

    /** The tooth's power hurts animals too, not only monsters. */
    @GameTest(template = EMPTY, timeoutTicks = 80)
    public static void powersStrikeAnimalsToo(GameTestHelper h) {
        ServerPlayer a = player(h, 2);
        a.setYRot(0);
        // The cow stands at z 5, four blocks ahead of the player at z 1, so the tooth must reach a
        // little farther than in teethStrikeAFoe.
        Cow c = (Cow) (Object) h.spawn(EntityType.COW, new BlockPos(2, 1, 5));
        c.setNoAi(true);
        float before = c.getHealth();
        a.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Beasts.SAND_MAW_TOOTH.get()));
        a.gameMode.useItem(a, h.getLevel(), a.getMainHandItem(), net.minecraft.world.InteractionHand.MAIN_HAND);
        h.runAfterDelay(30, () -> {
            h.assertTrue(!c.isAlive() || c.getHealth() < before, "the teeth spared the cow");
            h.succeed();
        });
    }
}
