/*
 * Holds one fixed style resource ID as a compile-time constant.
 */
package app.video;

public abstract class StyleIds {
    public static final int themeId = 2131952824;
}
