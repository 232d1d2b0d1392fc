/*
 * Declares a conversion of an arbitrary value into a string key.
 */
package app.convert;

public interface KeyConverter {
    String convert(Object value);
}
