package random;

import java.util.Random;

/** A kotlin.random.Random whose numbers come from the java.util.Random that getRandom() gives. */
public abstract class RandomSource extends kotlin.random.Random {
    public abstract Random getRandom();

    @Override public int nextBits(int bitCount) { return getRandom().nextInt() >>> (32 - bitCount) & (-bitCount >> 31); }
}
