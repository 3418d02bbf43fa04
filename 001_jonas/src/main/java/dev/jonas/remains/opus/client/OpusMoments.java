/*
 * Watches received chat for translatable messages under three key patterns and passes each match
 * to Moments.moment as a kind plus a name. heard asks find for the first matching translatable
 * component, sorts its key into ruler, beast or task, then takes the name from the first argument
 * or, for beasts, from the message's first sibling.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.api.distmarker.Dist;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;
import dev.jonas.opus.neo.fml.common.EventBusSubscriber;
import dev.jonas.opus.neo.neoforge.client.event.ClientChatReceivedEvent;
import dev.jonas.remains.client.Moments;

import net.minecraft.class_2561;
import net.minecraft.class_2588;

/** Turns chat messages about a fallen ruler, a beast's death or a finished task into moments. */
@EventBusSubscriber(modid = "opus", value = Dist.CLIENT)
public final class OpusMoments {
    private OpusMoments() {}

    @SubscribeEvent
    public static void heard(ClientChatReceivedEvent e) {
        class_2561 c = e.getMessage();
        // find looks at the message, then its siblings depth first, and stops at the first match.
        class_2588 t = find(c);
        if (t == null) return;
        String key = t.method_11022();
        String kind;
        Object what;
        if (key.startsWith("boss.remains.") && key.endsWith(".fallen")) {
            kind = "ruler";
            what = t.method_11023().length > 0 ? t.method_11023()[0] : "";
        } else if (key.startsWith("opus.talk.") && key.endsWith(".death")) {
            kind = "beast";
            // The name comes from the outer message's first sibling, not an argument; with no
            // siblings, method_27661 of the whole message is used.
            what = c.method_10855().isEmpty() ? c.method_27661() : c.method_10855().get(0);
        } else if (key.equals("talk.remains.msg.done")) {
            kind = "task";
            what = t.method_11023().length > 0 ? t.method_11023()[0] : "";
        } else return;
        // An argument that is not a text component, such as the empty-string fallback, is wrapped
        // with class_2561.method_43470 from String.valueOf.
        class_2561 name = what instanceof class_2561 fc ? fc : class_2561.method_43470(String.valueOf(what));
        // Any Throwable from Moments is caught and dropped, so a failure there leaves chat
        // handling unaffected.
        try { Moments.moment(kind, name); } catch (Throwable ignored) {}
    }

    private static class_2588 find(class_2561 c) {
        if (c.method_10851() instanceof class_2588 t
                && (t.method_11022().startsWith("boss.remains.") || t.method_11022().startsWith("opus.talk.")
                || t.method_11022().equals("talk.remains.msg.done")))
            return t;
        // A key that passes find's prefix test but not heard's full pattern, such as
        // opus.talk.x.greet, is still returned, and heard then drops the message without looking
        // further.
        for (class_2561 s : c.method_10855()) { class_2588 t = find(s); if (t != null) return t; }
        return null;
    }
}
