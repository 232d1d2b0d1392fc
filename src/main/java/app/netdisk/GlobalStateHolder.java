/*
 * Holds one public static PhotoAdapter reference that any code may read or replace.
 */
package app.netdisk;

public abstract class GlobalStateHolder {
     public static PhotoAdapter impl;
}
