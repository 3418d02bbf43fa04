// Stand-in for Minecraft's DisplayInfo (intermediary class_185): how an advancement is shown, and whether its completion is announced in chat.
package net.minecraft;

public record class_185(class_2561 method_811, class_2561 method_817, Frame method_815, boolean method_808) {
	/** AdvancementType (class_189). */
	public enum Frame implements class_3542 {
		TASK("task"), CHALLENGE("challenge"), GOAL("goal");
		private final String name;
		Frame(String name) { this.name = name; }
		@Override public String method_15434() { return name; }
	}
}
