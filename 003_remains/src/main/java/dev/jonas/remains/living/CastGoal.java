package dev.jonas.remains.living;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/** Casts when there's an enemy in reach. Casts aid spells when a friend needs them. Walks into range otherwise. */
public class CastGoal extends Goal {
    private static final double FAR = 14, NEAR = 5; // Inside those, the spell's own reach is the bound.
    private final Folk folk;
    /**
     * Maps each spell to the tick at which it may next be cast. A missing entry counts as ready
     * (0).
     */
    private final Map<Spell, Integer> ready = new EnumMap<>(Spell.class);
    private Spell casting;
    private LivingEntity at;
    private int windup;
    private float healthAtStart;

    public CastGoal(Folk folk) {
        this.folk = folk;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override public boolean canUse() {
        LivingEntity t = folk.getTarget();
        return t != null && t.isAlive() && !folk.spells().isEmpty();
    }

    @Override public void stop() { casting = null; folk.setCasting(null); folk.setAggressive(false); }
    @Override public void start() { folk.setAggressive(true); }

    @Override public boolean requiresUpdateEveryTick() { return true; } // Casting is timed in ticks, not intervals.

    @Override public void tick() {
        LivingEntity t = folk.getTarget();
        if (t == null) return;
        // Ready times are kept in this folk's own tickCount.
        int now = folk.tickCount;

        if (casting != null) {
            folk.getNavigation().stop();
            // Look at whoever the spell is for; at the enemy when it is for the caster itself.
            folk.getLookControl().setLookAt(at == folk ? t : at, 30, 30);
            // Taking more than four damage breaks the cast.
            if (folk.getHealth() < healthAtStart - 4) { casting = null; folk.setCasting(null); return; }
            // Windup counts down, so particles show on every third tick of it.
            if (folk.level() instanceof ServerLevel sl && windup % 3 == 0) {
                // OR-ing 0xFF000000 makes the spell colour fully opaque.
                sl.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, casting.colour | 0xFF000000),
                        folk.getX(), folk.getY() + folk.getBbHeight() + 0.2, folk.getZ(), 3, 0.3, 0.2, 0.3, 0);
            }
            if (--windup <= 0) {
                // The cooldown is charged even when the recipient died mid-windup. A cooldown of
                // 100 at tick 500 makes the spell ready again at tick 600 to 619.
                if (at.isAlive()) casting.cast(folk, at);
                ready.put(casting, now + casting.cooldown + folk.getRandom().nextInt(20));
                casting = null;
                folk.setCasting(null);
            }
            // While casting, skip movement and spell choice entirely.
            return;
        }

        double d = folk.distanceToSqr(t);
        boolean see = folk.getSensing().hasLineOfSight(t);
        if (d > FAR * FAR || !see) folk.walkTo(t, 1.0);
        else if (d < NEAR * NEAR) {
            if (folk.getNavigation().isDone()) {
                var away = DefaultRandomPos.getPosAway(folk, 8, 4, t.position());
                if (away != null) folk.walkTo(away.x, away.y, away.z, 1.2);
            }
        } else folk.getNavigation().stop();
        folk.getLookControl().setLookAt(t, 30, 30);

        List<Spell> l = folk.spells();

        // Aid before harm.
        for (Spell s : l) {
            if (!s.aid || ready.getOrDefault(s, 0) > now) continue;
            // Only scan for someone to aid every tenth tick, staggered by entity id.
            if ((now + folk.getId()) % 10 != 0) continue;
            LivingEntity who = s.aidFor(folk);
            if (who != null) { begin(s, who); return; }
        }

        // Harm spells need line of sight and range. The first ready spell in list order whose
        // reach covers the distance wins.
        if (!see || d > FAR * FAR) return;
        for (Spell s : l) {
            if (!s.aid && ready.getOrDefault(s, 0) <= now && d <= s.reach * s.reach) { begin(s, t); return; }
        }
    }

    /**
     * Health is recorded here so the cast can be broken by later damage. Windup is counted down
     * once per tick.
     */
    private void begin(Spell s, LivingEntity who) {
        casting = s;
        at = who;
        windup = s.windup;
        healthAtStart = folk.getHealth();
        folk.setCasting(s);
    }
}
