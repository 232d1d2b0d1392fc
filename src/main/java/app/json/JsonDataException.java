/*
 * An IOException subtype carrying a message, declared by the adapters' fromJson methods.
 */
package app.json;

import java.io.IOException;

public final class JsonDataException extends IOException {
    public JsonDataException(String s) {
        super(s);
    }
}
