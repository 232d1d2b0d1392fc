/*
 * Fixed string resource ID constants named for an app name and three labels.
 */
package app.video;

public abstract class StringIds {
    public static final int appNameId = 2131886492;
    public static final int labelOkId = 2131886614;
    public static final int labelCancelId = 2131886615;
    public static final int labelHintId = 2131886616;
}
