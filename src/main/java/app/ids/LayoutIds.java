/*
 * Holds one fixed layout resource ID as a compile-time constant.
 */
package app.ids;

public abstract class LayoutIds {
    public static final int albumItemLayoutId = 2131493102;
}
