/*
 * Registers the corpse and blood blocks and three items: the blood block item, the chronicle and
 * the corpse item. stack builds a corpse item with its stage and cause stored as block state
 * properties and the person stored as a component. CorpseItem's tooltip reads those same
 * components back. register attaches both registers to the mod bus, and the suppliers only call
 * get() on other entries when the registry fires, so the blocks exist by the time the items that
 * wrap them are built.
 */
package dev.jonas.remains;

import dev.jonas.remains.chronicle.ChronicleItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RemainsBlocks {

    private RemainsBlocks() {}

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(RemainsMod.MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(RemainsMod.MODID);

    /**
     * noCollission lets entities walk through a body, and PushReaction.DESTROY makes a piston
     * break it instead of moving it. noOcclusion keeps the faces of neighbouring blocks drawn
     * behind it.
     */
    public static final DeferredBlock<CorpseBlock> CORPSE = BLOCKS.register(
            "corpse", () -> new CorpseBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_WHITE)
                    .strength(0.6F).sound(SoundType.BONE_BLOCK)
                    .noOcclusion().noCollission()
                    .pushReaction(PushReaction.DESTROY)
                    .instrument(NoteBlockInstrument.XYLOPHONE)));

    /**
     * replaceable lets placing another block overwrite a puddle. noLootTable means breaking it
     * drops nothing, and instabreak removes it in one hit.
     */
    public static final DeferredBlock<BloodBlock> BLOOD = BLOCKS.register(
            "blood", () -> new BloodBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .noCollission().instabreak().replaceable()
                    .noOcclusion().noLootTable()
                    .sound(SoundType.HONEY_BLOCK)
                    .pushReaction(PushReaction.DESTROY)));

    public static final DeferredItem<BlockItem> BLOOD_ITEM = ITEMS.register(
            "blood", () -> new BlockItem(BLOOD.get(), new Item.Properties()));

    /**
     * stacksTo(1) keeps each chronicle a stack on its own.
     */
    public static final DeferredItem<Item> CHRONICLE = ITEMS.register(
            "chronicle", () -> new ChronicleItem(new Item.Properties().stacksTo(1)));

    /**
     * Shares the name "corpse" with the block, but in the item registry, so the two ids do not
     * clash.
     */
    public static final DeferredItem<Item> CORPSE_ITEM = ITEMS.register(
            "corpse", () -> new CorpseItem(CORPSE.get(), new Item.Properties()));

    /** A corpse item carrying the given stage and cause as block state, and the person. */
    public static ItemStack stack(CorpseStage stage, CauseOfDeath cause, Person who) {
        // Each call makes a fresh stack, so callers such as the creative tab can change what they
        // get without touching any other stack.
        ItemStack st = new ItemStack(CORPSE_ITEM.get());
        // The BLOCK_STATE component holds property values that the placed block state takes on.
        // Stage and cause therefore travel on the item, and the person rides along in its own
        // component.
        st.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY
                .with(CorpseBlock.STAGE, stage).with(CorpseBlock.CAUSE, cause));
        st.set(RemainsComponents.PERSON.get(), who);
        return st;
    }

    /**
     * Corpse block item whose tooltip shows what was stored on the stack, so stacks with different
     * settings can be told apart in an inventory.
     */
    public static class CorpseItem extends BlockItem {

        public CorpseItem(CorpseBlock block, Item.Properties props) {
            super(block, props);
        }

        /** Name, person, stage and cause, so stacks can be told apart before placing them. */
        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> lines, TooltipFlag flag) {
            // A missing or empty name adds no line, so unnamed bodies start with the person line.
            String name = stack.get(RemainsComponents.NAME.get());
            if (name != null && !name.isEmpty())
                lines.add(Component.literal(name).withStyle(ChatFormatting.WHITE));

            Person who = stack.get(RemainsComponents.PERSON.get());
            // Falling back to EMPTY means a plain corpse item with no stored state returns null
            // for both properties instead of failing.
            var props = stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY);
            CorpseStage stage = props.get(CorpseBlock.STAGE);
            CauseOfDeath cause = props.get(CorpseBlock.CAUSE);

            // The race line key is built from the race's serialized name, and the second part
            // comes from the person's own language key.
            if (who != null)
                lines.add(Component.translatable("race.remains." + who.race().getSerializedName())
                                .append(" · ").append(Component.translatable(who.langKey()))
                                .withStyle(ChatFormatting.GRAY));

            // This line appears only when at least one property is stored, and a missing one falls
            // back. A stack holding only a cause shows the BONES stage text, and a stack holding
            // only a stage shows the UNKNOWN cause.
            if (stage != null || cause != null) {
                Component st = Component.translatable("gui.remains.stage."
                        + (stage == null ? CorpseStage.BONES : stage).getSerializedName());
                Component ca = Component.translatable("gui.remains.cause."
                        + (cause == null ? CauseOfDeath.UNKNOWN : cause).getSerializedName());
                lines.add(Component.empty().append(st).append(" · ").append(ca)
                        .withStyle(ChatFormatting.GRAY));
            }

            // Stacks that carry saved block entity data get an extra line. The hint line is added
            // to every corpse item and always comes last.
            if (stack.has(DataComponents.BLOCK_ENTITY_DATA))
                lines.add(Component.translatable("item.remains.corpse.copied").withStyle(ChatFormatting.DARK_GRAY));
            lines.add(Component.translatable("item.remains.corpse.hint").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }
}
