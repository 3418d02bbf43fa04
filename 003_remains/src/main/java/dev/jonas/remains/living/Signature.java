/*
 * A combat Goal that, while the folk's target is alive, picks a spell whose cooldown has passed,
 * holds it through a windup, then casts it. ready stores each spell's earliest next tick. casting,
 * at and windup hold the spell in progress, and setCasting mirrors it on the folk. A unique folk
 * that drops below half health calls two faction guards, once. Their spawn spot is picked with
 * Routine.lieDown, and they take on its home and target. The constructor sets no flags, so this
 * goal runs alongside the movement goals.
 */
package dev.jonas.remains.living;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Combat goal: while the folk has a living target, it casts its spells after a short windup,
 * either at the target when in reach or, for aid spells, at an ally. A unique folk calls two
 * guards of its faction once it drops below half health.
 */
public class Signature extends Goal {
    private final Folk folk;
    /**
     * A spell with no entry counts as ready from tick 20, so nothing is cast in the folk's first
     * 20 ticks.
     */
    private final Map<Spell, Integer> ready = new EnumMap<>(Spell.class);
    private Spell casting;
    private LivingEntity at;
    private int windup;
    /**
     * Never reset, so one goal instance calls guards at most once, even for a faction with no
     * guard role.
     */
    private boolean called;

    public Signature(Folk folk) {
        this.folk = folk;
    }

    @Override
    public boolean canUse() {
        return folk.getTarget() != null && folk.getTarget().isAlive();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void stop() {
        casting = null;
        folk.setCasting(null);
    }

    @Override
    public void tick() {
        LivingEntity t = folk.getTarget();
        if (t == null) {
            return;
        }
        int now = folk.tickCount;

        // The health check runs before the windup handling, so guards can be called mid-cast.
        if (folk.unique() && !called && folk.getHealth() < folk.getMaxHealth() * 0.5F) {
            called = true;
            callGuards();
        }

        // The spell lands on the entity chosen when it started, even if the target has since
        // changed, and only if that entity is alive. The cooldown applies even when the spell
        // fizzles.
        if (casting != null) {
            if (--windup <= 0) {
                if (at.isAlive()) {
                    casting.cast(folk, at);
                }
                // For example, cooldown 100 at tick 500 makes the spell ready again at tick 600 to
                // 629.
                ready.put(casting, now + casting.cooldown + folk.getRandom().nextInt(30));
                casting = null;
                folk.setCasting(null);
            }
            return;
        }

        double d = folk.distanceToSqr(t);
        for (Spell s : folk.spells()) {
            // The order of folk.spells is the priority: the first ready spell that has a recipient
            // is chosen.
            if (ready.getOrDefault(s, 20) > now) {
                continue;
            }
            // For example, with id 7, aid spells are checked only on ticks where now+7 is a
            // multiple of 10, such as 503 and 513.
            if (s.aid && (now + folk.getId()) % 10 != 0) {
                continue; // aid spells are only considered every tenth tick, staggered per folk
            }
            // Aid spells find their recipient through aidFor, whatever the distance to the target.
            // Other spells need the target within reach, compared squared.
            LivingEntity who = s.aid ? s.aidFor(folk) : (d <= s.reach * s.reach ? t : null);
            if (who == null) {
                continue;
            }
            casting = s;
            at = who;
            // The windup is halved with a floor of 6 ticks: 30 becomes 15, and 8 becomes 6.
            windup = Math.max(6, s.windup / 2);
            folk.setCasting(s);
            return;
        }
    }

    private void callGuards() {
        if (!(folk.level() instanceof ServerLevel level)) {
            return;
        }
        String role = switch (folk.faction()) {
            case BARROW -> "barrow_knight";
            case TUSK -> "tusk_warrior";
            case ELVES -> "elf_ranger";
            case GUILD -> "guild_guard";
            case ASHEN -> "ashen_warrior";
            case VOIDBORN -> "void_sentinel";
            default -> null;
        };
        if (role == null) {
            return;
        }
        for (int k = 0; k < 2; k++) {
            // Random offset of -4..4 on each axis. lieDown then searches radius 2 around it, and
            // the folk's own block is the fallback.
            BlockPos at = folk.blockPosition().offset(
                    folk.getRandom().nextInt(9) - 4, 0, folk.getRandom().nextInt(9) - 4);
            // Spawn a called guard on open ground when one can be found.
            BlockPos ground = Routine.lieDown(folk, at, 2);
            Folk guard = FolkEggItem.spawn(level, ground != null ? ground : folk.blockPosition(),
                    ResourceLocation.fromNamespaceAndPath("remains", role));
            if (guard != null) {
                if (folk.home() != null) {
                    // Guards get a fixed home radius of 12.
                    guard.setHome(folk.home(), 12);
                }
                guard.setTarget(folk.getTarget());
            }
        }
        Component msg = Component.translatable("message.remains.calls_guards", folk.getDisplayName())
                .withStyle(ChatFormatting.RED);
        for (ServerPlayer p : level.players()) {
            // Only players in the same level within 48 blocks (2304 squared) see the message.
            if (p.distanceToSqr(folk) < 48 * 48) {
                p.displayClientMessage(msg, false);
            }
        }
    }
}
