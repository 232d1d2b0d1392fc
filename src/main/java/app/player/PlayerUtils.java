/*
 * Holds one static method that does nothing.
 */
package app.player;

public abstract class PlayerUtils {
	public static void noop() {}
}
