/*
 * Two compile-time ints, copied into callers, so changing them needs a rebuild.
 */
package app.ids2;

public abstract class ColorIds {
    public static final int colorId = 2131296431;
    public static final int textId = 2131296600;
}
