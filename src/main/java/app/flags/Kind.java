/*
 * Holds five fixed Kind constants, each pairing an integer code with two boolean flags, which
 * callers compare as shared instances.
 */
package app.flags;

public class Kind {
    public final int code;
    public final boolean flagA;
    public final boolean flagB;

    protected Kind(int code, boolean flagA, boolean flagB) {
        this.code = code;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    public static final Kind KIND_0 = new Kind(0, true, false);
    public static final Kind KIND_1 = new Kind(1, true, true);
    public static final Kind KIND_2 = new Kind(2, false, false);
    public static final Kind KIND_3 = new Kind(3, true, false);
    public static final Kind KIND_4 = new Kind(4, true, false);
    /**
     * Ordered by code, so VALUES[k].code equals k.
     */
    public static final Kind[] VALUES = new Kind[]{KIND_0, KIND_1, KIND_2, KIND_3, KIND_4};

}
