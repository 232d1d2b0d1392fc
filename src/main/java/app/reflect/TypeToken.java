/*
 * Wraps a reflective Type in canonical form with Gson's internal helpers, and caches its raw class
 * and hash at construction. Instances come only from fromClass or fromType. Equality compares the
 * canonical types, so two tokens built separately for the same type are equal and hash alike.
 */
package app.reflect;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public class TypeToken<T> {

    final Class rawType;
    final Type type;
    final int hash;


    TypeToken(Type type) {
        // A null type throws at once. Canonicalizing makes equivalent parameterized, array or
        // wildcard types compare equal, and the raw type and hash are derived from the canonical
        // form.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    public final Class getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    public static TypeToken fromClass(Class cls) {
        return new TypeToken(cls);
    }

    public static TypeToken fromType(Type type) {
        return new TypeToken(type);
    }

    @Override
    public final boolean equals(Object obj) {
        // Only the type is compared: rawType and hash are derived from it, so they agree whenever
        // the types do.
        return (obj instanceof TypeToken) && $Gson$Types.equals(this.type, ((TypeToken) obj).type);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
