// Stand-in for net.minecraft.client.renderer.blockentity.BlockEntityRenderer: reads a block entity into a render state and submits it.
package net.minecraft;

public interface class_827<T extends class_2586, S extends class_11954> {
	S method_74335();
	default void method_74331(T be, S s, float pt, class_243 camera, class_11683.class_11792 crumbling) {
		s.field_62673 = be.method_11016(); s.field_62674 = be.method_11010(); s.field_62675 = be.method_11017(); s.field_62677 = crumbling;
		s.field_62676 = be.method_10997() != null ? class_761.method_23794(be.method_10997(), be.method_11016()) : class_765.field_32767;
	}
	void method_3569(S s, class_4587 pose, class_11659 collector, class_12075 camera);
	default boolean method_3563(T be) { return false; }
	default int method_33893() { return 64; }
	/** In view while the block's centre is within the view distance of the camera. */
	default boolean method_33892(T be, class_243 camera) { return class_243.method_24953(be.method_11016()).method_1025(camera) < method_33893() * method_33893(); }
}
