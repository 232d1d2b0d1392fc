/*
 * Represents a point on the timeline as whole seconds from the epoch (a_2) and a nanosecond part
 * (b_2). The factories ofEpochMilli, A and v all end in n, which returns the shared c_2 for zero
 * and rejects seconds outside fixed limits; A first carries any nanosecond overflow into the
 * seconds. Unit arithmetic in d splits amounts into seconds and nanoseconds and hands them to I,
 * which renormalises through A, while a subtracts by negating. Field reads and writes cover the
 * nano, micro, milli and instant-seconds fields, and serialisation goes only through the object
 * from writeReplace.
 */
package j$.time;

import j$.time.format.DateTimeFormatter;
import j$.time.temporal.TemporalAccessor;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Objects;

public final class Instant implements j$.time.temporal.m, j$.time.temporal.n, Comparable, Serializable {
    /**
     * Shared zero instant; n returns it for zero seconds and zero nanos, so the epoch never needs
     * a new object.
     */
    public static final Instant c_2 = new Instant(0L, 0);
    private static final long serialVersionUID = -665713676816604388L;

    /**
     * Nanoseconds within the second; instants built through A keep it in 0..999,999,999, and a_2
     * below holds the seconds.
     */
    public final int b_2;
    public final long a_2;

    private void readObject(ObjectInputStream objectInputStream) throws InvalidObjectException {
        // Reading an Instant straight from a stream always fails; the serialised form is the s
        // object built in writeReplace with tag 2.
        throw new InvalidObjectException("Deserialization via serialization delegate");
    }

    private Object writeReplace() {
        return new s((byte) 2, this);
    }

    static {
        // Lower and upper bounds of the supported range; the results are not kept
        A(-31557014167219200L, 0);
        A(31556889864403199L, 999999999);
    }

    public Instant(long seconds, int nanos) {
        this.a_2 = seconds;
        this.b_2 = nanos;
    }

    public static Instant ofEpochMilli(long millis) {
        // Floor division keeps the nano part non-negative before the epoch: -1 ms becomes seconds
        // -1 and nanos 999,000,000.
        return n(Math.floorDiv(millis, 1000L), ((int) Math.floorMod(millis, 1000L)) * 1000000);
    }

    public static Instant A(long seconds, long nanoAdjustment) {
        // Any nanoAdjustment is accepted: whole seconds are carried into the seconds with
        // addExact, which throws ArithmeticException on overflow; A(5, -1) gives seconds 4 and
        // nanos 999,999,999.
        return n(Math.addExact(seconds, Math.floorDiv(nanoAdjustment, 1000000000L)), ((int) Math.floorMod(nanoAdjustment, 1000000000L)));
    }

    public static Instant v(TemporalAccessor temporalAccessor) {
        // An Instant is returned as is; a null argument fails instanceof and then requireNonNull
        // throws NullPointerException.
        if (temporalAccessor instanceof Instant) {
            return (Instant) temporalAccessor;
        }
        Objects.requireNonNull(temporalAccessor, "temporal");
        try {
            return A(temporalAccessor.h(j$.time.temporal.a.INSTANT_SECONDS), (long) temporalAccessor.f(j$.time.temporal.a.NANO_OF_SECOND));
        } catch (b e) {
            // A b thrown while reading the two fields is passed to g.g, and null is returned if
            // that call comes back.
            g.g("Unable to obtain Instant from TemporalAccessor: ", temporalAccessor, temporalAccessor.getClass().getName(), e);
            return null;
        }
    }

    public final Instant I(long secondsToAdd, long nanosToAdd) {
        // The OR is zero only when both amounts are zero, and then this same object is returned.
        if ((secondsToAdd | nanosToAdd) == 0) {
            return this;
        }
        // Whole seconds of nanosToAdd join the seconds and the signed remainder joins b_2, then A
        // borrows or carries; b_2 = 500,000,000 plus -700,000,000 nanos gives -200,000,000, which
        // becomes one second less and 800,000,000 nanos.
        return A(Math.addExact(Math.addExact(this.a_2, secondsToAdd), nanosToAdd / 1000000000), ((long) this.b_2) + (nanosToAdd % 1000000000));
    }

    public final Instant d(long amount, j$.time.temporal.s unit) {
        if (!(unit instanceof j$.time.temporal.b)) {
            return (Instant) unit.n(this, amount);
        }
        switch ((j$.time.temporal.b) unit) {
            case NANOS:
                return I(0, amount);
            case MICROS:
                // Sub-second units split into whole seconds and leftover nanos; 1,500,000 micros
                // becomes I(1, 500,000,000).
                return I(amount / 1000000, (amount % 1000000) * 1000);
            case MILLIS:
                return I(amount / 1000, (amount % 1000) * 1000000);
            case SECONDS:
                return I(amount, 0);
            case MINUTES:
                // multiplyExact throws ArithmeticException instead of wrapping for very large
                // amounts.
                return I(Math.multiplyExact(amount, 60L), 0);
            case HOURS:
                return I(Math.multiplyExact(amount, 3600L), 0);
            case HALF_DAYS:
                return I(Math.multiplyExact(amount, 43200L), 0);
            case DAYS:
                return I(Math.multiplyExact(amount, 86400L), 0);
            default:
                g.d("Unsupported unit: ", unit);
                return null;
        }
    }

    public final j$.time.temporal.m a(long amount, j$.time.temporal.s unit) {
        Instant instant = this;
        long negated;
        // Long.MIN_VALUE cannot be negated, so it is subtracted in two steps
        if (amount == Long.MIN_VALUE) {
            instant = d(Long.MAX_VALUE, unit);
            negated = 1L;
        } else {
            negated = -amount;
        }
        // Subtraction is addition of the negated amount, so subtracting 3 SECONDS calls d(-3,
        // SECONDS).
        return instant.d(negated, unit);
    }

    public static Instant n(long seconds, int nanos) {
        if ((((long) nanos) | seconds) == 0) {
            return c_2;
        }
        // Only seconds are range-checked, against the same limits as the static block; nanos are
        // stored as passed.
        if (seconds < -31557014167219200L || seconds > 31556889864403199L) {
            g.a("Instant exceeds minimum or maximum instant");
            return null;
        }
        return new Instant(seconds, nanos);
    }

    public final Object b(i query) {
        // Precision queries get NANOS; the six queries listed next get null, and any other query
        // is answered through its own i.
        if (query == j$.time.temporal.r.c) {
            return j$.time.temporal.b.NANOS;
        }
        if (query == j$.time.temporal.r.b || query == j$.time.temporal.r.a || query == j$.time.temporal.r.e
                || query == j$.time.temporal.r.d || query == j$.time.temporal.r.f || query == j$.time.temporal.r.g) {
            return null;
        }
        return query.i(this);
    }

    public final j$.time.temporal.m e(j$.time.temporal.m temporal) {
        return temporal.c(this.a_2, j$.time.temporal.a.INSTANT_SECONDS).c((long) this.b_2, j$.time.temporal.a.NANO_OF_SECOND);
    }

    public final int f(j$.time.temporal.q field) {
        if (!(field instanceof j$.time.temporal.a)) {
            return TemporalAccessor.super.j(field).a(field.I(this), field);
        }
        switch ((j$.time.temporal.a) field) {
            case NANO_OF_SECOND:
                return this.b_2;
            case MICRO_OF_SECOND:
                return this.b_2 / 1000;
            case MILLI_OF_SECOND:
                return this.b_2 / 1000000;
            case INSTANT_SECONDS: {
                j$.time.temporal.a secondsField = j$.time.temporal.a.INSTANT_SECONDS;
                long seconds = this.a_2;
                // INSTANT_SECONDS has no int form here: after the range check the break falls
                // through to the throw, so these seconds are read through h instead.
                secondsField.b_2.a(seconds, secondsField);
                break;
            }
            default:
                break;
        }
        throw new j$.time.temporal.t(c.a("Unsupported field: ", field));
    }

    public final boolean g(j$.time.temporal.q field) {
        if (field instanceof j$.time.temporal.a) {
            return field == j$.time.temporal.a.INSTANT_SECONDS || field == j$.time.temporal.a.NANO_OF_SECOND
                    || field == j$.time.temporal.a.MICRO_OF_SECOND || field == j$.time.temporal.a.MILLI_OF_SECOND;
        }
        return field != null && field.n(this);
    }

    public final long h(j$.time.temporal.q field) {
        int value;
        if (!(field instanceof j$.time.temporal.a)) {
            return field.I(this);
        }
        switch ((j$.time.temporal.a) field) {
            case NANO_OF_SECOND:
                value = this.b_2;
                break;
            case MICRO_OF_SECOND:
                value = this.b_2 / 1000;
                break;
            case MILLI_OF_SECOND:
                value = this.b_2 / 1000000;
                break;
            case INSTANT_SECONDS:
                return this.a_2;
            default:
                throw new j$.time.temporal.t(c.a("Unsupported field: ", field));
        }
        return (long) value;
    }

    public final j$.time.temporal.m c(long newValue, j$.time.temporal.q field) {
        int nanos;
        if (!(field instanceof j$.time.temporal.a)) {
            return (Instant) field.P(this, newValue);
        }
        j$.time.temporal.a checkedField = (j$.time.temporal.a) field;
        checkedField.R(newValue);
        switch (checkedField) {
            case NANO_OF_SECOND:
                // Setting a field to its current value returns this instead of a new instant.
                if (((long) this.b_2) != newValue) {
                    return n(this.a_2, (int) newValue);
                }
                return this;
            case MICRO_OF_SECOND:
                // MICRO and MILLI replace the whole nano part, dropping finer digits: with b_2 =
                // 1,234,567, setting MILLI_OF_SECOND to 5 gives 5,000,000.
                nanos = ((int) newValue) * 1000;
                break;
            case MILLI_OF_SECOND:
                nanos = ((int) newValue) * 1000000;
                break;
            case INSTANT_SECONDS:
                if (newValue != this.a_2) {
                    return n(newValue, this.b_2);
                }
                return this;
            default:
                throw new j$.time.temporal.t(c.a("Unsupported field: ", field));
        }
        if (nanos != this.b_2) {
            return n(this.a_2, nanos);
        }
        return this;
    }

    public ZonedDateTime atZone(ZoneId zoneId) {
        Objects.requireNonNull(zoneId, "zone");
        return ZonedDateTime.n(this.a_2, this.b_2, zoneId);
    }

    public final int compareTo(Object obj) {
        Instant instant = (Instant) obj;
        int compare = Long.compare(this.a_2, instant.a_2);
        // Seconds decide first and nanos break ties; their difference fits in an int while both
        // lie in 0..999,999,999.
        return compare != 0 ? compare : this.b_2 - instant.b_2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Instant)) {
            return false;
        }
        Instant instant = (Instant) obj;
        if (this.a_2 == instant.a_2 && this.b_2 == instant.b_2) {
            return true;
        }
        return false;
    }

    public final j$.time.temporal.m i(LocalDate localDate) {
        return (Instant) localDate.e(this);
    }

    public final int hashCode() {
        long seconds = this.a_2;
        // Folds the high and low 32 bits of the seconds together and adds nanos times 51.
        return (this.b_2 * 51) + ((int) (seconds ^ (seconds >>> 32)));
    }

    public long toEpochMilli() {
        long seconds = this.a_2;
        // For negative seconds with a nano part, scaling seconds + 1 and then subtracting 1000
        // gives the same value as the plain path (seconds -1 with 500,000,000 nanos yields -500
        // either way), but avoids overflowing seconds * 1000 when the final result lies just above
        // Long.MIN_VALUE.
        if (seconds < 0 && this.b_2 > 0) {
            return Math.addExact(Math.multiplyExact(seconds + 1, 1000L), (long) ((this.b_2 / 1000000) - 1000));
        }
        return Math.addExact(Math.multiplyExact(seconds, 1000L), (long) (this.b_2 / 1000000));
    }

    public final String toString() {
        return DateTimeFormatter.f.a(this);
    }
}
