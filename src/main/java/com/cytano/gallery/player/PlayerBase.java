/*
 * Abstract base type for players in this package; it declares no members.
 */
package com.cytano.gallery.player;

public abstract class PlayerBase {
}
