// Stand-in for Minecraft's LevelResource (intermediary class_5218): a named path inside a world folder.
package net.minecraft;

public record class_5218(String method_27423) {
	public static final class_5218 field_24180 = new class_5218("advancements"), field_24182 = new class_5218("playerdata");
	public static final class_5218 field_24188 = new class_5218(".");
}
