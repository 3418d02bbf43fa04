// Stand-in for net.minecraft.client.resources.SplashManager: picks a splash text from its list (a few plain lines of the stand-in's own).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class class_4008 {
	public final List<class_2561> splashes = new ArrayList<>(List.of(class_2561.method_43470("Typed line by line!"), class_2561.method_43470("Flat as far as the eye can see!"), class_2561.method_43470("Drawn in words!")));
	private final Random random = new Random();
	public class_8519 method_18174() { return splashes.isEmpty() ? null : new class_8519(splashes.get(random.nextInt(splashes.size()))); }
}
