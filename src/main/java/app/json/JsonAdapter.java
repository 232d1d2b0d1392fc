/*
 * Base class for converting values of type T to and from JSON. Subclasses implement the
 * reader-based fromJson and the writer-based toJson. The final helpers wrap strings, okio sinks
 * and buffers around those two methods. Factories return an adapter for a type, or null to decline
 * it.
 */
package app.json;

import app.json.internal.NullSafeJsonAdapter;

import okio.Buffer;
import okio.BufferedSink;

import java.io.EOFException;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

public abstract class JsonAdapter<T> {

    public interface Factory {

        JsonAdapter create(Type type, Set<? extends Annotation> annotations, Moshi moshi);
    }

    public abstract T fromJson(JsonReader reader) throws EOFException, JsonDataException;

    public abstract void toJson(JsonWriter writer, T value);

    /**
     * The string is wrapped in an okio Buffer as UTF-8. After one value is read, a non-lenient
     * adapter requires the document to end, so "[1] 2" throws a JsonEncodingException.
     */
    public final T fromJson(String json) throws EOFException, JsonDataException {
        JsonReader reader = JsonReader.of(new Buffer().writeUtf8(json));
        T valueT = fromJson(reader);
        if(!this.isLenient()){
            if(reader.peek() != JsonReader.Token.END_DOCUMENT){
                throw new JsonEncodingException("JSON document was not fully consumed.");
            }
        }

        return valueT;
    }

    /**
     * Package-private hook, returning false here, so the end-of-document check runs unless a
     * subclass overrides it.
     */
    boolean isLenient() {
        return false;
    }

    public final JsonAdapter<T> nullSafe() {
        // Wrapping is idempotent: an adapter that is already null-safe is returned unchanged
        // instead of being wrapped twice.
        return (this instanceof NullSafeJsonAdapter) ? this : new NullSafeJsonAdapter(this);
    }

    public final void toJson(BufferedSink sink, T value) {
        toJson(JsonWriter.of(sink), value);
    }

    public final String toJson(T value) {
        // The value is written into an in-memory buffer, which is then drained as one UTF-8
        // string.
        Buffer buffer = new Buffer();
        try {
            if (false) {
                throw (IOException) null;
            }
            toJson(buffer, value);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return buffer.readUtf8();
    }

}
