package app.debug;

/**
 * Adds no members of its own.
 */
public interface ThrowableFormatter extends c5.a_2 {
}
