/*
 * Reads and writes Java arrays as JSON arrays, for both primitive and object element types. The
 * factory accepts only array types with no annotations. It builds an adapter from the element's
 * raw class and the element adapter found through Moshi, then wraps it with nullSafe. Reading
 * collects elements into a list first, because the length is only known once the JSON array has
 * ended.
 */
package app.json;

import java.io.EOFException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Converts arrays to JSON arrays containing their converted contents. This supports both primitive
 * and object arrays.
 */
final class ArrayJsonAdapter extends JsonAdapter {
    public static final JsonAdapter.Factory FACTORY = new JsonAdapter.Factory() {
        @Override
        public JsonAdapter create(Type type, Set annotations, Moshi moshi) {
            Type elementType = Types.arrayComponentType(type);
            // Returning null declines the type, so non-array types are left to other factories.
            if (elementType == null){
                return null;
            }
            // An array type that carries annotations is declined too.
            if (!annotations.isEmpty()){
                return null;
            }
            Class elementClass = Types.getRawType(elementType);
            JsonAdapter elementAdapter = moshi.adapter(elementType);
            return new ArrayJsonAdapter(elementClass, elementAdapter).nullSafe();
        }
    };
    private final Class elementType;
    private final JsonAdapter elementAdapter;

    ArrayJsonAdapter(Class elementType, JsonAdapter elementAdapter) {
        this.elementType = elementType;
        this.elementAdapter = elementAdapter;
    }

    @Override public Object fromJson(JsonReader reader) throws EOFException, JsonDataException {
        List<Object> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(elementAdapter.fromJson(reader));
        }
        reader.endArray();
        // With an int element class this builds an int[]. For [1,2,3] the three boxed Integers in
        // the list become an int[3], and Array.set unboxes each one.
        Object array = Array.newInstance(elementType, list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(array, i, list.get(i));
        }
        return array;
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        writer.beginArray();
        // Array.get boxes primitive elements, so one Object element adapter serves both primitive
        // and object arrays.
        for (int i = 0, size = Array.getLength(value); i < size; i++) {
            elementAdapter.toJson(writer, Array.get(value, i));
        }
        writer.endArray();
    }

    @Override public String toString() {
        return elementAdapter + ".array()";
    }
}
