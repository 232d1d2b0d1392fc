/*
 * Models an ordered ladder of Level constants where even values are unflagged and odd values
 * flagged, plus a flagged twin of value 10. next() moves on only from unflagged levels.
 */
package app.flags;

public class Level {

    public final int value;
    public final boolean flag;

    private Level(int value, boolean flag) {
      this.value = value;
      this.flag = flag;
   }
    
    public boolean precedes(Level other) {
       // && binds tighter than ||. A lower value always precedes. Equal values count only when
       // this level is unflagged or is LEVEL_9. For example, LEVEL_2.precedes(LEVEL_2) is true and
       // LEVEL_3.precedes(LEVEL_3) is false.
       return value < other.value || (!flag || LEVEL_9 == this) && value == other.value;
    }

    public Level next() {
        // Indexes VALUES by value, which works because each unflagged entry sits at its own value.
        // LEVEL_10.next() gives VALUES[11], LEVEL_10_ALT.
        return flag?this:VALUES[this.value + 1];
    }

    public static final Level LEVEL_0 = new Level(0, false);
    public static final Level LEVEL_1 = new Level(1, true);
    public static final Level LEVEL_2 = new Level(2, false);
    public static final Level LEVEL_3 = new Level(3, true);
    public static final Level LEVEL_4 = new Level(4, false);
    public static final Level LEVEL_5 = new Level(5, true);
    public static final Level LEVEL_6 = new Level(6, false);
    public static final Level LEVEL_7 = new Level(7, true);
    public static final Level LEVEL_8 = new Level(8, false);
    public static final Level LEVEL_9 = new Level(9, true);
    public static final Level LEVEL_10 = new Level(10, false);
    public static final Level LEVEL_10_ALT = new Level(10, true);
    public static final Level[] VALUES = new Level[]{LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, LEVEL_6, LEVEL_7, LEVEL_8, LEVEL_9, LEVEL_10, LEVEL_10_ALT};


}
