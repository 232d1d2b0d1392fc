/*
 * Holds one compile-time int, attrId, copied into code that reads it.
 */
package app.ids2;

public abstract class AttrIds {
    public static final int attrId = 2130771999;
}
