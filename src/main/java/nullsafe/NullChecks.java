package nullsafe;

public abstract class NullChecks {
    /**
     * Returns its argument unchanged, throwing NullPointerException first when it is null.
     */
    public static Object requireNonNull(Object t) {
        // getClass() throws a NullPointerException for null
        t.getClass();
        return t;
    }
}
