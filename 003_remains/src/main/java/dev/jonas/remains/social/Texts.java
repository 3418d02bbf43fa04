package dev.jonas.remains.social;

import dev.jonas.remains.Names;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.living.Faction;
import dev.jonas.remains.living.Folk;
import dev.jonas.remains.living.Routine;

import java.util.Locale;
import java.util.Optional;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * Assembly of spoken lines. Speech is put together from small translatable parts, chosen by the speaker's
 * personality: temper, stance, humor and how they feel about the group they are talking about.
 */
public final class Texts {

    private Texts() {
    }

    /** A translatable line under the {@code talk.remains.} prefix. */
    public static MutableComponent word(String key, Object... args) {
        return Component.translatable("talk.remains." + key, args);
    }

    /** The translation key suffix shared by the enums in this file. */
    public static String key(Enum<?> e) {
        // Locale.ROOT keeps keys stable under locales with other case rules, such as Turkish
        // dotless i.
        return e.name().toLowerCase(Locale.ROOT);
    }

    /** A {@link Faction} named as a group. */
    public static MutableComponent group(Faction f) {
        return word("group." + f.getSerializedName());
    }

    /** A {@link Faction} named as a side. */
    public static MutableComponent side(Faction f) {
        return word("side." + f.getSerializedName());
    }

    /** A {@link Faction} in the dative case. */
    public static MutableComponent dat(Faction f) {
        return word("dat." + f.getSerializedName());
    }

    /** A {@link Faction} in the accusative case. */
    public static MutableComponent acc(Faction f) {
        return word("acc." + f.getSerializedName());
    }

    /**
     * A place named by its distance and direction from a point and the country it is in, never by exact coordinates.
     */
    public static MutableComponent where(ServerLevel level, BlockPos from, BlockPos to) {
        return word("place", distance(from, to), land(level, to));
    }

    /** How far off (near, mid or far) and in which compass direction. */
    public static MutableComponent distance(BlockPos from, BlockPos to) {
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        // Only horizontal distance counts and height is ignored. For example, dx=300, dz=400 gives
        // 500, which is past 420 and so "far".
        double d = Math.sqrt(dx * dx + dz * dz);
        String band = d < 160 ? "near" : (d < 420 ? "mid" : "far");
        return word("where." + band, word("dir." + compass(dx, dz)));
    }

    /** A bearing as one of eight compass words. Minecraft's north is -Z and east is +X. */
    public static String compass(double dx, double dz) {
        // atan2(dx, -dz) gives a bearing clockwise from north, the -Z axis. For example, dx=10,
        // dz=0 gives 90 degrees, which is "e".
        double a = Math.toDegrees(Math.atan2(dx, -dz));
        // floorMod folds negative sectors into 0..7. For example, -90 degrees rounds to -2 and
        // maps to 6, which is "w"; both +180 and -180 land on 4, which is "s".
        int k = Math.floorMod(Math.round(a / 45.0), 8);
        return new String[] { "n", "ne", "e", "se", "s", "sw", "w", "nw" }[k];
    }

    /** The kind of country around a point, by biome tag. */
    public static MutableComponent land(ServerLevel level, BlockPos at) {
        Holder<Biome> b = level.getBiome(at);

        String k;
        // Nether and End are checked before anything else and return at once. After that the first
        // matching tag wins, so ocean and beach outrank river, and plains is the fallback when
        // nothing matches.
        if (b.is(BiomeTags.IS_NETHER))
            return word("land.nether");
        if (b.is(BiomeTags.IS_END))
            return word("land.end");

        if (b.is(BiomeTags.IS_OCEAN) || b.is(BiomeTags.IS_BEACH))
            k = "sea";
        else if (b.is(BiomeTags.IS_RIVER))
            k = "river";
        else if (is(b, "c:is_swamp"))
            k = "swamp";
        else if (b.is(BiomeTags.IS_BADLANDS))
            k = "badlands";
        else if (b.is(BiomeTags.IS_JUNGLE))
            k = "jungle";
        else if (is(b, "c:is_snowy"))
            k = "snow";
        else if (is(b, "c:is_desert"))
            k = "desert";
        else if (b.is(BiomeTags.IS_SAVANNA))
            k = "savanna";
        else if (b.is(BiomeTags.IS_TAIGA))
            k = "taiga";
        else if (b.is(BiomeTags.IS_MOUNTAIN))
            k = "mountains";
        else if (b.is(BiomeTags.IS_HILL))
            k = "hills";
        else if (b.is(BiomeTags.IS_FOREST))
            k = "forest";
        else
            k = "plains";

        return word("land." + k);
    }

    private static boolean is(Holder<Biome> b, String tag) {
        // The c: convention tags are built from their names on every call.
        return b.is(TagKey.create(Registries.BIOME, ResourceLocation.parse(tag)));
    }

    /** A kind of place together with its distance and direction. */
    public static MutableComponent to(String kind, BlockPos from, BlockPos at) {
        return word("to.place", word("to." + kind), distance(from, at));
    }

    /** The race a faction's members belong to. */
    public static dev.jonas.remains.Race race(Faction f) {
        // Any faction not listed here speaks as human; TUSK and HERDERS both map to orc.
        return switch (f) {
            case ELVES -> dev.jonas.remains.Race.ELF;
            case TUSK -> dev.jonas.remains.Race.ORC;
            case HERDERS -> dev.jonas.remains.Race.ORC;
            case VOIDBORN -> dev.jonas.remains.Race.VOIDBORN;
            case ASHEN -> dev.jonas.remains.Race.ASHEN;
            default -> dev.jonas.remains.Race.HUMAN;
        };
    }

    /** A line on another group, shaped by how the speaker feels about it and why. */
    public static MutableComponent opinion(Folk speaker, Personality p, Faction about, Random r) {
        String temper = key(p.temper());
        Faction own = speaker.faction();

        if (about == own)
            return Lines.first(r, new Object[0], "op.own." + temper, "op.own.friendly");

        int a = p.about(about);
        // Opinions at -2 or below all read as hate and opinions at 2 or above as love.
        String lvl = a <= -2 ? "hate" : a == -1 ? "dislike" : a == 0 ? "meh" : a == 1 ? "like" : "love";

        MutableComponent intro = r.nextInt(3) == 0 ? null : Lines.pick("op.intro." + temper, r);
        MutableComponent core = Lines.pick("op." + lvl, r, group(about));

        String sign = a < 0 ? "neg" : "pos";
        MutableComponent why = r.nextInt(4) == 0 ? null
                : Lines.pick("op.why." + own.getSerializedName() + "." + about.getSerializedName() + "." + (a == 0 ? (r.nextBoolean() ? "neg" : "pos") : sign), r);

        Race mine = speaker.race(), theirs = race(about);
        MutableComponent blood = null;
        if (mine != theirs && r.nextInt(3) > 0) {
            // A doubter speaks kindly of the other race three times in four, whatever the opinion;
            // everyone else speaks kindly only when the opinion is positive.
            boolean kind = p.stance() == Personality.Stance.DOUBTER ? r.nextInt(4) > 0 : a > 0;
            blood = Lines.pick("op.race." + key(mine) + "." + key(theirs) + "." + (kind ? "pos" : "neg"), r);
        }

        MutableComponent after = null;
        if (a < 0 && p.stance() == Personality.Stance.DOUBTER && r.nextInt(3) > 0)
            after = Lines.pick("op.doubt", r);
        // A personality has one stance, so at most one of these two closing lines applies.
        if (a < 0 && p.stance() == Personality.Stance.HARDLINER && r.nextInt(3) > 0)
            after = Lines.pick("op.hard", r);
        MutableComponent jab = (a < 0 && p.humor() != Personality.Humor.NONE && r.nextInt(4) == 0)
                ? Lines.pick("jokeon." + about.getSerializedName(), r)
                : null;
        return Lines.join(intro, core, why, blood, after, jab);
    }

    /** A joke in the speaker's own kind of humor. Humorless folk decline; sometimes the joke is on a disliked group. */
    public static MutableComponent joke(Folk speaker, Personality p, Random r) {
        if (p.humor() == Personality.Humor.NONE)
            return Lines.pick("nojoke", r);

        if (r.nextInt(3) == 0) {
            Faction worst = null;
            for (Faction f : Faction.values()) {
                if (f == speaker.faction())
                    continue;
                if (p.about(f) < 0 && Lines.has("jokeon." + f.getSerializedName())
                        && (worst == null || p.about(f) < p.about(worst) || r.nextBoolean()))
                    worst = f;
            }
            if (worst != null)
                return Lines.pick("jokeon." + worst.getSerializedName(), r);
        }
        return Lines.pick("joke." + key(p.humor()), r);
    }

    /** Small talk: a line in the speaker's temper, sometimes the weather, sometimes gossip about someone with a rolled name. */
    public static MutableComponent small(Folk speaker, Personality p, Random r) {
        MutableComponent how = Lines.pick("small." + key(p.temper()), r);

        MutableComponent sky = null;
        if (r.nextInt(3) == 0) {
            net.minecraft.world.level.Level level = speaker.level();
            // Thunder is tested before rain, and night only when the sky is clear.
            String w = level.isThundering() ? "thunder" : level.isRaining() ? "rain" : Routine.night(level) ? "night" : "clear";
            sky = Lines.pick("weather." + w, r);
        }

        MutableComponent gossip = null;
        if (r.nextInt(2) == 0) {
            // Gossip draws from the speaker's own random source rather than r, and only the first
            // word of the rolled name is kept.
            String name = Names.roll(Person.random(speaker.race(), speaker.getRandom()), speaker.getRandom()).split(" ")[0];
            gossip = Lines.pick("gossip", r, name);
        }
        return Lines.join(how, sky, gossip);
    }

    /**
     * The quest offer in the giver's voice: an opening in their temper, the errand and the reward. Seeded by the quest so it reads the same each time.
     */
    public static MutableComponent pitch(ServerLevel level, Quest q, @Nullable Personality p) {
        // The quest seed fixes every draw from r, so the offer, errand and reward read the same
        // each time; adding, removing or reordering a draw here or in body changes the text of
        // quests already given.
        Random r = new Random(q.seed);

        // A giver without a personality pitches in the friendly temper.
        String temper = p == null ? "friendly" : key(p.temper());
        MutableComponent offer = Lines.first(r, new Object[0], "q.offer." + temper, "q.offer.friendly");
        MutableComponent body = body(level, q, r, true);
        MutableComponent pay = Lines.pick("q.reward", r, Coins.text(q.reward));

        return Lines.join(offer, body, pay);
    }

    /** The errand itself, by quest type. */
    private static MutableComponent body(ServerLevel level, Quest q, Random r, boolean full) {
        Faction enemy = faction(q.enemy);
        // Without a target the place is the quest's home, so the distance from home is zero and
        // reads as near.
        BlockPos at = q.target != null ? q.target : q.home;

        return switch (q.type) {
            case MISSING, RESCUE -> {
                String sex = q.female ? "f" : "m";
                MutableComponent who = Lines.pick("q.rel." + sex, r, q.targetName);
                MutableComponent errand = Lines.pick("q.errand", r);
                yield Lines.pick("q.pitch." + key(q.type) + "." + sex, r, who, errand, where(level, q.home, at));
            }
            case BOUNTY -> Lines.pick("q.pitch.bounty", r,
                    outlaw(q), Lines.pick("q.crime", r), where(level, q.home, at));
            case SLAY -> Lines.pick("q.pitch.slay", r,
                    q.need, enemy == null ? Component.literal("?") : group(enemy));
            case DELIVER -> Lines.pick("q.pitch.deliver", r, to(q.place, q.home, at));
            case GATHER -> Lines.pick("q.pitch.gather", r, q.need, item(q.item));
            case SCOUT -> Lines.pick("q.pitch.scout", r, to(q.place, q.home, at));
            case DEFEND -> Lines.pick("q.pitch.defend", r, enemy == null ? Component.literal("?") : group(enemy));
            case HUNT -> Lines.pick("q.pitch.hunt", r, q.need);
            case GRUDGE -> Lines.pick("q.pitch.grudge." + Grudges.slug(q.item), r, q.need);
        };
    }

    /** Why the giver asks. Grudges have their own lines; anything missing falls back to the gather line. */
    public static MutableComponent why(Quest q) {
        // A different seed from pitch gives this line its own stream, while it still stays fixed
        // for the quest.
        Random r = new Random(q.seed * 31L + 7);
        if (q.type == Quest.Type.GRUDGE)
            return Lines.first(r, new Object[0], "q.why.grudge." + Grudges.slug(q.item), "q.why.gather");

        return Lines.first(r, new Object[0], "q.why." + key(q.type), "q.why.gather");
    }

    private static Component grudgeName(Quest q) {
        dev.jonas.remains.social.Grudge g = Grudges.find(q.item);
        // Falls back to "?" when no grudge matches the item or its entity type is not registered.
        if (g == null)
            return Component.literal("?");
        Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(g.entity());
        return type.isPresent() ? type.get().getDescription() : Component.literal("?");
    }

    /** A short statement of what is left to do on the quest. */
    public static MutableComponent summary(ServerLevel level, Quest q) {
        // Stage 1 means only reporting back to the giver is left, whatever the quest type.
        if (q.stage == 1)
            return word("qs.back", q.giverName);

        Faction enemy = faction(q.enemy);
        BlockPos at = q.target != null ? q.target : q.home;
        MutableComponent c = switch (q.type) {
            case MISSING -> word("qs.missing", q.targetName, where(level, q.home, at));
            case RESCUE -> word("qs.rescue", q.targetName, where(level, q.home, at));
            case BOUNTY -> word("qs.bounty", outlaw(q), where(level, q.home, at));
            // Shows the count still remaining, need minus have, rather than the total.
            case SLAY -> word("qs.slay", q.need - q.have, enemy == null ? Component.literal("?") : side(enemy));
            case DELIVER -> word("qs.deliver", to(q.place, q.home, at));
            case GATHER -> word("qs.gather", q.need, item(q.item));
            case SCOUT -> word("qs.scout", to(q.place, q.home, at));
            case DEFEND -> word("qs.defend", q.giverName);
            case HUNT -> word("qs.hunt", q.need - q.have, q.giverName);
            case GRUDGE -> word("qs.grudge", grudgeName(q), q.giverName);
        };
        return c;
    }

    /** A faction's champion, or an outlaw named with an epithet picked by the quest seed. */
    public static MutableComponent outlaw(Quest q) {
        if (q.place.startsWith("champion:"))
            return word("champion", q.targetName, dat(faction(q.place.substring(9))));

        // n is at least 1 so the modulo never divides by zero. For example, seed -17 with 5
        // epithets gives index 2.
        int n = Math.max(1, Lines.count("q.epithet"));
        return word("outlaw", q.targetName,
                Component.translatable("talk.remains.q.epithet." + (Math.abs(q.seed) % n)));
    }

    public static Component item(String id) {
        // An unknown id resolves to the item registry's default entry rather than null.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        return item.getDescription();
    }

    /** The faction with the given serialized name, or null if there is none. */
    public static @Nullable Faction faction(String name) {
        // Linear scan over all factions; returns null when no name matches.
        for (Faction f : Faction.values())
            if (f.getSerializedName().equals(name))
                return f;
        return null;
    }
}
