package dev.jonas.remains.social;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Corpses;
import dev.jonas.remains.Mount;
import dev.jonas.remains.Person;
import dev.jonas.remains.living.Faction;
import dev.jonas.remains.living.Folk;
import dev.jonas.remains.living.RemainsEntities;
import dev.jonas.remains.living.Role;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Reputations, oaths and quests, kept per player in one registered attachment.
 */
public final class Social {
	private Social() {}

	public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
			DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "remains");
	/**
	 * copyOnDeath keeps the standing across respawn.
	 */
	public static final DeferredHolder<AttachmentType<?>, AttachmentType<Standing>> STANDING =
			ATTACHMENTS.register("standing", () -> AttachmentType.builder(Standing::new)
					.serialize(Standing.CODEC)
					.copyOnDeath()
					.build());

	public static void register(IEventBus bus) {
		ATTACHMENTS.register(bus);
		SocialItems.register(bus);
		NeoForge.EVENT_BUS.addListener(Social::tick);
		NeoForge.EVENT_BUS.addListener(Social::death);
		NeoForge.EVENT_BUS.addListener(Social::damage);
	}

	public static Standing of(Player p) {
		return p.getData(STANDING);
	}

	private static void save(Player p, Standing s) {
		p.setData(STANDING, s);
	}

	// ── reputation ──

	/** Move one side's regard — and, with spill, move every side at odds with it the other way. */
	public static void rep(ServerPlayer p, Faction f, int delta, boolean spill) {
		// A zero change returns before any save, message or spine check.
		if (delta == 0) return;
		Standing s = of(p);
		Rep before = s.tier(f);
		s.setRep(f, s.rep(f) + delta);
		if (spill) for (Faction other : Faction.values()) if (other != f
				&& Personality.base(other, f) <= -2) {
			// Sides at odds gain a third of a loss or lose a quarter of a gain, at least 1 either
			// way. A delta of -40 gives them +13, +15 gives -3, and +2 still gives -1.
			int like = delta < 0 ? Math.max(1, -delta / 3) : -Math.max(1, delta / 4);
			s.setRep(other, s.rep(other) + like);
		}
		save(p, s);
		Rep after = s.tier(f);
		// Constant drip of reputation shouldn't chatter — only the meaningful
		// beats (a tier shift, or a deed big enough to matter) get said aloud.
		if (after != before || Math.abs(delta) >= 3) p.displayClientMessage(
				Texts.word("msg.rep", Texts.side(f), after.text(),
						Component.literal((delta > 0 ? "+" : "") + delta))
						.withStyle(delta > 0 ? ChatFormatting.GREEN : ChatFormatting.RED), true);
		// Here the spine is rechecked only on a tier change; tick also rechecks every 100 ticks.
		if (after != before) step(p, s);
	}

	/** Will this folk draw on you on sight? Set by what you've done, or refused. */
	public static boolean hostile(Folk f, Player p) {
		Standing s = of(p);
		Faction side = f.faction();
		int reputation = s.rep(side);
		// This is checked before the oath, so even the side you are sworn to attacks at -30 or
		// below.
		if (reputation <= -30) return true; // we kill your people

		if (s.oath == side) return false; // the oath is the protection
		// Sworn to a side this one is hostile to, you are attacked below 25 regard.
		if (s.oath != null && side.hostile(s.oath) && reputation < 25)
			return true; // you sold out the side we hate

		// Sides hostile to players need 10 regard to hold off.
		if (side.hostileToPlayers()) return reputation < 10;

		return false;
	}

	// ── oath reward: a small gift while you serve, more when you've earned ──

	private static final ResourceLocation GIFT =
			ResourceLocation.fromNamespaceAndPath("remains", "oath_gift");

	/** Settle this player's oath benefit — armor, health, damage, a blessing. */
	private static void gifts(ServerPlayer p, Standing s) {
		Faction oath = s.oath;
		boolean full = oath != null && s.rep(oath) >= 80;
		// All four attributes share the GIFT id, and an amount of 0 removes it. Changing or losing
		// the oath therefore clears the old side's bonus on the next pass.
		attr(p, Attributes.ARMOR, oath == Faction.BARROW ? (full ? 4 : 2) : 0);
		attr(p, Attributes.ARMOR_TOUGHNESS, oath == Faction.BARROW ? (full ? 2 : 1) : 0);
		attr(p, Attributes.MAX_HEALTH, oath == Faction.VILLAGE ? (full ? 8 : 4) : 0);
		attr(p, Attributes.ATTACK_DAMAGE, oath == Faction.TUSK ? (full ? 2 : 1) : 0);

		// the regard of a people is its gift: resistance, speed, regrowth, a fall eased.
		// short timed buffs refreshed while the oath holds — never infinite.
		if (oath == Faction.ASHEN) effect(p, MobEffects.FIRE_RESISTANCE, 0);
		if (oath == Faction.ELVES && p.level().getBiome(p.blockPosition()).is(BiomeTags.IS_FOREST))
			effect(p, MobEffects.MOVEMENT_SPEED, full ? 1 : 0);
		// Regeneration needs 200 ticks without a hit from a mob, and only applies while hurt.
		if (oath == Faction.HERDERS && p.tickCount - p.getLastHurtByMobTimestamp() > 200
				&& p.getHealth() < p.getMaxHealth()) effect(p, MobEffects.REGENERATION, full ? 1 : 0);
		if (oath == Faction.VOIDBORN && p.fallDistance > 6 && !p.onGround())
			effect(p, MobEffects.SLOW_FALLING, 0);
	}

	private static void attr(ServerPlayer p, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> a,
							 double amount) {
		AttributeInstance inst = p.getAttribute(a);
		if (inst == null) return;
		AttributeModifier have = inst.getModifier(GIFT);
		if (amount == 0) {
			if (have != null) inst.removeModifier(GIFT);
			return;
		}
		// Skipping an unchanged amount stops the once-a-second refresh from removing and re-adding
		// the modifier each time.
		if (have != null && have.amount() == amount) return;
		// The old modifier must go first, because the attribute will not take a second modifier
		// under an id it already holds.
		inst.removeModifier(GIFT);
		inst.addPermanentModifier(new AttributeModifier(GIFT, amount, AttributeModifier.Operation.ADD_VALUE));
	}

	/** Keep a short timed buff alive while the oath stands — refreshed, never infinite. */
	private static void effect(ServerPlayer p, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> e,
							   int amplifier) {
		MobEffectInstance have = p.getEffect(e);
		// The buff is reapplied for 80 ticks once fewer than 40 remain. Since this runs every 20
		// ticks, it never lapses while its condition holds. The flags make it ambient, with no
		// particles but a visible icon.
		if (have == null || have.getDuration() < 40 || have.getAmplifier() < amplifier)
			p.addEffect(new MobEffectInstance(e, 80, amplifier, true, false, true));
	}

	private static void damage(LivingIncomingDamageEvent event) {
		LivingEntity hurt = event.getEntity();
		// arrows shot by those sworn to the elves hit harder
		if (event.getSource().getDirectEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow
				&& event.getSource().getEntity() instanceof ServerPlayer shooter) {
			Standing s = of(shooter);
			if (s.oath == Faction.ELVES)
				event.setAmount(event.getAmount() * (s.rep(Faction.ELVES) >= 80 ? 1.35f : 1.2f));
		}
		// the void-sworn take no damage from an ender pearl landing
		if (hurt instanceof ServerPlayer p) {
			Standing s = of(p);
			if (s.oath == Faction.VOIDBORN && event.getSource().is(DamageTypes.FALL)
					&& event.getAmount() == 5f && p.getCooldowns().isOnCooldown(Items.ENDER_PEARL))
				event.setCanceled(true);
			// strike one sworn to the barrow and the idle barrow folk nearby turn on the attacker
			if (s.oath == Faction.BARROW && event.getSource().getEntity() instanceof LivingEntity a
					&& !(a instanceof Player)) {
				// Only idle barrow folk within 16 blocks turn, and only on a non-player attacker
				// that is not itself barrow folk.
				for (Folk f : p.level().getEntitiesOfClass(Folk.class,
						p.getBoundingBox().inflate(16), Folk::isAlive))
					if (f.faction() == Faction.BARROW && f.getTarget() == null && f != a
							&& !(a instanceof Folk af && af.faction() == Faction.BARROW))
						f.setTarget(a);
			}
		}
		if (hurt instanceof Folk f && event.getSource().getEntity() instanceof ServerPlayer killer
				&& !f.isEnemy(killer) && f.hiredBy() == null
				&& (killer.tickCount - lastBlame(killer) > 100 || lastBlame(killer) > killer.tickCount)) {
			killer.getPersistentData().putInt("remains_blame", killer.tickCount);
			rep(killer, f.faction(), -3, false);
		}
	}

	private static int lastBlame(ServerPlayer p) {
		return p.getPersistentData().contains("remains_blame")
				? p.getPersistentData().getInt("remains_blame") : -1000;
	}

	/**
	 * The player who earned credit for a death: the player themselves, or
	 * the employer of a hired folk that made the kill.
	 */
	@Nullable
	private static ServerPlayer credit(@Nullable Entity killer) {
		if (killer instanceof ServerPlayer p) return p;
		// A hired folk's kill is credited to its employer only when that player is found in the
		// same level. Otherwise nobody gets credit.
		if (killer instanceof Folk f && f.hiredBy() != null
				&& f.level() instanceof ServerLevel sl
				&& sl.getPlayerByUUID(f.hiredBy()) instanceof ServerPlayer p) return p;
		return null;
	}

	/** Unique grudges count anywhere; the rest only near the quest's home. */
	private static boolean grudgeInRange(Quest q, LivingEntity dead) {
		dev.jonas.remains.social.Grudge g = dev.jonas.remains.social.Grudges.find(q.item);
		return g != null && (g.unique() || dead.blockPosition().closerThan(q.home, 96));
	}

	private static void death(LivingDeathEvent event) {
		if (!(event.getEntity().level() instanceof ServerLevel level)) return;
		LivingEntity dead = event.getEntity();
		ServerPlayer p = credit(event.getSource().getEntity());

		// Every player in the level is checked, not only the killer. Bounty marks, raiders and
		// rescue targets count for whoever holds the quest, while slay, hunt and grudge kills need
		// the credited player (any == p). The else-if chain lets one death move each quest at most
		// once.
		for (ServerPlayer any : level.players()) {
			Standing s = of(any);
			boolean changed = false;
			for (Quest q : s.quests) {
				if (!q.open()) continue;
				// the bounty's mark is down: report back
				if (q.type == Quest.Type.BOUNTY && dead.getUUID().equals(q.targetId)) {
					back(any, q);
					changed = true;
				}
				else if (q.type == Quest.Type.DEFEND && q.raiders.remove(dead.getUUID())) {
					// Reporting back needs the raid to have spawned and every raider to be gone. A
					// death before that only shrinks the set.
					if (q.raiders.isEmpty() && q.spawned) back(any, q);
					changed = true;
				}
				// a kill from the enemy faction counts toward a slay quest
				else if (any == p && q.type == Quest.Type.SLAY && dead instanceof Folk f
						&& f.faction().getSerializedName().equals(q.enemy)) {
					q.have++;
					progress(any, q);
					changed = true;
				}
				// hostile mobs slain near home count toward a hunt
				else if (any == p && q.type == Quest.Type.HUNT && dead instanceof net.minecraft.world.entity.monster.Enemy && !(dead instanceof Folk)
						&& dead.blockPosition().closerThan(q.home, 96)) {
					q.have++;
					progress(any, q);
					changed = true;
				}
				// the grudge paid: a matching kill in range
				else if (any == p && q.type == Quest.Type.GRUDGE && dev.jonas.remains.social.Grudges.matches(q.item, dead)
						&& grudgeInRange(q, dead)) {
					q.have++;
					progress(any, q);
					changed = true;
				}
				// the one to be rescued died: the quest fails
				else if (q.type == Quest.Type.RESCUE && dead.getUUID().equals(q.targetId)) {
					fail(any, q);
					changed = true;
				}
			}
			// side quests whose giver died leave the board
			if (dead instanceof Folk giver && s.quests.removeIf(quest -> !quest.main
					&& quest.stage != 2 && dead.getUUID().equals(quest.giver))) {
				changed = true;
				any.displayClientMessage(Texts.word("msg.gone",
						giver.given().isEmpty() ? giver.getName().getString() : giver.given())
						.withStyle(ChatFormatting.RED), false);
			}
			if (changed) save(any, s);
		}
		if (p == null) return;
		Standing s = of(p);

		if (dead instanceof Folk f) {
			// your own hired hand falling costs no reputation
			if (f.hiredBy() != null && f.hiredBy().equals(p.getUUID())) return;
			Role r = f.roleData();
			// A unique folk costs 40, one with a role title 15, anyone else 8.
			int loss = f.unique() ? 40 : r != null && r.title().isPresent() ? 15 : 8;

			// killing one of your own oath's people breaks the oath
			if (s.oath == f.faction()) {
				s.oath = null;
				save(p, s);
				p.displayClientMessage(Texts.word("oath.renounced").withStyle(ChatFormatting.DARK_RED), false);
				// Breaking the oath adds 20, so a titled folk of your own oath costs 35, and each
				// side at odds with it gains 11. The oath is cleared first, so a tusk-sworn player
				// who kills tusk folk gets no spur below.
				loss += 20;
			}
			rep(p, f.faction(), -loss, true);

			// a unique folk of the main bounty's enemy faction settles that bounty
			for (Quest q : of(p).quests) if (q.main && q.open() && q.type == Quest.Type.BOUNTY
					&& f.unique() && f.faction().getSerializedName().equals(q.enemy)) {
				back(p, q);
				save(p, of(p));
			}
		}

		// those sworn to the tusk are spurred on by a kill
		if (s.oath == Faction.TUSK && dead instanceof net.minecraft.world.entity.monster.Enemy
				|| s.oath == Faction.TUSK && dead instanceof Folk) {
			p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 120, 0, true, true, true));
			p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 120, 0, true, true, true));
		}
	}

	private static void progress(ServerPlayer p, Quest q) {
		if (q.have >= q.need) back(p, q);
		else p.displayClientMessage(Texts.word("msg.progress",
						Texts.summary(p.serverLevel(), q), q.have, q.need)
				.withStyle(ChatFormatting.YELLOW), true);
	}

	public static void back(ServerPlayer p, Quest q) {
		// Stage 1 means ready to report back; stage 2 means finished or failed.
		q.stage = 1;
		p.displayClientMessage(Texts.word("msg.back", q.giverName).withStyle(ChatFormatting.GOLD), false);
		p.level().playSound(null, p.blockPosition(), SoundEvents.NOTE_BLOCK_BELL.value(),
				SoundSource.PLAYERS, 0.7f, 1.4f);
	}

	public static void fail(ServerPlayer p, Quest q) {
		q.stage = 2;
		p.displayClientMessage(Texts.word("msg.failed", Texts.summary(p.serverLevel(), q))
				.withStyle(ChatFormatting.RED), false);
		Faction f = Texts.faction(q.faction);
		if (f != null) rep(p, f, -3, false);
	}

	/** Pay out, credit the faction, advance the spine. */
	public static void finish(ServerPlayer p, Quest q) {
		Standing s = of(p);
		q.stage = 2;
		Faction f = Texts.faction(q.faction);

		// those sworn to the guild are paid more
		int pay = s.oath == Faction.GUILD
				? Math.round(q.reward * (s.rep(Faction.GUILD) >= 80 ? 1.5f : 1.25f))
				: q.reward;
		Coins.give(p, pay);

		p.displayClientMessage(Texts.word("msg.done", Texts.summary(p.serverLevel(), q))
				.withStyle(ChatFormatting.GREEN), false);
		p.displayClientMessage(Texts.word("msg.paid", Coins.text(pay))
				.withStyle(ChatFormatting.GOLD), false);
		p.level().playSound(null, p.blockPosition(), SoundEvents.PLAYER_LEVELUP,
				SoundSource.PLAYERS, 0.6f, 1.3f);
		if (f != null) {
			s.done.merge(f, 1, Integer::sum);
			if (s.oath == f) s.doneSinceOath++;
		}

		// off the board: finished work is no longer owed
		s.quests.removeIf(quest -> quest.stage == 2);

		if (q.main) {
			s.step = Standing.Step.HERO;
			// The main quest's +25 is set directly, with no message or spill. The quest's own rep
			// goes through rep() after the save, so it can spill, announce and move the spine.
			if (f != null) s.setRep(f, s.rep(f) + 25);
			p.displayClientMessage(Texts.word("msg.step",
							Texts.word("step.hero", Texts.dat(f == null ? Faction.FREE : f)))
					.withStyle(ChatFormatting.LIGHT_PURPLE), false);
		}
		save(p, s);
		if (f != null) rep(p, f, q.rep, true);
	}

	// ── the spine: trust → swear → prove → seat → last → meet → hero ──

	public static void step(ServerPlayer p, Standing s) {
		Standing.Step was = s.step;
		switch (s.step) {
			case TRUST -> {
				// enough trust from any side that takes oaths opens the swearing
				for (Faction f : Faction.values())
					if (Rep.swornTo(f) && s.rep(f) >= 25) s.step = Standing.Step.SWEAR;
			}
			// SWEAR never falls back to TRUST; it waits for an oath.
			case SWEAR -> { if (s.oath != null) s.step = Standing.Step.PROVE; }
			case PROVE -> {
				if (s.oath == null) s.step = Standing.Step.TRUST;
				else if (s.doneSinceOath >= 3 && s.rep(s.oath) >= 50) {
					s.step = Standing.Step.SEAT;
					s.seat = seat(p.serverLevel(), p.blockPosition(), s.oath);
				}
			}
			case SEAT -> { if (s.oath == null) s.step = Standing.Step.TRUST; }
			case LAST -> { if (s.oath == null) s.step = Standing.Step.TRUST; }
			// MEET and HERO are never left from here.
			default -> {}
		}
		if (s.step != was) {
			save(p, s);
			p.displayClientMessage(Texts.word("msg.step", stepText(s))
					.withStyle(ChatFormatting.LIGHT_PURPLE), false);
			p.level().playSound(null, p.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
					SoundSource.PLAYERS, 0.5f, 1.1f);
		}
	}

	public static Component stepText(Standing s) {
		Faction oath = s.oath != null ? s.oath : best(s);
		return switch (s.step) {
			case TRUST -> Texts.word("step.trust");
			case SWEAR -> Texts.word("step.swear", Texts.dat(oath));
			case PROVE -> Texts.word("step.prove", Texts.acc(oath),
					Math.min(3, s.doneSinceOath));
			case SEAT -> Texts.word("step.seat", Texts.dat(oath));
			case LAST -> Texts.word("step.last", Texts.dat(oath));
			case MEET -> Texts.word("step.meet");
			case HERO -> Texts.word("step.hero", Texts.dat(oath));
		};
	}

	/** The oath-taking side that regards you best; the village if none beats it. */
	public static Faction best(Standing s) {
		Faction out = Faction.VILLAGE;
		// Only a strictly greater regard wins, so ties keep the village or the earlier side.
		for (Faction f : Faction.values()) if (Rep.swornTo(f) && s.rep(f) > s.rep(out)) out = f;
		return out;
	}

	/** The nearest seat structure of the faction, or null if none is found. */
	@Nullable
	public static BlockPos seat(ServerLevel level, BlockPos from, Faction f) {
		try {
			return level.findNearestMapStructure(TagKey.create(Registries.STRUCTURE,
					ResourceLocation.fromNamespaceAndPath("remains", "seat/" + f.getSerializedName())),
					from, 80, false);
		} catch (RuntimeException oops) {
			return null;
		}
	}

	/** The faction the final quest is fought against, for each oath. */
	public static Faction lastEnemy(Faction f) {
		return switch (f) {
			case BARROW, VILLAGE, ELVES -> Faction.TUSK;
			case TUSK, HERDERS -> Faction.BARROW;
			case GUILD -> Faction.BANDIT;
			case ASHEN -> Faction.VOIDBORN;
			case VOIDBORN -> Faction.ASHEN;
			default -> Faction.BANDIT;
		};
	}

	// ── tick: discovery, recruit housekeeping ──

	private static void tick(PlayerTickEvent.Post event) {
		// Every periodic check in this method is keyed to remainder 7 because this gate only lets
		// through ticks where tickCount % 20 == 7. A check on another remainder, or with a period
		// that is not a multiple of 20, would never fire.
		if (!(event.getEntity() instanceof ServerPlayer p) || p.tickCount % 20 != 7) return;
		Standing s = of(p);
		gifts(p, s);
		ServerLevel level = p.serverLevel();
		boolean changed = false;

		for (Quest q : new java.util.ArrayList<>(s.quests)) {
			// Only quests in the player's current dimension are driven.
			if (!q.open() || !q.dim.equals(level.dimension().location().toString())) continue;
			changed |= out(level, p, q);
		}

		// carrying the quest's keepsake is the find — no second right-click.
		for (Quest q : s.quests) {
			if (q.open() && q.type == Quest.Type.MISSING
					&& carries(p, SocialItems.KEEPSAKE.get(), q.id)) {
				back(p, q);
				changed = true;
			}
		}

		// recruit housekeeping: drop recruits that died or no longer serve this
		// player; those not loaded right now are kept.
		if (!s.recruits.isEmpty() && p.tickCount % 200 == 7) {
			int before = s.recruits.size();
			s.recruits.removeIf(id -> {
				Entity e = level.getEntity(id);
				return e != null && (!e.isAlive() || !(e instanceof Folk f) || !p.getUUID().equals(f.hiredBy()));
			});
			changed |= s.recruits.size() != before;
		}

		if (changed) save(p, s);
		// now and then check whether the spine's next beat has been earned
		if (p.tickCount % 100 == 7) step(p, s);
	}

	/** Whether this player carries an item of this kind tagged for this quest. */
	public static boolean carries(Player p, net.minecraft.world.item.Item item, UUID quest) {
		for (net.minecraft.world.item.ItemStack st : p.getInventory().items)
			if (st.is(item) && quest.equals(questOf(st))) return true;
		return false;
	}

	@Nullable
	public static UUID questOf(net.minecraft.world.item.ItemStack st) {
		net.minecraft.world.item.component.CustomData cd =
				st.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
		if (cd == null) return null;
		net.minecraft.nbt.CompoundTag tag = cd.copyTag();
		// Returns null when the stack has no custom data or no quest id.
		return tag.hasUUID("remains_quest") ? tag.getUUID("remains_quest") : null;
	}

	/** Remove every item of this kind tagged for the quest. */
	public static void take(Player p, net.minecraft.world.item.Item item, UUID quest) {
		for (int i = 0; i < p.getInventory().items.size(); i++) {
			net.minecraft.world.item.ItemStack st = p.getInventory().items.get(i);
			if (st.is(item) && quest.equals(questOf(st)))
				p.getInventory().items.set(i, net.minecraft.world.item.ItemStack.EMPTY);
		}
	}

	/** A quest object: tagged with the quest, named, with one line of lore. */
	public static net.minecraft.world.item.ItemStack tagged(net.minecraft.world.item.Item item, Quest q,
															net.minecraft.network.chat.Component name, net.minecraft.network.chat.Component lore) {
		net.minecraft.world.item.ItemStack st = new net.minecraft.world.item.ItemStack(item);
		net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
		t.putUUID("remains_quest", q.id);
		st.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
				net.minecraft.world.item.component.CustomData.of(t));
		st.set(net.minecraft.core.component.DataComponents.ITEM_NAME, name);
		st.set(net.minecraft.core.component.DataComponents.LORE,
				new net.minecraft.world.item.component.ItemLore(
						java.util.List.of(lore.copy().withStyle(ChatFormatting.GRAY))));
		return st;
	}

	private static boolean out(ServerLevel level, ServerPlayer p, Quest q) {
		switch (q.type) {
			case MISSING, BOUNTY, RESCUE -> {
				// These spawn once, when the player first comes within 48 blocks of the target. A
				// failed spawn leaves spawned false, so it is retried a second later.
				if (q.spawned || q.target == null || !near(p, q.target, 48)) {
					// rescue: the stranded one has been brought home
					if (q.type == Quest.Type.RESCUE && q.spawned && q.targetId != null
							&& level.getEntity(q.targetId) instanceof Folk f
							&& f.blockPosition().closerThan(q.home, 12)) {
						f.release();
						finish(p, q);
						return true;
					}
					break;
				}
				boolean ok = switch (q.type) {
					case MISSING -> body(level, q);
					case BOUNTY -> outlaws(level, q);
					default -> stranded(level, q);
				};
				if (ok) q.spawned = true;
				return ok;
			}
			case SCOUT -> {
				if (q.target != null && near(p, q.target, 28)) {
					back(p, q);
					return true;
				}
			}
			case DEFEND -> {
				// The raid is marked spawned even if no raider could be placed. raid then sets
				// stage 1, so the player reports back at once.
				if (q.spawned || !near(p, q.home, 40)) break;
				raid(level, q);
				q.spawned = true;
				return true;
			}
			default -> {}
		}
		return false;
	}

	private static boolean near(Player p, BlockPos at, int d) {
		double dx = p.getX() - at.getX(), dz = p.getZ() - at.getZ();
		// Only horizontal distance counts; height is ignored, and comparing squares avoids a
		// square root.
		return dx * dx + dz * dz < (double) d * d;
	}

	// ── world-seeding ──

	/** A random open spot on solid, dry ground near a position; null after 24 misses. */
	@Nullable
	private static BlockPos ground(ServerLevel level, BlockPos near, RandomSource rnd, int spread) {
		// Up to 24 tries in a square 2*spread+1 wide, 13 by 13 for spread 6. Each spot needs two
		// air blocks above a dry block with a sturdy top.
		for (int i = 0; i < 24; i++) {
			int x = near.getX() + rnd.nextInt(2 * spread + 1) - spread;
			int z = near.getZ() + rnd.nextInt(2 * spread + 1) - spread;
			// Under a ceiling the heightmap would find the roof, so the column is scanned downward
			// instead.
			BlockPos top = level.dimensionType().hasCeiling()
					? floor(level, x, z)
					: level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					new BlockPos(x, 0, z));
			if (top != null && level.getBlockState(top).isAir()
					&& level.getBlockState(top.above()).isAir()
					&& level.getBlockState(top.below()).isFaceSturdy(level, top.below(), Direction.UP)
					&& level.getFluidState(top.below()).isEmpty()) return top;
		}
		return null;
	}

	@Nullable
	private static BlockPos floor(ServerLevel level, int x, int z) {
		// The scan runs from y 100 down to just above min build height + 30, and the first
		// two-block gap over a sturdy face wins. ground still applies its fluid check to the
		// result.
		for (int y = 100; y > level.getMinBuildHeight() + 30; y--) {
			BlockPos p = new BlockPos(x, y, z);
			if (level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir()
					&& level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP))
				return p;
		}
		return null;
	}

	/**
	 * Sides missing from this map get a corpse with no outfit.
	 */
	private static final Map<Faction, String> OUTFIT = Map.of(
			Faction.VILLAGE, "villager_folk", Faction.BARROW, "soldier",
			Faction.GUILD, "merchant", Faction.ELVES, "elf_ranger",
			Faction.TUSK, "orc_raider", Faction.HERDERS, "wanderer");

	/** Places the missing one's corpse, with the quest's keepsake on it. */
	private static boolean body(ServerLevel level, Quest q) {
		BlockPos at = ground(level, q.target, level.random, 6);
		if (at == null) return false;
		Faction f = Texts.faction(q.faction);
		String outfit = f == null ? null : OUTFIT.get(f);
		CauseOfDeath[] causes = {CauseOfDeath.MAULED, CauseOfDeath.SLASHED,
				CauseOfDeath.PIERCED, CauseOfDeath.UNKNOWN};
		if (!Corpses.place(level, at, Direction.from2DDataValue(level.random.nextInt(4)),
				CorpseStage.BLOATED, causes[level.random.nextInt(causes.length)],
				Mount.FLOOR, level.random,
				outfit == null ? null : ResourceLocation.fromNamespaceAndPath("remains", outfit)))
			return false;
		if (level.getBlockEntity(at) instanceof CorpseBlockEntity be) {
			// A negative race means none was chosen, and the default person is kept.
			if (q.race >= 0) be.setPerson(new Person(dev.jonas.remains.Race.values()[q.race], q.variant));
			be.setName(q.targetName);
			net.minecraft.world.item.ItemStack keep = tagged(SocialItems.KEEPSAKE.get(), q,
					Texts.word("item.keepsake", q.targetName),
					Texts.word("item.keepsake.lore", q.giverName));
			// The keepsake goes into slot 6, and carrying it is what tick takes as the find.
			be.put(6, keep);
			be.sync();
		}
		return true;
	}

	/** Alive and hurt: stranded, waiting, yours to walk home. */
	private static boolean stranded(ServerLevel level, Quest q) {
		BlockPos at = ground(level, q.target, level.random, 6);
		Faction f = Texts.faction(q.faction);
		if (at == null || f == null) return false;
		ResourceLocation role = civilian(f);
		Folk folk = RemainsEntities.FOLK.get().create(level);
		if (folk == null) return false;
		folk.setRole(role);
		folk.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
				level.random.nextFloat() * 360, 0);
		folk.finalizeSpawn(level, level.getCurrentDifficultyAt(at),
				MobSpawnType.EVENT, null);
		if (q.race >= 0) folk.setPerson(new Person(dev.jonas.remains.Race.values()[q.race], q.variant));
		folk.rename(q.targetName, false);
		folk.strand(q.id, at);
		// The folk is left at 35% of max health.
		folk.setHealth(folk.getMaxHealth() * 0.35f);
		level.addFreshEntity(folk);
		// Recording the id lets this folk's death fail the quest and its arrival home finish it.
		q.targetId = folk.getUUID();
		return true;
	}

	private static ResourceLocation civilian(Faction f) {
		String name = switch (f) {
			case BARROW -> "barrow_soldier";
			case ELVES -> "elf_ranger";
			case GUILD -> "merchant";
			case TUSK -> "tusk_hunter";
			case HERDERS -> "orc_herder";
			case ASHEN -> "ashen_warrior";
			case VOIDBORN -> "void_seer";
			default -> "farmer";
		};
		return ResourceLocation.fromNamespaceAndPath("remains", name);
	}

	/** The bounty's mark with a few guards, the name over his head for anyone to see. */
	private static boolean outlaws(ServerLevel level, Quest q) {
		BlockPos at = ground(level, q.target, level.random, 5);
		if (at == null) return false;
		// "champion:FACTION" marks a faction's champion instead of a bandit:
		// a tougher leader with one more guard
		boolean champion = q.place.startsWith("champion:");
		// 9 is the length of "champion:".
		Faction side = champion ? Texts.faction(q.place.substring(9)) : Faction.BANDIT;
		if (side == null) side = Faction.BANDIT;
		java.util.List<ResourceLocation> roles = dev.jonas.remains.social.QuestGen.fighters(side);
		if (roles.isEmpty()) return false;
		ResourceLocation leaderRole = champion ? champion(side)
				: ResourceLocation.fromNamespaceAndPath("remains", "bandit");
		Folk leader = spawn(level, leaderRole, at, at, 8);
		if (leader == null) return false;
		if (q.race >= 0 && !champion) leader.setPerson(new Person(dev.jonas.remains.Race.values()[q.race], q.variant));
		leader.setCustomName(Texts.outlaw(q));
		AttributeInstance hp = leader.getAttribute(Attributes.MAX_HEALTH);
		// Champions get 2.2 times base health and bandits 1.6, then health is filled to the new
		// maximum.
		if (hp != null) hp.setBaseValue(hp.getBaseValue() * (champion ? 2.2 : 1.6));
		leader.setHealth(leader.getMaxHealth());
		q.targetId = leader.getUUID();
		// champions bring three guards, bandits two
		int guards = champion ? 3 : 2;
		for (int i = 0; i < guards; i++) {
			BlockPos g = ground(level, at, level.random, 4);
			// Guards with no ground are skipped, and the quest still counts as spawned without
			// them.
			if (g != null) spawn(level, roles.get(level.random.nextInt(roles.size())), g, at, 8);
		}
		return true;
	}

	/** The champion role of a people; a bandit for those without one. */
	private static ResourceLocation champion(Faction f) {
		String name = switch (f) {
			case BARROW -> "barrow_commander";
			case TUSK -> "tusk_warlord";
			case ASHEN -> "ashen_warlord";
			case VOIDBORN -> "void_elder";
			default -> "bandit";
		};
		return ResourceLocation.fromNamespaceAndPath("remains", name);
	}

	@Nullable
	private static Folk spawn(ServerLevel level, ResourceLocation role, BlockPos at, BlockPos home, int range) {
		Folk folk = RemainsEntities.FOLK.get().create(level);
		if (folk == null) return null;
		folk.setRole(role);
		folk.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
				level.random.nextFloat() * 360, 0);
		folk.setHome(home, range);
		folk.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
		level.addFreshEntity(folk);
		return folk;
	}

	private static void raid(ServerLevel level, Quest q) {
		Faction enemy = Texts.faction(q.enemy);
		if (enemy == null) return;
		java.util.List<ResourceLocation> roles = dev.jonas.remains.social.QuestGen.fighters(enemy);
		if (roles.isEmpty()) return;
		// the raiders gather 44 blocks out from home in a random direction
		double angle = level.random.nextDouble() * Math.PI * 2;
		BlockPos from = q.home.offset((int) (Math.cos(angle) * 44), 0, (int) (Math.sin(angle) * 44));
		// One raider is made per need, but failed spots are skipped, so the raid can be smaller
		// than need.
		for (int i = 0; i < q.need; i++) {
			BlockPos at = ground(level, from, level.random, 5);
			if (at == null) continue;
			Folk f = RemainsEntities.FOLK.get().create(level);
			if (f == null) continue;
			f.setRole(roles.get(level.random.nextInt(roles.size())));
			f.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
			f.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
			f.setRoamer("raid", q.home);
			f.refreshGoals();
			level.addFreshEntity(f);
			q.raiders.add(f.getUUID());
		}
		if (q.raiders.isEmpty()) q.stage = 1;
	}

	// ── the final quest ──

	/** The main bounty: the champion of the oath's last enemy, or null if no place for it is found. */
	@Nullable
	public static Quest last(ServerLevel level, ServerPlayer p, Folk giver, Faction oath) {
		Faction enemy = lastEnemy(oath);
		BlockPos at = null;
		try {
			at = level.findNearestMapStructure(TagKey.create(Registries.STRUCTURE,
							ResourceLocation.fromNamespaceAndPath("remains", "enemy/" + oath.getSerializedName())),
					p.blockPosition(), 80, false);
		} catch (RuntimeException ignored) {}
		if (at == null) at = dev.jonas.remains.social.QuestGen.wild(
				level, p.blockPosition(), level.random, 300, 500);
		if (at == null) return null;
		Quest q = new Quest();
		q.type = Quest.Type.BOUNTY;
		q.main = true;
		q.seed = level.random.nextLong();
		q.made = level.getGameTime();
		q.faction = oath.getSerializedName();
		q.giver = giver.getUUID();
		q.giverName = giver.given().isEmpty() ? giver.getName().getString() : giver.given();
		q.home = giver.blockPosition();
		q.dim = level.dimension().location().toString();
		q.target = at;
		q.enemy = enemy.getSerializedName();
		// the mark is one of the enemy's own champions
		q.place = "champion:" + enemy.getSerializedName();
		Person who = Person.random(Texts.race(enemy), level.random);
		q.race = who.race().ordinal();
		q.variant = who.variant();
		q.female = who.race().female(who.variant());
		// Only the first word of the rolled name is kept.
		q.targetName = dev.jonas.remains.Names.roll(who, level.random).split(" ")[0];
		q.reward = 500;
		q.rep = 15;
		return q;
	}
}
