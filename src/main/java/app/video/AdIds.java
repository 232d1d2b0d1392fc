/*
 * Holds one fixed integer resource ID as a compile-time constant.
 */
package app.video;

public abstract class AdIds {
    public static final int adLayoutId = 2131099684;
}
