// Stand-in for net.minecraft.client.renderer.block.BlockRenderDispatcher: block models by block (a plain model per block, its sprite named by the block's id); draws nothing.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_776 {
	private final Map<class_2248, class_1087> models = new HashMap<>();
	public class_1087 method_3349(class_2680 state) {
		return models.computeIfAbsent(state.method_26204(), b -> { class_1058 sprite = class_310.method_1551().method_72703().method_73025(class_10725.field_56382).method_4608(class_7923.field_41175.method_10221(b).method_45138("block/")); return () -> sprite; });
	}
	public void method_3353(class_2680 state, class_4587 pose, class_4597 buffers, int light, int overlay) { }
}
