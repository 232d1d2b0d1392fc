/*
 * Holds one compile-time int, layoutId, copied into code that reads it.
 */
package app.ids2;

public abstract class LayoutIds {
    public static final int layoutId = 2131492958;
}
