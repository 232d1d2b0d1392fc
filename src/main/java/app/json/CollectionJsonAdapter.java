/*
 * Reads and writes List, Collection and Set types as JSON arrays, using an element adapter looked
 * up through Moshi. The factory maps List and Collection to an ArrayList-backed adapter and Set to
 * a LinkedHashSet-backed one. It declines annotated types and every other raw type, including
 * concrete ones such as ArrayList. Each concrete adapter is an anonymous subclass that supplies
 * only newCollection. fromJson and toJson share the array walk and call the element adapter once
 * per element.
 */
package app.json;

import java.io.EOFException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
abstract class CollectionJsonAdapter<C extends Collection<T>, T> extends JsonAdapter<C> {
    public static final JsonAdapter.Factory FACTORY = new JsonAdapter.Factory() {
        @Override
        public JsonAdapter create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
            Class<?> rawType = Types.getRawType(type);
            if (!annotations.isEmpty()){
                return null;
            }

            // The match is on the exact raw interface. A declared ArrayList or HashSet does not
            // match and gets null.
            if (rawType == List.class || rawType == Collection.class) {
                return newArrayListAdapter(type, moshi).nullSafe();
            } else if (rawType == Set.class) {
                return newLinkedHashSetAdapter(type, moshi).nullSafe();
            }

            return null;
        }
    };

    static JsonAdapter<Collection<Object>> newArrayListAdapter(Type type, Moshi moshi) {
        // The element type is resolved against Collection.class, so a type such as List<String>
        // gives String.
        Type elementType = Types.collectionElementType(type, Collection.class);
        JsonAdapter<Object> elementAdapter = moshi.adapter(elementType);
        return new CollectionJsonAdapter<Collection<Object>, Object>(elementAdapter) {
            @Override
            Collection newCollection() {
                return new ArrayList<>();
            }
        };
    }

    /**
     * A LinkedHashSet keeps the first-seen order and drops repeats, so [1,1,2] reads back as a set
     * of 1 and 2.
     */
    static JsonAdapter<Set<Object>> newLinkedHashSetAdapter(Type type, Moshi moshi) {
        Type elementType = Types.collectionElementType(type, Collection.class);
        JsonAdapter<Object> elementAdapter = moshi.adapter(elementType);
        return new CollectionJsonAdapter<Set<Object>, Object>(elementAdapter) {
            @Override
            Set newCollection() {
                return new LinkedHashSet<>();
            }
        };
    }

    private final JsonAdapter<T> elementAdapter;

    /**
     * The constructor is private, so within this code the two anonymous subclasses above are the
     * only concrete kinds.
     */
    private CollectionJsonAdapter(JsonAdapter<T> elementAdapter) {
        this.elementAdapter = elementAdapter;
    }

    abstract C newCollection();

    @Override public C fromJson(JsonReader reader) throws EOFException, JsonDataException {
        // A new, empty collection is made on each read, so results from separate calls never share
        // state.
        C result = newCollection();
        reader.beginArray();
        while (reader.hasNext()) {
            result.add(elementAdapter.fromJson(reader));
        }
        reader.endArray();
        return result;
    }

    @Override public void toJson(JsonWriter writer, C value) {
        writer.beginArray();
        for (T element : value) {
            elementAdapter.toJson(writer, element);
        }
        writer.endArray();
    }

    @Override public String toString() {
        return elementAdapter + ".collection()";
    }
}
