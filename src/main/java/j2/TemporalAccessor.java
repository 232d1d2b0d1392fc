/*
 * Declares field-based read access: g tests whether a field is supported and h reads it as a long,
 * and the default methods build on those two. f asks j for the field's descriptor, rejects fields
 * the descriptor flags through d() and values that fail e(), then narrows the value to int. b
 * returns null for three query constants and otherwise passes this object to the query.
 */
package j2$.time.temporal;

import java.util.Objects;

public interface TemporalAccessor {

    default Object b(j$.time.i query) {
        if (query == r.a ||
            query == r.b ||
            query == r.c)
        {
            return null;
        }
        return query.i(this);
    }

    boolean g(q field);

    default int f(q field) {
        u range = j(field);
        if (range.d() == false) {
            throw new t("Invalid field " + field + " for get() method, use getLong() instead");
        }
        long value = h(field);
        if (range.e(value) == false) {
            throw new j$.time.b("Invalid value for " + field + " (valid values " + range + "): " + value);
        }
        return (int) value;
    }

    long h(q field);

    default u j(q field) {
        if (field instanceof a) {
            // For a field of type a, the descriptor is that field's own b_2 member, returned only
            // when g reports support; an unsupported field throws t.
            if (g(field)) {
                return ((a) field).b_2;
            }
            throw new t(j$.time.c.a("Unsupported field: ", field));
        }

        // Any other field type builds its descriptor itself through v, after this null check.
        Objects.requireNonNull(field, "field");
        return field.v(this);
    }
}
