/*
 * Shows a Folk's faction, the viewer's reputation with that faction, and whether they trade with
 * the viewer in Jade's entity tooltip. A single enum instance is registered twice for Folk: once
 * as the common-side data provider and once as the client tooltip component. On the server,
 * appendServerData writes up to three keys into the entity's synced tag: Side, Rep and Trades. On
 * the client, appendTooltip reads only those keys back. Side is required for anything to show; Rep
 * and Trades each add to the tooltip only when present.
 */
package dev.jonas.remains.opus.compat.jade;

import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.social.Rep;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Texts;
import dev.jonas.remains.opus.social.Trades;

import net.minecraft.class_124;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade tooltip for folk: their faction, the viewer's standing with it when the faction is
 * sworn, and whether they trade with the viewer. The server computes these and sends them
 * along; the client only draws them.
 */
@WailaPlugin
public class OpusJadePlugin implements IWailaPlugin {

    /**
     * Returned by getUid, so the data provider and the tooltip component share one id.
     */
    private static final class_2960 UID = class_2960.method_60655("opus", "folk");

    /**
     * A single-constant enum gives one shared instance for both registrations below.
     */
    private enum Folks implements IEntityComponentProvider, IServerDataProvider<EntityAccessor> {
        INSTANCE;

        @Override
        public void appendServerData(class_2487 data, EntityAccessor acc) {
            // Writes nothing when the entity is not a Folk, the viewer is not a server player, or
            // the folk has no faction; appendTooltip then finds no Side and draws nothing.
            if (!(acc.getEntity() instanceof Folk folk)
                || !(acc.getPlayer() instanceof class_3222 player)
                || folk.faction() == null) return;
            // Sends the faction as its ordinal, so server and client must have the same Faction
            // constants in the same order for the index to name the same faction.
            data.method_10569("Side", folk.faction().ordinal());
            // Rep is written only for a sworn faction, and its presence is what makes
            // appendTooltip add the reputation part.
            if (Rep.swornTo(folk.faction())) data.method_10569("Rep", Social.of(player).rep(folk.faction()));
            // Trades is only ever written as true; when it is absent, the client's read falls back
            // to false.
            if (Trades.trades(folk, player)) data.method_10556("Trades", true);
        }

        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor acc, IPluginConfig config) {
            var data = acc.getServerData();
            if (!data.method_10545("Side")) return;
            // an index this client has no faction for shows nothing
            int side = data.method_68083("Side", 0);
            if (side < 0 || side >= Faction.values().length) return;
            Faction faction = Faction.values()[side];
            class_2561 line = Texts.group(faction).method_27692(class_124.field_1080);
            // With Rep present, the line becomes the faction group, a separator, then the
            // reputation text, for example group · rep text; without it, only the group name
            // shows.
            if (data.method_10545("Rep")) line = class_2561.method_43473().method_10852(line)
                .method_10852(class_2561.method_43470(" · ").method_27692(class_124.field_1063))
                .method_10852(Rep.of(data.method_68083("Rep", 0)).text());
            tooltip.add(line);
            // The trade line is a second tooltip line, added only when Trades was sent.
            if (data.method_68566("Trades", false)) tooltip.add(class_2561.method_43471("jade.opus.trades").method_27692(class_124.field_1054));
        }

        @Override public class_2960 getUid() { return UID; }
    }

    @Override
    public void register(IWailaCommonRegistration reg) {
        reg.registerEntityDataProvider(Folks.INSTANCE, Folk.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration reg) {
        reg.registerEntityComponent(Folks.INSTANCE, Folk.class);
    }
}
