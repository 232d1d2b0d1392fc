/*
 * Fixed view ID constants named for container, title, more and check box views.
 */
package app.ids;

public abstract class ViewIds {
    public static final int containerId = 2131297030;
    public static final int titleId = 2131297032;
    public static final int moreId = 2131297033;
    public static final int checkBoxId = 2131297034;
}
