/*
 * Integer constants grouped as modes 0 through 5 and states 0 through 3, plus two arrays of fixed
 * attribute resource IDs with six and four entries. Because mode and state values overlap from 0
 * to 3, the value alone does not tell which group it came from.
 */
package app.video;

public abstract class AttrIds {
    public static final int modeNone = 0;
    public static final int modeFirst = 1;
    public static final int modeSecond = 2;
    public static final int modeThird = 3;
    public static final int modeFourth = 4;
    public static final int modeFifth = 5;
    public static final int stateNone = 0;
    public static final int stateFirst = 1;
    public static final int stateSecond = 2;
    public static final int stateThird = 3;
    public static final int[] styleableAttrs = new int[]{2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017};
    public static final int[] styleableExtraAttrs = new int[]{2130969596, 2130969597, 2130969598, 2130969599};
}
