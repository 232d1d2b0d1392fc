/*
 * Static wrappers share one Gson instance, which is thread-safe, to parse a Reader into a given
 * class and to serialize any object.
 */
package json;

import com.google.gson.Gson;

import java.io.Reader;

/** JSON reading and writing over Gson. */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {}

    public static <T> T fromJson(Reader reader, Class<T> type) { return GSON.fromJson(reader, type); }

    public static String toJson(Object value) { return GSON.toJson(value); }
}
