/*
 * Holds one blood amount, 0 to 255, for each of a block's 256 cells, indexed as z times 16 plus x
 * within the block, as Canvas.put computes it. Canvas.commit adds to cells and calls sync, and
 * BloodTrailBlock's random tick washes them. The array is saved as "Amount", sent through the
 * update packet and given to rendering as a copy.
 */
package dev.jonas.remains;

import dev.jonas.remains.neo.Nbt;

import net.fabricmc.fabric.api.blockview.v2.RenderDataBlockEntity;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.minecraft.class_7225;

/**
 * How much blood each of a block's 16 by 16 cells holds.
 */
public class BloodTrailBlockEntity extends class_2586 implements RenderDataBlockEntity {

    private byte[] amount = new byte[16 * 16];

    public BloodTrailBlockEntity(class_2338 pos, class_2680 state) {
        super(RemainsBlockEntities.BLOOD_TRAIL.get(), pos, state);
    }

    public int get(int i) {
        // Bytes are signed; masking reads a stored 200 back as 200, not -56.
        return amount[i] & 0xFF;
    }

    public void add(int i, int more) {
        // Saturates: 200 plus 100 stores 255.
        amount[i] = (byte) Math.min(255, get(i) + more);
    }

    public boolean empty() {
        boolean any = false;
        for (byte b : amount) {
            any |= b != 0;
        }
        return !any;
    }

    public boolean wash(class_5819 rnd) {
        // Roughly halves every cell; faint ones vanish.
        boolean any = false;
        for (int i = 0; i < amount.length; i++) {
            // Keeps 100 to 129 parts in 220, so 200 becomes 90 to 117; results under 26, the cut
            // commit also uses, are cleared.
            int a = get(i) * (100 + rnd.method_43048(30)) / 220;
            if (a < 26) {
                a = 0;
            }
            amount[i] = (byte) a;
            any |= a > 0;
        }
        return any;
    }

    public void sync() {
        this.method_5431();
        if (this.field_11863 != null) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 2);
        }
    }

    @Override
    protected void method_11007(class_11372 out) {
        super.method_11007(out);
        class_2487 tag = new class_2487();
        tag.method_10570("Amount", amount);
        Nbt.put(out, tag);
    }

    @Override
    protected void method_11014(class_11368 in) {
        super.method_11014(in);
        byte[] a = Nbt.tag(in).method_10547("Amount").orElse(new byte[0]);
        // A missing or wrong-sized array resets to empty, keeping every index from 0 to 255 valid.
        amount = a.length == 256 ? a : new byte[16 * 16];
        if (this.field_11863 != null && this.field_11863.method_8608()) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 8);
        }
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return this.method_38244(registries);
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    public Object getRenderData() {
        // A copy, so later add or wash calls do not alter data already handed to rendering.
        return amount.clone();
    }
}
